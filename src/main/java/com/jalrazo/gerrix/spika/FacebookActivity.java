/*
 * Shows one fixed web page full-screen inside a WebView, with a blocking progress dialog until
 * loading settles. The WebViewClient sends every link back into the same view. It uses two flags,
 * pageFinished and redirected, so that a redirect chain does not hide the dialog on its first
 * intermediate finish. The back key walks the WebView history and closes the screen only when no
 * history is left.
 */
package com.jalrazo.gerrix.spika;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FacebookActivity extends AppCompatActivity
{
    private ProgressDialog progressDialog;
    private WebView webView;
    /**
     * pageFinished is cleared on every page start and link override, and set again only by a
     * finish that is not a redirect; redirected is set when a new URL is requested before the
     * previous load finished.
     */
    boolean pageFinished = true;
    boolean redirected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        getSupportActionBar().hide();

        progressDialog = new ProgressDialog(FacebookActivity.this);
        progressDialog.setMessage("Učitavanje podataka...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        webView = findViewById(R.id.webWiew);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnTouchListener(new TouchListenerFactory(FacebookActivity.this).createTouchListener());


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Trace: a link is overridden while loading, so redirected becomes true; the first
                // onPageFinished takes the else branch, clears redirected and keeps the dialog;
                // the next finish hides it.
                if(!redirected) {
                    pageFinished = true;
                }
                if(pageFinished && !redirected) {
                    progressDialog.hide();
                } else {
                    redirected = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageFinished = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(!pageFinished) {
                    redirected = true;
                }
                pageFinished = false;
                // Loading the URL here and returning true keeps navigation inside this WebView.
                webView.loadUrl(url);
                return true;
            }
        });

        String url = "https://www.facebook.com/pg/examplepage/posts/?ref=page_internal";

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the key, so the super call does not also close the
                // screen.
                if(event.getAction()== KeyEvent.ACTION_DOWN)
                {
                    if(webView.canGoBack()==true)
                    {
                        webView.goBack();
                    }
                    else
                    {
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
