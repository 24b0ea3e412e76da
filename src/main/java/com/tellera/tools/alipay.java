/*
 * Connects Unity to Alipay payment in two calls. do_aliinfo builds order parameters from appid and
 * the purchase details, keeps the encoded string in the static orderParam, and sends a string to
 * the Unity object "sys" for signing. do_alipay appends the returned signature to orderParam and
 * runs PayTask.payV2 on a new thread. The result map is posted to mHandler, which reports done or
 * cancel back to Unity. do_aliinfo must run first, because orderParam starts empty and is shared
 * by all instances.
 */
package com.tellera.tools;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class alipay {

	  /** 支付宝支付业务：入参app_id */
    private String appid = "YOUR_ALIPAY_APP_ID";
    
    /**
     * Empty until do_aliinfo runs, and replaced by each later call to it.
     */
    static String orderParam = "";

	private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

   

    /**
     * Bound to the main looper of UnityPlayer.currentActivity, so that activity must exist when an
     * alipay object is constructed. Results are handled on the main thread, not on the pay thread.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(UnityPlayer.currentActivity.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        UnityPlayer.UnitySendMessage ("sys", "recharge_alipay_done", "");
                    } else {
                        // Every other status, including a null one, is reported as cancel.
                        UnityPlayer.UnitySendMessage ("sys", "recharge_alipay_cancel", "");
                    }
                    break;
                }                
                // Only SDK_PAY_FLAG is ever posted, so SDK_AUTH_FLAG and any other value fall
                // through here.
                default:
                    break;
            }
        };
    };
   
    
    public void do_aliinfo(String body,String subject,String price ) {
    	
    	Log.d("Unity", "banben:111111111111111" );
		Map<String,String> params = OrderInfoUtil2_0.buildOrderParamMap(appid,body,subject,price);
		
		String _Param = OrderInfoUtil2_0.buildOrderParam(params,true);
		Log.d("Unity", "TEST_Param:----------" + _Param);
		
		orderParam = OrderInfoUtil2_0.buildOrderParam(params, true);
		Log.d("Unity", "OrderParam:----------" + orderParam);
		
		// Unity receives this string, not orderParam. The signature it sends back is used in
		// do_alipay.
		String srcSign = OrderInfoUtil2_0.lr_MapToString(params);
		Log.d("Unity", "SrcSign:----------" + srcSign);
	    
		UnityPlayer.UnitySendMessage ("sys", "recharge_alipay_info", srcSign);
        
    }
    
    public void do_alipay(String sign) {
    // For example, orderParam "a=1&b=2" and sign "xyz" give "a=1&b=2&sign=xyz". The sign is
    // appended as given, without encoding.
    final String orderInfo = orderParam
            + "&sign="
            + sign;
    Log.d("Unity", "OrderParam="+orderParam);
    Log.d("Unity", "Sign="+sign);
    
      	Log.d("Unity", "OrderInfo="+orderInfo);
      	Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(UnityPlayer.currentActivity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Log.d("Unity", "java start pay thread");
        // Each call starts a fresh thread, and the result comes back only through mHandler.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
}
