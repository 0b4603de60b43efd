/*
 * Receives WeChat SDK callbacks and turns a login authorization response into a broadcast.
 * onCreate builds the SDK API object and passes it the launching intent, and the SDK answers
 * through onResp. For an auth response, success broadcasts the returned code, while cancel, denial
 * and any other error code broadcast a text message. The activity finishes after either broadcast.
 */
package com.fenmevo.wisdomseal.wxapi;

import com.fenmevo.wisdomseal.data.RequestConfiger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import logging.Logger;

/**
 * Entry point the WeChat SDK opens with an auth result. The result goes out as a broadcast on
 * RequestConfiger.ZGJ_BroadcastReceiver, and the activity then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

	private IWXAPI wxApi;

	/**
	 * Failure-path broadcast: unlike the success broadcast in onResp, it carries only a "LOGIN"
	 * text extra and no "data", "type" or "loginType" extras.
	 */
	private void sendLoginBroadcast(String msg)
	{
		Logger.info("==========发送照片==============");
		Intent intent = new Intent();
		intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
		intent.putExtra("LOGIN", msg);
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		wxApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// Passing this activity as the handler is what routes the SDK's parsed request or response
		// into onReq or onResp below.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req)
	{
		Logger.info("onReq:");
	}

	@Override
	public void onResp(BaseResp resp)
	{
		Logger.info("onResp:" + resp.errCode);
		// Type 1 is the SDK's send-auth command type, which is what makes the cast to
		// SendAuth.Resp below valid. Any other type is only logged, and the activity is not
		// finished.
		switch (resp.getType())
		{
			case 1: //登录授权
				switch (resp.errCode)
				{
					case BaseResp.ErrCode.ERR_OK: //发送授权码
						String code = ((SendAuth.Resp) resp).code;
						Intent intent = new Intent();
						intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
						intent.putExtra("loginType", "1");
						intent.putExtra("data", code);
						intent.putExtra("type", "1");
						sendBroadcast(intent);
						// Finishing right after the broadcast closes the entry activity, so the
						// user returns to the screen that started the login.
						finish();
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消登录
						sendLoginBroadcast("用户取消登录");
						finish();
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED: //用户拒绝授权
						sendLoginBroadcast("用户拒绝授权");
						finish();
						break;
					default: //登录失败
						sendLoginBroadcast("登录失败");
						finish();
						break;
				}
				break;
		}
	}
	
}
