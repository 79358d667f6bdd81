/*
 * Shows the game in a full-screen WebView and bridges it to native services under the JavaScript
 * name "android". The game's calls for login, pay, the service agreement and the ID check go to an
 * ObneDexMain overlay, which is created after the game view so it sits on top. Replies come back
 * as JavaScript calls built by send2JS and send2JSV2. For the login, service and ID flows, a
 * Callback is registered with the overlay in the same UI-thread task that shows it. The bridge
 * also sets up a rewarded-video ad SDK, and initTTAd must come before showAd because loadAd uses
 * the ad client that initTTAD creates.
 */
package com.taldevo.kbcl;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Locale;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.taldevo.kbcl.config.TTAdManagerHolder;
import com.obnedex.sdk.Callback;
import com.obnedex.sdk.LoginResult;
import com.obnedex.sdk.PayResult;
import com.obnedex.sdk.ObneDexMain;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Game WebView; send2JS and send2JSV2 target this view, not the SDK overlay.
     */
    WebView webView;

    private ObneDexMain obnedex;

    //穿山甲
    private TTAdNative mTTAdNative;

    /**
     * Time of the last back press that showed the exit hint; it starts at 0.
     */
    private long mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The game view is added first so that ObneDexMain's overlay, attached next, lies above
        // it.
        initWebView();


        // App id 3 reaches the SDK page's init() once that page reports ready.
        obnedex = ObneDexMain.init(3, MainActivity.this);
    }

    private void initWebView(){
        webView = new WebView(this);
        webView.loadUrl("https://game.example/index.html");

        // Setting a plain WebViewClient makes links load inside this WebView instead of in an
        // external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        //监听JS事件的函数
        initJSEvent();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(webView, params);
    }

    //穿山甲
    private void initTTAD(){
        //请求权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(getApplicationContext());
        //必须，应在主线程中初始化TTAdSdk
        TTAdManagerHolder.init(getApplicationContext());
        //step3:创建TTAdNative对象,用于请求广告
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
    }

    /**
     * Requests immersive full screen. On KitKat and later, the sticky flag lets a swipe reveal the
     * bars briefly; older versions fall back to low-profile.
     */
    public void hideNavigationBar() {
        // 隐藏状态栏和导航栏（沉浸式全屏）
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE);

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closing needs two presses within 2000 ms. For example, with mTime 0, a press at 10000
        // shows the hint and stores 10000, and a press at 11500 (a gap of 1500) finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mTime) > 2000)//如果两次按键时间间隔大于2000毫秒，则不退出
            {
                Toast.makeText(this, "再按一次退出APP", Toast.LENGTH_SHORT).show();// 更新mTime
                mTime = System.currentTimeMillis();
            } else {

                finish();//否则退出程序
            }
            // Consuming the key keeps the default handler from finishing the activity on the first
            // press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers the object the game calls as window.android. Bridge calls arrive on a WebView
     * background thread, so each method posts its work to the UI thread.
     */
    public void initJSEvent(){
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void login() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginSdk();
                        System.out.println("->>>>>>>>>>>>>>>>>>>>runOnUiThread.run");
                    }
                });
            }

            // msg must be a non-empty JSON object whose keys match PayData's fields, for example
            // {"amount":"6.00","order_no":"A1"}. Missing keys stay null and reach the SDK page as
            // 'null'.
            @JavascriptInterface
            public void pay(final String msg) {
                // 充值回调 execute pay
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        final PayData payData = gson.fromJson(msg, PayData.class);
                        obnedex.pay(payData.amount, payData.info, payData.order_no, payData.params);
                    }
                });
            }

            // Posting to the UI thread meets the ad SDK's main-thread requirement for initTTAD.
            @JavascriptInterface
            public void initTTAd() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initTTAD();
                    }
                });
            }

            // Needs initTTAd first, because loadAd uses mTTAdNative.
            @JavascriptInterface
            public void showAd() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                });
            }

            // Registers the agreement callback before routing the overlay, so a confirmation from
            // the page finds it set; the game then receives funcTest('onSureService', '').
            @JavascriptInterface
            public void showService() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registerService();
                        obnedex.showService();
                    }
                });
            }

            // Same order as showService; a passed ID check reaches the game as
            // funcTest('onPassIdcard', '').
            @JavascriptInterface
            public void showIdcard() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registerIdcard();
                        obnedex.showIdcard();
                    }
                });
            }
        }, "android");
    }

    //穿山甲
    private void loadAd(){
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID") //广告位id
                .setAdLoadType(TTAdLoadType.LOAD)   //标注此次的广告请求用途为预加载还是实时加载
                .setExpressViewAcceptedSize(500, 500)
                .setOrientation(1)                                          //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();


        // Loads a rewarded video and shows it as soon as it is cached; only the cached callback
        // that receives the ad acts, and the others just log.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> " + "onError: " + code + ", " + String.valueOf(message));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG , "Callback --> " + "onRewardVideoCached111");
            }

            // Stores the ad, attaches the listener and then shows it over this activity straight
            // away.
            @Override
            public void onRewardVideoCached(final TTRewardVideoAd ad) {
                Log.e(TAG , "Callback --> " + "onRewardVideoCached222");
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.e(TAG, "Callback --> onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e(TAG, "Callback --> onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Log.e(TAG, "Callback --> onAdClose");
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.e(TAG, "Callback --> onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> onVideoError");
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // Tells the game the video finished, as javascript:onAdComplate('').
                        Log.e(TAG, "Callback --> " + "onRewardVerify, 播放完成，通知");
                        send2JS("onAdComplate" , "");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        Log.e(TAG, "Callback --> onRewardArrived");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> onSkippedVideo");
                    }
                });
                mttRewardVideoAd.showRewardVideoAd(MainActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }
        });
    }

    /**
     * Latest cached reward ad, set in onRewardVideoCached before it is shown.
     */
    TTRewardVideoAd mttRewardVideoAd;

    /**
     * Calls a global function named by tag with str as its only argument. tag is inserted
     * unescaped, so it must be a plain identifier, while str is quoted by jsString.
     */
    public void send2JS(String tag , String str){
        webView.loadUrl("javascript:" + tag + "(" + jsString(str) + ")");
    }

    /**
     * Routes an event through the game's funcTest, with the event id first and the payload second,
     * both quoted.
     */
    public void send2JSV2(String id , String str){
        webView.loadUrl("javascript:funcTest("+jsString(id)+", "+jsString(str)+")");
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
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    public void ObnedexSdk(){


    }

    /**
     * Only the no-argument success acts; each call replaces the callback previously held by the
     * SDK.
     */
    public void registerService(){
        Callback serviceCallback = new Callback() {
            public void success() {
                send2JSV2("onSureService","");
            }

            public void success(LoginResult result) {

            }

            public void success(PayResult result) {

            }

            public void failed() {

            }
        };

        obnedex.onSureService(serviceCallback);
    }

    /**
     * Only the no-argument success acts; each call replaces the callback previously held by the
     * SDK.
     */
    public void registerIdcard(){
        Callback idcardCallback = new Callback() {
            public void success() {
                send2JSV2("onPassIdcard","");
            }

            public void success(LoginResult result) {

            }

            public void success(PayResult result) {

            }

            public void failed() {

            }
        };

        obnedex.onIdcard(idcardCallback);
    }

    /**
     * 登录sdk
     */
    private void loginSdk() {
        // 系统登录页面
        obnedex.toLogin();
        System.out.println("loginSdk");

        // Registered in the same UI-thread task that shows the overlay, and runGame is also posted
        // to that thread, so the callback is set before any login result is handled.
        Callback loginCallback = new Callback() {

            public void success(LoginResult result) {
                Gson gson = new Gson();

                System.out.println("->>>>>>>>>>>>>>>>>>>>loginSdk.callback.success");
                send2JS("successSdkLogin", gson.toJson(result));
            }
            public void success() {
            }

            public void success(PayResult result) {

            }

            public void failed() {

            }
        };
        obnedex.onLogin(loginCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
