package com.talretec.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talretec.R;

/**
 * The visual element for a directional arrow.
 * */

public class Arrow extends View {
		
	private float pointerX = 0;
	private float pointerY = 0; 
	
	private Paint fillPaint = new Paint();
	private Paint strokePaint;
	
	public Arrow(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		
		fillPaint.setColor(context.getResources().getColor(R.color.bar_color));
		fillPaint.setStyle(Paint.Style.FILL);
		
		strokePaint = new Paint();
		// Black at 0x8F alpha (about 56%), so the outline is translucent over the fill.
		strokePaint.setColor(0x8F000000);
		// 4 dp in pixels, so the outline keeps the same physical width at any screen density.
		strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
		
		strokePaint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * Specify the location and direction of the arrow.
	 * */

	public void setPosition(float x, float y) {
		pointerX = x;
		pointerY = y;
		invalidate();
	}


	/**
	 * Draws the arrow and glow to the canvas.
	 * */

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Compute the coordinates of the arrow in relation to the view location

		int[] location = new int[2];
		getLocationOnScreen(location);
		
		// pointerX/pointerY are screen coordinates; subtracting the view's on-screen origin gives
		// canvas coordinates.
		float x =  pointerX - location[0];
		float y =  pointerY - location[1];
		
		// If in edit mode, specify an arbitrary default location for the arrow.

		if(isInEditMode()) {
			x = canvas.getWidth()/2;
			y = canvas.getHeight()/2;
		}		
			
		// TODO: This arrow algorithm is less than ideal. Especially, it does not
		// accurately form a 45 degree angle in all cases.
		
		int rotationAngle = 45;
		int arrowWidth = 0;
		
		if(x < canvas.getWidth()/2) {
			// Horizontal distance to the far edge divided by cos 45°; e.g. x = 100 on a 500 px
			// canvas gives 400 / 0.707 ≈ 565.
			arrowWidth = (int)(Math.abs(canvas.getWidth()-x)/Math.cos(Math.PI/4));
			if(y < canvas.getHeight()/2)
				rotationAngle = -45;
			else
				rotationAngle = 225;
		}
		else{
			arrowWidth = (int)(Math.abs(x)/Math.cos(Math.PI/4));
			if(y < canvas.getHeight()/2)
				rotationAngle = 45;
			else
				rotationAngle = 135;
		}
		
		// Never wider than three quarters of the canvas, so the 565 above becomes 375.
		if(arrowWidth > 0.75*canvas.getWidth())
			arrowWidth = (int) (canvas.getWidth()*0.75);
		
		// Drawn first so the arrow paints on top of the glow.
		drawGlow(canvas, (int)x, (int)y);
		
		Path arrow = createArrowPath((int)x, (int)y, arrowWidth);
		
		Matrix matrix = new Matrix();
		// Shift, rotate about the shifted (x, y), shift back: the net effect is a rotation about
		// (x, y), just above the arrow's point.
		matrix.setTranslate(arrowWidth*2, arrowWidth*2);
		matrix.postRotate(rotationAngle, x + arrowWidth*2, y + arrowWidth*2);
		matrix.postTranslate(-arrowWidth*2, -arrowWidth*2);
		arrow.transform(matrix);
		
		canvas.drawPath(arrow, fillPaint);
		canvas.drawPath(arrow, strokePaint);
				
	}
	
	/**
	 * Draws a radial gradient circle, fading from transparent to
	 * semi-transparent black, onto the canvas, with
	 * the center specified by {@code x} and {@code y}. 
	 * */

	private void drawGlow(Canvas canvas, int x, int y) {
		int xSignDiff = 0;

		if (x>canvas.getWidth()/2)
			xSignDiff = x;
		else xSignDiff = canvas.getWidth()-x;

		int ySignDiff = 0;
		if (y>canvas.getHeight()/2)
			ySignDiff = y;
		else ySignDiff = canvas.getHeight()-y;
			
		// Distance to the farthest canvas corner, so the circle always covers the whole view.
		int radius = (int)Math.sqrt(xSignDiff*xSignDiff+ySignDiff*ySignDiff);

		RadialGradient shader = null;
	
		if (canvas.getWidth()>canvas.getHeight()) {
			// Radius is half the smaller canvas side. 0xFFFFFF has zero alpha, and CLAMP keeps
			// 0x7F000000 beyond that radius.
			shader = new RadialGradient(x,y,canvas.getHeight()/2, 0xFFFFFF, 0x7F000000, Shader.TileMode.CLAMP);
		}
		else {
			shader = new RadialGradient(x,y,canvas.getWidth()/2, 0xFFFFFF, 0x7F000000, Shader.TileMode.CLAMP);
		}
		
		
		Paint glowPaint = new Paint();
		glowPaint.setDither(true);
		glowPaint.setShader(shader);
		
		canvas.drawCircle(x, y, radius, glowPaint);
	}
	
	/**
	 * Computes the points of the the Arrow relative to the location
	 * where it will be situated.
	 * */
	
	private Path createArrowPath(int x, int y, int wingWidth) {
		// q is 2/15 of wingWidth. The head is 6q wide, the shaft 2q, and the full length 6.5q,
		// pointing up; e.g. 375 gives q = 50 and a 300 px head.
		float quantization = (float) (wingWidth * 0.13333333333333333);
		
		Path arrow = new Path();
		arrow.moveTo(x, y+quantization);
 		arrow.rLineTo(3*quantization, 2.5f*quantization);
		arrow.rLineTo(-2*quantization, 0);
		arrow.rLineTo(0, 4*quantization);
		arrow.rLineTo(-2*quantization, 0);
		arrow.rLineTo(0, -4*quantization);
		arrow.rLineTo(-2*quantization, 0);
		arrow.rLineTo(3*quantization, -2.5f*quantization);
		arrow.close();
		return arrow;
	}
	
}
