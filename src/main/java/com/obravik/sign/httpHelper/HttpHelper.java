/*
 * Sends a POST to a URL and returns the response body as one trimmed string, or an empty string on
 * failure. URLs starting with https get a TLS socket factory built on the platform's default
 * trust; other URLs use a plain connection. A non-empty map becomes the request body, and the
 * response is read line by line only for status 200.
 */
package com.obravik.sign.httpHelper;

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
import javax.net.ssl.SSLSocketFactory;

public class HttpHelper {

    /**
     * 从服务器取得返回信息
     */
    public static String request(String conurl, HashMap<String, String> map) {
        // Stays empty unless a 200 response with a non-blank body is read, so callers cannot tell
        // an empty reply from a failure.
        String result = "";
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(conurl);
            // 如果以https协议请求，执行https请求
            if (conurl.startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection)
                        url.openConnection();
                if (conn instanceof HttpsURLConnection) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // No key managers means no client certificate is sent; the null trust managers
                    // make init use the default trust store.
                    KeyManager[] keyManagers = {};
                    // 使用系统默认的证书校验
                    sslContext.init(keyManagers, null, new SecureRandom());
                    // 得到ssl工厂
                    SSLSocketFactory ssf = sslContext.getSocketFactory();
                    // 给conn设置ssl工厂
                    conn.setSSLSocketFactory(ssf);
                    conn.setUseCaches(true);
                    conn.setRequestMethod("POST");
                    // One minute to connect and three to read here, against three minutes for both
                    // in the plain branch.
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(3 * 60 * 1000);
                    // 允许输出
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Charset", "UTF-8");
                    // 添加头信息keep-alive
                    conn.setRequestProperty("connection", "keep-alive");
                    // With a null or empty map the POST goes out with no body; otherwise the map's
                    // toJson text is encoded with the platform default charset.
                    if (map != null && map.size() != 0) {
                        // 获取request字节内容
                        byte[] outputInBytes = GsonHelper.getInstance().toJson(map).getBytes();
                        // 构造post body
                        if (outputInBytes != null && outputInBytes.length > 0) {
                            OutputStream os = conn.getOutputStream();
                            os.write(outputInBytes);// 输入参数
                            os.flush();
                            os.close();
                        }
                    }
                    // Any status other than 200 returns an empty string without reading the body.
                    if (conn.getResponseCode() == 200) {
                        // 获得服务器响应的数据
                        inputStream = conn.getInputStream();
                    } else {
                        // 返回空
                        return "";
                    }
                }
            } else {
                // 直接打开连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(true);
                conn.setRequestMethod("POST");
                // 设置连接、读取数据超时时长各为3分钟
                conn.setConnectTimeout(3 * 60 * 1000);
                conn.setReadTimeout(3 * 60 * 1000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("ContentType", "text/xml");
                conn.setRequestProperty("Charset", "utf-8");
                // 添加头信息keep-alive
                conn.setRequestProperty("connection", "keep-alive");
                conn.connect();
                if (map != null && map.size() != 0) {
                    // 获取request字节内容
                    byte[] outputInBytes = GsonHelper.getInstance().toJson(map).getBytes();
                    // 构造post body
                    if (outputInBytes != null && outputInBytes.length > 0) {
                        OutputStream os = conn.getOutputStream();
                        os.write(outputInBytes);// 输入参数
                        os.flush();
                        os.close();
                    }
                }
                if (conn.getResponseCode() == 200) {
                    // 获得服务器响应的数据
                    inputStream = conn.getInputStream();
                } else {
                    // 返回空
                    return result;
                }
            }
            // 返回字符串
            StringBuffer sBuffer = new StringBuffer();
            // InputStreamReader decodes with the platform default charset, whatever Charset header
            // was sent.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine = null;
            // 处理响应
            while ((inputLine = reader.readLine()) != null) {
                sBuffer.append(inputLine);
            }
            if (sBuffer.length() > 0) {
                result = new String(sBuffer).trim();
            }

        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O errors are only logged; result is still empty at
            // that point.
            e.printStackTrace();
        } finally {
            // Errors while closing are ignored, and the value already in result is returned.
            try {
                inputStream.close();
                reader.close();
            } catch (Exception e2) {
            }
        }
        return result;
    }
}
