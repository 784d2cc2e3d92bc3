package cn.peltevan.gulu.gquan.model;

/**
 * Reply data of the sign-in host's init call (LoginOrRegisterApi.getIk), which nothing calls.
 */
public class IkModel {
}
