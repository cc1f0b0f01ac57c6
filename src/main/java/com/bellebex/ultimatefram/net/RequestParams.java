/*
 * Builds a HashMap of request parameters from parallel key and value arrays, keeping only pairs in
 * which UltimateUtils.isEmpty finds neither the key nor the value empty.
 */
package com.bellebex.ultimatefram.net;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.HashMap;

/**
 * 有效的请求参数 (每次传过去的key value 为空时被忽略)
 */
public class RequestParams extends HashMap<String, String> {

    /**
     * 有效的请求参数;= 号两边都不能为空
     *
     * @param paramKeys   链接的参数名称
     * @param paramValues 链接的参数值
     */
    public RequestParams(String[] paramKeys, String[] paramValues) {
        // A null array leaves the map empty. The loop runs over the key array's length, and for a
        // repeated key the last accepted value wins.
        if (paramKeys != null && paramValues != null)
            for (int i = 0; i < paramKeys.length; i++) {
                if (!UltimateUtils.isEmpty(paramKeys[i]) && !UltimateUtils.isEmpty(paramValues[i]))
                    put(paramKeys[i], paramValues[i]);
            }
    }
}
