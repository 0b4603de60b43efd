/*
 * Shows an unlock screen where the user draws a gesture pattern. The pattern is turned into a
 * string, Base64-encoded, passed through AES.jiami and handed to AppTool.checkLock. Its result
 * callback either broadcasts to RequestConfiger.Other_BroadcastReceiver with other_flag,
 * other_flag_type and other_flag_message extras, or writes an error into the account line and
 * clears the drawing. The screen finishes when a broadcast on main_TO_other_BroadcastReceiver
 * carries other_type 0; that receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.fenmevo.wisdomseal.activity.lock;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import logging.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.utils.AppTool;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.fenmevo.wisdomseal.utils.update.AES;
import com.fenmevo.wisdomseal.view.lock.LockPatternView;

import java.util.List;

/**
 * 锁屏界面项
 */

public class LockActivity extends BaseActivity implements LockPatternView.OnPatternListener,
		View.OnClickListener {

	private LockPatternView patternView;
	private TextView passwordHintView;
	private TextView forgetPasswordView;
	private TextView accountView;
	private RelativeLayout backLayout, titleLayout;
	private int state = 0;
	/**
	 * Receiver that closes this screen; it is set in onCreate and set back to null in onDestroy.
	 */
	private MainToBroadcastReceiver closeReceiver;

	// 注册关闭本页的广播接收器
	private void registerCloseReceiver() {
		closeReceiver = new MainToBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RequestConfiger.main_TO_other_BroadcastReceiver);
		// This registration must be paired with the unregisterReceiver call in onDestroy, or the
		// receiver outlives the activity.
		this.registerReceiver(closeReceiver, filter);
	}

	private void showAccount() {
		// The account name comes from shared preferences under the key "account"; accountView is
		// later reused to show gesture error text.
		String user = WisdomSharedPreferencesTools.getStorage(this,
				"account");
		accountView.setText(user);
	}

	/**
	 * Shows the dialog only if the activity is not finishing, the dialog is non-null and it is not
	 * already showing; touches outside won't cancel it, and any exception from show is printed and
	 * swallowed.
	 */
	public void showDialogSafely(Activity mActivity, Dialog mDialog) {
		try {
			if (!mActivity.isFinishing() && mDialog != null
					&& !mDialog.isShowing()) {
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.lock_forget_pw) {
			// 点击忘记密码
			Intent intent_forgetPs = new Intent();
			// Forgot password is only announced by broadcast, with other_flag false and
			// other_flag_type 1; this screen does not finish itself here.
			intent_forgetPs.setAction(RequestConfiger.Other_BroadcastReceiver);
			intent_forgetPs.putExtra("other_flag", false);
			intent_forgetPs.putExtra("other_flag_type", 1);
			sendBroadcast(intent_forgetPs);
		} else if (v.getId() == IdRes.lock_back) {
			finish();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.lock_signature_activity);
		patternView = this.findViewById(IdRes.lock_pattern);
		patternView.setOnPatternListener(this);
		passwordHintView = findViewById(IdRes.lock_password_hint);
		forgetPasswordView = findViewById(IdRes.lock_forget_pw);
		accountView = findViewById(IdRes.tv_lock_top);
		backLayout = findViewById(IdRes.lock_back);
		titleLayout = findViewById(IdRes.lock_relat_title);

		forgetPasswordView.setOnClickListener(this);
		showAccount();
		// Registered last, so the close receiver only starts working once the views are set up.
		registerCloseReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (closeReceiver != null) {
			this.unregisterReceiver(closeReceiver);
			// Clearing the field means a second onDestroy path can't unregister the same receiver
			// twice.
			closeReceiver = null;
		}
	}

	// 按返回键时，程序退到后台运行
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background and consumes the key, so the lock screen
			// stays on top rather than being closed.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

		// Encoded in the same order as LockSetupActivity (pattern string, then Base64, then
		// AES.jiami), so the checked value matches what setup produced.
		String lockPs = LockPatternView.patternToString(pattern);
		// 加密处理
		lockPs = Base64Utils.getFromBASE64EncodeStr(lockPs);
		lockPs = AES.jiami(lockPs);
		AppTool.checkLock(LockActivity.this, lockPs,
				new AppTool.CheckLockPsResult() {

					@Override
					public void getResult(boolean isSuccess,
							String messageToWeb, ParsingBean2 resubmitDataBean) {
						if (isSuccess) {
							// On success a loading dialog is shown and other_flag true with type 0
							// and the message is broadcast; the early return keeps the pattern
							// from being marked wrong and cleared.
							showDialogSafely(getActivity(), loadingDialog);
							Intent intent_lockPassword = new Intent();
							intent_lockPassword
									.setAction(RequestConfiger.Other_BroadcastReceiver);
							intent_lockPassword.putExtra("other_flag", true);
							intent_lockPassword.putExtra("other_flag_type",
									0);
							intent_lockPassword.putExtra(
									"other_flag_message",
									messageToWeb);
							sendBroadcast(intent_lockPassword);
							return;
						} else {
							if (resubmitDataBean != null) {
								// With code "-5", a count of 5 or more sends the same other_flag
								// false broadcast as code "-2"; below that the remaining tries are
								// shown as 5 minus the count, e.g. a count of 3 appends 2.
								if (resubmitDataBean.getCode().equals(
										"-5")) {
									if (resubmitDataBean.getData().getNumber() >= 5) {
										Intent intent_lockPasswordFree = new Intent();
										intent_lockPasswordFree
												.setAction(RequestConfiger.Other_BroadcastReceiver);
										intent_lockPasswordFree
												.putExtra("other_flag", false);
										intent_lockPasswordFree
												.putExtra("other_flag_type",
														0);
										intent_lockPasswordFree.putExtra(
												"other_flag_message",
												messageToWeb);
										sendBroadcast(intent_lockPasswordFree);
										showLoadingDialog();
									} else {
										accountView
												.setText(getString(StringRes.lab_gesture_error)
														+ ","
														+ getString(StringRes.lab_gesture_remaining_attempts)
														+ (5 - resubmitDataBean
																.getData()
																.getNumber()));
									}
								} else if (resubmitDataBean.getCode().equals(
										"-2")) {
									Intent intent_lockPasswordFree = new Intent();
									intent_lockPasswordFree
											.setAction(RequestConfiger.Other_BroadcastReceiver);
									intent_lockPasswordFree.putExtra(
											"other_flag", false);
									intent_lockPasswordFree
											.putExtra(
													"other_flag_type",
													0);
									intent_lockPasswordFree.putExtra(
											"other_flag_message", messageToWeb);
									sendBroadcast(intent_lockPasswordFree);
									showLoadingDialog();
								}
							} else {
								// Without a result bean only the message is shown; any other code
								// besides "-5" and "-2" changes nothing but the pattern display
								// below.
								accountView.setText(messageToWeb);
							}
						}
						// Every failure path ends here: the drawing is shown as wrong, then
						// cleared 500 ms later through a Handler on the current thread's Looper.
						patternView
								.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						new Handler().postDelayed(new ClearPatternTask(), 500);
					}

				});
	}

	@Override
	public void onPatternStart() {
		Logger.d("onPatternStart");
	}

	final class ClearPatternTask implements Runnable {

		@Override
		public void run() {
			patternView.clearPattern();
		}

	}

	public class MainToBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading dialog is dismissed for every broadcast received, even one whose type is
			// not 0; a missing other_type reads as -1.
			dismissLoadingDialog();
			int type = intent.getIntExtra("other_type", -1);
			if (type == 0) {
				// 签到类型时给页面返回一个参数
				if (WisdomApplication.jsToBean != null
						&& WisdomApplication.jsToBean.getParamObj() != null
						&& "2".equals(WisdomApplication.jsToBean.getParamObj().getType())) {
					// When the pending request's parameter type is "2", a sign broadcast with flag
					// "-100" is sent before this screen finishes.
					Intent intent_sign = new Intent();
					intent_sign.setAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
					intent_sign.putExtra(
							"ZGJ_function_sign_flag",
							"-100");
					sendBroadcast(intent_sign);
				}
				finish();
			}
		}
	}
}
