/*
 * Shows a fixed tutorial layout from the base module's resources and closes on a view's click. On
 * every pause it marks the tutorial as seen and saves state when a GartaBex implementation is
 * present.
 */
package com.talretec.onboarding.onboardingActivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.talretec.R;

import gartaBex.GartaBex;
import gartaBex.GartaBex_interface;

/**********************************************************************************************************************
 * A static tutorial page. Leaving it marks the tutorial as seen.
 **********************************************************************************************************************/
public class Tutorial extends Activity {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Split-module access is installed right after the base context is attached, before
        // onCreate inflates the layout.
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_main);
    }

    public void closeActivity(View button){
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        GartaBex.seenTutorial = true;
        // The implementation is read into a local once, so the null check and the call use the
        // same object.
        GartaBex_interface implementation = GartaBex.implementation;
        if (implementation != null) {
            implementation.saveState(this);
        }
    }
}
