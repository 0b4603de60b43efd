/*
 * Sends an HTTP POST with a JSON content type and returns the response body as text, through one
 * of two near-identical paths chosen by whether the address starts with "https". request sends a
 * string the caller has already built, while requestJson first turns a string map into JSON with
 * GsonHelper. Both join the response lines without separators and trim the result. Both return an
 * empty string for any status other than 200 and for any exception, so a caller cannot tell an
 * empty reply from a failure. No state is kept between calls.
 */
package com.fenmevo.wisdomseal.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public class HttpHelper {

    /**
     * @param api         请求的路径
     * @param requestBody 请求内容
     * @return 请求结果
     */
    public static String request(String api, String requestBody) {
        // in and reader stay null until a 200 response is read; the finally block closes them
        // inside a catch-all, so a null there after an early return or an exception is ignored.
        InputStream in = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(api);
            if (api.startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                if (null != conn) {
                    //进行後台https请求
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // An empty key manager array means no client certificate is offered; null
                    // trust managers make the context use the platform's default trust store for
                    // the server certificate.
                    sc.init(new KeyManager[0], null, new SecureRandom());
                    conn.setSSLSocketFactory(sc.getSocketFactory());
                    conn.setUseCaches(true);
                    conn.setRequestMethod("POST");
                    // Only a 60 s connect timeout is set on this branch and no read timeout,
                    // whereas the plain branch sets 180 s for both.
                    conn.setConnectTimeout(60000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("connection", "keep-alive");
                    if (requestBody != null) {
                        // getBytes() with no charset uses the platform default, which is UTF-8 on
                        // Android and matches the Charset header.
                        byte[] reqByte = requestBody.getBytes();
                        if (reqByte != null && reqByte.length > 0) {
                            // With a null or empty body nothing is written here, and
                            // getResponseCode opens the connection itself.
                            OutputStream os = conn.getOutputStream();
                            os.write(reqByte);
                            os.flush();
                            os.close();
                        }
                    }
                    int code = conn.getResponseCode();
                    // Only exactly 200 counts as success; any other status, including other 2xx
                    // codes, returns "" as a failure does.
                    if (code == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();
                    } else {
                        return "";
                    }

                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //设置相关参数
                conn.setUseCaches(true);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(180000);
                conn.setReadTimeout(180000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Charset", "utf-8");
                conn.setRequestProperty("connection", "keep-alive");
                // Every request property must be set before this call, because setting one on a
                // connected connection throws IllegalStateException.
                conn.connect();
                if (requestBody != null) {
                    byte[] reqByte = requestBody.getBytes();
                    if (reqByte != null && reqByte.length > 0) {
                        OutputStream os = conn.getOutputStream();
                        os.write(reqByte);
                        os.flush();
                        os.close();
                    }
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                } else {
                    return "";
                }
            }

            //获取字符串
            StringBuffer strBuffer = new StringBuffer();
            String line = "";
            String result = "";
            // With no charset given, the reader decodes with the platform default, which is UTF-8
            // on Android.
            reader = new BufferedReader(new InputStreamReader(in));

            // readLine drops line terminators, so a body of "{", "\"a\":1" and "}" on three lines
            // comes back as {"a":1}.
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }

            if (strBuffer.length() > 0) {
                result = new String(strBuffer).trim();
            }

            result = result.trim();
            return result;
        } catch (Exception ex) {
            // Malformed URLs, TLS setup errors, timeouts and I/O errors are all printed here and
            // turned into "" rather than thrown.
            ex.printStackTrace();
            return "";
        } finally {
            // If in is still null, in.close() throws, the exception is swallowed, and
            // reader.close() is skipped.
            try {
                in.close();
                reader.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Follows the same flow as request, except that the body is the GsonHelper JSON of params; a
     * null or empty map sends no body at all rather than "{}".
     */
    public static String requestJson(String api, HashMap<String, String> params) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(api);
            if (api.startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                if (null != conn) {
                    //进行後台https请求
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(new KeyManager[0], null, new SecureRandom());
                    conn.setSSLSocketFactory(sc.getSocketFactory());
                    conn.setUseCaches(true);
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(60000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("connection", "keep-alive");
                    if (params != null && params.size() != 0) {
                        // A HashMap has no defined iteration order, so the order of keys in the
                        // JSON can differ from the order in which they were put.
                        byte[] reqByte = GsonHelper.getInstance().toJson(params).getBytes();
                        if (reqByte != null && reqByte.length > 0) {
                            OutputStream os = conn.getOutputStream();
                            os.write(reqByte);
                            os.flush();
                            os.close();
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();
                    } else {
                        return "";
                    }

                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //设置相关参数
                conn.setUseCaches(true);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(180000);
                conn.setReadTimeout(180000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Charset", "utf-8");
                conn.setRequestProperty("connection", "keep-alive");
                conn.connect();
                if (params != null && params.size() != 0) {
                    byte[] reqByte = GsonHelper.getInstance().toJson(params).getBytes();
                    if (reqByte != null && reqByte.length > 0) {
                        OutputStream os = conn.getOutputStream();
                        os.write(reqByte);
                        os.flush();
                        os.close();
                    }
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                } else {
                    return "";
                }
            }

            //获取字符串
            StringBuffer strBuffer = new StringBuffer();
            String line = "";
            String result = "";
            reader = new BufferedReader(new InputStreamReader(in));

            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }

            if (strBuffer.length() > 0) {
                result = new String(strBuffer).trim();
            }

            result = result.trim();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
                reader.close();
            } catch (Exception ex) {
            }
        }
    }
}
