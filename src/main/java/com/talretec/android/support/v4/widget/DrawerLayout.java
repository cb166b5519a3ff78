/*
 * Lays out a content child with up to two drawers that slide over it: the left one follows a
 * finger drag, and drawers also move on an edge swipe, a tap outside an open drawer, or openDrawer
 * and closeDrawers. All drawer bookkeeping lives in the single int drawerState, read and written
 * only through getDrawerIndex/setDrawerIndex and isDrawerOpen/setDrawerOpen. Touch handling has
 * two stages: onInterceptTouchEvent records the down point and decides whether to take the
 * gesture, then onTouchEvent drags the left drawer and on release hands off to animateDrawer.
 * animateDrawer and its end listener settle each drawer by relayout and dim the content while a
 * drawer is out.
 */
package com.talretec.android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talretec.R;
import com.talretec.android.support.v4.drawer.DrawerListener;
import com.talretec.common.AppPaths;

public class DrawerLayout extends ViewGroup {	
	
	/**
	 * Open flags sit above the two 2-bit index fields, bit 5 for the right drawer and bit 4 for
	 * the left, so setting or clearing them never touches an index.
	 */
	private static int RIGHT_OPEN_FLAG = Integer.parseInt("100000",2);
	private static int LEFT_OPEN_FLAG = 	Integer.parseInt("10000", 2);
	// bits 0-1: left drawer index, bits 2-3: right drawer index, then the open flags
	private int drawerState =    	Integer.parseInt("01111",2);	
	private DrawerListener drawerListener =null;	
	private int contentIndex = 0;
	float lastTouchX;
	boolean leftDragging=false;
	boolean rightDragging=false;
	boolean alphaChanged = false;	
	private AnimatorListenerAdapter animationListener;	
	private boolean animating = false;
	/**
	 * Width in pixels of the edge strip where a drag may start, and the margin onMeasure keeps
	 * free beside each drawer; 30 dp, e.g. 60 px at density 2.
	 */
	int touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
	            getResources().getDisplayMetrics());

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
		heightSize = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		// Drawers get the full height but at most the width less touchSlop, so an open drawer
		// never covers the whole content.
		widthSize = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec)-touchSlop, MeasureSpec.AT_MOST);		

		// Child 0 is taken as content and measured against the parent's own spec; every later
		// child is measured as a drawer. onLayout needs at least two children.
		final View contentChild = getChildAt(0);
		measureChild(contentChild, widthMeasureSpec, heightSize);
		for (int i = 1; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			measureChild(child, widthSize, heightSize);
		}
	}

	/**
	 * Index 1 is always the left drawer, and index 2 the right one when a third child exists;
	 * otherwise the right index is set to 3, meaning none. Each drawer is placed from its open
	 * flag, so a relayout keeps an opened drawer shown.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		// content
		final View childToDrawBehind = getChildAt(contentIndex);
		childToDrawBehind.layout(0,0,childToDrawBehind.getMeasuredWidth(),childToDrawBehind.getMeasuredHeight());
		// left
		setDrawerIndex(true, 1);
		final View leftDrawerView = getChildAt(getDrawerIndex(true));
		// For the left drawer layoutDrawer's flag is inverted: false places it at x 0 (shown),
		// true parks it at minus its width.
		if(isDrawerOpen(true)){
			layoutDrawer(getDrawerIndex(true), false);
		}else{
			layoutDrawer(getDrawerIndex(true), true);
		}		
		if (getChildCount() > 2) {
			// right
			setDrawerIndex(false, 2);
			final View rightDrawerView = getChildAt(getDrawerIndex(false));
			if(isDrawerOpen(false)){
				layoutDrawer(getDrawerIndex(false), true);
			}else{
				layoutDrawer(getDrawerIndex(false), false);
			}
		}else{			
			setDrawerIndex(false, 3);
		}
	}
	
	/**
	 * Built lazily on the first animation. animateDrawer stores the opposite of the target open
	 * state, so flipping the flag here makes it land on the target; the translation is then zeroed
	 * and the drawer relaid at its final spot, so the position is held by layout, not by
	 * translation.
	 */
	private void initAnimationListener(){
		animationListener = new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(final Animator animation) {
				// Example: openDrawer(LEFT) stores closed, the drawer slides right by its width,
				// then this handler marks it open and lays it out at 0.
				if(leftDragging){
					setDrawerOpen(!isDrawerOpen(true), true);
					getChildAt(getDrawerIndex(true)).setTranslationX(0);
					layoutDrawer(getDrawerIndex(true), !isDrawerOpen(true));					
					leftDragging=false;
				}
				if(rightDragging){
					setDrawerOpen(!isDrawerOpen(false), false);
					getChildAt(getDrawerIndex(false)).setTranslationX(0);
					layoutDrawer(getDrawerIndex(false), isDrawerOpen(false));
					rightDragging=false;
				}
				// Cleared last, so animateDrawer accepts new calls only after both drag flags are
				// reset.
				animating = false;
			}
		};
	}
	
	private boolean hasDrawer(boolean left){
		return getDrawerIndex(left) != -1;
	}
	
	/**
	 * Decodes a two-bit field, where the value 3 means no drawer. Example: drawerState 9 (binary
	 * 1001) gives left 1 and right (9 & 12) >> 2 = 2.
	 */
	private int getDrawerIndex(boolean left){
		if(left){
			if((drawerState & 3)==3)
				return -1;
			return (drawerState & 3);
		}else{
			if((drawerState & 12)==12)
				return -1;			
			return (drawerState & 12) >> 2;
		}
	}
	
	/**
	 * Clears the field before OR-ing in the new value; index must be 0 to 3, since anything larger
	 * would spill into the neighbouring bits.
	 */
	private void setDrawerIndex(boolean left, int index){
		if(left){
			drawerState &= (~ 3);	// set last two bits to 00
			drawerState |= index;	// prior setting allows us to apply a mask straight over
		}else{
			drawerState &= (~ 12);
			drawerState |= (index << 2);
		}
	}
	
	/**
	 * A set flag counts only while the drawer exists, so a flag left on a missing drawer reads as
	 * closed.
	 */
	private boolean isDrawerOpen(boolean left){
		if(left){
			if(!hasDrawer(true))
				return false;
			if((drawerState & LEFT_OPEN_FLAG) == LEFT_OPEN_FLAG)
				return true;
			else
				return false;
		}else{
			if(!hasDrawer(false))
				return false;
			if((drawerState & RIGHT_OPEN_FLAG) == RIGHT_OPEN_FLAG)
				return true;
			else
				return false;
		}
	}
	
	private void setDrawerOpen(boolean open, boolean left){
		if(left){
			if(open){
				drawerState |= LEFT_OPEN_FLAG;
			}else{
				drawerState &= ~LEFT_OPEN_FLAG;
			}
		}else{
			if(open){
				drawerState |= RIGHT_OPEN_FLAG;
			}else{
				drawerState &= ~RIGHT_OPEN_FLAG;
			}			
		}
	}
	
	/**
	 * Slides each open drawer off its own edge: the left by minus its width, the right by plus its
	 * width.
	 */
	public void closeDrawers(){
		View drawerView;
		if(isDrawerOpen(true)){
			drawerView = getChildAt(getDrawerIndex(true));
			animateDrawer(getDrawerIndex(true), -drawerView.getWidth());			
		}
		if(isDrawerOpen(false)){
			drawerView = getChildAt(getDrawerIndex(false));
			animateDrawer(getDrawerIndex(false), drawerView.getWidth());
		}
	}
	
	/**
	 * Ignores calls while an animation runs or for index -1. A positive translation moves a drawer
	 * right, which opens the left drawer and closes the right one.
	 */
	@SuppressLint("NewApi")
	private void animateDrawer(int drawerIndex, int translation){
		if(animating)
			return;
		if(drawerIndex == -1)
			return;
		if(drawerIndex == getDrawerIndex(true)){
			leftDragging = true;
			// Stores translation < 0 for the left drawer (and > 0 for the right), which is the
			// state being left; the end listener flips it to the target.
			setDrawerOpen(translation<0, true);
		}
		if(drawerIndex == getDrawerIndex(false)){
			AppPaths.log("trying to open right drawer",getDrawerIndex(true)+", "+
					getDrawerIndex(false)+"] = "+drawerState);
			setDrawerOpen(translation>0, false);
			rightDragging = true;
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			animating = true;
			if(animationListener==null)
				initAnimationListener();
			getChildAt(drawerIndex).animate().translationX(translation).setDuration(250).setListener(animationListener);
			// alphaBy stays 1 to mean no change. Hiding a drawer while the content sits at 0.5
			// raises it by 0.5 to 1; showing one while the content is at 1 lowers it to 0.5.
			float alphaBy=1f;
			View childToDrawBehind = getChildAt(contentIndex);
			if(leftDragging && translation < 0 && childToDrawBehind.getAlpha()==.5){
				alphaBy=.5f; 
			}
			if(leftDragging && translation > 0 && childToDrawBehind.getAlpha()==1){
				alphaBy=-.5f; 
			}
			if(rightDragging && translation > 0 && childToDrawBehind.getAlpha()==.5){
				alphaBy=.5f; 
			}
			if(rightDragging && translation < 0 && childToDrawBehind.getAlpha()==1){
				alphaBy=-.5f; 
			}
			if(alphaBy!=1f){
    			alphaChanged = true;
    			childToDrawBehind.animate().setDuration(250).alphaBy(alphaBy).setListener(null);
			}
		}else{
			// Below API 12 there is no animator, so the drawer is relaid at once; translation < 0
			// means hide for the left drawer and show for the right, which matches layoutDrawer's
			// per-side meaning.
			layoutDrawer(drawerIndex, translation < 0);
		}
	}
	
	/**
	 * For the right drawer, open true lays it flush with the right edge and false just past it.
	 * For the left drawer the meaning is swapped: true parks it at minus its width and sets the
	 * ic_drawer indicator, false shows it at 0 and sets ic_action_back.
	 */
	private void layoutDrawer(int drawerIndex, boolean open){
		View drawerView = getChildAt(drawerIndex);
		if(open){
			if(drawerIndex == getDrawerIndex(false)){
				drawerView.layout(getWidth()-drawerView.getMeasuredWidth(), 0, getWidth(), drawerView.getMeasuredHeight());
			}else if(drawerIndex == getDrawerIndex(true)){
				setHomeAsUpRes(R.drawable.ic_drawer);
				drawerView.layout(-drawerView.getMeasuredWidth(), 0, 0, drawerView.getMeasuredHeight());
			}
		}else{
			if(drawerIndex == getDrawerIndex(false)){
				drawerView.layout(getWidth(), 0, getWidth()+drawerView.getMeasuredWidth(), drawerView.getMeasuredHeight());
			}else if(drawerIndex == getDrawerIndex(true)){
				setHomeAsUpRes(R.drawable.ic_action_back);
				drawerView.layout(0, 0, drawerView.getMeasuredWidth(), drawerView.getMeasuredHeight());
			}			
		}
	}
	/**
	 * Uses the drawer's current laid-out width as the slide distance; any gravity other than
	 * exactly Gravity.LEFT or Gravity.RIGHT, or a missing drawer, does nothing.
	 */
	public void openDrawer(int gravity) {
		View drawerView;		
		if (Gravity.LEFT == gravity && hasDrawer(true)) {
			Log.i("left ATTRIBUTE_index",getDrawerIndex(true)+"");
		    drawerView = getChildAt(getDrawerIndex(true));
			animateDrawer(getDrawerIndex(true), drawerView.getWidth());
		}
		if(Gravity.RIGHT == gravity && hasDrawer(false)){
			Log.i("should never get caled",drawerState+"");
			drawerView = getChildAt(getDrawerIndex(false));
			animateDrawer(getDrawerIndex(false), -drawerView.getWidth());
		}
	}
	public boolean isGravityOpen(int gravity){
		if(Gravity.LEFT == gravity)
			return isDrawerOpen(true);
		if(Gravity.RIGHT == gravity)
			return isDrawerOpen(false);
		AppPaths.log("you must only use [Gravity.LEFT,Gravity.RIGHT] for the parameters ");
		return false;
	}
	
	/**
	 * Without a listener the indicator change is dropped.
	 */
	private void setHomeAsUpRes(int resId){
		if(drawerListener==null)
			return;
		drawerListener.setHomeAsUpIndicator(resId);
	}
	public void setDrawerListener(DrawerListener listener){
		drawerListener=listener;
	}
	/**
	 * Paints black behind the children while any drawer is open, so content at alpha 0.5 shows
	 * darkened.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(isDrawerOpen(true) || isDrawerOpen(false))
			canvas.drawColor(Color.BLACK);
		super.dispatchDraw(canvas);
	}	
	
	/**
	 * lastTouchX comes from checkDownEvent. A touch below a drawer's height or beyond its inner
	 * edge closes the drawers, and true is returned in every case so this view keeps the rest of
	 * the gesture.
	 */
	private boolean handleDown(MotionEvent event){
		if(isDrawerOpen(true) && (event.getY()>getChildAt(getDrawerIndex(true)).getHeight() ||
				lastTouchX > getChildAt(getDrawerIndex(true)).getWidth())){
			closeDrawers();
		}
		if(isDrawerOpen(false) && (event.getY()> getChildAt(getDrawerIndex(false)).getHeight() ||
				lastTouchX < getWidth()-getChildAt(getDrawerIndex(false)).getWidth())){
			closeDrawers();
			return true;
		}
		return true;
	}
	
	/**
	 * delta is lastTouchX minus the current x, so a positive value means the finger moved left.
	 * Only the left drawer follows the finger; a right drag just consumes the moves.
	 */
	private boolean handleMove(MotionEvent event){
		int delta;
    	View drawerView;
		if(leftDragging){
			delta = (int)(lastTouchX-event.getX());
			drawerView= getChildAt(getDrawerIndex(true));
			// An open drawer tracks only leftward moves, up to its width; e.g. 120 px left lays it
			// out from -120.
			if(isDrawerOpen(true)){
				if(delta<0 || delta > drawerView.getWidth())
					return true;
				drawerView.layout(0-delta, 0, drawerView.getWidth()-delta, drawerView.getHeight());
			}else{
				if(delta>0){
					drawerView.layout(-drawerView.getWidth(), 0, 0, drawerView.getHeight());
					return true;
				}				
				// Now the rightward distance, at most the drawer's width. Example: with a 300 px
				// drawer and the finger 100 px right, the drawer is laid out from -200 to 100.
				delta = Math.min(-delta, drawerView.getWidth());
				drawerView.layout(delta-drawerView.getWidth(), 0, delta, drawerView.getHeight());
			}
			return true;
		}
		if(rightDragging){
			return true;
		}
		return true;
	}
	
	/**
	 * delta > 0 means the finger ended left of where the drag was recognised. The quarter
	 * threshold uses this layout's width, not the drawer's.
	 */
	private boolean handleRelease(int delta){
    	View drawerView;
		if(leftDragging){
			drawerView= getChildAt(getDrawerIndex(true));
			if(isDrawerOpen(true)){
				if(delta<0 || delta > drawerView.getWidth()){
					layoutDrawer(getDrawerIndex(true), false);
					// The drag ends here, unless a running animation (a tap beside the open drawer
					// started it) still ends it and clears the flag itself.
					if(!animating) leftDragging=false;
					return true;
				}
				// Past the threshold the drawer, now at -delta, is slid by delta - width to
				// -width. Example: layout 800 and drawer 300, a 250 px drag passes 200 and slides
				// -50. Otherwise it slides +delta back to 0.
				if(delta > getWidth()/4){
					animateDrawer(getDrawerIndex(true), delta-drawerView.getWidth());
					return true;
				}else{
					animateDrawer(getDrawerIndex(true), delta);
					return true;
				}
			}else{ // will be negative, therefore convert to positive
				if(delta>0 || delta > drawerView.getWidth()){
					layoutDrawer(getDrawerIndex(true), true);
					if(!animating) leftDragging=false;
					return true;
				}else{
					delta = Math.min(-delta, drawerView.getWidth());
				}
				// Example: drawer 300, layout 800, dragged 240 right (laid out at -60) gives a
				// translation of 60, ending fully shown at 0. Dragged past 300 it is laid out at 0
				// and the translation is 0.
				if(delta > getWidth()/4){					
					animateDrawer(getDrawerIndex(true), drawerView.getWidth()-delta);
					return true;
				} else {
					animateDrawer(getDrawerIndex(true), -drawerView.getWidth()+delta);
					return true;
				}
			}
		}
		if(rightDragging){
			// The right drawer does not follow the finger, so a drag toward its edge settles it
			// here: an open drawer closes and a closed one opens.
			drawerView = getChildAt(getDrawerIndex(false));
			animateDrawer(getDrawerIndex(false), isDrawerOpen(false) ? drawerView.getWidth() : -drawerView.getWidth());
			return true;
		}
		return true;
	}
	
	/**
	 * Up and cancel both settle through handleRelease, using the distance since the drag start
	 * point.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		int delta;
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			delta = (int) (lastTouchX-event.getX());
			return handleRelease(delta);
		case MotionEvent.ACTION_DOWN:
			return handleDown(event);
		case MotionEvent.ACTION_CANCEL:
			delta = (int) (lastTouchX-event.getX());
			return handleRelease(delta);
		case MotionEvent.ACTION_MOVE:
			return handleMove(event);
		default:
			return true;
		}
    }
	
	/**
	 * Records the down x for later moves and takes the gesture only for a touch outside an open
	 * drawer, so the content does not receive that tap and handleDown can close the drawers.
	 */
	private boolean checkDownEvent(MotionEvent event){
		lastTouchX = event.getX();
		if(hasDrawer(true) && isDrawerOpen(true) && (event.getY()>getChildAt(getDrawerIndex(true)).getHeight() ||
				lastTouchX > getChildAt(getDrawerIndex(true)).getWidth()) ){
			return true;
		}
		if(hasDrawer(false) && isDrawerOpen(false) && (event.getY()>getChildAt(getDrawerIndex(false)).getHeight() ||
				lastTouchX < getWidth()-getChildAt(getDrawerIndex(false)).getWidth())){
			return true;
		}
		return false;
	}
	/**
	 * Takes the gesture once the finger has moved more than touchSlop sideways, either toward
	 * closing an open drawer or away from an edge strip to open a closed one; the left drawer's
	 * cases are checked first. lastTouchX is reset, so later deltas count from here. Example: at
	 * 60 px slop, a down at x 20 moving to 90 starts a left drag with lastTouchX 90.
	 */
	private boolean checkDragStart(MotionEvent event){
		int delta = (int)(event.getX()-lastTouchX);
		if(Math.abs(delta)>touchSlop){
			if(hasDrawer(true) && isDrawerOpen(true) && delta < 0){
				lastTouchX = event.getX();
				leftDragging=true;
				return true;
			}
			if(hasDrawer(false) && isDrawerOpen(false) && delta > 0){
				rightDragging=true;
				lastTouchX=event.getX();
				return true;
			}
			if(hasDrawer(true) && !isDrawerOpen(true) && lastTouchX <= touchSlop && delta > 0 ){
				lastTouchX = event.getX();// detect drag at edge
				leftDragging=true;
				return true;
			}
			if(hasDrawer(false) && !isDrawerOpen(false) && lastTouchX >= (this.getWidth()-touchSlop) && delta <0){
				rightDragging = true;
				lastTouchX = event.getX();
				return true;
			}			
		}	
		return false;
	}
	
	/**
	 * Only down and move can take the gesture; up, cancel and other actions leave it with the
	 * children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return checkDownEvent(ev);
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			return checkDragStart(ev);
		}
		return false;
	}
}
