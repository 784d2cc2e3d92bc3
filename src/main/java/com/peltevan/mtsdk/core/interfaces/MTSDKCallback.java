package com.peltevan.mtsdk.core.interfaces;

//SDK回调
public interface MTSDKCallback {
    //初始化成功
    int INIT_SUCCESS = 0 ;
    //初始化失败
    int INIT_FAILURE = - 1 ;
    //登录成功
    int LOGIN_SUCCESS = 0 ;
    //登录失败
    int LOGIN_FAILURE = - 1 ;
    //登录取消
    int LOGIN_CANCEL = - 2 ;

    //支付成功
    int PAY_SUCCESS = 0 ;
    //支付失败
    int PAY_FAILURE = - 1 ;
    //支付取消
    int PAY_CANCEL = - 2 ;


    /**
     * 初始化回调
     */
    void onInit(int state);

    /**
     * 登陆回调
     * @param state
     */
    void onLogin(int state, String lk);


    /**
     *   注销回调
     */
    void onLogout();


    /**
     *  购买回调
     */
    void onBuy(int state);
}
