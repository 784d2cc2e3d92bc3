/*
 * Bridges a Unity game to the YeSDK service. Unity-facing methods forward init, login, logout, pay
 * and exit requests to the YeSDK singleton, and callback() turns the SDK's results into text
 * messages sent back to Unity. onCreate registers this activity as both callback and host before
 * any request is made, because every request goes to that one singleton. Each request is posted to
 * the UI thread with runOnUiThread, and lifecycle events reach the SDK after the superclass has
 * handled them. Every reply goes to the SdkCallBack method of the Unity object named
 * SdkRoot(Clone), with its fields joined by '+'.
 */
package com.brataren.yeunitysdk;

import android.os.Bundle;
import android.util.Log;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallback;
import cn.peltevan.yesdk.controllers.entity.PayInfo;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MainActivity extends UnityPlayerActivity implements YeSDKCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Unity","++++++++onCreate!");
        // Debug mode, the callback and the activity are all set here, before Unity can call
        // YeSDKInit, so the results of later requests reach callback() below.
        YeSDK.getInstance().setDebug(true);
        YeSDK.getInstance().setYeSDKCallback(this);
        YeSDK.getInstance().setActivity(this);
    }

    public void YeSDKInit() {
        Log.i("Unity","++++++++这是YeSDKInit!");
        // The SDK call is posted to the UI thread whatever thread the caller is on. This method
        // therefore returns at once, and the outcome arrives later in callback() as init_success
        // or init_fail.
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                Log.i("Unity","UI:++++++++这是YeSDKInit!");
                YeSDK.getInstance().init();
            }
        });
    }

    public void YeSDKLogin() {
        Log.i("Unity","++++++++YeSDKLogin!");
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                Log.i("Unity","UI:++++++++这是YeSDKLogin!");
                YeSDK.getInstance().login();
            }
        });
    }

    public void YeSDKLogout() {
        Log.i("Unity","++++++++YeSDKLogout!");
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                Log.i("Unity","UI:++++++++这是YeSDKLogout!");
                YeSDK.getInstance().logout();
            }
        });


    }


    /**
     * Expects "productId+gameOrderId+notifyUrl", for example "sku1+ord9+cb". Fewer than three
     * fields throws ArrayIndexOutOfBoundsException, and a '+' inside a field shifts the later
     * fields. Like the PayInfo overload, pay() runs on the UI thread.
     */
    public void YeSDKPay(String payinfo) {
        Log.i("Unity","++++++++YeSDKPay!");
        Log.i("Unity","++++++++YeSDKPay!");
        // split takes a regular expression, in which a bare '+' is a quantifier, so it is escaped
        // here.
        String[] strarray = payinfo.split("\\+");
        PayInfo payItem = new PayInfo();

        payItem.setProductId(strarray[0]);
        payItem.setGameNotifyUrl(strarray[2]);
        payItem.setGameOrderId(strarray[1]);
        Log.i("Unity","YesSDKPayProductId"+strarray[0]);
        Log.i("Unity","YesSDKPayGameNotifyUrl"+strarray[2]);
        Log.i("Unity","YesSDKPayameOrderId"+strarray[1]);
        YeSDKPay(payItem);
    }




    /**
     * Posts pay() to the UI thread. The result comes back through callback() with the PAY action.
     */
    public void YeSDKPay(final PayInfo payInfo) {

        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                Log.i("Unity","UI:++++++++这是YeSDKPay!");
                Log.i("Unity","UI:++++++++这是YeSDKPay!"+String.valueOf(payInfo));
                YeSDK.getInstance().pay(payInfo);
            }
        });



    }


    public void YeSDKExit() {
        Log.i("Unity","++++++++YeSDKexit!");
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                Log.i("Unity","UI:++++++++这是YeSDKexit!");
                YeSDK.getInstance().exit();
            }
        });

    }


    @Override
    protected void onResume() {
        Log.i("Unity","onResume!");
        super.onResume();
        YeSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        Log.i("Unity","onPause!");
        super.onPause();
        YeSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK is told about destruction only after the activity itself has been torn down.
        super.onDestroy();
        YeSDK.getInstance().onDestroy();
    }


    @Override
    public void callback(int action, int status, String message) {
        Log.i("Unity","callback!");
        switch (action) {
            case YeSDKCallback.INIT:
                if (status == YeSDKCallback.SUCCESS) {
                    Log.i("Unity","++++++++YeSDKINITSUCCESSCallback!");
                    sendMessageToUnity("SdkCallBack", "init_success");
                } else if(status == YeSDKCallback.FAILURE){
                    Log.i("Unity","++++++++YeSDKINITFAILURECallback!");
                    sendMessageToUnity("SdkCallBack", "init_fail");
                }
                break;
            case YeSDKCallback.LOGIN:
                if (status == YeSDKCallback.SUCCESS) {
                    Log.i("Unity","++++++++YeSDKLOGINSUCCESSCallback!");

                    // On success, the user and app details are read back from the SDK and sent as
                    // login_success+uid+channelId+token+loginUnique, for example
                    // "login_success+u1+7+t+q". A '+' inside any value would shift the fields
                    // Unity splits.
                    String loginUserId = YeSDK.getInstance().getUserInfo().getPlatformUid();
                    int ChannelId =  YeSDK.getInstance().getAppInfo().getYesdkChannelId();
                    String PlatformToken = YeSDK.getInstance().getUserInfo().getPlatformToken();
                    String LoginUnique = YeSDK.getInstance().getUserInfo().getLoginUnique();
                    sendMessageToUnity("SdkCallBack", "login_success" + "+" + loginUserId+"+"+String.valueOf(ChannelId)+"+"+PlatformToken+"+"+LoginUnique);
                } else if(status == YeSDKCallback.FAILURE){
                    Log.i("Unity","++++++++YeSDKLOGINFAILURECallback!");
                    sendMessageToUnity("SdkCallBack", "login_fail");
                }
                break;
            case YeSDKCallback.PAY:
                if (status == YeSDKCallback.SUCCESS) {
                    Log.i("Unity","++++++++YeSDKPAYSUCCESSCallback!");
                    try {
                        // The message is parsed only as a check. If it is valid JSON, Unity gets
                        // pay_success followed by the raw message; if parsing throws, Unity gets
                        // pay_fail followed by the same text.
                        JSONObject jsonObject = new JSONObject(message);
                        String sku = jsonObject.optString("productId");
                        String orderId = jsonObject.optString("orderId");
                        String param = new JSONStringer().object().key("orderId").value(orderId).key("sku").value(sku).endObject().toString();
                        sendMessageToUnity("SdkCallBack", "pay_success" + "+" + message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToUnity("SdkCallBack", "pay_fail" + "+"+ message);
                    }
                } else if(status == YeSDKCallback.FAILURE){
                    Log.i("Unity","++++++++YeSDKPAYFAILURECallback!");
                    sendMessageToUnity("SdkCallBack", "pay_fail"+"+" + message);
                }
                break;
            case YeSDKCallback.SHOW_USERCENTER:
                sendMessageToUnity("SdkCallBack", "useinfo");
                break;
            case YeSDKCallback.LOGOUT:
                Log.i("Unity","++++++++YeSDKLOGOUTCallback!");
                sendMessageToUnity("SdkCallBack", "logout");
                break;
            case YeSDKCallback.ORDER_CHECK:
                sendMessageToUnity("SdkCallBack", "ordercheck");
                break;
            default :
                break;
        }
    }

    /**
     * UnitySendMessage targets a GameObject by name, so the Unity scene needs an object called
     * SdkRoot(Clone) that has a method named by bindMethod, or the message is not delivered.
     */
    private void sendMessageToUnity(String bindMethod, String message){
        Log.i("Unity","sendMessageToUnity!");
        UnityPlayer.UnitySendMessage("SdkRoot(Clone)",bindMethod,message);
    }
}
