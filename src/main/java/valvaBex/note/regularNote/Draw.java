/*
 * Renders one regular note, or a chord built on it, onto an Android Canvas at a DrawingNoteSpacer
 * position, using pitch offsets from the key and sizes from DrawingDataBox.getMeasuredFields().
 * draw first places the note heads and accidentals, then picks the stem side from the chord's
 * vertical extent, then decides between beaming to neighbouring notes and drawing separate flags,
 * then draws the stem, dots, articulation and lyric before advancing the spacer. The helpers below
 * draw single shapes, and every path shape is built in the shared data.path, which each helper
 * resets before use. Neighbours are looked up by index in the same track, so drawing depends on
 * the notes stored at index-2 to index+1.
 */
package valvaBex.note.regularNote;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;

import androidx.annotation.NonNull;

import java.util.Objects;

import valvaBex.DrawingDataBox;
import valvaBex.DrawingNoteSpacer;
import valvaBex.RepeatsTimeTempoAndKeyChanges;
import valvaBex.Track;
import valvaBex.note.Note;
import valvaBex.note.RegularNote;

/**
 * Stateless holder of static drawing routines; every method takes the Canvas and the
 * DrawingDataBox explicitly.
 */
public class Draw
{
    /**
     * Returns the vertical offset of a pitch, given as name and octave, relative to the spacer's
     * y, as computed by the key for that track and note index.
     */
    public static int calcNote(int name, int octave, @NonNull DrawingDataBox myManager, int track, int index)
    {
        // A missing track fails here with a NullPointerException instead of reaching reCalcNote
        // with null.
        Track trackData = Objects.requireNonNull(myManager.tracks.get(track));
        return myManager.key.reCalcNote(name, octave, trackData, index, myManager);
    }

    /**
     * Returns land, the largest pitch offset among the root and chord notes, i.e. the lowest head
     * on screen since Canvas y grows downward; length is the value drawn with and can differ from
     * note.length.
     */
    public static float draw(Canvas c, DrawingDataBox data, @NonNull DrawingNoteSpacer spot, int length, @NonNull RegularNote note)
    {
        int y = calcNote(note.name, note.octave, data, spot.track, spot.index);

        //first draw the actual note body
        drawNoteBody(spot.x, spot.y, y, length, c, data);
        // z is reused for each chord member so the accidental is looked up per drawn pitch name.
        int z;
        z = note.name;
        RepeatsTimeTempoAndKeyChanges.drawAccedental(c, z, data.key.getNoteAccedental(z), spot.x, spot.y + y, data);
        // high keeps the smallest offset and land the largest; they start at the root's offset, so
        // a single note has high == land.
        int land = y, high = y;
        if(note.chord != null)
        {
            for (int q = 0; q < note.chord.length; q++)
            {
                y = calcNote(note.chord[q][0], note.chord[q][1], data, spot.track, spot.index);
                // The else-if is enough because land >= high always holds, so a value can't exceed
                // land and fall below high at once.
                if (y > land)
                {
                    land = y;
                } else if (y < high)
                {
                    high = y;
                }
                drawNoteBody(spot.x, spot.y, y, length, c, data);
                z = note.chord[q][0];
                RepeatsTimeTempoAndKeyChanges.drawAccedental(c, z, data.key.getNoteAccedental(z), spot.x, spot.y + y, data);
            }
        }
        // When the top head is below the field[5] threshold the stem runs up from land to field[4]
        // above high on the right; otherwise it runs down from high to field[4] below land,
        // shifted left by 0.6 of field[0].
        int Stem_x = spot.x, Stem_y, bar_y;
        if (high > data.getMeasuredFields()[5])
        {
            bar_y = high - data.getMeasuredFields()[4];
            Stem_x += data.getMeasuredFields()[0];
            Stem_y = land;
        } else
        {
            bar_y = land + data.getMeasuredFields()[4];
            Stem_x = (int) (Stem_x - data.getMeasuredFields()[0]*0.6f);
            Stem_y = high;
        }
        // Zero and negative lengths other than the checks below draw no flags, stem or dots, but
        // still get an articulation and lyric.
        if (length > 0)
        {
            // When the note stored at this spot is not type 0, no beaming is tried; only lengths
            // under 32 get separate flags.
            if(data.getNote(spot.track, spot.index).getType() != 0)
            {
                //don't link or draw flags
                if(length < 32)
                {
                    drawUnlinkedFlags(c, spot.track, spot.index, spot.x, spot.y, data, note);
                }
            } else if (note.length != length || length >= 32)
            {
                // A drawn length that differs from note.length never beams; it gets separate flags
                // sized by the drawn length, and lengths of 32 or more get none.
                if(note.length != length && length < 32)
                {
                    drawUnlinkedFlags(c, spot.track, spot.index, spot.x, spot.y, data, note, length);
                }
            } else
            {
                // next is the note at spot.index itself, not the one after it; next_2 is index+1,
                // pre is index-1. getRegularNote gives null for any index out of range or any
                // note whose type isn't 0, so all of these may be null.
                RegularNote next_2 = getRegularNote(spot.track, spot.index + 1, data);
                RegularNote next = getRegularNote(spot.track, spot.index, data);
                RegularNote pre = getRegularNote(spot.track, spot.index - 1, data);
                RegularNote pre_2 = getRegularNote(spot.track, spot.index - 2, data);
                //link and or draw flags
                if (length < 32)
                {
                    boolean pre_dir, next_dir;
                    // Beaming needs both this note and the previous one to be short enough for
                    // flags; pre_r and next_r then re-read the same two stored notes.
                    if (pre != null && pre.length < 32 && next != null && next.length < 32) //its a flag line mess
                    {
                        RegularNote pre_r;
                        pre_r = (RegularNote) data.getNote(spot.track, spot.index - 1);
                        pre_dir = stemDirection(pre_r, data, spot.track, spot.index - 1);

                        RegularNote next_r;
                        next_r = (RegularNote) data.getNote(spot.track, spot.index);
                        next_dir = stemDirection(next_r, data, spot.track, spot.index);

                        // Beam ends start at each note's own position, pre from where it was last
                        // drawn and next from the spacer, then move to the stem tip.
                        float pre_x = pre_r.lastDrawnX, pre_y = pre_r.lastDrawnY, next_x = spot.x, next_y = spot.y;

                        pre_x += findNoteStemX(pre_r, spot.track, spot.index, data);
                        pre_y += findNoteStemY(pre_r, spot.track, spot.index - 1, data);

                        next_x += findNoteStemX(next_r, spot.track, spot.index, data);
                        next_y += findNoteStemY(next_r, spot.track, spot.index, data);

                        // Only notes whose stems point the same way share a beam; mixed directions
                        // fall through to separate flags.
                        if ((pre_dir && next_dir) || (!pre_dir && !next_dir))
                        {
                            drawLinkedFlag(c, pre_x, pre_y, next_x, next_y, data);

                            // When both notes are under 16, a second full beam is drawn field[0]
                            // further along the stem, downward for pre_dir true and upward
                            // otherwise.
                            if (pre_r.length < 16 && next_r.length < 16) //linked flag 16th notes just follow the line down
                            {
                                float yIncrement;
                                if (pre_dir)
                                {
                                    yIncrement = data.getMeasuredFields()[0];
                                } else
                                {
                                    yIncrement = -data.getMeasuredFields()[0];
                                }
                                drawLinkedFlag(c, pre_x, pre_y + yIncrement, next_x, next_y + yIncrement, data);
                            } else if (pre_r.length < 16 || next_r.length < 16)
                            {
                                //draw 8th note stems
                                float newXMid_1, newYMid_1, yIncrement, n_yIncrement, _8thLine_x, _8thLine_y;
                                // Exactly one note is under 16, so the second beam covers only
                                // half the span, ending or starting at the midpoint of the main
                                // beam.
                                newXMid_1 = (next_x + pre_x) / 2f;
                                newYMid_1 = (next_y + pre_y) / 2f;

                                _8thLine_x = newXMid_1;
                                _8thLine_y = newYMid_1;

                                RegularNote prev_r;
                                if (pre_dir)
                                {
                                    yIncrement = data.getMeasuredFields()[0];
                                    n_yIncrement = data.getMeasuredFields()[0];
                                } else
                                {
                                    yIncrement = -data.getMeasuredFields()[0];
                                    n_yIncrement = -data.getMeasuredFields()[0];
                                }
                                // The half beam hangs off pre only when the note at index+1 can't
                                // carry on a second beam, being absent or 16 or longer.
                                if (pre_r.length < 16)//so it must be next_r > this one
                                {
                                    prev_r = getRegularNote(spot.track, spot.index + 1, data);
                                    if(prev_r == null || prev_r.length >= 16)
                                    {
                                        drawLinkedFlag(c, pre_x, pre_y + yIncrement, _8thLine_x, _8thLine_y + yIncrement, data);
                                    }
                                } else //pre_r is clearly a 8th and not a 16th
                                {
                                    // Mirrors the case above: the half beam runs from the midpoint
                                    // to next only when index-2 can't continue a second beam.
                                    prev_r = getRegularNote(spot.track, spot.index - 2, data);
                                    if(prev_r == null || prev_r.length >= 16)
                                    {
                                        drawLinkedFlag(c, _8thLine_x, _8thLine_y + n_yIncrement, next_x, next_y + n_yIncrement, data);
                                    }
                                }
                            }

                        } else
                        {
                            // pre gets its own flags unless index-2 is a type 0 note with the same
                            // stem direction and shorter than 32, in which case it is left for
                            // that pair.
                            if(((spot.index - 2) >= 0) && data.getNote(spot.track, spot.index - 2).getType() == 0)
                            {
                                RegularNote pre_pre_r = (RegularNote) data.getNote(spot.track, spot.index - 2);
                                boolean pre_pre_dir = stemDirection(pre_pre_r, data, spot.track, spot.index - 2);

                                // The two direction tests mean the directions differ; a pre_pre
                                // length of 32 or more also forces separate flags.
                                if ((pre_pre_dir && !pre_dir) || (!pre_pre_dir && pre_dir) || pre_pre_r.length >= 32)
                                {
                                    drawUnlinkedFlags(c, spot.track, spot.index - 1, Stem_x, bar_y, data, pre_r);
                                }
                            } else
                            {
                                drawUnlinkedFlags(c, spot.track, spot.index - 1, Stem_x, bar_y, data, pre_r);
                            }
                            // Same rule for next, looking ahead at index+1 within the track size.
                            if((spot.index + 1) < data.trackNotesSize(spot.track) && data.getNote(spot.track, spot.index + 1).getType() == 0)
                            {
                                RegularNote next_next_r = (RegularNote) data.getNote(spot.track, spot.index + 1);
                                boolean next_next_dir = stemDirection(next_next_r, data, spot.track, spot.index + 1);

                                if ((next_next_dir && !next_dir) || (!next_next_dir && next_dir) || next_next_r.length >= 32)
                                {
                                    drawUnlinkedFlags(c, spot.track, spot.index, Stem_x, bar_y, data, next_r);
                                }
                            } else
                            {
                                drawUnlinkedFlags(c, spot.track, spot.index, Stem_x, bar_y, data, next_r);
                            }
                        }
                    } else if (next_2 == null || next_2.length >= 32)
                    {
                        //no other flaged notes "nearby"
                        if (next == null)
                        {
                            //just draw as flags regular
                            drawUnlinkedFlags(c, spot.track, spot.index, spot.x, spot.y, data, note);
                        } else
                        {
                            // Reached when there is no short previous note and index+1 is absent
                            // or 32 or longer, so next, the stored note here, gets plain flags; a
                            // short note at index+1 instead leaves this note unflagged here.
                            drawUnlinkedFlags(c, spot.track, spot.index, spot.x, spot.y, data, next);
                        }
                    }
                }
            }

            // Since length is positive here, this admits 1 to 127, so 128 gets no stem.
            if(length <= 128 && (length != 128 && length != -1))
            {
                c.drawLine(Stem_x, Stem_y + spot.y, Stem_x, bar_y + spot.y, data.barline);
                // These lengths get dots: for example 96 is 64 plus 32, one dot; 112 is 64 plus 32
                // plus 16, two dots; 120 adds 8 more, three dots.
                if (length == 120 || length == 112 || length == 96 || length == 56 || length == 48 || length == 24)
                {
                    // Dot x offsets come from fields 1, 2 and 3 in turn, all level with the stem's
                    // start.
                    drawNoteDot((int) (spot.x + data.getMeasuredFields()[1]), Stem_y + spot.y, c, data);
                    if (length == 120 || length == 112 || length == 56)
                    {
                        drawNoteDot(spot.x + data.getMeasuredFields()[2], Stem_y + spot.y, c, data);
                    }
                    if (length == 120)
                    {
                        drawNoteDot(spot.x + data.getMeasuredFields()[3], Stem_y + spot.y, c, data);
                    }
                }
            }
        }


        //now that we know where land and high are draw the articulation;
        if(note.articulation == null)
        {
            // A null articulation is only reported when a reporter is set; no articulation is
            // drawn either way, and the lyric and spacer step still run.
            CrashReporterInt reporter = CrashReporter.reporter;
            if (reporter != null)
            {
                reporter.sendDefaultErrorReport("null articulation");
            }
        } else
        {
            int art_y, art_x;
            art_x = (spot.x );
            // Uses the same field[5] test as the stem, placing the mark field[2] above the top
            // head when the stem goes down and field[2] below the lowest head when it goes up.
            if (high <= data.getMeasuredFields()[5])
            //if it doesn't go by the stem like 3rd arm of a crucifix
            {
                art_y = high - data.getMeasuredFields()[2];
            } else
            {
                art_y = land + data.getMeasuredFields()[2];
            }
            art_y += spot.y;

            int curY;
            //the shape is chosen by the articulation's position in RegularNote.Articulation
            switch(note.articulation.ordinal())
            {
                // Ordinal 1: a dot, moved up field[0] when the stem goes up.
                case 1:
                    curY = art_y;
                    if(high > data.getMeasuredFields()[5])
                    {
                        curY -= data.getMeasuredFields()[0];
                    }
                    c.drawCircle(art_x, curY, 4*data.getMeasuredFields()[9], data.barline);
                    break;
                // Ordinal 2: a horizontal stroke 2*field[0] wide.
                case 2:
                    c.drawLine((float) (art_x - data.getMeasuredFields()[0]), (float) art_y,(float) (art_x + data.getMeasuredFields()[0]), (float) art_y, data.barline);
                    break;
                // Ordinals 3 and 6: two lines meeting at the right end, forming a wedge opening
                // left.
                case 3:
                case 6:
                    c.drawLine((float) (art_x - data.getMeasuredFields()[0]), (float) (art_y + data.getMeasuredFields()[0]), (float) (art_x + data.getMeasuredFields()[0]), (float) art_y, data.barline);
                    c.drawLine((float) (art_x - data.getMeasuredFields()[0]), (float) (art_y - data.getMeasuredFields()[0]), (float) (art_x + data.getMeasuredFields()[0]), (float) art_y, data.barline);
                    break;
                // Ordinal 4: a peak with its apex field[0] above art_y; the left stroke uses
                // data.bars and the right stroke data.barline.
                case 4:
                    c.drawLine((float) (art_x - 3*data.getMeasuredFields()[9]), (float) art_y, (float) art_x, (float) (art_y - data.getMeasuredFields()[0]), data.bars);
                    c.drawLine((float) art_x, (float) (art_y - data.getMeasuredFields()[0]), (float) (art_x + (data.getMeasuredFields()[9]*2)), (float) art_y, data.barline);
                    break;
                // Ordinal 5: a dot with four upper half-arcs stacked on it.
                case 5:
                    curY = art_y + data.getMeasuredFields()[0];
                    if(high > data.getMeasuredFields()[5])
                    {
                        curY += data.getMeasuredFields()[0];
                    }
                    c.drawCircle(art_x, curY, 4*data.getMeasuredFields()[9], data.barline);
                    int arcTop = curY - data.getMeasuredFields()[2];
                    data.oval.set(art_x - data.getMeasuredFields()[2], arcTop, art_x + data.getMeasuredFields()[2], curY + data.getMeasuredFields()[2]);
                    // Each pass moves the arc's top down by field[9] while the bottom stays fixed,
                    // so the four arcs get flatter; data.oval is shared and reset every time.
                    for(int i = 0; i < 4; i++)
                    {
                        c.drawArc(data.oval, -180f, 180f, false, data.circle);
                        arcTop += data.getMeasuredFields()[9];
                        data.oval.set(art_x - data.getMeasuredFields()[2], arcTop, art_x + data.getMeasuredFields()[2], curY + data.getMeasuredFields()[2]);
                    }
                    break;
                // Ordinal 10: a tie toward the next note, bent by the pitch difference when both
                // stored notes are RegularNote.
                case 10:
                    if(spot.index + 1 < data.trackNotesSize(spot.track) && data.getNote(spot.track,spot.index + 1) instanceof RegularNote && data.getNote(spot.track, spot.index) instanceof RegularNote)
                    {
                        RegularNote left = (RegularNote) data.getNote(spot.track, spot.index);
                        RegularNote right = (RegularNote) data.getNote(spot.track,spot.index + 1);

                        // left_Y holds the next note's offset and right_Y this note's offset.
                        int left_Y = calcNote(right.name, right.octave, data, spot.track, spot.index + 1);
                        int right_Y = calcNote(left.name, left.octave, data, spot.track, spot.index);

                        // The end y is art_y shifted by next minus this offset; for art_y 200,
                        // this note at 40 and the next at 60, the end is at 220.
                        right_Y = (art_y - right_Y) + left_Y;
                        drawTie(c, new Point(art_x, art_y), new Point(art_x + spot.incrementor, right_Y), data);
                    } else {
                        drawTie(c, new Point(art_x, art_y), new Point(art_x + spot.incrementor, art_y), data);
                    }
                    break;
                // All other ordinals draw nothing.
                default:
                    break;
            }
        }
        if(data.getNoteLyric(spot.track, spot.index) != null)
        {
            // The lyric's y is spot.y plus the average of 18*field[0] and 1.5 times that,
            // truncated; for field[0] 10 that is (180 + 270) / 2 = 225.
            c.drawText(data.getNoteLyric(spot.track, spot.index), (float) spot.x, (float) (spot.y + ((18*data.getMeasuredFields()[0]) + (int) (1.5f*(float) (18*data.getMeasuredFields()[0])))/2), data.barline);
        }
        // Called last, after every use of the spacer's x and y above.
        spot.incrementXY(c, data);
        return land;
    }

    /**
     * Draws one beam as a straight segment between the two given stem tips.
     */
    public static void drawLinkedFlag(Canvas c, float xa, float ya, float xb, float yb, DrawingDataBox data)
    {
        c.drawLine(xa, ya, xb, yb, data.barline);
    }

    /**
     * yGrid is the pitch offset added to y; length selects the head shape, and ledger lines are
     * drawn from yGrid afterwards.
     */
    public static void drawNoteBody(int x, int y, int yGrid, float length, @NonNull Canvas c, @NonNull DrawingDataBox data)
    {
        // Length -1 draws a marker of two diagonals and a horizontal from the head point instead
        // of a head, and skips ledger lines.
        if(length == -1) //line
        {
            //first draw long line
            float newYGrid = (float) (y + yGrid);
            c.drawLine((float) x, newYGrid, x + data.getMeasuredFields()[0], newYGrid + data.getMeasuredFields()[0], data.barline);
            c.drawLine((float) x, newYGrid, x + data.getMeasuredFields()[0], newYGrid - data.getMeasuredFields()[0], data.barline);
            c.drawLine((float) x, newYGrid, (float) (x + data.getMeasuredFields()[1]), newYGrid, data.barline);
            return;

        } else if(length <= 0)
        {
            // Any other non-positive length draws nothing at all.
            return;
        }

        // Lengths from 64 up, except 72, 80, 88 and 104, get the head built from two closed
        // sub-paths; all other lengths get the single closed path below.
        if(length >= 64 && length != 72 && length != 80 && length != 88 && length != 104)
        {
            // The head is 0.9 of field[1] wide; both curves start at 0.6 of that right of x and
            // 0.2 of it above the pitch line.
            float mainSide = (float)(0.9f * data.getMeasuredFields()[1]);
            data.path.reset();
            data.path.moveTo((float) (x + (0.6f*mainSide)), (float)(y + yGrid - (0.2f*mainSide)));

            data.path.rCubicTo(0, -0.75f*mainSide, -mainSide, -0.25f*mainSide, -mainSide, 0.25f*mainSide);

            data.path.rCubicTo(0, -0.25f*mainSide, mainSide, -(float)((10f*mainSide)/16f), mainSide, -0.25f*mainSide);

            data.path.close();

            // The second sub-path restarts at the same point so the lower curves share the
            // starting point of the upper ones.
            data.path.moveTo((float) (x + (0.6f*mainSide)), (float)(y + yGrid - (0.2f*mainSide)));

            data.path.rCubicTo(0, 0.25f*mainSide, -mainSide, 0.625f*mainSide, -mainSide, 0.25f*mainSide);

            data.path.rCubicTo(0, 0.75f*mainSide, mainSide, 0.25f*mainSide, mainSide, -0.25f*mainSide);

            data.path.close();
            c.drawPath(data.path, data.barline);
        } else //filled in oval
        {

            float mainSide = (float)(0.9f * data.getMeasuredFields()[1]);
            data.path.reset();
            data.path.moveTo((float) (x + (0.6f*mainSide)), (float)(y + yGrid - (0.2f*mainSide)));

            data.path.rCubicTo(0, -0.75f*mainSide, -mainSide, -0.25f*mainSide, -mainSide, 0.25f*mainSide);

            data.path.rCubicTo(0, 0.75f*mainSide, mainSide, 0.25f*mainSide, mainSide, -0.25f*mainSide);

            data.path.close();
            c.drawPath(data.path, data.barline);
        }

        // Ledger lines above: within field[3] of the top adds one at y + field[3], and within
        // field[2] adds another at y + field[1].
        if(yGrid <= data.getMeasuredFields()[3])
        {
            c.drawLine(x - data.getMeasuredFields()[1], y + data.getMeasuredFields()[3], x + data.getMeasuredFields()[1], y + data.getMeasuredFields()[3], data.bars);//draw mini line if needed
            if(yGrid <= data.getMeasuredFields()[2])
            {
                c.drawLine(x - data.getMeasuredFields()[1], y + data.getMeasuredFields()[1], x + data.getMeasuredFields()[1], y + data.getMeasuredFields()[1], data.bars);//draw mini line if needed
            }
        }
        // Ledger lines below nest the same way: each deeper line is drawn only when the one above
        // it was.
        if(yGrid >= data.getMeasuredFields()[4] + data.getMeasuredFields()[1]*5)
        {
            float newY = (float) (y + data.getMeasuredFields()[4] + data.getMeasuredFields()[1]*5);
            c.drawLine((float) x - data.getMeasuredFields()[1], newY, (float) x + data.getMeasuredFields()[1], newY, data.bars);//draw mini line if needed
            if(yGrid >= data.getMeasuredFields()[4] + data.getMeasuredFields()[1]*6)
            {
                c.drawLine(x - data.getMeasuredFields()[1], y + data.getMeasuredFields()[7], x + data.getMeasuredFields()[1], y + data.getMeasuredFields()[7], data.bars);//draw mini line if needed
                if(yGrid >= data.getMeasuredFields()[8] + data.getMeasuredFields()[1])
                {
                    newY = (float) (y + data.getMeasuredFields()[8] + data.getMeasuredFields()[1]);
                    c.drawLine((float) x - data.getMeasuredFields()[1], newY, (float) x + data.getMeasuredFields()[1], newY, data.bars);//draw mini line if needed
                }
            }
        }
    }

    /**
     * The dot sits field[9] above y with radius 1.5 times field[9].
     */
    public static void drawNoteDot(int x, int y, Canvas c, DrawingDataBox data)
    {
        c.drawCircle((float) x, y - data.getMeasuredFields()[9], 1.5f*data.getMeasuredFields()[9], data.barline);
    }

    /**
     * dir true draws the flag toward larger y, false toward smaller y; the stem segment and flag
     * are both field[1] long.
     */
    public static void drawRegularFlag(Canvas c, float x, float y, DrawingDataBox data, boolean dir)
    {
        int length = data.getMeasuredFields()[1];
        int dir_symbol = 1;
        if(!dir)
        {
            dir_symbol = -1;
        }
        data.path.reset();
        data.path.moveTo(x, y);
        // The line is drawn straight away; only the flag outline goes through data.path.
        c.drawLine(x, y, x, y + (dir_symbol * length), data.barline);

        float new_dir_symbol;
        new_dir_symbol = (float) dir_symbol;
        // With field[1] = 10 and dir true the outline runs from (x, y) to (x+10, y+15), to (x+6,
        // y+23), back to (x, y+9), then closes to (x, y).
        data.path.rCubicTo(0f, 0.8f*length*new_dir_symbol, length, length*new_dir_symbol, length, 1.5f*length*new_dir_symbol);

        data.path.rQuadTo(0f, 0.5f*length*new_dir_symbol, -0.4f*length, 0.8f*length*new_dir_symbol);

        data.path.rQuadTo(0.5f*length, -1f*length*new_dir_symbol, -0.6f*length, -1.4f*length*new_dir_symbol);

        data.path.close();
        c.drawPath(data.path, data.barline);
    }
    /**
     * Both Points are moved down by field[0] in place, so callers must pass Points they don't
     * reuse.
     */
    public static void drawTie(Canvas c, Point origin, Point end, @NonNull DrawingDataBox data)
    {
        origin.y += data.getMeasuredFields()[0];
        end.y += data.getMeasuredFields()[0];
        int new_x, new_y;
        float maxAmplitude, minAmplitude;
        // The midpoint is integer-averaged and used as both curves' control x and base y.
        new_x = (end.x + origin.x)/2;
        new_y = (end.y + origin.y)/2;//these are the center values

        // With field[2] = 20 and field[1] = 10 the outer curve's control is 20 below the midpoint
        // and the inner one 14 below, leaving a crescent between them.
        maxAmplitude = data.getMeasuredFields()[2]*0.7f;
        minAmplitude = data.getMeasuredFields()[1]*0.6f;

        data.path.reset();
        data.path.moveTo(origin.x, origin.y);
        data.path.quadTo(new_x, new_y + maxAmplitude + minAmplitude, end.x, end.y);//base line of where slur goes
        //needs to close path
        data.path.quadTo(new_x, new_y + maxAmplitude, origin.x, origin.y);
        data.path.close();
        c.drawPath(data.path , data.barline);
    }

    /**
     * Uses the note's own length to decide between one and two flags.
     */
    public static void drawUnlinkedFlags(Canvas c, int track, int index, int x, int y, DrawingDataBox data, RegularNote note)
    {
        drawUnlinkedFlags(c, track, index, x, y, data, note, note.length);
    }
    /**
     * x and y are the note's position; the stem tip offsets from findNoteStemX and findNoteStemY
     * are added to them.
     */
    public static void drawUnlinkedFlags(Canvas c, int track, int index, int x, int y, DrawingDataBox data, RegularNote note, int length)
    {
        boolean direction = stemDirection(note, data, track, index);
        float noteEndX = findNoteStemX(note, track, index, data) + x;
        int noteEndY = findNoteStemY(note, track, index, data) + y;
        drawRegularFlag(c, noteEndX, noteEndY, data, direction);
        // Lengths under 16 get a second flag.
        if(length < 16)
        {
            // With field[1] = 10 this is -20/3, truncated to -6, so a second flag drawn toward
            // larger y sits 6 pixels nearer the head.
            int yIncrement = (-2 * data.getMeasuredFields()[1])/3;//flag spacer, length between 16th and 32nd flags
            if(!direction)
            {
                yIncrement = -1 * yIncrement;
            }
            drawRegularFlag(c, noteEndX, noteEndY + yIncrement, data, direction);
        }
    }

    //static helper methods to help get next_r, pre_r
    public static RegularNote getRegularNote(int track, int index, @NonNull DrawingDataBox data)
    {
        // Negative and past-the-end indexes return null rather than throwing, so callers can probe
        // neighbours freely.
        if(index < 0)
        {
            return null;
        }
        if(index >= data.trackNotesSize(track))
        {
            return null;
        }
        // A stored note of any type other than 0 also yields null.
        Note nn = data.getNote(track, index);
        if(nn.getType() != 0)
        {
            return null;
        }
        else
        {
            return (RegularNote) nn;
        }
    }

    //static helper methods for drawing flags more accuritily!
    public static boolean stemDirection(@NonNull RegularNote note, DrawingDataBox data, int track, int index)
    {
        // Returns true when the highest pitch sits below the field[5] threshold on screen, the
        // same test draw uses to put the stem on the right going up.
        boolean direction = false;
        // The highest pitch is the largest octave, then the largest name within it, starting from
        // the root note.
        int max = note.octave, name = note.name;
        if(note.chord != null)
        {
            for(int i = 0; i < note.chord.length; i++)
            {
                if(note.chord[i][1] > max)
                {
                    max = note.chord[i][1];
                    name = note.chord[i][0];
                }
                if(note.chord[i][1] == max && note.chord[i][0] > name)
                {
                    name = note.chord[i][0];
                }
            }
        }

        // Only that single top pitch decides the direction, so a chord spread across the threshold
        // is judged by its top note.
        int ycord = calcNote(name, max, data, track, index);
        if(ycord > data.getMeasuredFields()[5])
        {
            direction = true;
            //flag pointing down
        }
        return direction;
    }

    /**
     * Returns the stem tip's y offset from the note position: field[4] past the top pitch when
     * that pitch is below the field[5] threshold, otherwise field[4] past the bottom pitch.
     */
    public static int findNoteStemY(RegularNote note, int track, int index, DrawingDataBox data)
    {
        int max = note.octave;
        int min = max;
        int max_name = note.name;
        int min_name = max_name;
        // Tracks the highest and lowest (octave, name) pairs together; ties on octave are broken
        // by name in each direction.
        if(note.chord != null)
        {
            for(int i = 0; i < note.chord.length; i++)
            {
                if(note.chord[i][1] > max)
                {
                    max = note.chord[i][1];
                    max_name = note.chord[i][0];
                }
                if(note.chord[i][1] == max && note.chord[i][0] > max_name)
                {
                    max_name = note.chord[i][0];
                }
                if(note.chord[i][1] < min)
                {
                    min = note.chord[i][1];
                    min_name = note.chord[i][0];
                }
                if(note.chord[i][1] == min && note.chord[i][0] < min_name)
                {
                    min_name = note.chord[i][0];
                }
            }
        }
        int ycord = calcNote(max_name, max, data, track, index);
        int noteEndY;
        // Same threshold test as stemDirection, so the tip side always agrees with the returned
        // direction.
        if(ycord > data.getMeasuredFields()[5])
        {
            noteEndY = calcNote(max_name, max, data, track, index) - data.getMeasuredFields()[4];
            //flag pointing down
        }
        else
        {
            //flag pointing up
            noteEndY = calcNote(min_name, min, data, track, index) + data.getMeasuredFields()[4];
        }
        return noteEndY;
    }

    /**
     * Returns the stem tip's x offset: field[0] to the right for a true direction, half of
     * field[0] to the left otherwise.
     */
    public static float findNoteStemX(@NonNull RegularNote note, int track, int index, DrawingDataBox data)
    {
        float noteEndX;
        if(stemDirection(note, data, track, index))
        {

            noteEndX = data.getMeasuredFields()[0];
            //flag pointing down
        }
        else
        {
            noteEndX = -0.5f*data.getMeasuredFields()[0];
        }
        return noteEndX;
    }
}
