/*
 * Robolectric tests that drive MainActivity only through the JavaScript bridges of its two
 * WebViews, the game view's android and the SDK view's obnedex, as page script would. Each bridge
 * call is made by reflection and then the main looper is idled, so work the app posts there has
 * run before the test reads a view's last loaded URL, the SDK view's visibility, queued intents,
 * toasts, finishing or a process kill. Every test gets a fresh activity from setUp and relies on
 * the game view being the content frame's first child and the SDK view its second.
 */
package com.taldevo.kbcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnedex.sdk.Callback;
import com.obnedex.sdk.LoginResult;
import com.obnedex.sdk.ObneDexMain;
import com.obnedex.sdk.PayResult;
import com.taldevo.kbcl.utils.TToast;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView game;
    private WebView sdk;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so both views exist and
        // their start pages are already requested.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        game = (WebView) content.getChildAt(0);
        sdk = (WebView) content.getChildAt(1);
    }

    // calls a bridge method as the page's script does
    private static void call(WebView view, String bridge, String method, String... args) throws Exception {
        Object js = shadowOf(view).getJavascriptInterface(bridge);
        for (Method m : js.getClass().getMethods()) {
            // Matches on name and argument count only and does not stop at the first hit, so every
            // public overload taking that many strings is invoked.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Lets invoke succeed even when the bridge object's class is not public, since
                // getMethods also lists methods of such classes.
                m.setAccessible(true);
                m.invoke(js, (Object[]) args);
            }
        }
        // Runs what the bridge method posted to the main thread; without it the assertions would
        // see the state from before the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String url(WebView view) {
        // Also records javascript: URLs, which is how the app's calls into a page are observed.
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void startLoadsGameAndHiddenSdk() {
        assertEquals("https://game.example/index.html", url(game));
        assertEquals("https://sdk.example", url(sdk));
        assertEquals(View.GONE, sdk.getVisibility());
    }

    @Test
    public void loginSendsResultToGame() throws Exception {
        call(game, "android", "login");
        assertEquals(View.VISIBLE, sdk.getVisibility());

        // The five strings land in uid, token, time, code and sign in that order, as the expected
        // JSON shows.
        call(sdk, "obnedex", "runGame", "u1", "tok", "1700", "c1", "s1");
        String url = url(game);
        String call = "javascript:successSdkLogin(";
        assertTrue(url, url.startsWith(call) && url.endsWith(")"));
        // the argument is a JavaScript string in single quotes
        String json = new Gson().fromJson(url.substring(call.length(), url.length() - 1), String.class);
        assertEquals("{\"uid\":\"u1\",\"token\":\"tok\",\"time\":\"1700\",\"code\":\"c1\",\"sign\":\"s1\"}", json);
        assertEquals(View.GONE, sdk.getVisibility());
    }

    @Test
    public void payShowsSdkAndCallsToPay() throws Exception {
        call(game, "android", "pay", "{\"amount\":\"6.00\",\"info\":\"60 gems\",\"order_no\":\"A1\",\"params\":\"x\"}");
        assertEquals(View.VISIBLE, sdk.getVisibility());
        // The JSON fields reach toPay by position: amount, info, order_no, params, each as a
        // quoted string.
        assertEquals("javascript:toPay('6.00', '60 gems', 'A1', 'x')", url(sdk));

        call(game, "android", "pay", "{\"amount\":\"1\",\"info\":\"i\",\"order_no\":\"A2\"}");
        // A missing params key arrives as the quoted text null, not as a JavaScript null or an
        // omitted argument.
        assertEquals("javascript:toPay('1', 'i', 'A2', 'null')", url(sdk));
    }

    @Test
    public void sdkPageLinks() {
        WebViewClient client = shadowOf(sdk).getWebViewClient();

        // A weixin: link is claimed by the client and handed to the system as an ACTION_VIEW
        // intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(sdk, "weixin://wap/pay?prepayid=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", intent.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(sdk, "https://sdk.example/v2/#/pay"));
        assertEquals("https://sdk.example/v2/#/pay", url(sdk));

        // other sites, and the SDK's own over cleartext, open outside the view that holds the bridge
        assertTrue(client.shouldOverrideUrlLoading(sdk, "https://shop.example/item"));
        assertEquals("https://shop.example/item", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(sdk, "http://sdk.example/v2/#/pay"));
        assertEquals("http://sdk.example/v2/#/pay", shadowOf(activity).getNextStartedActivity().getDataString());

        // An ftp: link is still claimed but goes nowhere: the SDK view keeps its last URL and no
        // intent is queued.
        assertTrue(client.shouldOverrideUrlLoading(sdk, "ftp://shop.example/file"));
        assertEquals("https://sdk.example/v2/#/pay", url(sdk));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serviceAgreementAndIdcardCheck() throws Exception {
        call(game, "android", "showService");
        assertEquals("https://sdk.example/v2/#/service", url(sdk));
        assertEquals(View.VISIBLE, sdk.getVisibility());
        call(sdk, "obnedex", "sureService");
        assertEquals("javascript:funcTest('onSureService', '')", url(game));

        call(game, "android", "showIdcard");
        assertEquals("https://sdk.example/v2/#/idcard", url(sdk));
        call(sdk, "obnedex", "passIdcard");
        assertEquals("javascript:funcTest('onPassIdcard', '')", url(game));
    }

    @Test
    public void rewardedAdCompletes() throws Exception {
        // initTTAd has to come first, since loading a reward video before the ad SDK's init
        // reports an error.
        call(game, "android", "initTTAd");
        call(game, "android", "showAd");
        // The reward video here plays to its end within showAd, so the completion call already
        // sits in the game view.
        assertEquals("javascript:onAdComplate('')", url(game));
    }

    @Test
    public void backKeyTwiceWithinTwoSecondsFinishes() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed, returning true, and only warns with a toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Waiting 2.1 s puts the next press outside the 2 s window, so it counts as a first press
        // again: a second toast, no finish.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkPageControls() throws Exception {
        call(sdk, "obnedex", "ready");
        assertEquals("javascript:init(3)", url(sdk));

        // Login shows the SDK view first, so close has something visible to hide.
        call(game, "android", "login");
        call(sdk, "obnedex", "close");
        assertEquals(View.GONE, sdk.getVisibility());

        call(sdk, "obnedex", "exit");
        // ShadowProcess records the kill of the app's own pid instead of ending the test's JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sdkAnswersCallers() throws Exception {
        final Object[] got = new Object[2];
        Callback cb = new Callback() {
            public void success() {
            }

            public void success(LoginResult result) {
                got[0] = result;
            }

            public void success(PayResult result) {
                got[1] = result;
            }

            public void failed() {
            }
        };
        // Reads the activity's private obnedex field by name, so renaming that field breaks this
        // test.
        ObneDexMain obnedex = ReflectionHelpers.getField(activity, "obnedex");

        obnedex.onPay(cb);
        assertTrue(got[1] instanceof PayResult);

        // Without a callback registered through onCheckTime the page's checkTime reaches nobody;
        // after registering, the same call delivers a LoginResult.
        call(sdk, "obnedex", "checkTime");
        assertNull(got[0]);
        obnedex.onCheckTime(cb);
        call(sdk, "obnedex", "checkTime");
        assertTrue(got[0] instanceof LoginResult);

        obnedex.send2JS("tag", "str");
        assertEquals("javascript:funcTest('tag', 'str')", url(sdk));
    }

    @Test
    public void navigationBarAndToast() {
        activity.hideNavigationBar();
        // Compares the whole flag set at once, so adding or dropping any flag in hideNavigationBar
        // fails here.
        assertEquals(7942, activity.getWindow().getDecorView().getSystemUiVisibility());

        TToast.show(activity, "a");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("a", ShadowToast.getTextOfLatestToast());
        // With a null context TToast reuses the last toast object and only swaps its text.
        TToast.show(null, "b");
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("b", ShadowToast.getTextOfLatestToast());

        TToast.reset();
        // reset drops the kept toast, so a null context leaves nothing to show: a and b make two
        // toasts in all.
        TToast.show(null, "c");
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
