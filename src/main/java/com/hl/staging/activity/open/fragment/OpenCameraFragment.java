/*
 * Dialog fragment that shows a camera preview with close and shutter buttons and reports back to
 * the host activity through OpenCameraListener. onCreateView shows a progress dialog and finds the
 * views; initCamera must then be called to build and start CameraHelper, and the first preview
 * frame or a camera error closes the dialog. A captured picture stops the preview, which a worker
 * thread restarts before passing the bytes and the fragment tag to the host. onResume sizes the
 * dialog window, and onDestroy releases the camera.
 */
package com.hl.staging.activity.open.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.hl.staging.R;
import com.hl.staging.View.FontIconView;
import com.hl.staging.activity.open.OpenDoorTaskActivity;
import com.hl.staging.utils.AntiShakeUtils;
import com.hl.staging.utils.CameraHelper;
import com.hl.staging.utils.CameraListener;

/**
 * The camera id is passed only through this non-default constructor, and the lint check that flags
 * such fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class OpenCameraFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener,
        View.OnClickListener {

    public static final String TAG = "OpenCameraFragment";
    private TextureView surfaceView;
    private android.hardware.Camera.Size previewSize;
    private CameraHelper cameraHelper;


    /**
     * Permissions needed
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Permission request identifier
     */
    public static final int ACTION_REQUEST_PERMISSIONS = 1;

    //是否关闭相机
    private boolean isClose = false;

    //摄像头是否出错
    public static boolean cameraError = true;

    /**
     * 是否预览
     */
    private boolean isPreview = false;

    /**
     * Given to CameraHelper through specificCameraId when initCamera builds the helper.
     */
    private Integer rgbCameraID;

    /**
     * Set in onAttach from the host activity and used by the camera callbacks and the close
     * button.
     */
    private OpenCameraListener openCameraListener;

    private LinearLayout takePictureContainer;
    public LinearLayout closeBtn;
    public FontIconView takePictureBtn;

    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each show after a
     * dismiss builds a new dialog.
     */
    private ProgressDialog progressDialog;

    public OpenCameraFragment(int rgbCameraID) {
        this.rgbCameraID = rgbCameraID;
    }

    /*
      相机回调
     */
    CameraListener cameraListener = new CameraListener() {

        // Only the preview size is recorded here; the progress dialog stays open until a frame or
        // an error arrives.
        @Override
        public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
            Log.i("打开摄像机","ok");
            previewSize = camera.getParameters().getPreviewSize();
        }

        @Override
        public void onCameraClosed() {
            Log.i("相机关闭","OK");
        }

        @Override
        public void onCameraError(Exception e) {
            // The dialog is closed before the host hears of the error, so the host can show its
            // own message.
            dismissProgress();
            Log.i("相机出错","OK");
            openCameraListener.cameraError(e);
        }

        @Override
        public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
            Log.i("相机变化",displayOrientation + "----------" +cameraID);
        }

        @Override
        public void onPreview(final byte[] nv21, Camera camera) {
            Log.e(TAG, "onPreview: -------------" );
            // Runs on every frame: only the first frame finds a dialog to close, but the host
            // receives callBackCameraPreview(true) and cameraError is cleared each time.
            dismissProgress();
            openCameraListener.callBackCameraPreview(true);
            cameraError = false;
        }

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            if (!isClose) {
                // The preview is stopped at once, and the worker thread restarts it before handing
                // the host the raw picture bytes with this fragment's tag.
                cameraHelper.stopPreview();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cameraHelper.restartPreview();
                        openCameraListener.callbackPicture(data, getTag());
                    }
                }).start();
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();

        //更新宽高
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        //高为屏幕高度的0.8
        layoutParams.height = (int) (display.getHeight() * 0.8);
        //4 3 的比例
        layoutParams.width = (layoutParams.height / 3) * 4;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    /**
     * Returns true for a null or empty array, and otherwise true only when every permission is
     * granted; &= keeps checking the rest after a denial.
     */
    public boolean checkPermissions(String[] neededPermissions) {
        if (neededPermissions == null || neededPermissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            allGranted &= ContextCompat.checkSelfPermission(getContext(), neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // OpenCameraListener.
        openCameraListener = (OpenCameraListener) getActivity();
    }

    /**
     * 关闭弹框
     */
    public void dismissProgress() {
        // Nulling the dialog makes later calls do nothing until showProgress creates a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.hl.staging.R.layout.open_camera_fragment, container, false);
        Log.e(TAG, "onCreateView: isFirstPermission=" + OpenDoorTaskActivity.isFirstPermission );
        // The dialog is non-cancelable, so it stays until a preview frame, a camera error or the
        // close button dismisses it.
        showProgress(getActivity(), "正在打开摄像头，请稍等...");
        surfaceView = view.findViewById(com.hl.staging.R.id.cameraView);
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        //关闭按钮
        closeBtn = view.findViewById(com.hl.staging.R.id.close_btn);
        closeBtn.setOnClickListener(this);
        //拍照按钮
        takePictureBtn = view.findViewById(R.id.take_picture);
        takePictureBtn.setOnClickListener(this);

        //拍摄按钮对应布局
        takePictureContainer = view.findViewById(R.id.take_picture_container);
        return view;
    }


    /**
     * Uses surfaceView and takePictureBtn, so it must run after onCreateView. The work is posted
     * to the UI thread, and cameraError is set to true until the first preview frame clears it.
     */
    public void initCamera(){
        FragmentActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraError = true;
                Log.e(TAG, "initCamera: isFirstPermission=" + OpenDoorTaskActivity.isFirstPermission );
                try {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The helper is built with a fixed 500 by 500 preview view size, the current
                    // display rotation, no mirroring and this fragment's camera listener.
                    cameraHelper = new CameraHelper.Builder()
                            .previewViewSize(new Point(500, 500))
                            //设置方向
                            .rotation(getActivity().getWindowManager().getDefaultDisplay().getRotation())
                            .specificCameraId(rgbCameraID)
                            .isMirror(false)
                            .previewOn(surfaceView)
                            .cameraListener(cameraListener)
                            .build();
                    cameraHelper.start();
                    takePictureBtn.setEnabled(true);
                } catch (Exception e) {
                    Log.e(TAG, "initCamera: " +e.toString());
                    // The dialog is dismissed first because showProgress ignores a new message
                    // while a dialog is already showing.
                    dismissProgress();
                    showProgress(getActivity(), "摄像头启动失败，请关机重启");
                }
            }
        });
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.hl.staging.R.id.cameraView) {
            Log.e(TAG, "onClick: ");
        } else if (id == com.hl.staging.R.id.close_btn) {
            // The host is told before the dialog closes, and dismissProgress then closes any
            // progress dialog still open.
            openCameraListener.cameraCancel();
            this.dismiss();
            dismissProgress();
        } else if (id == R.id.take_picture) {
            // AntiShakeUtils filters rapid repeated taps, and the result comes back through
            // onPictureTaken.
            if (!AntiShakeUtils.isInvalidClick(v)){
                //拍照
                cameraHelper.takePicture();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the helper makes a later stopPreView call do nothing.
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        dismissProgress();
    }

    public void stopPreView() {
        if (cameraHelper != null){
            cameraHelper.stopPreview();
        }
    }

    /**
     * Reuses the existing dialog, and while it is showing the new message is ignored, so the call
     * returns early without changing the text.
     */
    public void showProgress(Context context, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, com.hl.staging.R.style.dialog);
        }
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 相机界面的回调
     */
    public interface OpenCameraListener {
        /**
         * 拍摄的回调
         *
         * @param data
         * @param msg
         */
        void callbackPicture(byte[] data, String msg);

        /**
         * 相机发生错误
         *
         * @param e
         */
        void cameraError(Exception e);

        /**
         * 预览回调
         *
         * @param isPreview
         */
        void callBackCameraPreview(boolean isPreview);


        /**
         * 关闭界面回调
         */
        void cameraCancel();
    }
}
