package com.garnevan.videocast.app;

import android.app.Application;
import android.content.Context;

/**
 * The application object; it builds the one AppComponent in onCreate, before any activity,
 * service or view asks for it.
 */
public class VideoCastApp extends Application {

    private static VideoCastApp instance;

    private AppComponent component;

    public static VideoCastApp getInstance() {
        return instance;
    }

    public static AppComponent getComponent() {
        return instance.component;
    }

    public static Application get(Context context) {
        return (Application) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = AppComponent.create(this);
    }
}
