/*
 * Runs the same two tests on each web screen the parameters name, with the address its first page
 * must start with. No page really loads: the tests call the WebView's client callbacks by hand and
 * read what loaded through ShadowWebView, checking the loading dialog, redirects, new windows and
 * the back key. The second test goes offline and touches the page. setUp sets
 * ConnectionGuard.sessionActive before each activity is built.
 */
package com.jalrazo.gerrix.spika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreensTest {

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // The name pattern {0} reports each run under the activity's class.
        return Arrays.asList(new Object[][] {
                {FacebookActivity.class, "https://www.facebook.com/"},
                {TwitterActivity.class, "https://twitter.com/"},
                {YoutubeActivity.class, "https://www.youtube.com/"}});
    }

    private final Class<? extends Activity> screen;
    private final String site;

    public WebScreensTest(Class<? extends Activity> screen, String site) {
        this.screen = screen;
        this.site = site;
    }

    @Before
    public void setUp() {
        ConnectionGuard.sessionActive = true;
    }

    // The page loads behind the dialog, which stays through a redirect, and back walks the history.
    @Test
    public void loadsItsPageUntilAFinishWithoutRedirectAndGoesBack() {
        // setup takes the activity through create, start and resume, so the first page has already
        // been asked for and the dialog shown.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        WebView webView = activity.findViewById(R.id.webWiew);
        ShadowWebView page = shadowOf(webView);
        // The address of the last loadUrl call.
        String first = page.getLastLoadedUrl();
        assertTrue(first, first.startsWith(site));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Učitavanje podataka...", shadowOf(dialog).getMessage().toString());

        WebViewClient client = page.getWebViewClient();
        client.onPageStarted(webView, first, null);
        // True means the screen handled the address itself, and the next line checks it did so by
        // loading it into this same view.
        assertTrue(client.shouldOverrideUrlLoading(webView, site + "redirected"));
        assertEquals(site + "redirected", page.getLastLoadedUrl());
        // The first page finishes after a redirect was asked for, so the dialog must stay up; only
        // the finish of the page that redirects no further closes it.
        client.onPageFinished(webView, first);
        assertTrue(dialog.isShowing());
        client.onPageStarted(webView, site + "redirected", null);
        client.onPageFinished(webView, site + "redirected");
        assertFalse(dialog.isShowing());

        // A screen that lets pages open windows gives each a WebView whose address loads in this one.
        if (webView.getSettings().supportMultipleWindows()) {
            WebView.WebViewTransport transport = webView.new WebViewTransport();
            // Arguments are not a dialog and a user gesture; true means a window was made, and the
            // message carries the transport that receives the new WebView.
            assertTrue(page.getWebChromeClient().onCreateWindow(webView, false, true,
                    Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
            // The child's client forwards the address, and the assertion below finds it loaded in
            // the parent view.
            shadowOf(transport.getWebView()).getWebViewClient().shouldOverrideUrlLoading(transport.getWebView(), site + "window");
            assertEquals(site + "window", page.getLastLoadedUrl());
        }

        // With history, back calls goBack once and the activity stays.
        page.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, back finishes the activity.
        page.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTouchOfflineShowsTheToastAndGoesBackToMain() {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Offline only after setup, so the screen is built online and it is the touch that meets
        // the missing connection.
        Screens.setOnline(false);
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1, 1) with no meta keys.
        activity.findViewById(R.id.webWiew).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("Proverite internet konekciju!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), Screens.nextScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
