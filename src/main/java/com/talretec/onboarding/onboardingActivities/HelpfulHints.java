/*
 * Shows one of three hints picked at random on creation: a static share page, or a layout whose
 * cursor view is animated onto a control. For the two animated hints, onCreate starts a background
 * thread running run(). That thread polls until the cursor has a window position, then posts the
 * animation build to the UI thread, where positions are measured and turned into translation
 * offsets. The rest-button hint pulses forever, so its AnimatorSet is kept in restHint for
 * onDestroy to cancel.
 */
package com.talretec.onboarding.onboardingActivities;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talretec.onboarding.R;

/**********************************************************************************************************************
 * Shows one randomly chosen hint, animating a cursor towards the control the hint is about
 **********************************************************************************************************************/
public class HelpfulHints extends AppCompatActivity implements ValueAnimator.AnimatorUpdateListener, Runnable {
    public View cursor;
    /**
     * Chosen hint: 0 is the share page, 1 the menu-and-drawer animation, 2 the rest-button
     * animation; the task posted by run reads it again on the UI thread.
     */
    public int witchHint;
    /**
     * The rest hint's animation, whose pulse never ends by itself; cancelled at destroy.
     */
    private AnimatorSet restHint;

    public void cancelClicked(View ali) {
        finish();
    }
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast needs a float-valued animator; this sets the absolute X, unlike the
        // translationX animators built in run.
        float x = (float) valueAnimator.getAnimatedValue();
        cursor.setX(x);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Math.random() lies in [0, 1), so truncating the product gives 0, 1 or 2.
        witchHint = (int) (Math.random()*3);

        if (witchHint == 0) {
            setContentView(R.layout.activity_helpful_hints_share);
        }
        else
        {
            setContentView(R.layout.activity_helpful_hints);
            cursor = findViewById(R.id.helpful_hints_cursor);

            TextView txt = findViewById(R.id.helpful_hint_text);
            int hint =  R.string.helpful_hint_shareSong;
            if (witchHint == 2)
                hint = com.talretec.R.string.repeat;
            txt.setText(hint);


            // The one-second sleeps in run happen off the UI thread, so drawing is never blocked;
            // hint 0 has no cursor and starts no thread.
            Thread t = new Thread(this);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // restHint is only set for hint 2 after its animation starts, so it is null for the other
        // hints or an earlier destroy.
        if (restHint != null)
            restHint.cancel();
    }

    public void run() {
        int[] toPinch = new int[2];
        cursor.getLocationInWindow(toPinch);
        // Wait until the cursor has been laid out
        while(toPinch[0] == 0) {
            // An interrupt only ends one sleep early; it is reported when a reporter is installed,
            // and polling goes on.
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {   CrashReporterInt reporter = CrashReporter.reporter;
                if (reporter != null) {
                    reporter.sendDefaultErrorReport(e);
                }
            }

            cursor.getLocationInWindow(toPinch);
        }

        // Views are measured and animated on the UI thread, and toPinch is read again there
        // because layout may have moved the cursor since polling.
        runOnUiThread(new Runnable() {
            public void run() {
                cursor.getLocationInWindow(toPinch);
                if (witchHint != 2)
                {
                    int[] loc = new int[2];
                    View tmp = findViewById(R.id.helpful_hints_menu_button);
                    tmp.getLocationInWindow(loc);
                    // Target window position minus the cursor's gives the translation that puts
                    // the cursor on the control: a menu button at (900, 100) and a cursor at (500,
                    // 800) give (400, -700).
                    loc[0]-=toPinch[0];
                    loc[1]-=toPinch[1];
                    float fingerX = loc[0];
                    float fingerY = loc[1];

                    ObjectAnimator finger1 = ObjectAnimator.ofFloat(cursor, "translationX", fingerX).setDuration(1000);
                    ObjectAnimator finger2 = ObjectAnimator.ofFloat(cursor, "translationY", fingerY).setDuration(1000);
                    ObjectAnimator pinch1 = ObjectAnimator.ofFloat(cursor, "alpha", .5f, 1, .5f).setDuration(1000);


                    View drawer = findViewById(R.id.helpful_hints_drawer);
                    ObjectAnimator openDrawer = ObjectAnimator.ofFloat(drawer, "translationX", drawer.getTranslationX(), 0).setDuration(1000);

                    drawer.getLocationInWindow(loc);
                    View button = findViewById(R.id.helpful_hints_shareButton);
                    button.getLocationInWindow(loc);
                    // The share button is measured while the drawer is still shifted, so removing
                    // the drawer's translation gives its X once openDrawer ends: button X -400
                    // with translation -600 becomes 200. Adding half the height aims at its
                    // vertical middle.
                    loc[0]-=drawer.getTranslationX();
                    loc[1]+=button.getHeight()/2;


                    ObjectAnimator finger3 = ObjectAnimator.ofFloat(cursor, "translationX", fingerX, loc[0]-toPinch[0]).setDuration(1000);
                    ObjectAnimator finger4 = ObjectAnimator.ofFloat(cursor, "translationY", fingerY, loc[1]-toPinch[1]).setDuration(1000);
                    ObjectAnimator pinch2 = ObjectAnimator.ofFloat(cursor, "alpha", .5f, 1, .5f).setDuration(1000);

                    // Four repeats make the last pulse play five times.
                    pinch2.setRepeatCount(4);
                    AnimatorSet hint = new AnimatorSet();
                    // Order: move to the menu button, pulse, open the drawer, move to the share
                    // button, pulse.
                    hint.play(finger1).with(finger2).before(pinch1);
                    hint.play(openDrawer).after(pinch1);
                    hint.play(finger3).with(finger4).after(openDrawer);
                    hint.play(pinch2).after(finger3);
                    hint.start();
                }
                else
                {
                    View restButton = findViewById(R.id.quarterRestButton);
                    int[] loc = new int[2];

                    restButton.getLocationInWindow(loc);
                    // toPinch now holds the offset from the cursor to the rest button, moved down
                    // a quarter of the button's height.
                    toPinch[0]=loc[0]-toPinch[0];
                    toPinch[1]=loc[1]-toPinch[1];
                    toPinch[1]+=restButton.getHeight()/4;

                    ObjectAnimator finger1 = ObjectAnimator.ofFloat(cursor, "translationX", toPinch[0]).setDuration(1000);
                    ObjectAnimator finger2 = ObjectAnimator.ofFloat(cursor, "translationY", toPinch[1]).setDuration(1000);
                    ObjectAnimator pinch1 = ObjectAnimator.ofFloat(cursor, "alpha", .5f, 1, .5f).setDuration(1000);

                    pinch1.setRepeatCount(ObjectAnimator.INFINITE);
                    AnimatorSet hint = new AnimatorSet();
                    hint.play(finger1).with(finger2).before(pinch1);
                    hint.start();
                    restHint = hint;
                }
            }
        });
    }

    /**
     * Sends the store link as plain text with ACTION_SEND, so any app that handles text/plain can
     * receive it.
     */
    public void shareApp(View ali)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String playStoreLink = "https://play.google.com/store/apps/details?id=com.talretec";
        sendIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);

        startActivity(sendIntent);
    }
}
