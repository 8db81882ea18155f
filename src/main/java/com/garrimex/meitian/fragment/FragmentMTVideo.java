/*
 * Shows a web-based short video feed in a WebView and reports viewing to the server for rewards.
 * onCreateView configures and loads the WebView, and every link the page opens goes to a separate
 * activity instead. Two seconds after creation a main-thread message sets isVideoShow; from then
 * on, shouldInterceptRequest counts resource requests and calls gainProfit on each eighth. The
 * audio code requests transient audio focus on resume and on each hide or show. Its listener
 * requests focus again when focus is lost while the tab is hidden and WebViewMTActivity is not
 * showing.
 */
package com.garrimex.meitian.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.common.utils.GsonUtils;
import com.android.common.utils.LogUtils;
import com.garrimex.meitian.R;
import com.garrimex.meitian.activity.WebViewMTActivity;
import com.garrimex.meitian.base.BaseMTFragment;
import com.garrimex.meitian.net.MTAppURL;
import com.garrimex.meitian.net.MTNetRequestUtil;
import com.garrimex.meitian.net.request.ActicleProfitMTRequest;
import com.garrimex.meitian.utils.MTSppidUtils;
import com.garrimex.meitian.utils.MTUIHelper;

import org.xutils.http.RequestParams;

/**
 * 视频tab类
 * 加载网页形式的小视频列表
 */

public class FragmentMTVideo extends BaseMTFragment {

    /**
     * Counts intercepted resource requests once the video is shown. It returns to 0 each time it
     * passes 7. The WebView's worker threads count concurrently, so it changes under this
     * fragment's lock.
     */
    private int videoRequest = 0;
    /**
     * Volatile because the handler writes it on the main thread while shouldInterceptRequest reads
     * it on a WebView thread; once set it stays true for the fragment's life.
     */
    private volatile boolean isVideoShow = false;

    /**
     * Bound to the main looper, so the flag is set on the UI thread whatever thread sent the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 0x100 is the delayed message sent at the end of onCreateView.
                case 0x100:
                    isVideoShow = true;
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmet_video_mt, container, false);
        WebView webView = view.findViewById(R.id.webView);
        webView.setDrawingCacheBackgroundColor(Color.WHITE);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setDrawingCacheEnabled(false);
        webView.setWillNotCacheDrawing(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            webView.setAlwaysDrawnWithCacheEnabled(false);
        }
        webView.setBackgroundColor(Color.WHITE);
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);
        webView.setNetworkAvailable(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDatabaseEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Web database files go in the app-private "db" directory.
        String dir = getContext().getDir("db", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dir);
        // Hardware layer on KitKat and later, software layer below it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may read other file URLs but not content from other origins.
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(false);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setEnableSmoothTransition(true);
        }
        // Above Jelly Bean, media may start without a user gesture, so the feed's videos can play
        // on their own.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setGeolocationEnabled(true);


        webView.setWebViewClient(new WebViewClient() {

            // Returning true stops this WebView from navigating; each URL the page tries to open
            // is handed to MTUIHelper with the "short_video" scene, so this WebView stays on the
            // feed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e(url);
                MTUIHelper.getInstance().toBaiduWebViewActivity(getActivity(), url, "short_video");
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //加载完成
                if (getActivity() != null) {
                    if (getActivity().isFinishing()) {
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //页面开始加载
                super.onPageStarted(view, url, favicon);
            }

            // Runs on a WebView background thread, not the UI thread, and may run for several
            // requests at once.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                //视频展示后统计请求次数，超过7次领取一次收益并重新计数
                if (isVideoShow) {
                    // Locks the fragment instance shared by all request threads, so the increment,
                    // check and reset happen as one step.
                    synchronized (FragmentMTVideo.this) {
                        videoRequest++;
                        // Example: requests 1 through 7 only count; the eighth makes it 8, which
                        // resets it to 0 and claims once, so claims come every 8 requests.
                        if (videoRequest > 7) {
                            videoRequest = 0;
                            gainProfit("short_video");
                        }
                    }
                }
                // super returns null, so the WebView loads every resource itself; counting does
                // not alter any request.
                return super.shouldInterceptRequest(view, request);
            }
        });

        webView.loadUrl("https://cpu.baidu.com/1088/YOUR_APP_ID?scid=YOUR_SCID");
        // Requests before this message is handled, about 2 seconds after creation, are not
        // counted.
        mHandler.sendEmptyMessageDelayed(0x100, 2 * 1000);


        return view;
    }

    /**
     * Claims one reward for scene; called from a WebView request thread, it only builds and posts
     * the request, and the reply or error is only logged.
     */
    private void gainProfit(String scene) {
        final ActicleProfitMTRequest acticleProfitMTRequest = new ActicleProfitMTRequest();
        acticleProfitMTRequest.setScene(scene);
        String json = GsonUtils.get().toJson(acticleProfitMTRequest);
        // The path is a literal here, not an MTAppURL constant.
        RequestParams requestParams = new RequestParams(MTAppURL.getHOST() + "/article/profit");
        requestParams.addHeader("sppid", MTSppidUtils.getHeaderSppid(acticleProfitMTRequest, null));
        requestParams.setBodyContentType("application/json");
        requestParams.setBodyContent(json);
        MTNetRequestUtil.getInstance().post(requestParams, new MTNetRequestUtil.NetResponseListener() {
            @Override
            public void onSuccess(String r) {
                LogUtils.e(r);
            }

            @Override
            public void onFailed(Throwable e, boolean isCancelled) {
                LogUtils.e(e.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Hold the current focus request, so a later request can abandon the earlier listener first.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;

    @Override
    public void onResume() {
        // On resume any earlier request is dropped and a fresh one is made through pauseAudio.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
        pauseAudio();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The focus listener reads this when focus changes, not when it is created, so it reflects the
     * latest onHiddenChanged.
     */
    private boolean isHidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        isHidden = hidden;
        // Each hide or show requests focus again.
        pauseAudio();
    }

    private void pauseAudio() {
        // The activity is needed for getSystemService; before attach or after detach nothing is
        // requested.
        if (getActivity() == null) {
            return;
        }
        // The previous request is given up first, so its listener is not told of a loss that
        // would request again.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // If focus is lost while this tab is hidden and WebViewMTActivity is not showing,
                // focus is requested again, and this listener is abandoned for a new one.
                LogUtils.e("onAudioFocusChange " + focusChange + " isHidden " + isHidden + " isOnShow " + WebViewMTActivity.isOnShow);
                //暂停播放器只需要在播放前申请个焦点，然后再失去焦点的时候暂停播放就行了。
                if (isHidden && !WebViewMTActivity.isOnShow) {
                    //手机切换到后台
                    pauseAudio();
                }

            }
        };
        // Requesting AUDIOFOCUS_GAIN_TRANSIENT on STREAM_MUSIC makes the current focus holder
        // receive a transient loss, which is how other players get paused.
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Adds nothing to the superclass's saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
