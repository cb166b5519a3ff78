/*
 * Shows one of three hints chosen at random. Type 0 only shows the share layout. Types 1 and 2
 * show a hint text and a cursor, and a low-priority thread waits until the cursor has a place on
 * screen before the UI thread animates it. Type 1 walks the cursor to the menu button, slides the
 * drawer open and moves on to the share button. Type 2 walks it to the quarter-rest button and
 * pulses it until the activity is destroyed.
 */
package com.talretec.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretec.R;

import app.core.state.AppState;
import errors.ErrorReporter;

public class HelpfulHints extends Activity implements AnimatorUpdateListener, Runnable 
{
	private int hintType;
	private View cursor;
	/**
	 * The quarter-rest hint's animation, whose pulse never ends by itself; cancelled at destroy.
	 */
	private AnimatorSet restHint;
	
	public void cancelClicked(View view)
	{
		finish();
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) 
	{
		// The animated value must be a Float, since the cast unboxes it; any other type throws
		// ClassCastException.
		float x = (float) animation.getAnimatedValue();
		this.cursor.setX(x);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // Math.random() is in [0, 1), so the cast gives 0, 1 or 2 with equal chance.
	    hintType = (int) (Math.random() * 3);
	    if(hintType == 0)
	    	setContentView(R.layout.activity_helpful_hints_share);
	    else
		{
			setContentView(R.layout.activity_helpful_hints);
			cursor = findViewById(R.id.helpful_hints_cursor);
			((TextView) findViewById(R.id.helpful_hint_text)).setText(getHintText());
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	    AppState.initialize(this);
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(restHint != null)
			restHint.cancel();
	}
	
	private int getHintText() 
	{
		// Only types 1 and 2 call this; type 1 gets the share-song hint and type 2 the repeat
		// string.
		if(hintType != 2)
			return R.string.helpful_hint_shareSong;
		else
			return R.string.repeat;
	}

	@Override
	public void run()
	{
		int[] location = new int[2];
		cursor.getLocationInWindow(location);
		// An x of 0 is taken as not yet laid out, so polling goes on each second for as long as x
		// stays 0. An interrupt is reported and polling continues.
		while(location[0] == 0)
		{
			try 
			{
				Thread.sleep(1000);
			} catch (InterruptedException e) 
			{
				ErrorReporter.reportException(e);
			}
			cursor.getLocationInWindow(location);
		}
		// Animators and view changes must start on the UI thread, so the background thread hands
		// the start over.
		runOnUiThread(new Runnable ()
		{

			@Override
			public void run() 
			{
				startAnimation();
			}
			
		});
	}
	
	private void startAnimation()
	{
		if(hintType != 2)
			animateCursorToMenu();
		else
			animateCursorToQuarterRest();
	}
	
	private void animateCursorToQuarterRest()
	{
		View destView = findViewById(R.id.quarterRestButton);
		int[] location = new int[2];
		cursor.getLocationInWindow(location);
		int cursorY = location[1];
		int cursorX = location[0];
		
		destView.getLocationInWindow(location);
		
		// Translations are offsets from where the cursor sits. With the cursor at (100, 800) and
		// an 80-pixel-high button at (400, 200), it moves by 300 across and 200 + 20 - 800 = -580
		// down, a quarter of the way into the button.
		ObjectAnimator translation = ObjectAnimator.ofFloat(cursor, "translationX", location[0] - cursorX).setDuration(1000);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(cursor, "translationY", 
				location[1] + destView.getHeight()/4 - cursorY).setDuration(1000);
		ObjectAnimator alphaOscillate = ObjectAnimator.ofFloat(cursor, "alpha", new float[]{0.5f, 1, 0.5f}).setDuration(1000);
		alphaOscillate.setRepeatCount(ObjectAnimator.INFINITE);
		AnimatorSet set = new AnimatorSet();
		set.play(translation).with(translationY).before(alphaOscillate);
		set.start();
		// The infinite pulse never ends on its own, so the set is kept for onDestroy to cancel.
		restHint = set;
	}
	
	private void animateCursorToMenu()
	{
		int[] location = new int[2];
		View destView = findViewById(R.id.helpful_hints_menu_button);
		destView.getLocationInWindow(location);
		int destY = location[1];
		int destX = location[0];
		
		// get the starting location
		cursor.getLocationInWindow(location);
		int cursorY = location[1];
		int cursorX = location[0];
		
		// animate the cursor moving from the start to the destination
		float menuOffsetX = destX - cursorX;
		float menuOffsetY = destY - cursorY;
		ObjectAnimator translation = ObjectAnimator.ofFloat(cursor, "translationX", menuOffsetX).setDuration(1000);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(cursor, "translationY", menuOffsetY).setDuration(1000);
		ObjectAnimator alphaOscillate = ObjectAnimator.ofFloat(cursor, "alpha", new float[]{0.5f, 1, 0.5f}).setDuration(1000);
		
		// get the drawer view and animate it to open
		View drawerView = findViewById(R.id.helpful_hints_drawer);
		// The drawer slides from its current translation to 0, its open place.
		ObjectAnimator drawer = ObjectAnimator.ofFloat(drawerView, "translationX", drawerView.getTranslationX(), 0).setDuration(1000);
		drawerView.getLocationInWindow(location);

		// get the share button view and animate the cursor from the menu button to that location
		View shareButonView = findViewById(R.id.helpful_hints_shareButton);
		shareButonView.getLocationInWindow(location);
		// The share button is measured while the drawer is still shifted, so the drawer's shift is
		// taken back out. A button at x -280 in a drawer shifted by -300 gives 20, where it sits
		// once open.
		destX = (int) (location[0] - drawerView.getTranslationX());
		destY = location[1] + shareButonView.getHeight()/2;
		// The second move starts from the first move's end, the menu button, and ends at the share
		// button's left edge and mid-height.
		ObjectAnimator shareButtonTranslate = ObjectAnimator.ofFloat(cursor, "translationX", menuOffsetX, destX - cursorX).setDuration(1000);
		ObjectAnimator shareButtonTranslateY = ObjectAnimator.ofFloat(cursor, "translationY", menuOffsetY, destY - cursorY).setDuration(1000);
		
		// set the cursor to pulse
		ObjectAnimator alphaOscillate2 = ObjectAnimator.ofFloat(cursor, "alpha", new float[]{0.5f, 1, 0.5f}).setDuration(1000);
		// A repeat count of 4 makes five pulses in all, so this set ends by itself and is not
		// kept.
		alphaOscillate2.setRepeatCount(4);
		
		
		// combine the animations
		AnimatorSet set = new AnimatorSet();
		// The order is: move to the menu, pulse once, open the drawer, move to the share button,
		// then pulse five times.
		set.play(translation).with(translationY).before(alphaOscillate);
		set.play(drawer).after(alphaOscillate);
		set.play(shareButtonTranslate).with(shareButtonTranslateY).after(drawer);
		set.play(alphaOscillate2).after(shareButtonTranslate);
		set.start();
	}

	public void shareApp(View view)
	{
		// The store link is sent as plain text with ACTION_SEND straight to startActivity, with no
		// chooser.
		Intent sendIntent = new Intent();
		String shareBody = "https://play.google.com/store/apps/details?id=com.talretec";
		sendIntent.setAction(sendIntent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(sendIntent);
	}
}
