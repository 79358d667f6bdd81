// Stand-in for the game page and the SDK page, which can't be reached here and whose script no
// WebView runs under Robolectric: it starts MainActivity as Android's launcher would, then reads
// standard input, a line for each thing a page or the user does, and prints what the app did.
package com.taldevo.kbcl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Pages {
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    private static final Pattern LINK = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*:\\S*");

    private MainActivity activity;
    private WebView game;
    private WebView sdk;
    private int sdkVisibility;
    private int toasts;
    private boolean finishing;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            WebView view = (WebView) content.getChildAt(i);
            if (shadowOf(view).getJavascriptInterface("android") != null) {
                game = view;
            } else {
                sdk = view;
            }
        }
        sdkVisibility = View.VISIBLE;
        report();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            Matcher call = CALL.matcher(line);
            try {
                if (line.isEmpty()) {
                    continue;
                } else if (line.equals("back")) {
                    // Sends only a key-down straight to onKeyDown, with no key-up, unlike a real
                    // back press, which delivers both.
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else if (call.matches()) {
                    call(call.group(1), call.group(2), new Gson().fromJson("[" + call.group(3) + "]", String[].class));
                } else if (LINK.matcher(line).matches()) {
                    // The result is only printed: when the client returns false nothing is loaded,
                    // unlike a real WebView, which then loads the URL itself.
                    System.out.println("obnedex follows " + line + ": handled " + shadowOf(sdk).getWebViewClient().shouldOverrideUrlLoading(sdk, line));
                } else {
                    System.out.println("cannot read: " + line);
                }
            } catch (InvocationTargetException e) {
                System.out.println("the app failed: " + e.getCause());
            } catch (RuntimeException e) {
                System.out.println("cannot read: " + line + " (" + e.getMessage() + ")");
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (report()) {
                return;
            }
        }
    }

    private void call(String bridge, String name, String[] args) throws Exception {
        WebView view = bridge.equals("android") ? game : bridge.equals("obnedex") ? sdk : null;
        Object js = view == null ? null : shadowOf(view).getJavascriptInterface(bridge);
        if (js == null) {
            System.out.println("no bridge named " + bridge);
            return;
        }
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(js, (Object[]) args);
                return;
            }
        }
        System.out.println(bridge + " has no method " + name + " taking " + args.length + " arguments");
    }

    // prints what the app did since the last report; true once the process is killed
    private boolean report() {
        loaded("android", game);
        loaded("obnedex", sdk);
        if (sdk.getVisibility() != sdkVisibility) {
            sdkVisibility = sdk.getVisibility();
            System.out.println(sdkVisibility == View.VISIBLE ? "obnedex view shown" : "obnedex view hidden");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + i.getAction() + " " + i.getDataString());
        }
        if (activity.isFinishing() && !finishing) {
            finishing = true;
            System.out.println("activity finishing");
        }
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("process killed");
            return true;
        }
        return false;
    }

    private static void loaded(String name, WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url != null) {
            System.out.println(name + " loaded " + url);
            ReflectionHelpers.setField(shadowOf(view), "lastUrl", null);
        }
    }
}
