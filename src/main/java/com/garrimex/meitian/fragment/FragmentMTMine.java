/*
 * Shows the user's point score and daily task list, fetched from the server, and runs the task a
 * row stands for. loadData posts a task-info request and, on success, updates the score and hands
 * the task list to refreshData on the main thread. It runs when the view is created, on
 * pull-to-refresh, when the fragment is shown again and after a successful sign-in. refreshData
 * records each task by index in a map that the click listener reads; it creates the adapter on the
 * first call and swaps its data afterwards. Sign-in goes through sign(), reached from the sign row
 * or from a sticky SignMTEvent, while the video and article rows post a sticky ActMTEvent instead.
 */
package com.garrimex.meitian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.common.executor.DefaultExecutorSupplier;
import com.android.common.utils.GsonUtils;
import com.android.common.utils.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garrimex.meitian.R;
import com.garrimex.meitian.adapter.MineTaskMTAdapter;
import com.garrimex.meitian.base.BaseMTFragment;
import com.garrimex.meitian.event.ActMTEvent;
import com.garrimex.meitian.event.SignMTEvent;
import com.garrimex.meitian.net.MTAppURL;
import com.garrimex.meitian.net.MTNetRequestUtil;
import com.garrimex.meitian.net.request.SignMTRequest;
import com.garrimex.meitian.net.request.TaskInfoMTRequest;
import com.garrimex.meitian.net.response.TaskInfoMTResponse;
import com.garrimex.meitian.utils.MTSppidUtils;
import com.garrimex.meitian.utils.MTUIHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragmet_mine_mt)
public class FragmentMTMine extends BaseMTFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * Null until the first successful load; refreshData creates it then.
     */
    private MineTaskMTAdapter mineTaskAdapter = null;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.mine_score)
    TextView textScore;

    /**
     * Maps position to task; refreshData writes it and the click listener reads it, overwriting
     * entries by index on each refresh.
     */
    private ConcurrentHashMap<Integer, TaskInfoMTResponse.Tasks> tasksConcurrentHashMap = new ConcurrentHashMap();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again after being hidden, so the score and task
        // states are fetched anew.
        if (!hidden) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists; because onMessageEvent is sticky, a sticky SignMTEvent already posted is
        // delivered right at registration.
        EventBus.getDefault().register(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               loadData();
            }
        });
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {

        final TaskInfoMTRequest taskRequest = new TaskInfoMTRequest();
        // The same request object is serialized as the body and passed to getHeaderSppid for the
        // header.
        String toJson = GsonUtils.get().toJson(taskRequest);
        RequestParams requestParams = new RequestParams(MTAppURL.getHOST()+MTAppURL.TASK_INFO);
        requestParams.addHeader("sppid", MTSppidUtils.getHeaderSppid(taskRequest, null));
        requestParams.setBodyContentType("application/json");
        requestParams.setBodyContent(toJson);
        MTNetRequestUtil.getInstance().post(requestParams, new MTNetRequestUtil.NetResponseListener() {
            @Override
            public void onSuccess(String r) {
                // The spinner is stopped on both success and failure, so a pull-to-refresh does
                // not stay spinning once a reply comes.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                LogUtils.e(r);
                final TaskInfoMTResponse taskInfoResponse = GsonUtils.get().fromJson(r, TaskInfoMTResponse.class);
                // Score text and adapter are touched only inside this main-thread task, since
                // views must be changed on the UI thread.
                DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        textScore.setText(String.valueOf(taskInfoResponse.getPoint()));
                        refreshData(taskInfoResponse.getTasksList());
                    }
                });
            }

            @Override
            public void onFailed(Throwable e, boolean isCancelled) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinished() {

            }

        });
    }

    private void refreshData(List<TaskInfoMTResponse.Tasks> data) {

        // Example: three tasks fill keys 0, 1 and 2, matching the adapter positions they appear
        // at.
        for (int i = 0; i < data.size(); i++) {
            tasksConcurrentHashMap.put(i, data.get(i));
        }

        // The listener is attached once, together with the adapter; later calls only replace the
        // data, and the listener keeps reading the map.
        if (mineTaskAdapter == null) {
            mineTaskAdapter = new MineTaskMTAdapter(R.layout.item_mine_task_adapter_mt, data);
            recyclerView.setAdapter(mineTaskAdapter);
            mineTaskAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    TaskInfoMTResponse.Tasks tasks = tasksConcurrentHashMap.get(position);
                    switch (tasks.getTaskType()) {
                        case "sign":
                            // A btnStatus of 0 means the task is already done for today, as the
                            // toast says; any other value runs the task.
                            if (tasks.getBtnStatus() == 0) {
                                MTUIHelper.getInstance().showShortToast("今天已签到");
                            } else {
                               sign();
                            }
                            break;
                        case "video":
                            if (tasks.getBtnStatus() == 0) {
                                MTUIHelper.getInstance().showShortToast("今天任务已完成");
                            } else {
                                ActMTEvent actMTEvent = new ActMTEvent();
                                actMTEvent.setAction("lookVideo");
                                // postSticky keeps the event in EventBus, so a subscriber that
                                // registers later still receives it.
                                EventBus.getDefault().postSticky(actMTEvent);
                            }
                            break;
                        case "lookart":
                            if (tasks.getBtnStatus() == 0) {
                                MTUIHelper.getInstance().showShortToast("今天任务已完成");
                            } else {
                                ActMTEvent actMTEvent = new ActMTEvent();
                                actMTEvent.setAction("lookArt");
                                EventBus.getDefault().postSticky(actMTEvent);
                            }
                            break;
                        default:
                            break;

                    }
                }
            });
        } else {
            mineTaskAdapter.setNewData(data);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread; the event carries nothing, so arrival
     * alone triggers sign-in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(SignMTEvent actMTEvent) {
        sign();
    }

    private void sign() {
        SignMTRequest toAppMTRequest = new SignMTRequest();
        // The data field is MTSppidUtils.rsa applied to the request's optime, the literal "#sign#"
        // and 0 joined together.
        String rsa = MTSppidUtils.rsa(toAppMTRequest.getOptime() + "#sign#" + 0);
        toAppMTRequest.setData(rsa);
        String toJson = GsonUtils.get().toJson(toAppMTRequest);
        RequestParams requestParams = new RequestParams(MTAppURL.getHOST() + MTAppURL.TASK_REWARD);
        requestParams.addHeader("sppid", MTSppidUtils.getHeaderSppid(toAppMTRequest, null));
        requestParams.setBodyContentType("application/json");
        requestParams.setBodyContent(toJson);
        MTNetRequestUtil.getInstance().post(requestParams, new MTNetRequestUtil.NetResponseListener() {
            @Override
            public void onSuccess(String r) {
                MTUIHelper.getInstance().showShortToast("签到成功");
                // Reloading after success updates the score and the task buttons from the server's
                // reply.
                loadData();
            }

            // A failed sign-in shows nothing and leaves the list as it was.
            @Override
            public void onFailed(Throwable e, boolean isCancelled) {
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * xUtils binds this private method as the click handler for both ids listed.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btn_exchange, R.id.image_setting})
    private void buttonClick(View view) {
        switch (view.getId()) {
            case R.id.image_setting:
                //设置相关
                MTUIHelper.getInstance().toSettingActivity(getActivity());
                break;
            case R.id.btn_exchange:
                MTUIHelper.getInstance().toMedalActivity(getActivity());
                break;
        }
    }

}
