package com.tencent.imsdk.android.tools.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.base.IMSDKListener;
import com.tencent.imsdk.android.tools.net.volley.upload.UploadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the IMSDK HTTP client: GET, form POST and multipart upload over
 * HttpURLConnection on a background pool, answered on the main looper. A 2xx body goes to
 * onNotify / onSucceed; anything else to onResult(IMSDKResult(9999, HTTP status or -1, message)) /
 * onFail(message).
 */
public class IMSDKHttpClient {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "imsdk-http");
        t.setDaemon(true);
        return t;
    });

    private static class Response {
        int status = -1;
        byte[] body;
        String message;

        boolean ok() {
            return status / 100 == 2;
        }
    }

    public IMSDKHttpClient(Context ctx) {
    }

    public void get(String url, IMSDKListener<byte[]> listener) {
        call(url, null, null, listener);
    }

    public void post(String url, Map<String, String> params, IMSDKListener<byte[]> listener) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        call(url, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8), listener);
    }

    /** File values become file parts (part name = key), other values text parts. */
    public void upload(final String url, final Map<String, Object> params, final UploadCallback callback) {
        POOL.execute(() -> {
            String boundary = "----imsdk" + System.nanoTime();
            Response r;
            try {
                r = send(url, "multipart/form-data; boundary=" + boundary, multipart(params, boundary));
            } catch (IOException e) {
                r = new Response();
                r.message = e.toString();
            }
            final Response res = r;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (res.ok()) {
                    callback.onSucceed(new String(res.body, StandardCharsets.UTF_8));
                } else {
                    callback.onFail("HTTP " + res.status + ": " + res.message);
                }
            });
        });
    }

    private void call(final String url, final String type, final byte[] body, final IMSDKListener<byte[]> listener) {
        POOL.execute(() -> {
            final Response res = send(url, type, body);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (res.ok()) {
                    listener.onNotify(res.body);
                } else {
                    listener.onResult(new IMSDKResult(9999, res.status, res.message));
                }
            });
        });
    }

    private static Response send(String url, String type, byte[] body) {
        Response r = new Response();
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            r.status = c.getResponseCode();
            r.message = c.getResponseMessage();
            InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, data);
            }
            r.body = data.toByteArray();
        } catch (IOException e) {
            r.message = e.toString();
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return r;
    }

    private static byte[] multipart(Map<String, Object> params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object value = e.getValue();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
            if (value instanceof File) {
                File file = (File) value;
                out.write((head + "; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                copy(new FileInputStream(file), out);
            } else {
                out.write((head + "\r\n\r\n" + (value == null ? "" : value)).getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** Copies and closes in. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
