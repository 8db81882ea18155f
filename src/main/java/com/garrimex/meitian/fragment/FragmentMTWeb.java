/*
 * Shows a web page inside a tab fragment. The layout is inflated, the WebView in it is set up for
 * scripts, DOM storage and wide viewports, and a URL built from the tab's pager position is
 * loaded. A WebViewClient intercepts link clicks: it keeps some URLs in this WebView and sends the
 * rest to another screen through MTUIHelper.
 */
package com.garrimex.meitian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.common.utils.LogUtils;
import com.garrimex.meitian.R;
import com.garrimex.meitian.base.BaseMTFragment;
import com.garrimex.meitian.utils.MTUIHelper;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

public class FragmentMTWeb extends BaseMTFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_video_mt, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pager position read from the arguments the tab library supplies; it selects which id
        // goes into the URL below.
        int position=FragmentPagerItem.getPosition(getArguments());

        WebView  myWebView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Pages are always fetched from the network rather than the cache, even though the app
        // cache is enabled above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        myWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtils.e(url);
                // Only URLs ending exactly in "chk=1" stay here. For example, ".../list?chk=1"
                // loads in place, while ".../list?chk=1&x=2" is sent elsewhere.
                if(url.endsWith("chk=1")){
                    view.loadUrl(url);
                }else{
                    // Every other URL goes to MTUIHelper with the tag "article" and is shown in a
                    // separate screen.
                    MTUIHelper.getInstance().toBaiduWebViewActivity(getActivity(), url, "article");
                }
                // Returning true in both branches means the WebView never loads a clicked URL by
                // itself; loading happens only through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != getActivity()) {
                    getActivity().isFinishing();
                }
                super.onPageFinished(view, url);
            }


        });
        // &POS& is replaced by the channel id of the selected tab
        String srcStr="https://cpu.baidu.com/&POS&/YOUR_APP_ID?scid=90048";

        // Positions 0 to 15 each map to one id, and some ids repeat: positions 0 and 12 share
        // 1013, and 2 and 10 share 1007. For position 1 the marker becomes 1059. Any other
        // position leaves "&POS&" in the URL unchanged.
        switch (position) {
            case 0:
                // replaceAll takes a regular expression, but "&POS&" contains no special
                // characters, so it matches literally.
                srcStr= srcStr.replaceAll("&POS&","1013");
                break;
            case 1:
                srcStr= srcStr.replaceAll("&POS&","1059");
                break;
            case 2:
                srcStr= srcStr.replaceAll("&POS&","1007");
                break;
            case 3:
                srcStr= srcStr.replaceAll("&POS&","1067");
                break;
            case 4:
                srcStr= srcStr.replaceAll("&POS&","1081");
                break;
            case 5:
                srcStr= srcStr.replaceAll("&POS&","1043");
                break;
            case 6:
                srcStr= srcStr.replaceAll("&POS&","1012");
                break;
            case 7:
                srcStr= srcStr.replaceAll("&POS&","1042");
                break;
            case 8:
                srcStr= srcStr.replaceAll("&POS&","1035");
                break;
            case 9:
                srcStr= srcStr.replaceAll("&POS&","1040");
                break;
            case 10:
                srcStr= srcStr.replaceAll("&POS&","1007");
                break;
            case 11:
                srcStr= srcStr.replaceAll("&POS&","1006");
                break;
            case 12:
                srcStr= srcStr.replaceAll("&POS&","1013");
                break;
            case 13:
                srcStr= srcStr.replaceAll("&POS&","1021");
                break;
            case 14:
                srcStr= srcStr.replaceAll("&POS&","1068");
                break;
            case 15:
                srcStr= srcStr.replaceAll("&POS&","1025");
                break;

        }

        LogUtils.e(srcStr);
        myWebView.loadUrl(srcStr);
    }
}
