/*
 * Drives a Bluetooth seal device through scan, connect, secret check and stamping, and reports
 * each stage through Common.postEventBus with integer event codes. connection() scans for the
 * device whose MAC equals the seal's instrument serial, connects, checks the secret and posts
 * event 7. Alongside it, startTime() runs a 10-second watchdog that posts event 8 unless a passed
 * secret check sets stopTime first. toPutong() and toQifen() record the signing type, set the
 * local time and hand off to the shared press callback, which sets an over-time, starts the seal
 * and notifies the BLERallBack listener on each stamp. The Activity saved by connection() and the
 * listener from init() must both be set before stamping, because the press callbacks use them.
 */
package com.fenmevo.wisdomseal.zhiyin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.livedata.Common;
import com.fenmevo.wisdomseal.manager.imp.BLERallBack;
import logging.Logger;
import com.fenmevo.wisdomseal.zhiyin.api.ResponseAlarmData;
import com.fenmevo.wisdomseal.zhiyin.api.ResponseCheckData;
import com.fenmevo.wisdomseal.zhiyin.api.ResponseUploadStampData;
import com.fenmevo.wisdomseal.zhiyin.api.ZYSmartSealDevice;
import com.fenmevo.wisdomseal.zhiyin.callback.CheckSealSecret;
import com.fenmevo.wisdomseal.zhiyin.callback.ConnectionState;
import com.fenmevo.wisdomseal.zhiyin.callback.GetLocalTime;
import com.fenmevo.wisdomseal.zhiyin.callback.GetOverTime;
import com.fenmevo.wisdomseal.zhiyin.callback.GetPressAlarm;
import com.fenmevo.wisdomseal.zhiyin.callback.ScanBluetoothResult;
import com.fenmevo.wisdomseal.zhiyin.callback.StampControl;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ZYManager {
	private static ZYManager instance;
	/**
	 * Message code that the watchdog thread sends to mHandler when its 10-second wait runs out.
	 */
	private int SCAN_fail = 1001;
	private Activity ac;
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that first calls getInstance. That is where the timeout sets stopTime and posts event 8 with
	 * false.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCAN_fail){
				stopTime = true;
				Common.postEventBus(8, new Object[]{false,getString(R.string.lable_conn_failure)});
			}
		}
	};
	/**
	 * Shared by the watchdog thread, the handler and the connection callbacks: true ends the
	 * countdown, and connection() clears it before each attempt.
	 */
	private boolean stopTime = false;
	private ZYManager(){

	}

	/**
	 * Creates the single instance lazily and locks on the class only while it is still null.
	 */
	public static ZYManager getInstance(){
		if (instance == null){
			synchronized (ZYManager.class){
				if (instance == null){
					instance =  new ZYManager();
				}
			}
		}
		return instance;
	}

	// 连接超时计时：10秒内未停止则发送扫描失败消息
	public void startTime(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				// Counts one step per second: after ten sleeps i reaches 10 and the failure
				// message is sent, about 10 seconds after the start unless stopTime turns true
				// first. An interrupt skips that step's increment and retries the sleep.
				while (i<=10 && !stopTime){
					try {
						if (i == 10){
							Message message = new Message();
							message.what = SCAN_fail;
							mHandler.sendMessage(message);
							break;
						}else {
							Thread.sleep(1000);
							i++;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void connection(Activity ac, SealBean.SealData sealData){
		this.stopTime = false;
		startTime();
		this.ac = ac;
		// The watchdog starts before this, and any running discovery is stopped before a new scan
		// begins.
		AztZhiyinInterface.stopDiscovery();
		// The seal's instrument serial is used as the MAC to match. It is stored globally so that
		// the scan filter and the connect call read the same value.
		RequestConfiger.macAddress = sealData.getInstrumentSn();
		Logger.e("macAddress 开始连接:"+RequestConfiger.macAddress);
		AztZhiyinInterface.startScan(ac, new ScanBluetoothResult() {
			@Override
			public void bluetoothConnection(ZYSmartSealDevice device) {
				// Devices with a different MAC are ignored; on a match, discovery stops before
				// connecting.
				if (device.getMac().equals(RequestConfiger.macAddress)){
					AztZhiyinInterface.stopDiscovery();
					AztZhiyinInterface.connect(ac,RequestConfiger.macAddress, new ConnectionState() {
						@Override
						public void connection(boolean isConnect) {
							// The global link flag follows the raw connect result, even before the
							// secret has been checked.
							RequestConfiger.linkBlueConnection = isConnect;
							if (isConnect){
								AztZhiyinInterface.checkSecret(new CheckSealSecret() {
									@Override
									public void checkSecret(boolean result, ResponseCheckData responseCheckData) {
										if (result) {
											// Only a passed secret check stops the watchdog. A
											// failed check or failed connect posts event 7 with
											// false but leaves the countdown running, so event 8
											// with false follows about 10 seconds after the start.
											stopTime = true;
											Common.postEventBus(7, new Object[]{true,"连接成功"});
										} else {
											Common.postEventBus(7, new Object[]{false,"连接失败，秘钥校验异常"});
										}
									}
								});
							}else {
								Common.postEventBus(7, new Object[]{false,"连接失败"});
							}
						}
					});
				}
			}

			@Override
			public void connectionError(String s) {
				// Scan errors are reported on event 7 with the device's message appended.
				Common.postEventBus(7, new Object[]{false,"连接失败："+s});
			}
		});
	}

	/**
	 * Gets onSuceed after each stamp; it is set through init() or setListener().
	 */
	private BLERallBack listener;

	public BLERallBack getListener() {
		return listener;
	}

	public void setListener(BLERallBack listener) {
		this.listener = listener;
	}
	public void init(BLERallBack listener){
		this.setListener(listener);
	}

	private int signingType = 0; //区分是普通签章还是骑缝签章 0 普通签章   1 骑缝签章
	private int qifengSignTime = 6;

	/**
	 * Normal signing: once the device accepts the current local time, arms pressAlarm with 1 and 5
	 * and the shared press callback. If the time is rejected, event 4 carries the start-failure
	 * text.
	 */
	public void toPutong(){
		signingType = 0;
		AztZhiyinInterface.localTime(1, new Date(), new GetLocalTime() {
			@Override
			public void getLocalTime(boolean isOK, Date nowTime) {
				if (isOK) {
					AztZhiyinInterface.pressAlarm(1, 5, press);
				}else {
					Common.postEventBus(4, getString(R.string.lab_failed_start_seal));
				}
			}
		});
	}
	/**
	 * Seam signing: posts the locking notice on event 6. After a successful time set it waits 1000
	 * ms on a one-shot Timer, then calls pressAlarm with 8 instead of 5. The task cancels its own
	 * timer so that the timer thread ends.
	 */
	public void toQifen(){
		signingType = 1;
		Common.postEventBus(6, getString(R.string.lable_device_locking));
		AztZhiyinInterface.localTime(1, new Date(), new GetLocalTime() {
			@Override
			public void getLocalTime(boolean isOK, Date nowTime) {
				if (isOK) {
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							AztZhiyinInterface.pressAlarm(1, 8, press);
							timer.cancel();
						}
					};
					timer.schedule(task,1000);
				}else {
					Common.postEventBus(4, getString(R.string.lab_failed_start_seal));
				}
			}
		});
	}

	/**
	 * Shared by both signing modes. It goes on to overTime(1, 10) whatever isOK pressAlarm
	 * reports, and only if overTime succeeds does it start the seal.
	 */
	private GetPressAlarm press = new GetPressAlarm() {
		@Override
		public void getPressAlarm(boolean isOK, int errCode) {
			final Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			// Computed before overTime is called, so the 60-minute deadline passed to startSeal is
			// counted from this callback, not from when startSeal runs.
			now.add(Calendar.MINUTE, 60);
			AztZhiyinInterface.overTime(1, 10, new GetOverTime() {
				@Override
				public void getOverTime(boolean isOK, int timeSecond) {
					if (isOK) {
						AztZhiyinInterface.startSeal(1, now.getTime(), new StampControl() {
							@Override
							public void startSealCallback(boolean isOK) {
								Logger.e("startSealCallback........");
								// UI-facing posts run through the Activity saved by connection(),
								// so connection() must have been called first.
								ac.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Common.postEventBus(4, getString(R.string.lab_dev_unlocked_seal));
									}
								});
							}
							@Override
							public void stampCallback(ResponseUploadStampData stampData) {
								Logger.e("stampCallback........");
								ac.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Both signing types post event 5 and notify the listener.
										// A value other than 0 or 1 would do neither, but only
										// those two are ever assigned.
										if (signingType == 1){
											Common.postEventBus(5);
											listener.onSuceed();
										}else if (signingType == 0){
											Common.postEventBus(5);
											listener.onSuceed();
										}
									}
								});
							}

							@Override
							public void stampWarningCallback(ResponseAlarmData alarmData) {
								Logger.e("stampWarningCallback........");
								// Unlike the other outcomes, this is posted straight from the
								// callback without runOnUiThread.
								Common.postEventBus(4, getString(R.string.lable_illegal_seal));
							}
						});
					} else {
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Common.postEventBus(4, getString(R.string.lab_unlock_failure_timeout));
							}
						});
					}
				}
			});
		}
	};

	/**
	 * Reconnects directly to the stored MAC, with no scan and no watchdog, and reports on event 8
	 * rather than 7. It disconnects first so the new connect starts from no link.
	 */
	public void resetConnect(Activity ac, SealBean.SealData sealData){
		AztZhiyinInterface.disConnect();
		RequestConfiger.macAddress = sealData.getInstrumentSn();
		Logger.e("macAddress 开始连接:"+RequestConfiger.macAddress);
		AztZhiyinInterface.connect(ac,RequestConfiger.macAddress, new ConnectionState() {
			@Override
			public void connection(boolean isConnect) {
				Logger.e("connection:"+isConnect);
				RequestConfiger.linkBlueConnection = isConnect;
				if (isConnect){
					AztZhiyinInterface.checkSecret(new CheckSealSecret() {
						@Override
						public void checkSecret(boolean result, ResponseCheckData responseCheckData) {
							if (result) {
								Common.postEventBus(8, new Object[]{true,getString(R.string.lable_conn_success)});
							} else {
								// On a failed secret check the link is torn down and the global
								// flag cleared, so the flag never shows a connection whose secret
								// was refused.
								AztZhiyinInterface.disConnect();
								RequestConfiger.linkBlueConnection = false;
								Common.postEventBus(8, new Object[]{false,getString(R.string.lable_conn_failure)});
							}
						}
					});
				}else {
					Common.postEventBus(8, new Object[]{false,getString(R.string.lable_conn_failure)});
				}
			}
		});
	}

	/**
	 * Resolves strings through the application instance, so it works even when no Activity is
	 * held.
	 */
	public String getString(int resId){
		return WisdomApplication.getInstance().getString(resId);
	}

	/**
	 * Unlocks without the pressAlarm step. It sets overTime(1, 10), then starts the seal with a
	 * deadline one hour ahead whatever overTime returned, and posts the startSeal result on event
	 * 4. Stamp and warning callbacks are ignored.
	 */
	public void unLock(){
		final Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		now.add(Calendar.MINUTE, 60);
		Common.postEventBus(6, "设备解锁中...");
		AztZhiyinInterface.overTime(1, 10, new GetOverTime() {
			@Override
			public void getOverTime(boolean isOK, int timeSecond) {
				AztZhiyinInterface.startSeal(1, now.getTime(), new StampControl() {
					@Override
					public void startSealCallback(boolean isOK) {
						Common.postEventBus(4, isOK? getString(R.string.lable_unlock_success):getString(R.string.lable_unlock_failure));
					}

					@Override
					public void stampCallback(ResponseUploadStampData stampData) {

					}

					@Override
					public void stampWarningCallback(ResponseAlarmData alarmData) {

					}
				});
			}
		});
	}

	public void lock(){

	}
}
