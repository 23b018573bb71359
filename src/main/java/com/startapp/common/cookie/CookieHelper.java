/*
 * Keeps one shared java.net CookieManager, backed by a ContextCookieStore and accepting all
 * cookies, to carry cookies across HttpURLConnection requests. Callers initialize it first, then
 * call applyCookies before sending a request and storeCookies after the response arrives for the
 * same URL. Below Gingerbread, or before initialization, both calls do nothing.
 */
package com.startapp.common.cookie;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class CookieHelper {

    /**
     * Null until initialization, so the apply and store calls skip their work until then.
     */
    private static CookieManager cookieManager;
    public static CookieManager getCookieManager(){
        return cookieManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    static public void initCookieManager(Context context) {
            // Each call builds a new manager and replaces the previous one.
            cookieManager = new CookieManager(new ContextCookieStore(context), CookiePolicy.ACCEPT_ALL);
    }

    /**
     * URI.create throws IllegalArgumentException on a malformed url.
     */
    public static void applyCookies(HttpURLConnection con, String url) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            CookieManager manager = CookieHelper.getCookieManager();
            if (manager != null) {

                //URI and REQUEST HEADERs not COOKIEs - get cookies from store
                Map<String, List<String>> cookies = manager.get(URI.create(url), con.getRequestProperties());
                if (cookies != null && cookies.size() > 0) {
                    if (cookies.get("Cookie").size()>0){
                        // Cookies matching the URL are joined into one header, e.g. ["a=1","b=2"]
                        // becomes "a=1; b=2".
                        con.addRequestProperty("Cookie", TextUtils.join ("; ", cookies.get("Cookie")));
                    }
                }
            }
        }
    }

    public static void initCookiesIfSupported(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            initCookieManager(context);
        }
    }

    public static void storeCookies(HttpURLConnection con, String url) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            CookieManager manager = CookieHelper.getCookieManager();
            if (manager != null) {

                //URI and RESPONSE HEADERs - the manager picks the cookies out and saves them in its store
                manager.put(URI.create(url), con.getHeaderFields());
            }
        }
    }
}
