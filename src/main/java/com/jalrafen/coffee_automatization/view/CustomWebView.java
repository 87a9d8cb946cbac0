/*
 * Extends WebView with one optional listener that is called on every change of scroll position,
 * after the WebView's own handling. Callers register it with setOnScrollChangedCallback. It
 * receives no positions, only the fact that a scroll happened.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports scrolling to a callback (the licence screen logs that the text was read).
 */
public class CustomWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll();
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set, scrolling behaves as in a plain WebView; passing null to the
        // setter turns reporting off again.
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll();
        }
    }
}
