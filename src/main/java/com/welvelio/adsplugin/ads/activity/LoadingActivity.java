/*
 * Shows a spinner that finishes itself after SHOW_TIME. A static flag stays true from onCreate to
 * onDestroy, so other code can ask whether the screen is up; start opens it from any context.
 */
package com.welvelio.adsplugin.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

/**
 * A short loading screen that comes before a full-screen ad and after a click on one; it closes
 * itself.
 */
public class LoadingActivity extends Activity {

    private static final long SHOW_TIME = 2000;

    private static boolean showing;

    /**
     * The context is ignored; the answer is the static flag alone.
     */
    public static boolean isShowing(Context context) {
        return showing;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // NEW_TASK lets a context that is not an activity start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;
        setContentView(new ProgressBar(this));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }
}
