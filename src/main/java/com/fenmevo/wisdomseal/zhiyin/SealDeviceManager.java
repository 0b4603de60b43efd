/*
 * Static layer over SealBleManager for scanning, connecting and sending seal commands. Each
 * request method stores its callback in a static field. If not connected, it calls that callback
 * back with a failure right away; otherwise it gets the client if needed and sends the command.
 * Replies arrive through the SealGattCallback installed by connectDevice, which dispatches on the
 * command byte to whichever callback is currently stored. A later request of the same kind
 * therefore replaces an earlier one, and connectDevice must have run before any reply can arrive.
 */
package com.fenmevo.wisdomseal.zhiyin;

import callback.ConnectionCallback;
import callback.LocalTimeCallback;
import callback.OverTimeCallback;
import callback.PressAlarmCallback;
import callback.ScanResultCallback;
import callback.SealCallback;
import callback.SecretCallback;

import com.fenmevo.wisdomseal.data.RequestConfiger;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.fenmevo.wisdomseal.zhiyin.api.AlarmRecord;
import com.fenmevo.wisdomseal.zhiyin.api.DeviceFoundListener;
import com.fenmevo.wisdomseal.zhiyin.api.ResponseData;
import com.fenmevo.wisdomseal.zhiyin.api.ScannedDevice;
import com.fenmevo.wisdomseal.zhiyin.api.SealBleManager;
import com.fenmevo.wisdomseal.zhiyin.api.SealGattCallback;
import com.fenmevo.wisdomseal.zhiyin.api.SealStatus;
import com.fenmevo.wisdomseal.zhiyin.api.VerifyResult;

import java.util.Date;

import logging.Logger;

public abstract class SealDeviceManager
{
	/**
	 * Shared client, created lazily from the default adapter by whichever method needs it first.
	 * scanDevices replaces it with an instance for the adapter it checked.
	 */
	private static SealBleManager apiClient;

	private static BluetoothAdapter bluetoothAdapter;

	// Callback instances
	private static SecretCallback secretCallback;

	// 校验连接；
	public static void verifySecret(SecretCallback _secretCallback)
	{
		// The callback is stored before the connection test, so the asynchronous reply, command
		// -127 in onReceive, reaches it. Only the most recent registration receives that reply.
		secretCallback = _secretCallback;
		if (!connected)
		{
			secretCallback.checkSecret(false, null);
			disconnect();
		}
		else
		{
			if (apiClient == null)
			{
				apiClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
			}
			// Used only when RequestConfiger.zhiyin or its app key is null.
			String directKey="YOUR_APP_KEY";
			if(RequestConfiger.zhiyin!=null){
				if (RequestConfiger.zhiyin.getAppKey()!=null){
					directKey= RequestConfiger.zhiyin.getAppKey();
				}
			}
			// No result is returned here; the verification outcome comes back later as command
			// -127.
			apiClient.verify(directKey);
		}
	}


	private static LocalTimeCallback localTimeCallback;

	// 同步手机时间；
	public static void syncLocalTime(int propertyId, Date value, LocalTimeCallback _localTimeCallback)
	{
		localTimeCallback = _localTimeCallback;
		if (!connected)
		{
			// The not-connected failure carries a null date, so callers must not rely on the date
			// when the flag is false.
			localTimeCallback.getLocalTime(false, null);
		}
		else
		{
			if (apiClient == null)
			{
				apiClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
			}
			apiClient.syncLocalTime(propertyId, value);
		}
	}

	private static OverTimeCallback overTimeCallback;

	// 解锁过期；
	public static void queryOverTime(int propertyId, int value, OverTimeCallback _overTimeCallback)
	{
		overTimeCallback = _overTimeCallback;
		if (!connected)
		{
			// The not-connected failure reports a response value of 0.
			overTimeCallback.getOverTime(false,0);
		}
		else
		{
			if (apiClient == null)
			{
				apiClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
			}
			apiClient.setOverTime(propertyId, value);
		}
	}

	private static PressAlarmCallback pressAlarmCallback;

	// 锁定报警；
	public static void queryPressAlarm(int propertyId, int value, PressAlarmCallback _pressAlarmCallback)
	{
		pressAlarmCallback = _pressAlarmCallback;
		if (!connected)
		{
			pressAlarmCallback.getPressAlarm(false,0);
		}
		else
		{
			if (apiClient == null)
			{
				apiClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
			}
			apiClient.setPressAlarm(propertyId, value);
		}
	}

	// Callback instances
	private static SealCallback sealCallback;


	/**
	 * A missing or disabled adapter is reported through connectionError, and the method returns
	 * without starting a scan.
	 */
	public static void scanDevices(Context context, final ScanResultCallback scanBluetoothResult)
	{
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null)
		{
			scanBluetoothResult.connectionError("设备不支持蓝牙");
			return;
		}
		if (!bluetoothAdapter.isEnabled())
		{
			scanBluetoothResult.connectionError("请手动打开蓝牙");
			return;
		}
		apiClient = SealBleManager.getInstance(bluetoothAdapter);
		apiClient.startScan(context.getApplicationContext(), new DeviceFoundListener()
		{
			@Override
			public void onReceive(ScannedDevice data)
			{
				if (scanBluetoothResult != null)
				{
					scanBluetoothResult.bluetoothConnection(data);
				}
			}
		});

	}

	/**
	 * Written by the GATT state callback and by disconnect, and read by every request method to
	 * decide between failing immediately and sending.
	 */
	public static boolean connected;

	public static void connectDevice(Context context, String mac, final ConnectionCallback connectionState)
	{
		Logger.info("====mac:"+mac);
		if (apiClient == null)
		{
			apiClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
		}
		apiClient.connect(context.getApplicationContext(), mac, new SealGattCallback()
		{

			@Override
			public void onConnectionStateChange(Boolean connected)
			{
				// The flag is set before the caller is notified, because that caller may call
				// verifySecret at once, and verifySecret fails unless connected is already true.
				SealDeviceManager.connected = connected;
				Logger.info("onConnectionStateChange-->" + connected);
				connectionState.connection(connected);
				super.onConnectionStateChange(connected);
			}

			@Override
			public void onReceive(byte cmd, ResponseData value)
			{
				super.onReceive(cmd, value);
				// cmd is a signed byte, so -127 matches the byte 0x81. Each branch casts getData()
				// to the payload type it expects for that command.
				if (cmd == -127)
				{
					VerifyResult verifyResult = (VerifyResult) value.getData();
					if (secretCallback != null)
					{
						// A code of 0 is success. Any other code disconnects before reporting, so
						// connected is already false when the callback runs.
						if (verifyResult.getCode() == 0x00)
						{
							secretCallback.checkSecret(true, verifyResult);
						}
						else
						{
							SealDeviceManager.disconnect();
							secretCallback.checkSecret(false, verifyResult);
						}
					}
				}
				else if (cmd == -96) // 手机同步本地时间
				{
					if (localTimeCallback != null)
					{
						localTimeCallback.getLocalTime(value.getResult(), (Date) value.getData());
					}
				}
				else if (cmd == -95)
				{
					if (sealCallback != null)
					{
						boolean startSealCallback = value.getResult();
						if (startSealCallback)
						{
							sealCallback.startSealCallback(true);
						}
						else
						{
							sealCallback.startSealCallback(false);
						}
					}
				}
				else if (cmd == -93) // 解锁过期异常；
				{
					if (overTimeCallback != null)
					{
						// Unboxing requires a non-null Integer payload; a null payload would throw
						// here.
						overTimeCallback.getOverTime(value.getResult(),(Integer)value.getData());
					}
				}
				else if (cmd == -94) // 锁定报警；
				{
					if (pressAlarmCallback != null)
					{
						pressAlarmCallback.getPressAlarm(value.getResult(),(Integer) value.getData());
					}
				}
				else if (cmd == -80) // 盖章同步通知；
				{
					// Seal notifications go to the callback last stored by startSealing. Before
					// startSealing has run, the notification is dropped.
					if (sealCallback != null)
					{
						SealStatus sealStatus = (SealStatus) value.getData();
						sealCallback.stampCallback(sealStatus);
					}
				}
				else if (cmd == -79) // 非法开章；
				{
					if (sealCallback != null)
					{
						AlarmRecord waningRecord = (AlarmRecord) value.getData();
						sealCallback.stampWarningCallback(waningRecord);
					}
				}

			}
		});
	}

	public static void startSealing(int isPrintDate, Date printDate, final SealCallback _sealCallback)
	{
		// Stored before the connection test, so later commands -95, -80 and -79 are delivered to
		// this callback. When not connected, it receives startSealCallback(false) immediately.
		sealCallback = _sealCallback;
		if (!connected)
		{
			sealCallback.startSealCallback(false);
		}
		else
		{
			if (apiClient == null)
			{
				apiClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
			}
			apiClient.sendStartSeal(isPrintDate, printDate);
		}
	}

	public static void stopSealing()
	{
		if (apiClient == null)
		{
			apiClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
		}
		apiClient.stopScan();
	}

	public static void disconnect()
	{
		if (apiClient == null)
		{
			apiClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
		}
		// The flag is cleared even when the client was not connected, so any request made after
		// this call fails fast until a new connection reports true.
		connected=false;
		apiClient.disconnect();
	}

}
