/*
 * Displays and edits one piece of a measure's data: an attribute flag, a time signature, a key
 * signature or a control flag, chosen by the drawMode read from the layout attributes. bind loads
 * the current value for the bound measure from the PageAdapter's drawing data into keyValue.
 * Clicks change keyValue locally, and onDraw renders it over a staff. commitValue writes it back
 * to the measure list and refreshes that measure. bind must run before commitValue, and before
 * onDraw shows anything besides a placeholder fill, because drawingData is only set there.
 */
package com.talretec.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.talretec.R;
import com.talretec.valvaBex.CursorState;
import com.talretec.valvaBex.DrawingDataBox;
import com.talretec.valvaBex.SignaturePainter;
import com.talretec.valvaBex.pitch.PitchConstants;
import com.talretec.valvaBex.pitch.key.KeyConverter;
import com.talretec.valvaBex.score.pages.PageAdapter;

/**
 * An interactive view that represents the currently applied key signature.
 * */
public class KeySignature extends View implements View.OnClickListener {
	
	private PageAdapter noteData;
	private DrawingDataBox drawingData;
	
	/**
	 * Scaled pixel unit used for line width, staff spacing and the measured size.
	 */
	private float density;
	private int staffSpacing;
	private Paint linePaint;

	// The data being displayed, as determined by the drawModes.
	int keyValue;

	// The mode of the key signature.
	int drawMode;
	private CheckBox checkBox=null;
	
	public KeySignature(Context context, AttributeSet attrs) {
		super(context, attrs);
						
		density = getResources().getDisplayMetrics().density;
		// Folds the size_multiplier resource into the screen density as (density + m - 1) * m.
		// With density 2 and m 1 this stays 2; with m 2 it becomes (2 + 1) * 2 = 6.
		density = (density+context.getResources().getInteger(R.integer.size_multiplier)-1)*context.getResources().getInteger(R.integer.size_multiplier);
		staffSpacing = (int)(10*density);
		
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(density);
		
		readAttributes(context, attrs);	

		setOnClickListener(this);
	}
	
	/**
	 * Reads the attribute XML set defining this element, 
	 * and uses them to set the draw mode for this view.
	 * */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.StyleMeasureMetaData, 0, 0);
		
		// Index 0 of the StyleMeasureMetaData attributes selects the mode. It falls back to -1
		// when the attribute is absent, and that value matches none of the mode cases.
		drawMode = a.getInteger(0,-1);
		
		a.recycle();	
		
		// Only the key signature mode starts from a preset value. The other modes get theirs from
		// bind.
		if(drawMode==2)
			keyValue = PitchConstants.DEFAULT_KEY;
	}
	
	/**
	 * Modifies {@code keyValue} to the key above depending on the current
	 * key signature.
	 * */

	private void advanceKey() {
		// Moves through steps 0, 2, 3, 4, 5, 6 and 7 in order, keeping the accidental. From step 7
		// it wraps to step 2 and cycles the accidental 0 -> 2 -> 4 -> 8 -> 2; any other accidental
		// is kept. Steps outside these cases are recombined unchanged.
		switch (KeyConverter.getStep((byte) keyValue)) {
			case 0: {
				keyValue = KeyConverter.combine(2, KeyConverter.getAccidental(this.keyValue));
				break;
			}
			case 2: {
				keyValue = KeyConverter.combine(3, KeyConverter.getAccidental(this.keyValue));
				break;
			}
			case 3: {
				keyValue = KeyConverter.combine(4, KeyConverter.getAccidental(this.keyValue));
				break;
			}
			case 4: {
				keyValue = KeyConverter.combine(5, KeyConverter.getAccidental(this.keyValue));
				break;
			}
			case 5: {
				keyValue = KeyConverter.combine(6, KeyConverter.getAccidental(this.keyValue));
				break;
			}
			case 6: {
				keyValue = KeyConverter.combine(7, KeyConverter.getAccidental(this.keyValue));
				break;
			}
			case 7: {
				switch (KeyConverter.getAccidental(keyValue)) {
					case 0: {
						keyValue = KeyConverter.combine(2, 2);
						break;
					}
					case 2:
						keyValue = KeyConverter.combine(2, 4);
						break;
					case 4:
						keyValue = KeyConverter.combine(2, 8);
						break;
					case 8:
						keyValue = KeyConverter.combine(2, 2);
						break;
					default:
						keyValue = KeyConverter.combine(2, KeyConverter.getAccidental(keyValue));
						break;
				}
				break;
			}
			default:
				keyValue = KeyConverter.combine(KeyConverter.getStep((byte) keyValue), KeyConverter.getAccidental(keyValue));
				break;
		}
	}

	/**
	 * Handles click events, and modifies the {@code keyValue}
	 * field appropriately.
	 * */

	@Override
	public void onClick(View v) {

		switch(drawMode){
		
		case 1: //time signature

			// Cycles the time signature index through 0..12, so a click on 12 wraps to 0.
			keyValue++;
			if(keyValue>12) keyValue = 0;
			
			invalidate();
			break;
			
		case 2: //key signature
			
			advanceKey();
			
			invalidate();
			break;
			
		case 3: 
    	// Both flag modes toggle keyValue between 0 and 1 and, when a checkbox was bound, mirror
    	// the new state into it.
    	case 0: {
			if (keyValue == 0)
				keyValue = 1;
			else
				keyValue = 0;

			if (checkBox != null) {
				checkBox.setChecked(keyValue == 1);
			}

			break;
    	}

    	default: 
			invalidate();
		
		}	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int staffHeight = 2*staffSpacing;
		
		// Before bind, for example in the layout preview, the view is filled with a solid color
		// per mode: black, red, green or blue for modes 0 to 3, and grey otherwise.
		if(noteData==null){
			int color = 0xFF888888;
			
			switch(drawMode)
			{
			case 0: color = Color.BLACK; break;
			case 1: color = Color.RED; break;
			case 2: color = Color.GREEN; break;
			case 3: color = Color.BLUE; break;
			}
			
			canvas.drawColor(color);
			
			return;
		}
		
		// The staff is drawn two staff spacings high; each mode below then sets the cursor
		// position that SignaturePainter draws from.
		noteData.getDrawingEngine().drawStaff(staffHeight, canvas);

		
		CursorState state = new CursorState();
		
		switch(drawMode){
		
		case 0: //metadata attribute
			
			state.position[0] = drawingData.spacing[2];
			state.position[1] =  - drawingData.spacing[1];
			
			SignaturePainter.drawAttribute(canvas, true, state, drawingData);
			
			break;
			
		case 1: //time signature
			
			state.position[0] = staffSpacing*3;
			state.position[1] = -staffSpacing;
			SignaturePainter.drawTimeSignature(0, canvas, keyValue, state, drawingData);
			break;
			
		case 2: //key signature

			state.position = new int[] { drawingData.spacing[2], - drawingData.spacing[1] };
			
			SignaturePainter.drawKeySignature(canvas, keyValue, state, drawingData);
			break;
			
		// Draws the control flag like the attribute mode but starting at x 0, and passes false
		// where mode 0 passes true.
		case 3: 
			
			state.position = new int[] { 0, - drawingData.spacing[1] };
			
			SignaturePainter.drawAttribute(canvas, false, state, drawingData);
			
    	default: 
		
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Only modes 0 to 3 set a size here, 30 or 70 scaled units wide and 80 high. Any other
		// mode keeps the size from super.onMeasure.
		int height = (int)(80*density);
		int width = 60;
		
		switch(drawMode){
		
		case 0: width = 30; //metadata attribute
		
		setMeasuredDimension((int)(width*density), height);				
		break;
			
		case 1: width = 70; //time signature
		
		setMeasuredDimension((int)(width*density), height);
		break;
			
		case 2: width = 70; //key signature
		
		setMeasuredDimension((int)(width*density), height);
		
		break;	

		case 3: width = 30; //control boolean
		
		setMeasuredDimension((int)(width*density), height);
		
		break;	
		
		}
		
	}
	
	// bind data to measure variables
	public void bind(PageAdapter data, View checkBox) {
		
		noteData = data;
		drawingData = noteData.getDrawingData();
		this.checkBox=(CheckBox) checkBox;
		
		switch(drawMode){
		
		case 0: 
			
			keyValue = drawingData.measures.getAttributeFlag(drawingData.measureIndex)?1:0;
			this.checkBox.setChecked(keyValue==1);
			break;
			
		case 1: 
			
			keyValue = drawingData.measures.getTimeSignature(drawingData.measureIndex);
			// -1 means the measure has no time signature of its own, so the one in effect from
			// earlier measures is shown instead.
			if(keyValue==-1) //displaying a prior value
				keyValue = drawingData.measures.getEffectiveTimeSignature(drawingData.measureIndex);
			break;
			
		case 2: 
			
			keyValue = drawingData.measures.getKeySignature(drawingData.measureIndex);
			// NONE means no key signature of its own, so the inherited effective key is shown
			// instead.
			if(keyValue==KeyConverter.NONE) //displaying a prior value
				keyValue = drawingData.measures.getEffectiveKeySignature(drawingData.measureIndex);
			break;
			
		case 3: 
			
			keyValue = drawingData.measures.getControlFlag(drawingData.measureIndex)?1:0;
			this.checkBox.setChecked(keyValue==1);


		default: 
		
		}	
		
	}
	
	/**
	 * Makes the current displayed value on this key signature's viewer
	 * effective within the page. The effective setting remains until
	 * a new value is set.
	 * 
	 * */
	public void commitValue () {
		
		switch(drawMode){
		
		case 0: //metadata attribute
					
			drawingData.measures.setAttributeFlag(drawingData.measureIndex, keyValue==1);
			break;
			
		case 1: //time signature
			
			// A value equal to the one already in effect is stored as -1, meaning none of its own,
			// so the measure keeps inheriting it rather than repeating it.
			if(drawingData.measures.getEffectiveTimeSignature(drawingData.measureIndex) != keyValue)
				drawingData.measures.setTimeSignature(drawingData.measureIndex, keyValue);
			else
				drawingData.measures.setTimeSignature(drawingData.measureIndex, -1);
			break;
			
		case 2: //key signature
			
			// Likewise, a key equal to the effective one is stored as 0 instead of being repeated
			// on this measure.
			if(drawingData.measures.getEffectiveKeySignature(drawingData.measureIndex)!=keyValue)
				drawingData.measures.setKeySignature(drawingData.measureIndex, keyValue);
			else
				drawingData.measures.setKeySignature(drawingData.measureIndex, 0);
			break;

		case 3:
			 drawingData.measures.setControlFlag(drawingData.measureIndex, keyValue==1);


		default: 
		
		}

		// Runs after every mode, so the measure is refreshed even when nothing in the switch
		// changed it.
		drawingData.measures.refresh(drawingData.measureIndex);
		
	}
	

}
