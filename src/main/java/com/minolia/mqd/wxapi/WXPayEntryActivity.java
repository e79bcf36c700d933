/*
 * Receives the WeChat pay SDK's callback. onCreate, or onNewIntent when the activity is already
 * running, passes the incoming intent to IWXAPI.handleIntent, which reports the payment result to
 * onResp. onResp rebroadcasts the result's errCode inside the app's own package and closes the
 * screen. When handleIntent does not accept an intent, the activity finishes at once, so it never
 * stays open.
 */
package com.minolia.mqd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minolia.mqd.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：把 errCode 以应用内广播转给 PayOrderActivity 后立即关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** 与 PayOrderActivity 注册的 action 一致 */
    private static final String ACTION_WX_PAY = "com.minolia.mqd.action.WX_PAY_RESULT";

    /**
     * Created in onCreate with the app id from resources. onNewIntent uses it and relies on
     * onCreate having run first.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), true);
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this newest callback rather than
        // the one that created the activity.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // setPackage keeps the broadcast inside this app's package. The errCode extra is passed
        // through unchanged for the receiver to interpret.
        sendBroadcast(new Intent(ACTION_WX_PAY)
                .putExtra("errCode", resp.errCode)
                .setPackage(getPackageName()));
        finish();
    }
}
