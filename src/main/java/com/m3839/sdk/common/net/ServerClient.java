/*
 * Sends a form POST to baseUrl plus the api path on a new named thread, parses the JSON reply and
 * hands its code, msg and result to the callback on the main thread. Every call produces exactly
 * one callback. Any failure along the way, such as no connection, a timeout, an HTTP error status
 * that makes getInputStream throw, or a body that isn't JSON with a numeric code, is reported as
 * CODE_FAILED with the default network-error message.
 */
package com.m3839.sdk.common.net;

import com.m3839.sdk.common.util.HandlerUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 服务端请求：POST 表单，应答为 JSON {code, msg, result}，在主线程回调
 */
public class ServerClient {
    /** 服务端地址 */
    public static String baseUrl = "http://localhost:8839/";
    /**
     * Compared against the code field of the JSON body, not the HTTP status.
     */
    public static final int CODE_OK = 200;
    /** 连接失败 */
    public static final int CODE_FAILED = -1;
    public static final String THREAD_NAME = "ServerClient";

    public interface Callback {
        void onResponse(int code, String msg, JSONObject result);
    }

    /**
     * @param fields 表单字段，依次为名与值
     */
    public static void post(final String api, final Callback callback, final String... fields) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = CODE_FAILED;
                String msg = "网络异常，请检查网络";
                JSONObject result = null;
                try {
                    StringBuilder form = new StringBuilder();
                    // Fields are read in name/value pairs and an odd trailing name is dropped,
                    // e.g. (a, 1, b) sends only a=1. Names are appended as given, values are
                    // URL-encoded, and a null value is sent as empty.
                    for (int i = 0; i + 1 < fields.length; i += 2) {
                        form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                                .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
                    }
                    // baseUrl is read when the worker thread runs, so a change applies to requests
                    // that start afterwards.
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + api).openConnection();
                    // Ten seconds each for connecting and for every read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Enabling output makes the connection send a POST once the output stream is
                    // opened.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    // getInt throws when code is missing or not a number, which lands in the catch
                    // and reports CODE_FAILED with msg still at its default.
                    code = json.getInt("code");
                    msg = json.optString("msg");
                    result = json.optJSONObject("result");
                } catch (Exception e) {
                    code = CODE_FAILED;
                }
                // Final copies so the main-thread runnable can capture them.
                final int replyCode = code;
                final String replyMsg = msg;
                final JSONObject replyResult = result;
                HandlerUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(replyCode, replyMsg, replyResult);
                    }
                });
            }
        }, THREAD_NAME).start();
    }
}
