// Stand-in for the app's server es-mobile (token, version, dealer info, pay, skin tester token) and for the skin
// tester's servers (versionInfo and the APK, reached by proxy with absolute URIs): JDK HttpServer on 127.0.0.1.
package com.fenbevik.easysale.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EsServer {
    /** 收到的一个请求：路径与参数（查询串和表单） */
    public static class Received {
        public final String path;
        public final Map<String, String> params;

        Received(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private volatile Map<String, String> version;
    private volatile JsonElement dealerInfo;
    private volatile String testerVersion;

    public EsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                EsServer.this.handle(exchange);
            }
        });
    }

    public static EsServer start(int port) throws IOException {
        EsServer s = new EsServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("EsServer: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8088).url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** 应用的 server_url */
    public String url() {
        return "http://127.0.0.1:" + port() + "/es-mobile/";
    }

    public void stop() {
        server.stop(0);
    }

    public void addToken(String token) {
        tokens.add(token);
    }

    public boolean hasToken(String token) {
        return tokens.contains(token);
    }

    public void setVersion(String version, String explain, String downloadUrl) {
        Map<String, String> v = new LinkedHashMap<>();
        v.put("fAndroidVersion", version);
        v.put("fAndroidExplain", explain);
        v.put("fAndroidDownload", downloadUrl);
        this.version = v;
    }

    /** 经销商信息：QueryDealerDtoBean 的 data 部分（JSON） */
    public void setDealerInfo(String dataJson) {
        dealerInfo = JsonParser.parseString(dataJson);
    }

    public void setTesterVersion(String version) {
        testerVersion = version;
    }

    /** 在该路径（任何主机）上回答这些字节，先于其他回答；null 取消 */
    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public List<Received> received() {
        return received;
    }

    /** 最近一个路径以 path 结尾的请求，没有则 null */
    public Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.endsWith(path)) return received.get(i);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        received.add(new Received(path, params));
        Object answer = files.get(path);
        if (answer == null) answer = answer(path.replaceFirst("^/es-mobile/", ""), params);
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream"
                    : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private Object answer(String api, Map<String, String> params) {
        String token = params.get("token");
        boolean known = token != null && tokens.contains(token);
        String odrId = params.get("odrId");
        if ("/addon/UserCenter/Users/versionInfo".equals(params.get("s"))) {
            return testerVersion == null ? result("result", 0) : result("result", 1, "data", Collections.singletonMap("version", testerVersion));
        }
        switch (api) {
            case "user/auth/refreshToken":
                if (!known) return result("success", false, "code", "531", "message", "token已失效");
                String newToken = UUID.randomUUID().toString();
                tokens.add(newToken);
                return result("success", true, "code", "200", "message", "成功", "data", Collections.singletonMap("newToken", newToken));
            case "user/auth/getAppVersion":
                return version == null ? result("success", false, "code", "500", "message", "没有版本信息")
                        : result("success", true, "code", "200", "message", "成功", "data", version);
            case "dealer/queryDealerInfo":
                return known ? result("code", 200, "success", true, "message", "成功", "data", dealerInfo)
                        : result("code", 531, "success", false, "message", "token已失效");
            case "skinTester/getTesterToken":
                return known ? result("code", 200, "message", "成功", "data", Collections.singletonMap("skinToken", UUID.randomUUID().toString()))
                        : result("code", 531, "message", "token已失效");
            case "zfbPay": //支付宝支付页（代替）
                return "<html><body>支付宝支付 订单 " + odrId + "</body></html>";
        }
        if (!api.matches("(logisticsCostPay|cardPay)/(wx|zfb)PrePay")) return null;
        if (!known || odrId == null || odrId.isEmpty()) return result("success", false, "code", "500", "message", "支付失败");
        if (api.endsWith("zfbPrePay")) {
            return result("success", true, "code", "200", "message", "成功", "data", Collections.singletonMap("payInfo", url() + "zfbPay?odrId=" + odrId));
        }
        Map<String, Object> wx = result("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""),
                "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is the upper-case hex of this map's hashCode, taken over the six fields before
        // "sign" is added. It is not the signature WeChat Pay uses, which is a digest of the
        // sorted fields and the merchant key.
        wx.put("sign", Integer.toHexString(wx.hashCode()).toUpperCase());
        return result("success", true, "code", "200", "message", "成功", "data", Collections.singletonMap("payInfo", gson.toJson(wx)));
    }

    private static Map<String, Object> result(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
