/*
 * Hosts the onboarding layout in a fragment activity and closes it from a view's click. Each time
 * it pauses, it marks the tutorial as seen and saves that state when a GartaBex implementation is
 * set.
 */
package com.talretec.onboarding.onboardingActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.talretec.onboarding.R;

import gartaBex.GartaBex;
import gartaBex.GartaBex_interface;

/**********************************************************************************************************************
 * The onboarding tutorial page. Leaving it marks the tutorial as seen.
 **********************************************************************************************************************/
public class Onboarding extends FragmentActivity {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lets this activity use the code and resources of the split module it is delivered in.
        SplitCompat.installActivity(this);
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);
    }

    public void closeActivity(View button){
        finish();
    }

    @Override
    public void onPause() {
        // onPause also runs when the app only goes to the background, so leaving the page in any
        // way counts as seen.
        super.onPause();
        GartaBex.seenTutorial = true;
        GartaBex_interface implementation = GartaBex.implementation;
        if (implementation != null) {
            implementation.saveState(this);
        }
    }
}
