/*
 * Connects to a seal device through the static SealDeviceManager, using one process-wide instance.
 * connectSeal drops any current link and stores the seal's serial in RequestConfiger.macAddress.
 * It then connects and, once linked, asks the manager to verify the secret. Every outcome reaches
 * the UI as UiNotifier.notifyWithArgs code 8 with a success flag and a localized label, and the
 * timeout handler reports failure the same way. A separate press-alarm callback chains an overtime
 * query into a sealing request and relays sealing events as code 4 messages.
 */
package com.fenmevo.wisdomseal.zhiyin;

import app.StringRes;

import com.fenmevo.wisdomseal.data.RequestConfiger;

import callback.ConnectionCallback;
import callback.OverTimeCallback;
import callback.PressAlarmCallback;
import callback.SealCallback;
import callback.SecretCallback;

import ui.UiNotifier;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.zhiyin.api.AlarmRecord;
import com.fenmevo.wisdomseal.zhiyin.api.SealStatus;
import com.fenmevo.wisdomseal.zhiyin.api.VerifyResult;

import java.util.Calendar;
import java.util.Date;

import logging.Logger;

public class SealDeviceConnector
{
	private static SealDeviceConnector instance = null;

	private SealDeviceConnector()
	{
	}

	/**
	 * Singleton
	 */
	public static SealDeviceConnector getInstance()
	{
		// Double-checked creation: the outer test skips the lock once the instance exists. The
		// inner test stops a second thread that passed the outer test at the same moment from
		// building another instance.
		if (instance == null)
		{
			synchronized (SealDeviceConnector.class)
			{
				if (instance == null)
				{
					instance = new SealDeviceConnector();
				}
			}
		}
		return instance;
	}

	/**
	 * Resolves through the application object, so labels can be loaded without an activity.
	 */
	public String getResString(int ResId)
	{
		return WisdomApplication.getInstance().getString(ResId);
	}

	private Activity activity;
	/**
	 * Only a message with this what value counts as a timeout. The handler ignores any other
	 * message.
	 */
	private int timeoutWhat = 1001;
	/**
	 * The no-argument Handler binds to the looper of the thread running this initializer, which is
	 * the thread that first calls getInstance.
	 */
	private Handler timeoutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == timeoutWhat)
			{
				timedOut = true;
				String devStatusRes = getResString(app.StringRes.lable_conn_failure);
				UiNotifier.notifyWithArgs(8, new Object[] { false,
						devStatusRes });
			}
		}
	};
	private boolean timedOut = false;
	private int sealState = 0;

	//重连次数
	private int retryCount = 6;

	public void connectSeal(Activity activity, SealBean.SealData seal)
	{
		// Disconnecting first sets SealDeviceManager.connected to false, so a previous device's
		// link state cannot leak into this attempt.
		SealDeviceManager.disconnect();
		// The seal's instrument serial is used directly as the Bluetooth address to connect to.
		RequestConfiger.macAddress = seal.getInstrumentSn();
		Logger.info("macAddress 开始连接:" + RequestConfiger.macAddress);
		SealDeviceManager.connectDevice(activity, RequestConfiger.macAddress, new ConnectionCallback()
		{
			@Override
			public void connection(boolean isConnected)
			{
				Logger.info("connection:" + isConnected);
				// Mirrors the raw link state. A failed secret check below clears it again, so a
				// device that links but fails verification ends up marked as not connected.
				RequestConfiger.linkBlueConnection = isConnected;
				if (isConnected)
				{
					SealDeviceManager.verifySecret(new SecretCallback()
					{
						@Override
						public void checkSecret(boolean connected, VerifyResult verifyResult)
						{
							if (connected)
							{
								String devStatusRes = getResString(StringRes.lable_conn_success);
								UiNotifier.notifyWithArgs(8,
										new Object[] { true, devStatusRes });

							}
							else
							{
								// Drops a link that failed verification, so later requests see
								// connected as false and fail at once.
								SealDeviceManager.disconnect();
								RequestConfiger.linkBlueConnection = false;
								String devStatusRes = getResString(StringRes.lable_conn_failure);
								UiNotifier.notifyWithArgs(8,
										new Object[] { false, devStatusRes });
							}
						}
					});
				}
				else
				{
					String devStatusRes = getResString(StringRes.lable_conn_failure);
					UiNotifier.notifyWithArgs(8,
							new Object[] { false, devStatusRes });
				}
			}
		});
	}

	private PressAlarmCallback pressAlarmListener = new PressAlarmCallback()
	{
		@Override
		public void getPressAlarm(boolean isFinish, int response)
		{
			// The print date is fixed when the alarm arrives, as now plus 60 minutes, so an alarm
			// at 14:10 prints 15:10. The final variable lets the nested callback use it later.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.add(Calendar.MINUTE, 60);
			// Sealing starts only if this reply reports finished. When the manager is not
			// connected, it calls back with false immediately, and the else branch shows the
			// timeout message.
			SealDeviceManager.queryOverTime(0x01, 10, new OverTimeCallback()
			{
				@Override
				public void getOverTime(boolean isFinish, int response)
				{
					if (isFinish)
					{
						SealDeviceManager.startSealing(1, calendar.getTime(), new SealCallback()
						{
							@Override
							public void startSealCallback(boolean isFinish)
							{
								Logger.info("startSealCallback........");
								// Device callbacks can arrive off the main thread, so the message
								// is posted to the activity's UI thread.
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										UiNotifier.showMessage(4,
												getResString(StringRes.lab_dev_unlocked_seal));

									}

								});

							}

							@Override
							public void stampCallback(SealStatus status)
							{
								Logger.info("stampCallback........");
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// the listener to be notified next is never set, so this fails
										if (sealState == 1)
										{
											UiNotifier.notifyCode(5);
											throw new NullPointerException();
										}
										else if (sealState == 0)
										{
											UiNotifier.notifyCode(5);
											throw new NullPointerException();
										}
									}
								});

							}

							@Override
							public void stampWarningCallback(AlarmRecord status)
							{
								Logger.info("stampWarningCallback........");
								UiNotifier.showMessage(4,
										getResString(StringRes.lable_illegal_seal));

							}
						});
					}
					else
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								UiNotifier.showMessage(4,
										getResString(StringRes.lab_unlock_failure_timeout));
							}

						});
					}
				}
			});
		}
	};
}
