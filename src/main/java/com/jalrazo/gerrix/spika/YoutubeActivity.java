/*
 * Shows a fixed video channel page in a full-screen WebView behind a loading dialog that cannot be
 * cancelled. It uses the same two flags as the other web screen, so the dialog is hidden only
 * after a redirect chain settles. Pages may open new windows; each one gets a throwaway WebView
 * whose first navigation is loaded in the main WebView instead, so everything stays in one view.
 * The back key walks the WebView's history and closes the screen when none remains.
 */
package com.jalrazo.gerrix.spika;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YoutubeActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private WebView webView;

    boolean isPageReady = true;
    boolean isNavigating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Učitavanje podataka...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        webView = findViewById(R.id.webWiew);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Both settings are needed for window.open calls and links that target a new window to
        // reach onCreateWindow instead of loading in place.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // A new window gets a WebView of its own, whose address is loaded in this one instead.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                // This WebView is never added to the layout; it exists only to receive the new
                // window's address.
                WebView window = new WebView(YoutubeActivity.this);
                window.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        webView.loadUrl(url);
                        return true;
                    }
                });
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
                resultMsg.sendToTarget();
                return true;
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnTouchListener(new TouchListenerFactory(YoutubeActivity.this).createTouchListener());
        webView.setWebViewClient(new WebViewClient() {
            // The loading dialog is hidden only once a load finishes without a redirect in between
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // A link followed while a load was running sets isNavigating; that load's finish
                // just clears it, and the next finish sets isPageReady and hides the dialog.
                if (!isNavigating)
                {
                    isPageReady = true;
                }
                if (isPageReady && !isNavigating)
                {
                    progressDialog.hide();
                }
                else
                {
                    isNavigating = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                isPageReady = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Each link is loaded in this same WebView instead of leaving for another app;
                // returning true tells the WebView the load was handled here.
                if (!isPageReady)
                {
                    isNavigating = true;
                }
                isPageReady = false;
                webView.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("https://www.youtube.com/channel/YOUR_CHANNEL_ID/videos");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    // Back goes through page history first; when there is none the screen closes,
                    // and true keeps the default back handling from running too.
                    if(webView.canGoBack()){
                        webView.goBack();
                    }else{
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A hidden dialog keeps its window; dismissing it releases the window with the screen.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
