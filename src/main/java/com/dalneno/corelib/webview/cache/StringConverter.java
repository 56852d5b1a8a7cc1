package com.dalneno.corelib.webview.cache;

/**
 * 类描述：字符串转化接口
 */
public interface StringConverter<T> {
    /**
     * 实现字符串解析方法
     * @param str 待解析的字符串
     */
    T parse(String str);
}
