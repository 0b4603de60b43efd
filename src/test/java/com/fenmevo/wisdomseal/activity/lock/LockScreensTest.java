/*
 * Tests setting a gesture pattern and unlocking with it against a local back end, by simulating
 * finger drawings on the pattern view and advancing the main looper's clock. setUp stores the back
 * end's address and the account the way the page would. Each test tells the back end which gesture
 * belongs to that account and device, and reads the lock screen's verdicts from
 * Other_BroadcastReceiver broadcasts. The delays passed to wait give the screens' delayed resets
 * time to run between drawings.
 */
package com.fenmevo.wisdomseal.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.Phone;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.fenmevo.wisdomseal.view.lock.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.IdRes;
import backend.Backend;

/**
 * The gesture lock: "setGesture" (LockSetupActivity, request Lock_Setting_REQUEST_CODE) and the lock
 * screen LoadAppActivity opens at start (LockActivity), which checks each drawing on the back end and
 * reports on Other_BroadcastReceiver until the page's "successLogin" closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backend = Backend.start(0);
        // what the page stores through "storage"
        WisdomSharedPreferencesTools.saveStorage(app, "baseUrl", backend.baseUrl());
        WisdomSharedPreferencesTools.saveStorage(app, "account", "zhangsan");
    }

    @After
    public void tearDown() {
        // jsToBean is static, so it is cleared to keep one test's request from reaching the next
        // test.
        WisdomApplication.jsToBean = null;
        backend.stop();
    }

    /** Draws through the cells 1..9 (rows from the top) with one finger. */
    private static void draw(Activity activity, int... cells) {
        LockPatternView view = activity.findViewById(IdRes.lock_pattern);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // One gesture is ACTION_DOWN on the first cell, ACTION_MOVE through each later cell
            // and ACTION_UP at the last one, all sharing the down time t.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell c sits in column (c-1)%3 and row (c-1)/3 and is touched at its centre. For cell
            // 6 that is column 2 and row 1, so x = width*5/6 and y = height*3/6.
            float x = view.getWidth() * ((cells[i] - 1) % 3 * 2 + 1) / 6f;
            float y = view.getHeight() * ((cells[i] - 1) / 3 * 2 + 1) / 6f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void wait(int millis) {
        // Advances the main looper's clock by the given time and runs every task due by then;
        // wait(0) runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private LockSetupActivity startSetup() {
        // JSBean "setGesture"
        Activity page = Robolectric.setupActivity(Activity.class);
        // A plain activity starts the setup for a result with the lock request code. The recorded
        // intent is then used to build the setup screen, so the screen is launched with exactly
        // the intent that was sent.
        page.startActivityForResult(new Intent(page, LockSetupActivity.class), RequestConfiger.Lock_Setting_REQUEST_CODE);
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class, started).setup().get();
        // Runs what the screen posted while starting, before any drawing is made.
        wait(0);
        return setup;
    }

    private LockActivity startLock() {
        // LoadAppActivity.checkLock, when checkHaveLock says a gesture is set
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, new Intent(app, LockActivity.class)).setup().get();
        wait(0);
        return lock;
    }

    private List<Intent> lockResults() {
        // Only broadcasts with the Other_BroadcastReceiver action are lock reports; all others are
        // ignored.
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (RequestConfiger.Other_BroadcastReceiver.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void aGestureDrawnTwiceIsSetAndThenUnlocksTheAppUntilThePageClosesTheLock() {
        LockSetupActivity setup = startSetup();
        // The first drawing only asks for a second one. After 500 ms the confirmation finishes the
        // setup with RESULT_OK, Flag true and the pattern's password string in data.
        draw(setup, 1, 2, 3, 6);
        assertEquals("请再次绘制解锁图案", text(setup, IdRes.lock_set_hint));
        wait(500);
        draw(setup, 1, 2, 3, 6);
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        Intent result = shadowOf(setup).getResultIntent();
        assertTrue(result.getBooleanExtra("Flag", false));
        String gesturePassword = result.getStringExtra("data");

        // the page stores it with the device's facilityId
        backend.command("gesture zhangsan " + DeviceIdUtils.getDeviceID(app) + " " + gesturePassword);
        LockActivity lock = startLock();
        assertEquals("zhangsan", text(lock, IdRes.tv_lock_top));
        draw(lock, 1, 2, 3, 6);
        // The check goes to the back end, so the test waits for the first report broadcast.
        Phone.until(() -> !lockResults().isEmpty());
        Intent unlocked = lockResults().get(0);
        assertTrue(unlocked.getBooleanExtra("other_flag", false));
        assertEquals(0, unlocked.getIntExtra("other_flag_type", -1));
        // The report carries the gesture password and a non-empty token, and the lock screen stays
        // open after success.
        assertTrue(unlocked.getStringExtra("other_flag_message"), unlocked.getStringExtra("other_flag_message")
                .matches(".*\"gesturePassword\":\"" + gesturePassword + "\".*\"token\":\"[^\"]+\".*"));
        assertFalse(lock.isFinishing());

        // JSBean "successLogin", a request without a type
        WisdomApplication.jsToBean = GsonHelper.getInstance().json2Bean("{\"methods\":\"successLogin\",\"paramObj\":{}}", JsToBean.class);
        app.sendBroadcast(new Intent(RequestConfiger.main_TO_other_BroadcastReceiver).putExtra("other_type", 0).putExtra("flag", true));
        wait(0);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aPatternUnderFourCellsIsRefusedAndASecondDrawingThatDiffersStartsOver() {
        LockSetupActivity setup = startSetup();
        // Three cells are below the four-cell minimum, so the toast appears and the hint returns
        // to the first prompt. Then 1000 ms pass before the next drawing.
        draw(setup, 1, 2, 3);
        assertEquals("至少连接4个点，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertEquals("请绘制解锁图案", text(setup, IdRes.lock_set_hint));
        wait(1000);

        draw(setup, 1, 2, 3, 6);
        assertEquals("请再次绘制解锁图案", text(setup, IdRes.lock_set_hint));
        wait(500);
        // A second drawing that differs resets the setup with a toast and a redraw hint, without
        // finishing. The 1300 ms wait lets the delayed reset run.
        draw(setup, 1, 5, 9, 6);
        assertEquals("与上一次绘制的图案不一致，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertEquals("请重新绘制解锁图案", text(setup, IdRes.lock_set_hint));
        assertFalse(setup.isFinishing());
        wait(1300);

        // a new first drawing, then its confirmation
        draw(setup, 7, 8, 9, 6);
        assertEquals("请再次绘制解锁图案", text(setup, IdRes.lock_set_hint));
        wait(500);
        draw(setup, 7, 8, 9, 6);
        assertTrue(setup.isFinishing());
        assertTrue(shadowOf(setup).getResultIntent().getBooleanExtra("Flag", false));
    }

    @Test
    public void aNewDrawingRightAfterAMismatchBecomesTheNewFirstPattern() {
        LockSetupActivity setup = startSetup();
        draw(setup, 1, 2, 3, 6);
        wait(500);
        draw(setup, 1, 5, 9, 6);
        assertEquals("请重新绘制解锁图案", text(setup, IdRes.lock_set_hint));

        // the user draws again at once, before the delayed reset (1.3 s)
        draw(setup, 7, 8, 9, 6);
        // The new drawing becomes the first pattern, and the 1300 ms that let the pending reset
        // run do not discard it, since the confirmation still completes the setup.
        assertEquals("请再次绘制解锁图案", text(setup, IdRes.lock_set_hint));
        wait(1300);
        draw(setup, 7, 8, 9, 6);
        assertTrue(setup.isFinishing());
        assertTrue(shadowOf(setup).getResultIntent().getBooleanExtra("Flag", false));
    }

    @Test
    public void wrongPatternsAreCountedAndTheFifthLocksTheGestureOut() {
        // The back end holds a different gesture for this account and device, so every drawing is
        // wrong.
        backend.command("gesture zhangsan " + DeviceIdUtils.getDeviceID(app) + " another-gesture");
        LockActivity lock = startLock();
        for (int attempt = 1; attempt <= 4; attempt++) {
            draw(lock, 1, 2, 3, 6);
            // Each of the first four wrong drawings shows the remaining count 5 - attempt, that is
            // 4, 3, 2 and 1, and sends no broadcast.
            String expected = "手势密码错误,剩余次数：" + (5 - attempt);
            Phone.until(() -> text(lock, IdRes.tv_lock_top).equals(expected));
            wait(500);
        }
        assertTrue(lockResults().isEmpty());

        // The fifth failure sends the first report, with other_flag false and type 0.
        draw(lock, 1, 2, 3, 6);
        Phone.until(() -> lockResults().size() == 1);
        assertFalse(lockResults().get(0).getBooleanExtra("other_flag", true));
        assertEquals(0, lockResults().get(0).getIntExtra("other_flag_type", -1));
        wait(500);
        // locked out on the back end (-2): any further drawing is refused
        draw(lock, 1, 2, 3, 6);
        Phone.until(() -> lockResults().size() == 2);
        assertFalse(lockResults().get(1).getBooleanExtra("other_flag", true));
        assertTrue(lockResults().get(1).getStringExtra("other_flag_message").contains("锁定"));
    }
}
