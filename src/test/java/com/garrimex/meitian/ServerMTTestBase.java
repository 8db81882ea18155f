/*
 * Gives server tests a clean EventBus, a counting wrapper around the app's network helper, and
 * helpers to post directly, open Mine, find fragments, trigger refreshes and read texts. setUp
 * puts a subclass into MTNetRequestUtil's static instance field. The subclass records each posted
 * path in sent, tracks requests still in flight in out and forwards to the real post. Tests wait
 * for out to reach 0 before checking results, and tearDown clears both static instances.
 */
package com.garrimex.meitian;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.common.utils.GsonUtils;
import com.garrimex.meitian.activity.MainMTActivity;
import com.garrimex.meitian.fragment.FragmentMTMine;
import com.garrimex.meitian.net.MTAppURL;
import com.garrimex.meitian.net.MTNetRequestUtil;
import com.garrimex.meitian.net.request.ActicleProfitMTRequest;
import com.garrimex.meitian.net.request.EquipmentMTRequest;
import com.garrimex.meitian.utils.MTSppidUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.http.RequestParams;


/** What the tests against the server stand-in share: a fresh EventBus, a watch on the app's requests, posting. */
public abstract class ServerMTTestBase {

    /** Paths the app has posted, and how many of its requests are still out. */
    static final List<String> sent = new ArrayList<>();
    /**
     * out goes up before each request and down after the app's own onFinished, so 0 means every
     * request and its callbacks are done.
     */
    static int out;

    /** A fresh EventBus (no sticky events or other tests' subscribers) and a watch on the app's requests. */
    @Before
    public void setUp() {
        // With defaultInstance null, EventBus.getDefault builds a new bus, so old subscribers and
        // sticky events are gone.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        sent.clear();
        out = 0;
        // The app sees the wrapper only if it reaches the helper through this static field. If the
        // field is renamed, setStaticField throws.
        ReflectionHelpers.setStaticField(MTNetRequestUtil.class, "instance", new MTNetRequestUtil() {
            @Override
            public void post(Context context, RequestParams params, NetResponseListener listener) {
                // Removing the host leaves paths such as "/medal/aMedalList", which match
                // MTAppURL's constants.
                sent.add(params.getUri().replace(MTAppURL.getHOST(), ""));
                out++;
                super.post(context, params, new NetResponseListener() {
                    public void onSuccess(String result) {
                        listener.onSuccess(result);
                    }

                    public void onFailed(Throwable e, boolean isCancelled) {
                        listener.onFailed(e, isCancelled);
                    }

                    public void onFinished() {
                        listener.onFinished();
                        // Decrementing after the app's onFinished ensures the app has fully
                        // handled the answer by the time out reads 0.
                        out--;
                    }
                });
            }
        });
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Removes the wrapper so it cannot count requests made in later tests.
        ReflectionHelpers.setStaticField(MTNetRequestUtil.class, "instance", null);
    }

    /** Posts a request the way the app does, sppid made from it unless given; "status body". */
    static String post(String path, EquipmentMTRequest request, String sppid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MTAppURL.getHOST() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("sppid", sppid != null ? sppid : MTSppidUtils.getHeaderSppid(request, null));
        // The body is the request's Gson JSON, encoded as UTF-8.
        c.getOutputStream().write(GsonUtils.get().toJson(request).getBytes("UTF-8"));
        int code = c.getResponseCode();
        // For codes of 400 and above getInputStream throws, so the error stream is read instead.
        // The \A delimiter makes next() return the whole body; an empty body makes it throw
        // NoSuchElementException.
        return code + " " + new Scanner(code < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static ActicleProfitMTRequest claim(String scene) {
        ActicleProfitMTRequest request = new ActicleProfitMTRequest();
        request.setScene(scene);
        return request;
    }

    static View openMine(MainMTActivity activity) throws Exception {
        Host.click(activity, R.id.rl_tab2);
        View mine = fragment(activity, FragmentMTMine.class).getView();
        // Three task rows appear only once the task info has loaded and been laid out.
        Host.until(() -> ((RecyclerView) mine.findViewById(R.id.recyclerView)).getChildCount() == 3);
        return mine;
    }

    static Fragment fragment(MainMTActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** Runs the refresh that a pull on this SwipeRefreshLayout starts. */
    static void pullToRefresh(View swipe) {
        // Reads SwipeRefreshLayout's private mListener and calls its onRefresh, so the app's
        // refresh runs without a gesture. This depends on the library's field name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    static String text(View root, int id) {
        // Throws if id is missing under root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
