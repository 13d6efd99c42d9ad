package com.base.app;

import android.app.Application;

/**
 * Keeps the app's Context for the classes whose callers hand them none (UITools, TestRecord).
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
