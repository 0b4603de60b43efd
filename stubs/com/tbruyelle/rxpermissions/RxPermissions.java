// Stand-in for RxPermissions 0.x on RxJava 1 (com.tbruyelle.rxpermissions, not served): asks Android
// for the permissions (through PermissionRequestActivity when any is not granted yet) and emits
// true when all of them are granted, else false.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private static RxPermissions instance;
    private static int nextRequest = 1;
    private static final Map<Integer, AsyncSubject<Boolean>> pending = new HashMap<>();

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RxPermissions getInstance(Context context) {
        if (instance == null) {
            instance = new RxPermissions(context);
        }
        return instance;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean all = true;
        for (String p : permissions) {
            all &= isGranted(p);
        }
        if (all) {
            return Observable.just(true);
        }
        AsyncSubject<Boolean> subject = AsyncSubject.create();
        int id;
        synchronized (RxPermissions.class) {
            id = nextRequest++;
            pending.put(id, subject);
        }
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions);
        intent.putExtra(PermissionRequestActivity.EXTRA_REQUEST, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return subject;
    }

    /** Called by PermissionRequestActivity with Android's answer. */
    static void onResult(int id, boolean granted) {
        AsyncSubject<Boolean> subject;
        synchronized (RxPermissions.class) {
            subject = pending.remove(id);
        }
        if (subject != null) {
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
