/*
 * Parses JSON text into an instance of the given class with fastjson; on a parse error it prints
 * the error and returns a default-constructed instance instead.
 */
package com.solnelix.android.utils;

import com.alibaba.fastjson.JSON;

/***
 * @describe 该类包含一些json解析方法
 */
public class Jsoner {

    /**
     * 使用fastjson解析成object，主要是为了代理和返回null
     * 
     * @param text
     *            要解析的json
     * @param clazz
     *            JavaBean 的类型Class
     * @return 返回解析后的JavaBean object
     */
    public static <T> T parseObjectAgency(String text, Class<T> clazz) {
        T t = null;
        try {
            t = JSON.parseObject(text, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // This needs a no-argument constructor; if that also fails, null is returned.
                t = clazz.newInstance();

            } catch (Exception ae) {
                ae.printStackTrace();
            }
        }
        return t;
    };
}
