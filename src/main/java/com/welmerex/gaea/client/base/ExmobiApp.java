/*
 * Application object for the whole process. It keeps itself in a static field for getInstance and,
 * at startup, initialises the Baidu map SDK and Frontia with the application context.
 */
package com.welmerex.gaea.client.base;

import android.app.Application;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;

public class ExmobiApp extends Application {
    public static ExmobiApp mApp;

    @Override
    public void onCreate() {
        mApp = this;
        super.onCreate();
        initMapMain();
        FrontiaApplication.initFrontiaApplication(this.getApplicationContext());
    }

    public void initMapMain() {
         SDKInitializer.initialize(getApplicationContext());
    }

    @Override
    public void onTerminate() {
    	destroyMapMain();
        super.onTerminate();
    }

    public void destroyMapMain() {
    }

    /**
     * Returns null until onCreate has run.
     */
    public static ExmobiApp getInstance() {
        return mApp;
    }
}
