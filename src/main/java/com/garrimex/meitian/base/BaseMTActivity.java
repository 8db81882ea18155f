package com.garrimex.meitian.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrimex.meitian.manager.ActivityMTManager;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/**
 * Sets the @ContentView layout and binds @ViewInject/@Event, keeps the activity stack and,
 * when isRegEventBus() is true, the EventBus registration.
 */
public class BaseMTActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityMTManager.getInstance().addActivity(this);
        if (isRegEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    public boolean isRegEventBus() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        ActivityMTManager.getInstance().removeActivity(this);
    }
}
