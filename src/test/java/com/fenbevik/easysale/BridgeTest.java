/*
 * Checks the JS bridge from the page's side through the AppTest helpers. Handlers answer only when
 * given a callbackId, and a page answer reaches its app callback exactly once. Messages sent
 * before page load wait until the bridge script is injected. Quotes, backslashes, line breaks and
 * % survive the trip to the page.
 */
package com.fenbevik.easysale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.utils.ACache;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** JS 桥：页面调 App、App 调页面、默认 handler 与加载前排队、消息转义 */
public class BridgeTest extends AppTest {

    private static final String JS = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";

    /** 页面 pageInit 打开的新页面 */
    private static WebViewActivity openPage(WebViewActivity from, String data) {
        call(from.webView, "pageInit", data, "cb_init");
        Intent i = next();
        // Skips started intents without a component until it reaches the activity for the new
        // page.
        while (i.getComponent() == null) {
            i = next();
        }
        return open(i);
    }

    private static long logs(String msg) {
        // Counts log lines under the tag easysale whose message equals msg exactly.
        return ShadowLog.getLogsForTag("easysale").stream().filter(l -> msg.equals(l.msg)).count();
    }

    @Test
    public void pageCallsHandlerAndGetsItsAnswer() {
        WebViewActivity home = launch();
        pageFinished(home.webView);
        // The value differs on every run, so a value cached by an earlier run cannot pass the
        // check.
        String v = "v" + System.nanoTime();
        int before = sent(home.webView).size();
        call(home.webView, "saveCache", "{\"key\":\"bt\",\"value\":\"" + v + "\"}", null);
        assertEquals("no callback, no answer", before, sent(home.webView).size());
        call(home.webView, "getCache", "{\"key\":\"bt\"}", "cb_get");
        assertEquals(v, answer(home.webView, "cb_get"));
    }

    @Test
    public void pageAnswerReachesAppCallback() {
        WebViewActivity home = launch();
        pageFinished(home.webView);
        WebViewActivity page = openPage(home, "{\"url\":\"https://store.example/es-app/p2\",\"pageName\":\"p2\",\"value\":\"v2\"}");
        pageFinished(page.webView);
        // ready is expected to answer "1". The app should already have called the page's
        // pageInitRes with the value given to pageInit, including a callback id.
        call(page.webView, "ready", "", "cb_ready");
        assertEquals("1", answer(page.webView, "cb_ready"));
        JsonObject m = null;
        for (JsonObject s : sent(page.webView)) {
            if (s.has("handlerName") && "pageInitRes".equals(s.get("handlerName").getAsString())) {
                m = s;
            }
        }
        assertEquals("v2", m.get("data").getAsString());
        String id = m.get("callbackId").getAsString();
        // An unknown responseId must not reach any callback, so the pageInitRes callback's log
        // line, 888888 followed by the data, must not appear.
        pageSends(page.webView, "[{\"responseId\":\"JAVA_CB_x\",\"responseData\":\"done\"}]");
        assertEquals(0, logs("888888done"));
        pageSends(page.webView, "[{\"responseId\":\"" + id + "\",\"responseData\":\"done\"}]");
        assertEquals(1, logs("888888done"));
        // 回调只用一次
        pageSends(page.webView, "[{\"responseId\":\"" + id + "\",\"responseData\":\"done\"}]");
        assertEquals(1, logs("888888done"));
    }

    @Test
    public void defaultHandlerAndMessagesWaitForPageLoad() {
        // Stored before launch, so the app has dealer info to send to the page as getDealerRes.
        ACache.get(app()).put("__ES_APP_DEALER_INFO__", "{\"dealerName\":\"d1\"}");
        WebViewActivity home = launch();
        // onResume 的 getDealerRes 在页面加载完成前发出：等待
        assertTrue(sent(home.webView).isEmpty());
        pageFinished(home.webView);
        List<String> urls = loaded(home.webView);
        // Index of the first script injection and of the first bridge message in load order; -1
        // while not found.
        int js = -1, msg = -1;
        for (int i = 0; i < urls.size(); i++) {
            // The injected bridge script is recognized by the text WebViewJavascriptBridgeReady.
            if (js < 0 && urls.get(i).startsWith("javascript:") && urls.get(i).contains("WebViewJavascriptBridgeReady")) {
                js = i;
            }
            if (msg < 0 && urls.get(i).startsWith(JS)) {
                msg = i;
            }
        }
        assertTrue("JS injected before the waiting messages", js >= 0 && js < msg);
        assertEquals("{\"dealerName\":\"d1\"}", sentData(home.webView, "getDealerRes"));
        // 页面 send()：不指名 handler
        pageSends(home.webView, "[{\"data\":\"x\",\"callbackId\":\"cb_def\"}]");
        // With no handlerName, the bridge falls back to the default handler, whose reply is
        // expected to be this text.
        assertEquals("DefaultHandler response data", answer(home.webView, "cb_def"));
    }

    @Test
    public void quotesBackslashesAndLineBreaksEscaped() {
        WebViewActivity home = launch();
        pageFinished(home.webView);
        // Contains each character the escaping handles, plus % followed by hex digits, which URL
        // decoding of a javascript: URL would alter.
        String data = "it's \"q\" \\ x\ny 100%41";
        JsonObject m = new JsonObject();
        m.addProperty("pageName", "homePage");
        m.addProperty("data", data);
        call(home.webView, "transData", m.toString(), "cb_t");
        // The answer may come from background work, so the test waits until transDataRes carries
        // the same data back.
        waitFor(() -> sentData(home.webView, "transDataRes") != null);
        assertEquals(data, sentData(home.webView, "transDataRes"));
        String url = null;
        for (String u : loaded(home.webView)) {
            if (u.startsWith(JS) && u.contains("transDataRes")) {
                url = u;
            }
        }
        assertTrue(url.endsWith("');"));
        // The literal body between the prefix and "');".
        String literal = url.substring(JS.length(), url.length() - 3);
        // 单引号字面量完整：无未转义的 ' 与换行，无 % (javascript: URL 会被解码)
        assertTrue(literal, literal.matches("([^'\\\\\\n\\r%]|\\\\[^\\n\\r])*"));
    }
}
