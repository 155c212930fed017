/*
 * Robolectric tests of how the WebActivity handles pages: start settings, titled sub-pages, link
 * routing by scheme, the localized error page, pop-up windows, the back key, fullscreen video,
 * pull to refresh, the progress bar and window options. Each test starts an activity with chosen
 * options and plays the WebView's client callbacks or key events by hand. It then checks what was
 * loaded, started or shown.
 */
package com.quadato.lflyapp;

import static com.quadato.lflyapp.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;

/** Start, titled page, link routing, error page, pop-ups, back key, video, options. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    @Test
    public void startLoadsTheMainPageWithItsSettingsAndBridge() {
        WebActivity activity = start();
        WebView web = activity.webContent;
        assertEquals("https://app.example", lastUrl(activity));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith("demo-app"));
        assertNotNull(shadowOf(web).getJavascriptInterface("jsinterface"));
        assertNotNull(shadowOf(web).getJavascriptInterface("ykAPP"));
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        // The main page has no toolbar; only titled pages show one.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        // The loading dialog opened at start stays up until the page reports that it has finished.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client(activity).onPageFinished(web, "https://app.example");
        assertFalse(loading.isShowing());
    }

    @Test
    public void titledPageShowsItsUrlAndTitleAndItsArrowClosesIt() {
        WebActivity main = start();
        // showWebview starts a new WebActivity with the url and title in the intent, and the test
        // builds that activity from the intent to inspect it.
        WebActivity.showWebview(main, "https://app.example/news", "新闻");
        Intent next = shadowOf(main).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("https://app.example/news", lastUrl(page));
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("新闻", toolbar.getTitle());
        // The navigation arrow is an ImageButton child of the toolbar with no id, so each such
        // child is clicked, and the click must finish the page.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void webLinksLoadWithTheRefererAndOtherSchemesStay() {
        WebActivity activity = start();
        WebViewClient client = client(activity);
        // Web links are loaded in place with a fixed referer header and recorded in the activity's
        // history list.
        assertTrue(client.shouldOverrideUrlLoading(activity.webContent, "https://app.example/list"));
        assertEquals("https://app.example/list", lastUrl(activity));
        assertEquals("http://referer.example", shadowOf(activity.webContent).getLastAdditionalHttpHeaders().get("referer"));
        assertTrue(Support.<java.util.List<String>>get(activity, "loadHistoryUrls").contains("https://app.example/list"));
        // Other schemes are still reported as handled, yet they neither load anything nor start an
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(activity.webContent, "about:blank"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webContent, "ftp://app.example/file"));
        assertEquals("https://app.example/list", lastUrl(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payAndMapLinksGoToTheirApps() {
        WebActivity activity = start();
        // Each pay scheme is handed unchanged to another app through a view intent.
        for (String url : new String[]{"weixin://wap/pay?x=1", "alipays://platformapi/startApp", "alipayqr://pay"}) {
            assertTrue(client(activity).shouldOverrideUrlLoading(activity.webContent, url));
            assertEquals(Uri.parse(url), viewed(activity));
        }
        // When the app for a map scheme isn't installed, the link opens a market details page
        // instead. Once the matching package is installed, the link itself is opened.
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.webContent, "amapuri://route/plan"));
        assertEquals(Uri.parse("market://details?id=com.autonavi.minimap"), viewed(activity));
        PackageInfo map = new PackageInfo();
        map.packageName = "com.tencent.map";
        shadowOf(activity.getPackageManager()).installPackage(map);
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.webContent, "qqmap://map/routeplan"));
        assertEquals(Uri.parse("qqmap://map/routeplan"), viewed(activity));
    }

    /**
     * Takes the next started activity, checks that it is a view intent and returns its uri. Taking
     * it off the queue keeps later calls from seeing the same intent.
     */
    private static Uri viewed(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void failedLoadShowsTheErrorPageWhoseButtonReloads() throws Exception {
        WebActivity activity = start();
        // Error code -2 arrives with the failing url, and the activity then loads its bundled
        // error page.
        client(activity).onReceivedError(activity.webContent, -2, "down", "https://app.example/down");
        assertEquals("file:///android_asset/error.html", lastUrl(activity));
        // The asset's button must call the bridge's errorReload, which reloads the failed url once
        // the main looper runs.
        try (InputStream page = activity.getAssets().open("error.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("window.jsinterface.errorReload()"));
        }
        bridge(activity).errorReload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example/down", lastUrl(activity));

        // isEn and isFanti switch to other bundled error pages, and opening each asset throws if
        // the file is absent.
        for (Object[] language : new Object[][]{{"isEn", "error_en.html"}, {"isFanti", "error_fan.html"}}) {
            WebActivity other = start(language[0], true);
            client(other).onReceivedError(other.webContent, -2, "down", "https://app.example/down");
            assertEquals("file:///android_asset/" + language[1], lastUrl(other));
            other.getAssets().open((String) language[1]).close();
        }
    }

    private static WebView popUp(WebActivity activity) {
        // Builds the transport message a WebView passes when a page opens a window, with its
        // handler on the main looper.
        WebView.WebViewTransport transport = activity.webContent.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        assertTrue(chrome(activity).onCreateWindow(activity.webContent, false, true, message));
        // The new WebView must be placed in flContainer, over the page.
        assertSame(activity.flContainer, transport.getWebView().getParent());
        return transport.getWebView();
    }

    @Test
    public void popUpWindowsOpenOverThePageAndClose() {
        WebActivity activity = start();
        WebView popUp = popUp(activity);
        // After the pop-up finishes loading and 500 ms pass, it must load a url that contains that
        // path.
        shadowOf(popUp).getWebViewClient().onPageFinished(popUp, "https://app.example/pop");
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(popUp).getLastLoadedUrl().contains("/tp/fhsyy.png"));
        ((WebActivity.JsInterface) shadowOf(popUp).getJavascriptInterface("jsinterface")).backPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popUp.getParent());

        WebView second = popUp(activity);
        // onCloseWindow removes the second pop-up as well, leaving one child in the container.
        chrome(activity).onCloseWindow(second);
        assertEquals(1, activity.flContainer.getChildCount());
    }

    /**
     * Sends only the key-down event, which is the event onKeyDown handles.
     */
    private static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyStepsBackInPopUpThenPageThenAsksBeforeExit() {
        WebActivity activity = start();
        WebView popUp = popUp(activity);
        // Back acts on the pop-up first: it steps back while the pop-up can go back, and then
        // closes it.
        shadowOf(popUp).setCanGoBack(true);
        assertTrue(back(activity));
        assertEquals(1, shadowOf(popUp).getGoBackInvocations());
        shadowOf(popUp).setCanGoBack(false);
        assertTrue(back(activity));
        assertNull(popUp.getParent());

        // With no pop-up left, back steps back in the main page while that page can go back.
        shadowOf(activity.webContent).setCanGoBack(true);
        assertTrue(back(activity));
        assertEquals(1, shadowOf(activity.webContent).getGoBackInvocations());
        shadowOf(activity.webContent).setCanGoBack(false);

        // At the root, the first press only warns and neither finishes the activity nor exits.
        assertTrue(back(activity));
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press finishes the activity and calls System.exit. This manager allows every
        // permission but throws on exit, which turns the exit into a catchable exception so the
        // JVM keeps running.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(activity);
            fail("a second press exits");
        } catch (SecurityException exit) {
            assertTrue(activity.isFinishing());
        } finally {
            // Restored in finally so later tests run under the usual manager.
            System.setSecurityManager(system);
        }
    }

    @Test
    public void fullscreenVideoFillsTheScreenInLandscapeUntilHiddenOrBack() {
        WebActivity activity = start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counts how many times the custom view callback is told that the video was hidden.
        int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;
        // Round 0 leaves fullscreen through onHideCustomView and round 1 through the back key, and
        // both rounds must end the same way.
        for (int round = 0; round < 2; round++) {
            View video = new View(activity);
            chrome(activity).onShowCustomView(video, callback);
            // The video is wrapped in a holder that is added to the decor view, which is why the
            // test checks the parent's parent.
            assertSame(decor, video.getParent().getParent());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            if (round == 0) {
                chrome(activity).onHideCustomView();
            } else {
                assertTrue(back(activity));
            }
            // The holder is detached from the decor view, while the video stays inside the holder.
            assertNull(video.getParent().getParent());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
            assertEquals(round + 1, hidden[0]);
        }
    }

    @Test
    public void pullToRefreshReloadsTheCurrentPageOnlyWhenOn() throws Exception {
        // Pull to refresh is off unless isFresh is set.
        assertFalse(start().refreshLayout.isEnabled());
        WebActivity activity = start("isFresh", true);
        assertTrue(activity.refreshLayout.isEnabled());
        // onPageStarted records the current url, which a refresh then reloads.
        client(activity).onPageStarted(activity.webContent, "https://app.example/current", null);
        // The refresh listener is read from the layout's private mListener field so the test can
        // trigger a refresh without a swipe.
        SwipeRefreshLayout.OnRefreshListener listener = get(activity.refreshLayout, "mListener");
        activity.refreshLayout.setRefreshing(true);
        listener.onRefresh();
        assertEquals("https://app.example/current", lastUrl(activity));
        // Progress 100 ends the refreshing spinner.
        chrome(activity).onProgressChanged(activity.webContent, 100);
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void progressBarFollowsThePageWhenOn() {
        WebActivity activity = start("isProgress", true);
        ProgressBar bar = activity.h_progressbar;
        // Progress shows the bar once the main looper runs, and progress 100 hides it within 300
        // ms.
        chrome(activity).onProgressChanged(activity.webContent, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome(activity).onProgressChanged(activity.webContent, 100);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        // Without isProgress, the bar stays hidden.
        assertEquals(View.GONE, start().h_progressbar.getVisibility());
    }

    @Test
    public void windowSwitchesSetTheirFlagsCookiesAndPermissions() {
        // Each option sets exactly one of the three masked window flags, landscape adds fullscreen
        // and a landscape orientation, and a start with no option sets none of them.
        assertTrue(flags(start("isShortCut", true)) == WindowManager.LayoutParams.FLAG_SECURE);
        assertTrue(flags(start("isAlive", true)) == WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(flags(start("isFullScreen", true)) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WebActivity landscape = start("isLandscape", true);
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags(landscape));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
        assertEquals(0, flags(start()));

        // Cookies are switched off first, so a plain start leaves them off and only isAutoLogin
        // turns them back on.
        CookieManager.getInstance().setAcceptCookie(false);
        start();
        assertFalse(CookieManager.getInstance().acceptCookie());
        start("isAutoLogin", true);
        assertTrue(CookieManager.getInstance().acceptCookie());

        // isAuth asks for permissions at start, and the camera is among them.
        assertTrue(java.util.Arrays.asList(shadowOf(start("isAuth", true)).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    /**
     * Masks the three option flags so that other window flags don't affect the comparison.
     */
    private static int flags(Activity activity) {
        return activity.getWindow().getAttributes().flags & (WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
