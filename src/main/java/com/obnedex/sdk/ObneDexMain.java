/*
 * Drives a full-screen WebView overlay that starts hidden, loads the SDK's web pages and talks to
 * them in both directions. Java calls such as pay, showService and showIdcard make the overlay
 * visible and then either run a JavaScript function or load a hash route. The page replies through
 * the "obnedex" bridge, whose methods move to the UI thread and dispatch to the matching Java
 * method. Results reach the host through Callback fields set by the on* methods, which must run
 * before the page reports the matching event. MyWebViewClient routes navigation: weixin pay links
 * and URLs outside the SDK domain go to the system, web URLs first go to Alipay's PayTask, and
 * pages under the domain stay in the overlay.
 */
package com.obnedex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import java.util.Locale;

public class ObneDexMain {

    /**
     * Base URL loaded at start; showService and showIdcard append hash routes to it, and open()
     * keeps in the overlay only URLs that begin with this value plus "/".
     */
    String domain = "https://sdk.example";

    /**
     * Sent to the page's init() once the page reports ready.
     */
    int app_id = 0;
    /**
     * Used to post work to the UI thread and to start system intents; the overlay is attached to
     * this activity.
     */
    Activity context;
    WebView webView;

    /**
     * Each Callback field holds the last callback registered through its on* method, and a later
     * registration replaces it.
     */
    Callback loginCallback; // 返回客户端数据
    Callback sureServiceCallback;
    Callback idcardCallback;
    Callback checkTimeCallback;

    /**
     * Builds the overlay in order: create the WebView, hide it, set routing and settings, start
     * loading the domain, register the bridge, then attach it. Returns this so init can chain the
     * call.
     */
    private ObneDexMain _init(int app, Activity ctx) {
        app_id = app;
        context = ctx;

        webView = new WebView(ctx); //实例化出WebView
        // Hides the view before it is attached, so the overlay stays invisible until pay, toLogin,
        // showService or showIdcard shows it.
        close();

        webView.setWebViewClient(new MyWebViewClient());

        // 使用Js特效
        WebSettings webSettings = webView.getSettings();  //声明WebSettings子类
        webSettings.setJavaScriptEnabled(true); //如果访问的页面中要与Javascript交互，则WebView必须设置支持Javascript
        webSettings.setDomStorageEnabled(true);
        // Bypasses the HTTP cache so the SDK pages are fetched from the network on every load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(domain);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // 当前函数的回调
        webView.addJavascriptInterface(new Object(){
            // WebView runs bridge methods on a background thread, so each method posts its work to
            // the UI thread, where views and the WebView may be touched.
            @JavascriptInterface
            public void close(){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObneDexMain.this.close();
                    }
                });
            }

            // Carries the five login values from the page into runGame, which reports them and
            // hides the overlay.
            @JavascriptInterface
            public void runGame(final String uid, final String token, final String time, final String code, final String sign){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObneDexMain.this.runGame(uid, token, time, code, sign);
                    }
                });
            }

            // sdk返回客户端
            @JavascriptInterface
            public void exit(){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObneDexMain.this.exit();
                    }
                });
            }

            // sdk返回客户端
            @JavascriptInterface
            public void checkTime(){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("->>>>>>>>>>>>>>>>>>>>runOnUiThread.checkTime");
                        ObneDexMain.this.checkTime();
                    }
                });
            }

            // The page signals that it has loaded, and the reply calls its init with the app id;
            // for example, app_id 3 gives javascript:init(3).
            @JavascriptInterface
            public void ready(){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("->>>>>>>>>>>>>>>>>>>>runOnUiThread.ready");
                        webView.loadUrl("javascript:init("+app_id+")");  //要使用Java调用JavaScript的话则只需通过WebView类的loadUrl()方法即可
                    }
                });
            }

            // sdk返回客户端是否通过认证
            @JavascriptInterface
            public void passIdcard(){
                // Forwards to idcard(), which needs a callback registered through onIdcard first.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObneDexMain.this.idcard();
                    }
                });

            }

            // sdk返回是否提交
            @JavascriptInterface
            public void sureService(){
                // Forwards to sureService(), which needs a callback registered through
                // onSureService first.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObneDexMain.this.sureService();
                    }
                });

            }
        }, "obnedex");

        // addContentView stacks the view above the activity's existing content, so views added
        // earlier end up underneath the overlay.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ctx.addContentView(webView, params);

        return this;
    }

    /**
     * Must run on the UI thread, because it creates a WebView and attaches it to the activity.
     */
    public static ObneDexMain init(int app, Activity ctx){
        return new ObneDexMain()._init(app, ctx);
    }

    public void pay(String amount, String info, String order_no, String params){
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl("javascript:toPay("+jsString(amount)+", "+jsString(info)+", "+jsString(order_no)+", "+jsString(params)+")");
    }

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',') {
                sb.append(c);
            } else {
                // A char is at most 0xFFFF, so %04x always gives four hex digits; characters
                // outside the basic plane are escaped as two surrogate halves, which JavaScript
                // joins back together.
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * Ends the whole app process, not just the activity.
     */
    public void exit () {
        android.os.Process.killProcess(android.os.Process.myPid());  //获取PID
    }

    /**
     * Calls funcTest(tag, str) in the SDK page, with both arguments quoted.
     */
    public void send2JS(String tag , String str){
        webView.loadUrl("javascript:funcTest("+jsString(tag)+", "+jsString(str)+")");
    }

    // 支付回调
    public void onPay(Callback p) {
        PayResult payResult = new PayResult() {
            public String order_no = "2131";
        };
        System.out.println("->>>>>>>>>>>>>>>>>>>>onPay");
        System.out.println("->>>>>>>>>>>>>>>>>>>>onPay");

        p.success(payResult);
    }

    // 注册登录回调
    public void onLogin(Callback l) {
        loginCallback = l;
    }

    /**
     * Reports an empty LoginResult to the onCheckTime callback, and does nothing when no callback
     * is registered.
     */
    public void checkTime() {
        System.out.println("->>>>>>>>>>>>>>>>>>>>checkTime");
        LoginResult r = new LoginResult();
        if (checkTimeCallback != null) {
            checkTimeCallback.success(r);
        }
    }

    public void onCheckTime(Callback l) {
        System.out.println("->>>>>>>>>>>>>>>>>>>>onCheckTime");
        checkTimeCallback = l;
    }


    /**
     * Routes the overlay to the ID page and shows it; the page reports a pass through the
     * passIdcard bridge method.
     */
    public void showIdcard() {
        webView.loadUrl(domain + "/v2/#/idcard");
        webView.setVisibility(View.VISIBLE);
    }

    public void idcard() {
        idcardCallback.success();
    }

    public void onIdcard(Callback l) {
        idcardCallback = l;
    }

    /**
     * Only makes the overlay visible, so whatever page is loaded keeps showing; the login result
     * later arrives through runGame.
     */
    public void toLogin() {
        webView.setVisibility(View.VISIBLE);
    }

    public void showService() {
        webView.loadUrl(domain + "/v2/#/service");
        webView.setVisibility(View.VISIBLE);
    }

    // 确认游戏服务协议
    public void sureService() {
        sureServiceCallback.success();
    }

    public void onSureService(Callback l) {
        sureServiceCallback = l;
    }

    public void close() {
        webView.setVisibility(View.GONE);
    }

    /**
     * Copies the page's values into a LoginResult, hands it to the onLogin callback and then hides
     * the overlay; onLogin must have run first.
     */
    public void runGame(String uid, String token, String time, String code, String sign) {
        System.out.println(uid+token+time+code+sign);
        LoginResult r = new LoginResult();

        r.uid = uid;
        r.token = token;
        r.time = time;
        r.code = code;
        r.sign = sign;

        loginCallback.success(r);
        close();
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // weixin pay links are opened by the system through ACTION_VIEW.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                return true;
            }

            // 判断是否是http或https网络链接
            if (url.startsWith("http") || url.startsWith("https")){
                // startsWith("http") also matches https, so every web URL goes to the Alipay
                // check.
                return handleAlipay(view, url);
            }

            // Any other scheme is consumed and never loaded.
            return true;
        }

        /**
         * 交给支付宝拦截url，未拦截时由open打开
         */
        private boolean handleAlipay(final WebView view, String url) {
            System.out.println(url);

            // payInterceptorWithUrl reports whether Alipay took over the URL; when it did not,
            // open decides where the URL loads. When it did, the result may carry a return URL,
            // which is posted to the UI thread before open touches the WebView.
            final PayTask task = new PayTask(context);
            if (!task.payInterceptorWithUrl(url, true, new H5PayCallback() {

                public void onPayResult(final H5PayResultModel result) {
                    final String url = result.getReturnUrl();
                    if (!TextUtils.isEmpty(url)) {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                open(view, url);
                            }
                        });
                    }
                }
            })) {
                open(view, url);
            }

            // Returning true stops the WebView's own load, so the URL is loaded only through open
            // or handled by Alipay.
            return true;
        }

        /**
         * sdk自己的页面在本页加载，其他链接交给系统打开
         */
        private void open(WebView view, String url) {
            // The trailing slash keeps only paths under the SDK host. For example, domain +
            // "/v2/#/service" loads here, while another host, or the bare domain with no slash,
            // goes to the system.
            if (url.startsWith(domain + "/")) {
                view.loadUrl(url);
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }



    }

}
