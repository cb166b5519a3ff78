/*
 * Draws rest symbols on an Android Canvas for a duration code, built from rectangles, cubic and
 * quadratic paths, and dots drawn by the regular-note Draw class. drawRest is the entry point: it
 * centres a horizontal span on the given x offset, matches the exact length, and combines
 * halfRest, quarterRest, eighthRest, sixteenthRest and dots to spell compound lengths. Each helper
 * writes into the rect or path held by the DrawingDataBox and paints with its barline Paint, so
 * those objects are shared between calls and drawing calls should not overlap. The class also
 * implements zzej, returning a value read through zznq, and offers a null-tolerant objectsEqual.
 */
package valvaBex.note.restNote;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.graphics.Canvas;
import android.graphics.Path;

import com.google.android.gms.internal.measurement.zznq;
import com.google.android.gms.measurement.internal.zzej;
import com.google.android.gms.measurement.internal.zzem;
import com.google.android.gms.measurement.internal.zzen;

import valvaBex.DrawingDataBox;

public class Draw implements zzej {
    /**
     * Shared instance for callers that need a zzej object; the static drawing methods do not use
     * it.
     */
    public static final Draw INSTANCE = new Draw();

    /**
     * Lengths are in units where 128 is the whole rest, 64 a half, 32 a quarter, 16 an eighth and
     * 8 a sixteenth; other listed values are split into these, e.g. 104 = 64 + 32 + 8 draws a half
     * rest, one dot and a sixteenth rest.
     */
    public static void drawRest(Canvas c, int absoluteXOffset, int staff, DrawingDataBox drawingDataBox, int noteLength){
        // Vertical centre is the staff's top y plus five times measured field 1; y grows downward
        // on a Canvas.
        int staffCenter = staff+5* drawingDataBox.getMeasuredFields()[1];

        // Span is symmetric about absoluteXOffset, e.g. offset 100 and field 0 of 10 give x1 = 90
        // and x2 = 110.
        int x1 = absoluteXOffset - drawingDataBox.getMeasuredFields()[0];
        int x2 = absoluteXOffset + drawingDataBox.getMeasuredFields()[0];
        // Only the exact values listed are handled; 0, values above 128 and values that are not
        // multiples of 8 all go to default.
        switch(noteLength){
            case 128:
                drawWholeRest(c, x1, x2, staffCenter, drawingDataBox);
                break;
            case 120:
                // Shifts the symbol left by field 1 so the dots that follow at x2 plus fields 0, 1
                // and 2 fit on the right.
                x1 = x1 - drawingDataBox.getMeasuredFields()[1];
                x2 = x2 - drawingDataBox.getMeasuredFields()[1];
                halfRest(c, x1, staffCenter, drawingDataBox);
                // The half rest sits above staffCenter, so its dots are raised by measured field
                // 13 to line up with it.
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[0],staffCenter-drawingDataBox.getMeasuredFields()[13],c, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[1],staffCenter-drawingDataBox.getMeasuredFields()[13],c, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[2],staffCenter-drawingDataBox.getMeasuredFields()[13],c, drawingDataBox);
                break;
            case 112:
                x1 = x1 - drawingDataBox.getMeasuredFields()[1];
                x2 = x2 - drawingDataBox.getMeasuredFields()[1];
                halfRest(c, x1, staffCenter, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[0],staffCenter-drawingDataBox.getMeasuredFields()[13],c, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[1],staffCenter-drawingDataBox.getMeasuredFields()[13],c, drawingDataBox);
                break;
            case 104:
                // 104 = 64 + 32 + 8: half rest, one dot for the 32, then a sixteenth rest shifted
                // right by field 3.
                x1 = x1 - drawingDataBox.getMeasuredFields()[2];
                x2 = x2 - drawingDataBox.getMeasuredFields()[2];
                halfRest(c, x1, staffCenter, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[0],staffCenter-drawingDataBox.getMeasuredFields()[13],c, drawingDataBox);
                x2+=drawingDataBox.getMeasuredFields()[3];

                sixteenthRest(c, x1+drawingDataBox.getMeasuredFields()[3], x2,staffCenter, drawingDataBox);
                break;
            case 96:
                halfRest(c, x1, staffCenter, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[0],staffCenter-drawingDataBox.getMeasuredFields()[13],c, drawingDataBox);
                break;
            case 88:
                x1 = x1 - drawingDataBox.getMeasuredFields()[2];
                x2 = x2 - drawingDataBox.getMeasuredFields()[2];
                // 88 = 64 + 24: a half rest followed by a dotted eighth rest, whose dot stays at
                // staffCenter rather than being raised.
                halfRest(c, x1, staffCenter, drawingDataBox);
                x2+=drawingDataBox.getMeasuredFields()[2];

                eighthRest(c, x1+drawingDataBox.getMeasuredFields()[2], staffCenter, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[0],staffCenter,c, drawingDataBox);
                break;
            case 80:
                // 80 = 64 + 16: a half rest followed by an eighth rest, with no dots.
                x1 = x1 - drawingDataBox.getMeasuredFields()[1];
                x2 = x2 - drawingDataBox.getMeasuredFields()[1];
                halfRest(c, x1, staffCenter, drawingDataBox);
                x2+=drawingDataBox.getMeasuredFields()[2];

                eighthRest(c, x1+drawingDataBox.getMeasuredFields()[2], staffCenter, drawingDataBox);
                break;
            case 72:
                // 72 = 64 + 8: a half rest followed by a sixteenth rest.
                x1 = x1 - drawingDataBox.getMeasuredFields()[1];
                x2 = x2 - drawingDataBox.getMeasuredFields()[1];
                halfRest(c, x1, staffCenter, drawingDataBox);
                x2+=drawingDataBox.getMeasuredFields()[2];

                sixteenthRest(c, x1+drawingDataBox.getMeasuredFields()[2], x2,staffCenter, drawingDataBox);
                break;
            case 64:
                halfRest(c, x1, staffCenter, drawingDataBox);
                break;
            case 56:
                // 56 = 32 + 16 + 8: a double-dotted quarter rest, moved left by field 0 to make
                // room for both dots.
                x1 = x1 - drawingDataBox.getMeasuredFields()[0];
                x2 = x2 - drawingDataBox.getMeasuredFields()[0];
                quarterRest(c, x1, x2, staffCenter, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[0],staffCenter,c, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[1],staffCenter,c, drawingDataBox);
                break;
            case 48:
                quarterRest(c, x1, x2, staffCenter, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[0],staffCenter,c, drawingDataBox);
                break;
            case 40:
                // 40 = 32 + 8: a quarter rest followed by a sixteenth rest.
                x1 = x1 - drawingDataBox.getMeasuredFields()[1];
                x2 = x2 - drawingDataBox.getMeasuredFields()[1];
                quarterRest(c, x1, x2, staffCenter, drawingDataBox);
                x2+=drawingDataBox.getMeasuredFields()[2];

                sixteenthRest(c, x1+drawingDataBox.getMeasuredFields()[2], x2,staffCenter, drawingDataBox);
                break;
            case 32:
                quarterRest(c, x1, x2, staffCenter, drawingDataBox);
                break;
            case 24:
                eighthRest(c, x1, staffCenter, drawingDataBox);
                valvaBex.note.regularNote.Draw.drawNoteDot(x2+drawingDataBox.getMeasuredFields()[0],staffCenter,c, drawingDataBox);
                break;
            case 16:
                eighthRest(c, x1, staffCenter, drawingDataBox);
                break;
            case 8:
                sixteenthRest(c, x1,x2,staffCenter, drawingDataBox);
                break;
            default:
                // Builds the single-entry detail array that the reporter takes alongside the
                // title.
                String[] msg = {"rest length:"+noteLength+">"+128};
                CrashReporterInt reporter = CrashReporter.reporter;
                // The reporter may be unset; then the report is skipped but the marker below is
                // still drawn.
                if(reporter != null){
                    reporter.sendDefaultErrorReport("failed to draw rest",msg);
                }

                // A fixed 40-pixel circle at the span centre marks the unknown length so that it
                // is visible on the page.
                c.drawCircle(absoluteXOffset,staffCenter,40.0f,drawingDataBox.barline);
                break;
        }
    }

    /**
     * Fills a rectangle hanging below staffCenter, as tall as field 0, across the full x1 to x2
     * span.
     */
    private static void drawWholeRest(Canvas c, int x1, int x2, int staffCenter, DrawingDataBox drawingDataBox){
        drawingDataBox.rect.set(x1,staffCenter, x2, staffCenter + drawingDataBox.getMeasuredFields()[0]);
        c.drawRect(drawingDataBox.rect, drawingDataBox.barline);
    }

    public static void halfRest(Canvas c, int x1, int staffCenter, DrawingDataBox drawingDataBox){
        // Unlike the whole rest, this rectangle sits above staffCenter, field 1 wide and field 0
        // tall, ending on the centre line.
        drawingDataBox.rect.set(x1,staffCenter - drawingDataBox.getMeasuredFields()[0], x1 + drawingDataBox.getMeasuredFields()[1], staffCenter);
        c.drawRect(drawingDataBox.rect, drawingDataBox.barline);
    }

    /**
     * Traces the closed outline relative to x1, x2 and a scale factor; all vertical offsets are
     * multiples of that factor.
     */
    public static void quarterRest(Canvas c, int x1, int x2, int staffCenter, DrawingDataBox drawingDataBox) {

        // The path is shared through drawingDataBox, so without this reset the previous symbol's
        // segments would be painted again.
        drawingDataBox.path.reset();
        // Scale is 0.9 of field 9, e.g. field 9 of 2 gives 1.8; with staffCenter 100, yStart is 82
        // and the shape spans y 73 to 136.
        float xCorrectionFactor = 0.9f * drawingDataBox.getMeasuredFields()[9];
        // top of the rest, snapped to a whole pixel
        float yStart = (int)(staffCenter-(xCorrectionFactor*10));

        drawingDataBox.path.moveTo(x1, yStart-(xCorrectionFactor*5));
        drawingDataBox.path.cubicTo(x2+(15*xCorrectionFactor), yStart+(xCorrectionFactor*10), x1-(10*xCorrectionFactor), yStart+(xCorrectionFactor*5), x2, yStart+(xCorrectionFactor*20));
        drawingDataBox.path.quadTo(x1,yStart+(xCorrectionFactor*20),x2, yStart+(xCorrectionFactor*30));
        drawingDataBox.path.cubicTo(x2-(15*xCorrectionFactor),yStart+(xCorrectionFactor*30)-(xCorrectionFactor*5), x2-(15*xCorrectionFactor), yStart+(xCorrectionFactor*20), x1+(xCorrectionFactor*5), yStart+(xCorrectionFactor*15));
        drawingDataBox.path.lineTo(x1+(xCorrectionFactor*5), yStart+(xCorrectionFactor*20));
        drawingDataBox.path.cubicTo(x1-(xCorrectionFactor*15), yStart, x2, yStart+(xCorrectionFactor*10), x1, yStart-(xCorrectionFactor*5));
        drawingDataBox.path.close();
        c.drawPath(drawingDataBox.path,drawingDataBox.barline);
    }

    /**
     * Builds the outline from relative moves scaled by field 9, starting 5 units below staffCenter
     * at x1.
     */
    public static void eighthRest(Canvas c, int x1, int staffCenter, DrawingDataBox drawingDataBox){

        float xCorrectionFactor = drawingDataBox.getMeasuredFields()[9];
        drawingDataBox.path.reset();

        drawingDataBox.path.moveTo(x1,staffCenter+(5*xCorrectionFactor));
        drawingDataBox.path.rLineTo(4.8f*xCorrectionFactor,-13*xCorrectionFactor);
        drawingDataBox.path.rLineTo(-6*xCorrectionFactor,3*xCorrectionFactor);
        drawingDataBox.path.rCubicTo(-6*xCorrectionFactor, 2.5f*xCorrectionFactor, -7*xCorrectionFactor, -7.5f*xCorrectionFactor, -0.8f*xCorrectionFactor, -3.5f*xCorrectionFactor);
        drawingDataBox.path.rCubicTo(3*xCorrectionFactor, 2.5f*xCorrectionFactor, (5*xCorrectionFactor), (0*xCorrectionFactor), (6*xCorrectionFactor), (-0.1f*xCorrectionFactor));
        drawingDataBox.path.rLineTo(2*xCorrectionFactor, (-2.4f*xCorrectionFactor));
        drawingDataBox.path.rLineTo(1*xCorrectionFactor,0.5f*xCorrectionFactor);
        drawingDataBox.path.rLineTo(-4.5f * xCorrectionFactor, 16.9f * xCorrectionFactor);
        // The relative moves end 2.5 units right and 1.4 units below the start, so close() adds
        // the last short edge.
        drawingDataBox.path.close();
        c.drawPath(drawingDataBox.path, drawingDataBox.barline);
    }

    public static void sixteenthRest(Canvas c, int x1, int x2, int staffCenter, DrawingDataBox drawingDataBox){
        drawEighthRestPair(c, x1, staffCenter, drawingDataBox);
    }

    /**
     * Draws a second eighth rest below and to the left of the first; field 9 of 2 gives an offset
     * of 4, so the second starts at x1 - 4 and staffCenter + 16.
     */
    private static void drawEighthRestPair(Canvas c, int x1, int staffCenter, DrawingDataBox drawingDataBox){
        eighthRest(c, x1,staffCenter, drawingDataBox);
        int mainEighthOffset = (drawingDataBox.getMeasuredFields()[9])*2;

        eighthRest(c, x1-mainEighthOffset,staffCenter+mainEighthOffset*4, drawingDataBox);
    }

    /**
     * Returns zzh() from zznq.zza.zza() cast to int and boxed as the Object result.
     */
    @Override
    public Object zza() {
        // reading the flag holder forces its initialization before the value is read
        zzem flagHolder = zzen.zza;
        return (int) zznq.zza.zza().zzh();
    }

    /**
     * Null-tolerant equality: two nulls are equal through the identity check, a null first
     * argument against a non-null one is false, and otherwise the first argument's equals decides.
     */
    public static boolean objectsEqual(Object first, Object second){
        if(first == second){
            return true;
        }
        return first != null && first.equals(second);
    }
}
