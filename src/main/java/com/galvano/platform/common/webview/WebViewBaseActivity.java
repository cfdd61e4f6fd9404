/*
 * Subclasses call super.onCreate, which reads the URL and finishes the screen when it is empty.
 * They then check isFinishing, call init to build the layout and start the timer, and load their
 * page into mWebView. The first onPageFinished hides the spinner and cancels the timer, and
 * onDestroy cancels the timer as well. mWebViewHandler runs on the main thread; subclasses use it
 * to get off the bridge threads.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The SDK's web screens: a web view for the URL in the extra "joyple_webview_url", with a progress
 * spinner until the first page has loaded. A first page that takes longer than PAGE_TIMEOUT_MS
 * closes the screen.
 */
public class WebViewBaseActivity extends Activity {
    public static final String WEBVIEW_URL_KEY = "joyple_webview_url";
    public static final long PAGE_TIMEOUT_MS = 30000;

    protected WebView mWebView;
    protected String mUrl;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    protected Handler mWebViewHandler = new Handler(Looper.getMainLooper());
    private ProgressBar mProgress;
    private boolean mFirstPageFinished;
    /**
     * Kept in a field so that removeCallbacks can find this same Runnable later.
     */
    private final Runnable mTimeout = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra(WEBVIEW_URL_KEY);
        if (TextUtils.isEmpty(mUrl)) {
            // onCreate still returns normally, so a subclass must check isFinishing before it
            // calls init.
            finish();
        }
    }

    /** Builds the screen and starts the first page's timer; the subclass then loads its page. */
    protected void init() {
        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        // JavaScript must be on for a page to call the bridges that subclasses add.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for later pages too; the flag keeps the spinner and timer
                // steps to the first page only.
                if (!mFirstPageFinished) {
                    mFirstPageFinished = true;
                    onFirstPageFinished();
                }
            }
        });
        mProgress = new ProgressBar(this);
        root.addView(mWebView);
        root.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // A first page that finishes after 12 s cancels the timer; one still loading at 30 s
        // closes the screen.
        mWebViewHandler.postDelayed(mTimeout, PAGE_TIMEOUT_MS);
    }

    protected void onFirstPageFinished() {
        hideProgress();
        stopTimeTask();
    }

    protected void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    protected void stopTimeTask() {
        mWebViewHandler.removeCallbacks(mTimeout);
    }

    @Override
    protected void onDestroy() {
        // Removing the timer here leaves no pending finish queued for a screen that is already
        // destroyed.
        stopTimeTask();
        super.onDestroy();
    }
}
