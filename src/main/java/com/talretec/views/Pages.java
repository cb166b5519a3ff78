/*
 * Hosts a page view (child 1, a NoteScript) between two image layers and turns gestures on it into
 * vertical scrolling or a sideways page turn. onInterceptTouchEvent fixes the direction once a
 * move passes touchSlop and, for a sideways move, draws the neighbouring page into an image
 * through drawPeek. onTouchEvent then drags the views, and settle either clamps the scroll offset
 * or animates the turn, whose end handler restores the views and changes the page. Children 0, 1
 * and 2 are all required.
 */
package com.talretec.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Pages extends ViewGroup {

	public Pages(final Context context, final AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
		heightSize = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightSize);
		}
		// Uses the height just measured. Example: content 2400 and view 1600 give 800.
		maxScrollY = (getChildAt(1).getMeasuredHeight()-getMeasuredHeight());
	}
	private int maxScrollY;
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
	}
	private int deltaX=0;
	private int deltaY=0;
	private int downX,downY,scrollOffsetY;
	private boolean horizontalScroll = true;
	private boolean scrolling = false;
	private Bitmap rightPeekBitmap = null,leftPeekBitmap = null;
    /**
     * Child 0 fills the view and is made transparent, child 1 is shifted up by scrollOffsetY, and
     * child 2 waits one full width off the left edge until a rightward drag pulls it in.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        final int height = b - t;
        final int width = r - l;
		// Position the children according to the current vertical scroll offset
        final View pageFrame = getChildAt(0);
        pageFrame.layout(0, 0, width, height);
        pageFrame.setAlpha(0);

        final View titleBar = getChildAt(1);
        titleBar.layout(0, -scrollOffsetY, width,
                titleBar.getMeasuredHeight() - scrollOffsetY);

        final View rightBlock = getChildAt(2);

        rightBlock.layout(-width, 0, 0, height);
    }
    /**
     * For deltaX > 0, child 1 goes back to its scroll offset and, if the drag passed touchSlop and
     * NoteScript reports a next page, the page changes forward. Otherwise child 2 returns
     * off-screen and the page changes backward under the same test. Child 0 ends transparent
     * either way.
     */
    private AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter(){
		@Override
		public void onAnimationEnd(final Animator animation) {
			if(deltaX>0){ // shifted left, a la page turn next/previous
				final View titleBar = getChildAt(1);
				titleBar.setTranslationX(0);
				titleBar.layout(0, -scrollOffsetY,getWidth(),
                        titleBar.getHeight()-scrollOffsetY);
				if(Math.abs(deltaX)>touchSlop){
					final NoteScript noteScript = (NoteScript) titleBar;
					if(noteScript.adjacentPageIndex(true) >= 0){
						noteScript.changePage(true, false);
                    }
                }
			}else{
				getChildAt(2).setTranslationX(0);
				getChildAt(2).layout(-getWidth(), 0, 0,
                        getHeight());
				if(Math.abs(deltaX)>touchSlop){
					final NoteScript noteScript = (NoteScript) getChildAt(1);
					if(noteScript.adjacentPageIndex(false) >= 0){
						noteScript.changePage(false, false);
                    }
                }
            }
			getChildAt(0).setAlpha(0);
        }
    };
	/**
	 * The 1 dp value is cast to int before the multiply by 30, so density 2 gives 60 px and
	 * density 1.5 gives 30 px.
	 */
	private int touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
			getResources().getDisplayMetrics())*30;
    @Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:			
			settle();
			return true;
		// The down is offset by child 1's top and sent to it as a down, then as an up, so child 1
		// sees a full press and release; the same event object is changed in place.
		case MotionEvent.ACTION_DOWN:
			View titleBar = getChildAt(1);
			event.setLocation(event.getX(), event.getY()+titleBar.getTop());
			titleBar.onTouchEvent(event);
			event.setAction(MotionEvent.ACTION_UP);
			titleBar.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			settle();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaX > 0 means the finger moved left; deltaY is the scroll offset this drag would
			// give, counted from the down point and added to the current offset.
			deltaX = (int)(downX-event.getX());
			deltaY = (int)(downY - event.getY())+scrollOffsetY;
			// horizontalScroll is true when the movement was at least as vertical as sideways.
			// Child 1 then scrolls, pinned at the top for negative offsets and left where it is
			// once the offset reaches maxScrollY.
			if(horizontalScroll){
	            if(deltaY < 0){
	            	getChildAt(1).layout(0, 0, getWidth(), getChildAt(1).getHeight());
	            	return true;
	            }
				if( deltaY < maxScrollY)
	            	getChildAt(1).layout(0, -deltaY, getWidth(), getChildAt(1).getHeight()-deltaY);

				return true;
			}else{
				// A leftward drag slides child 1 left and fades child 0 in from 0.5; e.g. width
				// 1000 and deltaX 200 give alpha 0.7. A rightward drag pulls child 2 in from the
				// left, so deltaX -300 lays it out from -700 to 300.
				if(deltaX > 0){
					getChildAt(1).layout(-deltaX, 0, getWidth()-deltaX, getChildAt(1).getHeight());
					getChildAt(0).setAlpha((float) ((float)deltaX/getWidth()+.5));
				}else{
					getChildAt(2).layout(-getWidth()-deltaX, 0, -deltaX, getHeight());
				}
				return true;
			}
			default:
				return false;
		}
		return false;
	}
	
	/**
	 * Vertical: the offset is clamped to 0..maxScrollY, so deltaY 950 with a max of 800 stores
	 * 800. Sideways under touchSlop, the moved child is translated by deltaX, which returns child
	 * 1 to 0 or child 2 to -width. Beyond it, child 1 slides to -width or child 2 to 0.
	 */
	private void settle(){
		int elementToShift;
		if(horizontalScroll){
			if(deltaY < 0)
				scrollOffsetY = 0;
			else{
	            if( deltaY < maxScrollY)
	            	scrollOffsetY  = deltaY;
	            else 
	            	scrollOffsetY  = maxScrollY;
			}
		}else{
			if(Math.abs(deltaX) < touchSlop){ // if the difference is less than a certain amount, slide back into view.
				elementToShift = (deltaX>0?1:2);
				animateTo(elementToShift, deltaX, false);
			}else{
				scrollOffsetY  = 0;
                if(deltaX > 0){// shifting left
					animateTo(1, -(getWidth()-deltaX), getChildAt(0).getAlpha()<1);
				}else{ // shifting right
					elementToShift = 2;
					animateTo(elementToShift, getWidth()+deltaX, false);
                }
            }
		}
		scrolling = false;
	}
	/**
	 * inFade raises child 0's alpha to 1 over the same 250 ms. Below API 12 nothing animates and
	 * the end handler runs at once with a null animator.
	 */
	private void animateTo(int index, int gestureDistance, boolean inFade){		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			getChildAt(index).animate().translationX(gestureDistance).setDuration(250).setListener(animationListener);
			if(inFade){				
    			getChildAt(0).animate().alphaBy(1-getChildAt(0).getAlpha()).setDuration(250).setListener(null);
			}
		}else{
			animationListener.onAnimationEnd(null);
        }
	}
	/**
	 * deltaX is set positive so the end handler takes its child 1 branch; child 1 slides a full
	 * width left while child 0 fades from 0.5 to 1.
	 */
	public void showPeek(final boolean rightPeek){
		deltaX = 3001;
		drawPeek(rightPeek);
		getChildAt(0).setAlpha(.5f);
		animateTo(1, -getWidth(), true);
    }   
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // A move past touchSlop on either axis resets the start point to the current position, so
        // onTouchEvent measures from there. It then picks the direction and takes the gesture,
        // though a sideways move is taken only if drawPeek has a page. scrolling, set at a page
        // end, blocks further taking until an up.
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (scrolling)
                    return false;
                // shift screen depending on how the title bar scrolls.
                int deltaY;
                int deltaX;

                deltaY = (int) Math.abs(downY - ev.getY());
                deltaX = (int) Math.abs(downX - ev.getX());
                final boolean right = (((downX - ev.getX()) < 0));
                if ((deltaX > touchSlop) || (deltaY > touchSlop)) {
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    horizontalScroll = ((deltaX <= deltaY)) ? true : false;
                    if (!horizontalScroll)
                        return drawPeek(right);
                    else
                        return true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                scrolling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            default:
                break;

        }
        return false;
    }
	/**
	 * At the last page in that direction it sets scrolling and declines. One bitmap per side is
	 * cached and recreated only when missing or when its size no longer matches child 1. The page
	 * is drawn into child 2 for right and into child 0 otherwise.
	 */
	private boolean drawPeek(final boolean right) {
        final NoteScript noteScript = (NoteScript) getChildAt(1);
		if(noteScript.adjacentPageIndex(!right)==-1){
			scrolling = true;
			return false;// we're at the end so dont scroll
        }
        Bitmap rightPeekBitmap = (right)?this.rightPeekBitmap:leftPeekBitmap;
        if(rightPeekBitmap==null || rightPeekBitmap.getHeight() != noteScript.getHeight() ||
                rightPeekBitmap.getWidth() != noteScript.getWidth()){// check to see whether to redefine
            // create an image
			rightPeekBitmap = Bitmap.createBitmap(noteScript.getWidth(),
                    noteScript.getHeight(), Bitmap.Config.ARGB_4444);
			if(right)
				this.rightPeekBitmap = rightPeekBitmap;
			else
				this.leftPeekBitmap = rightPeekBitmap;
        }

		final ImageView iv = (ImageView) getChildAt((right)?2:0);
        Log.e("pages draw peek page", "" + (right));
        iv.setImageBitmap(noteScript.drawPage(right, 0, 0, rightPeekBitmap));
        return true;
    }
}
