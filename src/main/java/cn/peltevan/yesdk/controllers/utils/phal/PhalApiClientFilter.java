package cn.peltevan.yesdk.controllers.utils.phal;

import java.util.Map;

/**
 * 客户端需要对参数进行一些必要的过滤
 * 例如：公共参数处理、参数排序、签名，加密
 * 
 */
public abstract interface PhalApiClientFilter
{
    /**
     * 过滤处理
     * 
     * @param service 接口服务，例如：Default.Index
     * @param params 请求参数
     */
    public abstract void filter(String service, Map<String, String> params);
}
