/*
 * Sets the static BaseData.waiting_dialog_time to 90 s, shows the waiting dialog on a Robolectric
 * activity, and advances the main looper's clock past the limit. The field captures the default
 * when the test instance is created, so tearDown can restore it.
 */
package com.fenmevo.wisdomseal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.wisdomseal.data.BaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.IdRes;

/**
 * The remote-confirmation wait: the dialog counts down the time the server gave (BaseData) and then
 * reports the timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class SignDialogUtilTest {
    private final long defaultTime = BaseData.waiting_dialog_time;

    @After
    public void tearDown() {
        BaseData.waiting_dialog_time = defaultTime;
    }

    @Test
    public void theWaitingDialogCountsDownTheServersTimeThenTimesOut() {
        BaseData.waiting_dialog_time = 90 * 1000;
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        final Object[] result = new Object[2];
        // The callback's two arguments are stored in the array for the asserts below.
        AlertDialog dialog = SignDialogUtil.showWaitingDialog(activity, "等待'张三'确认中", (rtn, msg) -> {
            result[0] = rtn;
            result[1] = msg;
        });
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = dialog.getWindow().findViewById(IdRes.tv_waiting_time);
        // 90000 ms is 01:30, and the pattern also accepts 01:29, so the check holds whether or not
        // one tick has passed by then.
        assertTrue(time.getText().toString(), time.getText().toString().matches("确认时间倒计时 01:(29|30)"));

        // 91 s passes the 90 s limit by one second. The callback must get 0 with the timeout
        // message, and the dialog must be dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(0, result[0]);
        assertEquals("等待超时", result[1]);
        assertFalse(dialog.isShowing());
    }
}
