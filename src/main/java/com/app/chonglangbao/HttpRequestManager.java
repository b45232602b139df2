/*
 * Builds request URLs by putting the clb.server system property, or DEFAULT_SERVER when it is
 * unset, in front of the given path.
 */
package com.app.chonglangbao;

/**
 * 服务器地址，由设置 clb.server 给出
 */
public class HttpRequestManager {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    public static String getWCURL(String path) {
        return System.getProperty("clb.server", DEFAULT_SERVER) + path;
    }
}
