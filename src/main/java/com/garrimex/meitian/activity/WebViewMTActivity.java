/*
 * Shows a web page in a WebView with a title bar and a back control. onCreate reads "loadUrl" from
 * the "webViewBundle" extra. A value that does not start with "http" is treated as a path: it is
 * prefixed with the stored domain and given device query parameters, and an sppid is attached as
 * both a request header and a cookie. initView runs before the load and sets up the WebView, and
 * onDestroy tears it down. The static isOnShow flag follows the resume and pause state.
 */
package com.garrimex.meitian.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.StringUtils;
import com.garrimex.meitian.R;
import com.garrimex.meitian.base.BaseMTActivity;
import com.garrimex.meitian.manager.SharePMTManager;
import com.garrimex.meitian.net.request.EquipmentMTRequest;
import com.garrimex.meitian.utils.MTSppidUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义webview
 */

public class WebViewMTActivity extends BaseMTActivity implements View.OnClickListener {
    private WebView mWebView;
    private String mLoadUrl;
    /**
     * Static, so it is shared by every instance: true between onResume and onPause, false
     * otherwise.
     */
    public static boolean isOnShow;

    private boolean isPause = false;
    /**
     * When true at onResume, the page's luckBack() JavaScript function is called once and the flag
     * is cleared.
     */
    private boolean isLuckBack = false;
    private LinearLayout ll_backLayout;
    private TextView mNavTitleView;
    /**
     * Hidden whenever the back control steps back through the page history.
     */
    private FrameLayout ad_container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_mt);

        Bundle mBundle = getIntent().getBundleExtra("webViewBundle");
        if (null != mBundle) {
            mLoadUrl = mBundle.getString("loadUrl", "");
            if (!StringUtils.isEmpty(mLoadUrl)) {
                // This also matches "https". Any other value, such as "task/index", becomes domain
                // + path + "?sysname=…&token=…" and so on, with the values appended as they are.
                if (!mLoadUrl.startsWith("http")) {
                    // Marks that sppid was computed, which later gates both the sppid header and
                    // the cookie.
                    isinit = true;
                    EquipmentMTRequest request = new EquipmentMTRequest();
                    // Taken from the same request object that fills the query string, so the
                    // header and the parameters describe one snapshot.
                    sppid = MTSppidUtils.getHeaderSppid(request, null);
                    StringBuffer stringBuffer = new StringBuffer();
                    mLoadUrl = stringBuffer.append(SharePMTManager.getInstance().getDomain())
                            .append(mLoadUrl)
                            .append("?sysname=" + request.getSysname())
                            .append("&token=" + request.getToken())
                            .append("&vc=" + request.getVc())
                            .append("&vn=" + request.getVn())
                            .append("&os=" + request.getOs())
                            .append("&osversion=" + request.getOsversion())
                            .append("&channel=" + request.getChannel())
                            .append("&mobilebrand=" + request.getMobilebrand())
                            .append("&mobilemodel=" + request.getMobilemodel())
                            .append("&optime=" + request.getOptime())
                            .append("&equipmentid=" + request.getEquipmentid()).toString();
                }

            }
        }
        // Must come after the URL is built: initWebView, called from here, reads mLoadUrl, isinit
        // and sppid to set the cookie.
        initView();
        // A missing or empty URL still leaves the views set up, but nothing is loaded.
        if (null == mLoadUrl || "".equals(mLoadUrl)) {
            return;
        }
        // Extra HTTP headers for the first request only; a full http address is loaded with no
        // headers.
        Map<String, String> maps = new HashMap<String, String>();
        if(isinit){
            maps.put("sppid",this.sppid);
        }
        mWebView.loadUrl(mLoadUrl, maps);
    }
    /**
     * Stays null unless the URL was built from a path.
     */
    private String sppid;
    private boolean isinit = false;
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        isOnShow = true;
        // The flag is cleared before the call, so luckBack() runs at most once per time it is set.
        if (isLuckBack) {
            isLuckBack = false;
            if (mWebView != null) {
                mWebView.loadUrl("javascript:luckBack()");
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        isOnShow = false;
    }

    private void initView() {
        ll_backLayout = findViewById(R.id.ll_backLayout);
        ll_backLayout.setOnClickListener(this);
        mWebView = findViewById(R.id.webView);
        mNavTitleView = findViewById(R.id.tv_tool_bar_title);
        ad_container = findViewById(R.id.ad_container);
        initWebView();
    }

    @Override
    public void onClick(View v) {
        // Steps back in page history while there is any; on the first page the activity closes.
        if (v.getId() == R.id.ll_backLayout) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                if(ad_container.getVisibility() == View.VISIBLE){
                    ad_container.setVisibility(View.GONE);
                }
            } else {
                this.finish();
            }
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private  void initWebView() {
        WebSettings mWebSetting = this.mWebView.getSettings();
        // Needed for the "javascript:luckBack()" call in onResume and for the page's own scripts.
        mWebSetting.setJavaScriptEnabled(true);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebSetting.setDefaultTextEncodingName("utf-8");
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        // Together with the disabled app cache below, every load goes to the network.
        mWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSetting.setDomStorageEnabled(true);
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true); //自动弹窗
        mWebSetting.setAppCacheEnabled(false);
        mWebSetting.setAllowFileAccessFromFileURLs(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mNavTitleView.setText(title);
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // 同步cookie
        String[] params = new String[]{"sppid=" + this.sppid};
        // With a single element the join adds no separator, giving "sppid=<value>".
        String cookies = TextUtils.join(";", params);
        // Only a domain-relative path has an sppid; a full http address gets no cookie.
        if (isinit) {
            cookieManager.setCookie(mLoadUrl, cookies);
        }

        // Lollipop and later persist cookies with flush() and may accept third-party cookies;
        // older versions need CookieSyncManager created before sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }

        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebView.setLongClickable(true);
        // Returning true consumes every long press, so the WebView's default long-press behaviour,
        // such as text selection, never starts.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              return true;
            }
        });
        // A WebView keeps only one WebChromeClient, so this replaces the one set above; it copies
        // the page title into the bar and ignores any exception from doing so.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                try {
                    mNavTitleView.setText(title);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy(). The field is then nulled so
        // the null checks in onClick and onResume skip it.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

}
