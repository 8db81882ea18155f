/*
 * Shows a web page whose address arrives in the "loadUrl" intent extra. The page runs in a WebView
 * with JavaScript and DOM storage on, keeps link navigation inside the view and mirrors each page
 * title into the header. The back layout closes the screen, and a missing extra leaves the view
 * blank.
 */
package com.garrimex.meitian.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrimex.meitian.R;

public class MaLoupeWebMTActivity extends AppCompatActivity {

    private WebView mWebView;
    private String loadUrl;
    private LinearLayout ll_backLayout;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma_activity_web_detail);
        // Null when the extra is absent; initWebView then loads nothing.
        loadUrl=getIntent().getStringExtra("loadUrl");
        Log.e("TAG", "onCreate: =========="+loadUrl );
        initView();
    }

    private void initView() {
        ll_backLayout=(LinearLayout)findViewById(R.id.ll_backLayout);
        ll_backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
       // Views must be bound before initWebView, whose Chrome client writes into tv_title.
       mWebView=(WebView)findViewById(R.id.webView) ;
        tv_title=(TextView)findViewById(R.id.tv_title);
        initWebView();

    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheMaxSize(1024 * 1024); // 设置缓冲大小为1M
        // The database path points into the app's private "cache" directory, which getDir creates
        // if absent.
        String appCacheDir = getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(appCacheDir);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSavePassword(false);

        // Mixed-content settings exist only from Lollipop; there, HTTP resources inside an HTTPS
        // page are refused.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Every title the page reports replaces the header text, including on pages
                // reached through links.
                tv_title.setText(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Deferring to the default WebViewClient keeps links loading inside this WebView
                // instead of handing them to another app.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });




        mWebView.setLongClickable(true);
        // Consuming every long press stops the WebView's default text selection and context menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        if(loadUrl!=null){
            mWebView.loadUrl(loadUrl);
        }

    }
}
