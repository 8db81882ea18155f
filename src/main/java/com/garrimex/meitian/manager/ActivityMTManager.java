/*
 * Keeps a process-wide stack of Activity references so the app can get the most recently added
 * one, remove one, or finish them all. Activities must be registered with addActivity, which
 * creates the shared stack on first use. AppExit ends the app: on Lollipop and later it finishes
 * the app's tasks, and on earlier versions it finishes every tracked activity and then exits the
 * process.
 */
package com.garrimex.meitian.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Stack;

/**
 * @Des:activity管理容器
 */
public class ActivityMTManager {

    /**
     * Static, so the stack outlives the singleton reference. It stays null until the first
     * addActivity.
     */
    private static Stack<Activity> activityStack;
    private static ActivityMTManager instance;

    private ActivityMTManager() {
    }

    /**
     * 单一实例
     */
    public static ActivityMTManager getInstance() {
        // Creates the single instance on first call; later calls return the same object.
        if (instance == null) {
            synchronized (ActivityMTManager.class) {
                if (instance == null) {
                    instance = new ActivityMTManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public synchronized void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity() {
        // Precondition: at least one activity must have been added and not removed, otherwise this
        // throws instead of returning null.
        return activityStack.lastElement();
    }

    /**
     * 从堆栈中移除
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            try {
                // The catch also absorbs the failure when nothing was ever added and the stack is
                // still null.
                activityStack.remove(activity);
            } catch (Exception ignored) {

            }

        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        // finish() only requests finishing, so the references are dropped here rather than waiting
        // for each activity to remove itself.
        activityStack.clear();
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                exitApp(context);
            } else {
                finishAllActivity();
                // Ends the process right after requesting the finishes, so nothing after AppExit
                // runs on this path.
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitApp(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> recentTasks = manager.getAppTasks();
            for (ActivityManager.AppTask task : recentTasks) {
                // Finishes each task belonging to this app and removes it from the recents list.
                // activityStack is not cleared on this path.
                task.finishAndRemoveTask();
            }
        }
    }

}
