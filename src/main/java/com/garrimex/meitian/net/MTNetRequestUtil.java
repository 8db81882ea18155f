/*
 * Wraps xUtils POST in a lazily created singleton that forwards each xUtils callback to a
 * NetResponseListener. Every callback first checks alive(context). A null or non-Activity context
 * always passes, and an Activity passes only while it is not finishing. Errors and cancellations
 * both go to onFailed, so callers handle a single failure path.
 */
package com.garrimex.meitian.net;

import android.app.Activity;
import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * POST requests through xUtils; results arrive on the main thread.
 */
public class MTNetRequestUtil {
    private static MTNetRequestUtil instance;

    public static MTNetRequestUtil getInstance() {
        if (instance == null) {
            synchronized (MTNetRequestUtil.class) {
                if (instance == null) {
                    instance = new MTNetRequestUtil();
                }
            }
        }
        return instance;
    }

    public void post(RequestParams params, NetResponseListener listener) {
        // With a null context, alive() returns true because null is not an instance of Activity,
        // so every callback is delivered.
        post(null, params, listener);
    }

    /**
     * Like post(params, listener), but nothing is delivered once context, if an Activity, is finishing.
     */
    public void post(final Context context, RequestParams params, final NetResponseListener listener) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (alive(context)) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (alive(context)) {
                    listener.onFailed(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (alive(context)) {
                    // A cancellation is reported as a failure with isCancelled set to true.
                    listener.onFailed(cex, true);
                }
            }

            @Override
            public void onFinished() {
                // onFinished is filtered too, so a finishing Activity gets no onFinished call
                // either.
                if (alive(context)) {
                    listener.onFinished();
                }
            }
        });
    }

    private static boolean alive(Context context) {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public interface NetResponseListener {
        void onSuccess(String result);

        /** isCancelled: the request was cancelled, or the failure came from inside a callback. */
        void onFailed(Throwable e, boolean isCancelled);

        void onFinished();
    }
}
