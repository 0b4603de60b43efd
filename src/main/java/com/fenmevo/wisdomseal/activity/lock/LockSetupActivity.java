/*
 * Lets the user set a gesture pattern by drawing it twice. A first drawing of at least four cells
 * is kept, shown on the LockIndicator and cleared, and the second drawing is compared with it. The
 * step field (1 reset, 3 first pattern taken, 4 second compared) selects what advanceStep does,
 * and onCreate and onPatternDetected set it before each call. On a match the pattern is encoded
 * the same way LockActivity encodes it and returned through setResult with extras Flag and data;
 * on a mismatch everything goes back to step 1.
 */
package com.fenmevo.wisdomseal.activity.lock;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import logging.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.fenmevo.wisdomseal.utils.update.AES;
import com.fenmevo.wisdomseal.view.lock.LockIndicator;
import com.fenmevo.wisdomseal.view.lock.LockPatternView;
import com.ble.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁密码设置
 */
public class LockSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

    /**
     * Digit labels "1" to "9" laid out row by row, indexed by a cell's row and column for the
     * indicator path.
     */
    private String[][] keyGrid = new String[3][3];
    /**
     * Copy of the first accepted drawing; null means no first pattern has been taken yet.
     */
    private List firstPattern;
    private boolean patternMatched = false;
    private int step;
    private LockIndicator indicator;
    private RelativeLayout backLayout;
    private TextView hintView ;
    private LockPatternView patternView;

    private void initKeyGrid() {
        keyGrid[0][0] = "1";
        keyGrid[0][1] = "2";
        keyGrid[0][2] = "3";
        keyGrid[1][0] = "4";
        keyGrid[1][1] = "5";
        keyGrid[1][2] = "6";
        keyGrid[2][0] = "7";
        keyGrid[2][1] = "8";
        keyGrid[2][2] = "9";
    }

    private void initView() {

        patternView = findViewById(IdRes.lock_pattern);
        indicator = findViewById(IdRes.lock_indicator);

        backLayout = findViewById(IdRes.lock_back);
        hintView = findViewById(IdRes.lock_set_hint);

        backLayout.setOnClickListener(this);
        patternView.setOnPatternListener(this);

    }

    private void showPathIndicator() {
        if (patternView == null) {
            return;
        }
        String str = "";
        for (LockPatternView.Cell cell : (List<LockPatternView.Cell>) firstPattern) {
            // Each cell's label is put in front of the string built so far, so the path lists
            // cells last-first: cells (0,0) then (1,1) give "51".
            str = keyGrid[cell.getRow()][cell.getColumn()] + str;
        }
        Logger.d("path indicator updated");
        indicator.setPath(str);
    }

    /**
     * 根据步骤来处理各种变换
     */
    private void advanceStep() {
        switch (step) {
            case 1:
                // 第一步，清除状态
                firstPattern = null;
                patternMatched = false;
                patternView.clearPattern();
                patternView.enableInput();
                break;

            case 2:
                // 第二步，禁用输入
                patternView.disableInput();
                break;

            case 3:
                // 第三步，在指示器上显示第一次的图案
                showPathIndicator();
                hintView.setText(StringRes.lab_gesture_unlock_pwd);
                // 延迟后清除图案
                new Handler().postDelayed(new ClearPatternRunnable(), 500);
                patternView.enableInput();
                break;

            case 4:
                if (patternMatched) {
                    patternView.disableInput();
                    String lockPs = LockPatternView.patternToString(firstPattern);
                    // 加密处理
                    lockPs = Base64Utils.getFromBASE64EncodeStr(lockPs);
                    lockPs = AES.jiami(lockPs);
                    Logger.d("lockPs set");
                    Intent intent_ZGJ_Sign = new Intent();
                    intent_ZGJ_Sign.putExtra("Flag", true);
                    intent_ZGJ_Sign.putExtra("data",lockPs);
                    // The caller receives RESULT_OK with Flag true and the encoded pattern under
                    // "data"; the plain pattern is not returned.
                    LockSetupActivity.this.setResult(RESULT_OK, intent_ZGJ_Sign);
                    finish();
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.enableInput();
                    ToastUtil.show(this, StringRes.lockpattern_two_error);
                    // The indicator path is emptied, since the first pattern it showed is being
                    // thrown away.
                    indicator.setPath("");
                    // The step and firstPattern are reset here; the delayed ResetPatternRunnable
                    // clears the view 1300 ms later.
                    firstPattern = null;
                    patternMatched = false;
                    step = 1;
                    hintView.setText(StringRes.lab_gesture_reset_setpwd);
                    new Handler().postDelayed(new ResetPatternRunnable(), 1300);
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.lock_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.lock_signature_set_activity);
        initKeyGrid();
        step = 1;
        initView();
        advanceStep();
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Logger.d("onPatternCellAdded");
    }

    @Override
    public void onPatternCleared() {
        Logger.d("onPatternCleared");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Logger.d("onPatternDetected");
        // Drawings under four cells are rejected without touching firstPattern or step, so a
        // too-short second drawing keeps the first one; the view clears after 1000 ms.
        if (pattern.size() < 4) {
            Toast.makeText(LockSetupActivity.this, StringRes.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG).show();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            new Handler().postDelayed(new ClearPatternRunnable(), 1000);
            return;
        }
        if (firstPattern == null) {
            // A copy is stored, so firstPattern does not depend on the list object the view passes
            // in.
            firstPattern = new ArrayList<>(pattern);
            step = 3;
            advanceStep();
            return;
        } else {
            // List.equals compares the two drawings element by element in order, so the same cells
            // in another order do not match.
            patternMatched = firstPattern.equals(pattern);
            step = 4;
            advanceStep();
        }

    }

    @Override
    public void onPatternStart() {
        Logger.d("onPatternStart");
    }

    final class ClearPatternRunnable implements Runnable {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    }

    final class ResetPatternRunnable implements Runnable {
        @Override
        public void run() {
            // If the user draws a new first pattern within the 1300 ms delay, step is already 3
            // and this reset is skipped so that pattern survives.
            if (step != 1) {
                return;
            }
            firstPattern = null;
            patternMatched = false;
            patternView.clearPattern();
        }
    }
}
