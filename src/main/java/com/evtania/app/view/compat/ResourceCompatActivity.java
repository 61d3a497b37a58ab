/*
 * Base activity that creates an AppCompatResourceImpl from its own resources and package name in
 * onCreate and exposes it as AppCompatResource. It also gives subclasses logging shortcuts that
 * all use the shared TAG.
 */
package com.evtania.app.view.compat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.evtania.app.res.AppCompatResource;
import com.evtania.app.res.AppCompatResourceImpl;

public class ResourceCompatActivity extends AppCompatActivity {


    private AppCompatResourceImpl compatResource;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created only after super.onCreate, so getCompatResource returns null if called before
        // this activity's onCreate has run.
        this.compatResource = new AppCompatResourceImpl(this.getResources(), this.getPackageName());
    }

    public static final String TAG = "示例应用";

    public AppCompatResource getCompatResource() {
        return compatResource;
    }

    /**
     * Each log helper passes the message unchanged to the matching android.util.Log level under
     * TAG.
     */
    protected void verbose(String message){
        Log.v(TAG, message);
    }

    protected void info(String message){
        Log.i(TAG, message);
    }

    protected void debug(String message){
        Log.d(TAG, message);
    }

    protected void error(String message){
        Log.e(TAG, message);
    }

    protected void warn(String message){
        Log.w(TAG, message);
    }

    protected void error(String message, Throwable throwable){
        Log.e(TAG, message, throwable);
    }

}
