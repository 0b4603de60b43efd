/*
 * Receives the DingTalk authorization callback. onCreate builds the share API from the DingTalk
 * app id and passes the launch intent to it, with this activity as the handler. onResp acts only
 * on type-100 SendAuth responses: it shows a toast for the result, and on success it broadcasts
 * the authorization code inside this app. onResp ends with finish() for every response type.
 */
package com.fenmevo.wisdomseal.ddshare;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import com.fenmevo.wisdomseal.wxapi.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;

//钉钉授权回调入口
public class DDShareActivity extends AppCompatActivity implements IDDAPIEventHandler {
    private IDDShareApi authApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // handleIntent calls back onReq or onResp on this activity. If creation or dispatch
            // throws, the error is only logged and nothing here calls finish().
            authApi = DDShareApiFactory.createDDShareApi(this, Constants.APP_ID_DD, true);
            authApi.handleIntent(getIntent(), this);
        }catch (Exception e){
            e.printStackTrace();
            Log.d(">>","错误信息===========>"+e.toString());
        }
    }

    @Override
    public void onReq(BaseReq request) {
        Log.d(">>","onReq=============>");
    }

    @Override
    public void onResp(BaseResp response) {
        // 判断onResp中的type是不是钉钉的授权类型（100）

        int errorCode = response.mErrCode;
        Log.d(">>","errorCode==========>"+errorCode);
        Log.d(">>","errMsg==========>"+response.mErrStr );
        // Responses of any other type skip the toasts and the broadcast but still reach finish()
        // below.
        if(response.getType() == 100 &&
                response instanceof SendAuth.Resp) {

            /*authCode在该类型下，指的就是授权码
             */
            SendAuth.Resp authResp = (SendAuth.Resp) response ;
            String authCode = authResp.code ;

            // Only error code 0 forwards authCode. For -2 and every other code the user only sees
            // a toast.
            switch (errorCode) {
                case -2: //用户取消授权
                    Toast.makeText(this, "授权取消" , Toast.LENGTH_SHORT).show();
                    break;
                case 0: //用户同意授权
                    Toast.makeText(this, "授权成功" , Toast.LENGTH_SHORT).show();
                    sendLoginBroadcast(authCode);
                    break;
                default: //其他错误
                    Toast.makeText(this, "登录失败" + response.mErrStr, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        //结束当前页面
        finish();
    }

    /**
     * setPackage limits delivery to receivers inside this app. The extra keys and values have to
     * match the receiver registered for RequestConfiger.ZGJ_BroadcastReceiver.
     */
    private void sendLoginBroadcast(String data){
        Intent intent=new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.setPackage(getPackageName());
        intent.putExtra("loginType", "2");
        intent.putExtra("data", data);
        intent.putExtra("type", "2");
        sendBroadcast(intent);
    }
}
