// Stand-in for the unobtainable common SDK: an executor that runs tasks on the main thread.
package com.android.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class DefaultExecutorSupplier {
    private static final DefaultExecutorSupplier INSTANCE = new DefaultExecutorSupplier();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainThreadExecutor = mainHandler::post;

    public static DefaultExecutorSupplier getInstance() {
        return INSTANCE;
    }

    /** Posts each task to the main looper. */
    public Executor forMainThreadTasks() {
        return mainThreadExecutor;
    }
}
