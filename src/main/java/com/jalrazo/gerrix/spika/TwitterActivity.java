/*
 * Shows a fixed social page in a full-screen WebView with a loading dialog that cannot be
 * cancelled. Every link stays in the same WebView. Two flags track whether a load is under way and
 * whether a redirect started before it finished, so the dialog is hidden only after the final page
 * of a redirect chain. The back key walks the WebView's history and closes the screen once there
 * is none.
 */
package com.jalrazo.gerrix.spika;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TwitterActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private WebView webView;


    /**
     * isPageReady becomes false when a load starts and true when one finishes; isNavigating marks
     * a link followed while a load was still running.
     */
    boolean isPageReady = true;
    boolean isNavigating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Učitavanje podataka...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        webView = findViewById(R.id.webWiew);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOnTouchListener(new TouchListenerFactory(TwitterActivity.this).createTouchListener());
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
        webView.setWebViewClient(new WebViewClient() {
            // The loading dialog is hidden only once a load finishes without a redirect in between
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Trace with a redirect: the link arrives while not ready, so isNavigating is set;
                // the first finish clears it without hiding, and the next finish sets ready and
                // hides the dialog.
                if (!isNavigating)
                {
                    isPageReady = true;
                }
                if (isPageReady && !isNavigating)
                {
                    // hide keeps the dialog object, and nothing shows it again, so later loads run
                    // without it.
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
                if (!isPageReady)
                {
                    isNavigating = true;
                }
                isPageReady = false;
                webView.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("https://twitter.com/example_account");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    // With no history left, finishing takes the place of the default back
                    // handling, and returning true keeps that handling from also running.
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
