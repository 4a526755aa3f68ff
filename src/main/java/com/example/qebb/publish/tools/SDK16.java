/*
 * Static helpers for API level 16 code: one posts a runnable on a view's next animation frame, the
 * other returns the device's SDK level.
 */
package com.example.qebb.publish.tools;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view,Runnable r){
        view.postOnAnimation(r);
    }

    public static int getAndroidSDKVersion(){
        return Build.VERSION.SDK_INT;
    }
}
