/*
 * Holds the shared drawing state for a multi-track music sheet: the NoteTrack list, paints and a
 * table of density-scaled spacings, the current page and offsets, and an edit cursor stored as a
 * track index plus a note index. Most track accessors go through getTrack or getTrackNoteCount,
 * which throw on an out-of-range index. Note insertion and removal also shift the cursor so it
 * stays on the same note, then ask the PageAdapter to redraw. Cursor getters repair an unset or
 * stale cursor by resetting it to the start of track 0. Once a cursor is set, a looping
 * ObjectAnimator toggles cursor visibility through setShouldDrawCursor.
 */
package com.talretec.valvaBex;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.talretec.R;
import com.talretec.valvaBex.layout.TrackLayout;
import com.talretec.valvaBex.layout.TrackMetrics;
import com.talretec.valvaBex.notes.DrawableNote;
import com.talretec.valvaBex.notes.NoteEvent;
import com.talretec.valvaBex.notes.display.PageAdapter;
import com.talretec.views.menu.TrackMenu;

import java.io.File;
import java.util.ArrayList;

import lib.common.dialogs.TrackDialog;
import logging.Logger;

public class DrawingDataBox {


    public final CursorController cursorController;
    /**
     * the tracks drawn on the sheet
     */
    public ArrayList<NoteTrack> tracks = new ArrayList<>();

    public RectF pageRect;
    public Rect bounds = new Rect();

    public boolean blinkEnabled = true;
    public boolean editable;
    public Path path = new Path();
    public String[] instrumentNames;
    public boolean drawCursor = true;
    public final Paint textPaint;
    public final Paint notePaint;
    public Paint linePaint;
    public int cursorX;
    public int cursorY;

    /**
     * Filled by computeSpacing before any later constructor step reads it; see computeSpacing for
     * a worked example.
     */
    public int[] spacing;
    public Paint backgroundPaint;
    public Paint highlightPaint;
    public int pageNumber = 0;
    /**
     * Offsets stored together with the cursor; offsetY starts at -1, and many cursor moves pass -1
     * for it.
     */
    public int offsetX = 0;

    public int offsetY = -1;
    /**
     * blinks the cursor
     */
    private ObjectAnimator cursorAnimator;
    /**
     * Redraw target for every change; it also supplies the Context, which several methods cast to
     * Activity.
     */
    private PageAdapter view;

    public TrackMenu menu;


    public SignaturePainter paginator;
    public PageLayout pager;
    /**
     * Null until the first setCursor call, and set to {-1,-1} by clearCursorAt; its values only
     * count while cursorSet is true.
     */
    private int[] cursorPosition; // {trackIndex,noteIndex}
    private boolean cursorSet;

    public DrawingDataBox(final PageAdapter view, final float scale) {

        // Has to run first, because PageLayout and the paint text sizes below read spacing.
        computeSpacing(scale);
        paginator = new SignaturePainter();
        int numPages = 6;
        this.pager = new PageLayout(numPages, 120, spacing);

        this.view = view;

        // The sheet starts with one type-0 track at index 0; it is added directly, so no
        // refreshTrack call is made for it.
        this.tracks.add(new NoteTrack((byte) 0, 0, this));
        int color = ContextCompat.getColor(view.getContext(), R.color.text_color);
        pageRect = new RectF();
        this.textPaint = new Paint();
        this.textPaint.setColor(color);
        this.textPaint.setTextSize(spacing[3]);
        this.textPaint.setTextSkewX(-0.45f);
        this.notePaint = new Paint();
        this.notePaint.setColor(color);


        // Thicker strokes are used only when scale exceeds about 1.43: at scale 2 text gets 1.6
        // and notes 3.4, while at scale 1.4 (0.98) both stay at 1 pixel.
        if (scale * 0.7 > 1) {
            this.textPaint.setStrokeWidth(0.8f * scale);

            this.notePaint.setStrokeWidth(1.7f * scale);
        } else {
            this.textPaint.setStrokeWidth(1);

            this.notePaint.setStrokeWidth(1);
        }
        this.notePaint.setTextSize(spacing[1]);
        this.notePaint.setStyle(Paint.Style.FILL);
        this.notePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.linePaint = new Paint();
        linePaint.setColor(color);

        linePaint.setStrokeWidth(2 * scale); // bold lines
        linePaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(0xFF660166);
        this.backgroundPaint.setStyle(Paint.Style.FILL);


        this.highlightPaint = new Paint();
        // Same colour as the background but with alpha 0x8A, so highlighted areas let the sheet
        // show through.
        this.highlightPaint.setColor(0x8A660166);
        backgroundPaint.setStyle(Paint.Style.FILL);
        /*
         * set instrument names
         * draw name on either the drawing staff
         */
        if (this.view != null) {
            // drawTrack indexes this array by track type, so every type in use needs an entry
            // here.
            this.instrumentNames = view.getContext().getResources().getStringArray(R.array.Instrument_type);

            Activity activity = this.findActivity(view.getContext());
            if (activity != null) {
                // The track menu is built only when an Activity is found in the context chain;
                // otherwise menu stays null.
                menu = new TrackMenu(view, activity);
            }

            cursorController = new CursorController(this);
        } else {
            cursorController = null;
        }
    }


    /*
     * initialize measures relative to the screen density
     * fills spacing with 16 measures
     * @param scale: screen density
     */
    private void computeSpacing(final float scale) {
        // Worked example at scale 2: indices 0 to 6 hold 10, 20, 30, 40, 60, 70, 80; indices 7 and
        // 8 are 20*6+60 = 180; index 9 is 2; index 10 is 35; indices 11 and 12 are 11 and 9;
        // indices 13 to 15 are 6, 8 and 170.
        spacing = new int[16];

        spacing[0] = (int) (5 * scale); //5px
        spacing[1] = (int) (10 * scale); //10px
        spacing[2] = (int) (15 * scale); //15px
        spacing[3] = (int) (20 * scale); //20px
        spacing[4] = spacing[1] * 3;//30px
        spacing[5] = (int) (35 * scale);//pixels
        spacing[6] = (int) (40 * scale);//pixels
        spacing[7] = spacing[1] * 6 + spacing[4]; // highest note
        spacing[8] = spacing[1] * 6 + spacing[4];// lowNote
        spacing[9] = (int) (1 * scale);//pixels margin line weight
        spacing[10] = spacing[5] / 2;// sharp sign xmargin
        // Truncated to an int, so it is 1 at scale 2 and 0 at scale 1, where both stem margins
        // equal spacing[0].
        int amount = (int) (2 * scale / 3);
        spacing[11] = spacing[0] + amount;// stemXMargin1
        spacing[12] = spacing[0] - amount;// stemXMargin2

        spacing[13] = (int) (3 * scale);
        spacing[14] = (int) (4 * scale);
        spacing[15] = (int) (85 * scale);// borderMarginWidth

    }

    /**
     * walks the context wrappers to find the hosting activity
     *
     * @param context context recursive instance
     * @return Activity
     */
    private Activity findActivity(final Context context) {

        // Unwraps ContextWrapper layers through getBaseContext until an Activity appears; reaching
        // a base context that is not a wrapper ends the loop with null.
        Context current = context;

        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /**
     * logs the missing cursor and sets the cursor to the first deepNote
     */
    private void reportMissingCursor() {
        Logger.logDetails("unable to find cursor");
        // Moves to track 0, note 0, page 0 with zero offsets; if track 0 does not exist, setCursor
        // returns and stores nothing.
        setCursor(0, 0, 0, 0, 0);
    }

    /*
     * @param track: track index
     * @return NoteTrack
     * @throws IndexOutOfBoundsException
     */
    private NoteTrack getTrack(final int track) {
        // Only the upper bound is checked here; a negative index still throws
        // IndexOutOfBoundsException from ArrayList.get.
        if (track >= this.getTrackCount()) {
            Logger.log("get track page(" + track + ")>=" + this.getTrackCount());
            throw new IndexOutOfBoundsException("cant get track page");
        }
        return this.tracks.get(track);
    }

    /*
     * @return Context of dataBox
     */
    public Context getContext() {
        return this.view.getContext();
    }

    /*
     * @ return the deepNote index of the cursor
     */
    public int getCursorNoteIndex() {

        if (!this.hasValidCursor()) {
            this.reportMissingCursor();
        }
        int trackSize = getCursorTrackSize();

        // A stored index past the end is clamped for the return value only and is not written
        // back: with 3 notes and a stored index of 5 this returns 2, and an empty track gives 0.
        if (trackSize <= this.cursorPosition[1] && this.cursorPosition[1] != 0) {
            Logger.logDetails("failed get cursor index", "index:" + this.cursorPosition[1] + ", size:" + this.getCursorTrackSize());
            int ret = this.getTrack(this.getCursorTrack()).notes.size() - 1;
            return ret >= 0 ? ret : 0;
        }
        return this.cursorPosition[1];

    }

    public int getCursorTrack() {
        // An unset cursor, or one whose track has since been removed, is reset to track 0 instead
        // of failing before the index is returned.
        if (!this.cursorSet) {
            this.reportMissingCursor();
        }
        /* detect out of bounds */
        if (tracks == null || this.cursorPosition[0] >= tracks.size()) {
            Logger.logDetails("cursor track nolonger valid", this.cursorPosition[0] + ">=" + this.getTrackCount());
            this.reportMissingCursor();
        }
        return this.cursorPosition[0];
    }

    public ArrayList<String> getCursorTrackLabels() {
        return this.getTrackLabels(this.getCursorTrack());
    }

    public DrawableNote getCursorNote() {
        return this.getNote(this.getCursorTrack(), this.getCursorNoteIndex());
    }

    public boolean hasValidCursor() {
        // Valid means set, with the track in range and the note index either inside the track or
        // 0; the 0 case admits an empty track.
        if (this.cursorSet && this.tracks != null && this.cursorPosition[0] < this.tracks.size() && (
                this.cursorPosition[1] < this.tracks.get(this.cursorPosition[0]).notes.size() || this.cursorPosition[1] == 0
        )) {
            return true;
        }
        /* error checking*/
        if (this.cursorSet) {            // cursor should be valid but not
            if (this.cursorPosition[0] >= this.tracks.size()) {
                if (this.tracks.size() != 0) {
                    Logger.log("cursor track size:" + this.getTrackCount());
                }
            }
            Logger.logDetails("cursor outdated", "cursor index:" + this.cursorPosition[1], "cursor track:" + this.cursorPosition[0]);

        }
        return false;
    }

    /*
     * remove note at current cursor track cursor note index
     */
    public void removeCursorNote() {
        this.removeNote(this.getCursorTrack(), this.getCursorNoteIndex());
    }

    public void resetCursor() {

        // Leaves the cursor unset at point (0,0) and moves the sheet to page 0, instead of placing
        // it on a note.
        clearCursorAt(0, 0, 0);
    }

    /*
     * @return size of notes
     */
    public int getCursorTrackSize() {
        if (!hasValidCursor()) {
            Logger.logDetails("called trackNotesSize without a cursor", "number of tracks: " + this.getTrackCount());
        }
        return this.getTrackNoteCount(this.getCursorTrack());

    }

    public int getTrackNoteCount(final int track) {

        //detect no track
        if (this.tracks == null) {
            /* add piano track*/
            this.tracks = new ArrayList<>();
            this.addTrack((byte) 0);
            Logger.logDetails("track index larger than tracks size", track + ">= " + this.tracks.size());
            throw new IndexOutOfBoundsException("cant get note track index larger than track size");
        }
        // An empty sheet gets a type-0 track here, so asking for track 0 on an empty sheet returns
        // 0 instead of throwing.
        if (this.tracks.size() == 0) {
            this.addTrack((byte) 0); // piano track

        }
        // Both negative and too-large indexes throw.
        if (track >= this.tracks.size() || track < 0) {
            Logger.logDetails("track index larger than tracks size", track + ">= " + this.tracks.size());
            throw new IndexOutOfBoundsException("cant get note track index larger than track size");

        }
        return this.tracks.get(track).notes.size();
    }

    @Keep
    public void setShouldDrawCursor(final int val) {

        if (val == 0) {
            if (drawCursor && hasValidCursor()) { // redraw because flash goes off
                this.view.invalidatePage(this.getCursorPage());
            }
            this.drawCursor = false;
        } else {
            if (!drawCursor && hasValidCursor()) { // redraw because flash goes on
                this.view.invalidatePage(this.getCursorPage());
            }
            this.drawCursor = true;
        }
    }

    /*
     * get the label associated with the note_graph in the given track relative to the nth deepNote entered
     * @param track: the track page containing the labels
     * @param noteIndex: the index of the note (the kth note entered) that contains the label
     * @return y label at noteIndex
     */
    public String getNoteLabel(final int track, final int noteIndex) {

        NoteTrack t = this.getTrack(track);
        // Compares the label count with noteIndex; the loop also reads notes up to noteIndex - 1,
        // so noteIndex must not exceed the note count.
        if (t.labels != null && t.labels.size() > noteIndex) {

            int j = 0;
            ArrayList<DrawableNote> notes = t.notes;

            // Labels exist only for kind-0 events whose eventType is not 10, so this counts such
            // items before noteIndex to turn a note index into a label index. Example: kind/type
            // [0/1, 0/10, 0/1] with noteIndex 2 gives j = 1. The || short-circuits, so the
            // NoteEvent cast runs only for kind 0.
            for (int i = 0; i < noteIndex; i++) {


                if (notes.get(i).getKind() != 0 || ((NoteEvent) notes.get(i)).eventType == 10) {
                    j--;
                }
                j++;
            }
            if (t.labels != null && j < t.labels.size()) {
                return t.labels.get(j);
            }
        }
        return null;
    }


    public TrackMetrics getTrackHeader(final int track) {
        return this.getTrack(track).header;
    }


    public TrackLayout getTrackMetrics(final int track) {
        return this.getTrack(track).layout;
    }

    public int getTrackHeight(final int index) {
        return this.getTrack(index).getHeight();
    }

    // removes a track from the 'tracks' array-list
    public void deleteTrack(final int pageIndex) {
        this.removeTrack(pageIndex);

    }

    public int findNotePage(final int track, final int page) {

        int k = this.getTrack(track).findPageStart(page);

        // A negative result means the track has no such page; it is logged and still returned, so
        // callers have to check for it.
        if (k < 0) {
            Logger.log("track[" + track + "] cannot draw page:" + page + ", max page:" + this.getTrack(track).getPageCount());
        }
        return k;
    }

    public int getPageCount(final int track) {
        return this.getTrack(track).getPageCount();
    }

    /**
     * The page stored with the cursor; clearCursorAt also updates it while no cursor is set.
     */
    public int getCursorPage() {
        return this.pageNumber;
    }

    public DrawableNote removeNote(final int track, final int noteIndex) {


        // Bad track or note indexes return null instead of throwing.
        if (track >= this.tracks.size()) {
            Logger.logDetails("track index larger than tracks size", "track:" + track + ">= tracks.size:" + this.tracks.size());
            return null;
        }

        NoteTrack noteTrack = this.tracks.get(track);
        if (noteIndex >= noteTrack.notes.size() || noteTrack.notes.size() == 0) {
            Logger.logDetails("index greater than tracks size", noteIndex + ">=" + noteTrack.notes.size());
            return null;
        }
        // The cursor is read before removal, while its index still refers to the longer list.
        boolean valid = hasValidCursor();
        int j = -1, k = -1;
        if (valid) {
            j = this.getCursorTrack();
            k = this.getCursorNoteIndex();
        }
        DrawableNote removed = noteTrack.notes.remove(noteIndex);
        noteTrack.onNotesChanged();
        // decrement cursor position
        if (track == j && noteIndex <= k) {
            k--;
            if (k < 0) {
                k = 0;
            }
            this.setCursor(j, k, this.getCursorPage(), this.offsetX, -1);
        }
        Logger.log("remove note:" + noteIndex + ", cursor:{track:" + j + ", index:" + k + "}");
        if (this.hasValidCursor()) {
            k = this.getCursorNoteIndex();
        }
        // Redraws the page before the cursor page, or page 0 when the cursor is on the first page.
        if (this.getCursorPage() == 0) {
            this.view.invalidatePage(0);
        } else {
            this.view.invalidatePage(this.getCursorPage() - 1);
        }
        return removed;
    }


    public String getTrackName(final int track) {


        if (track >= this.getTrackCount()) {
            Logger.logError(new IndexOutOfBoundsException("index larger than tracks size"), "index:" + track, "tracks.size:" + this.tracks.size());
            throw new IndexOutOfBoundsException("index larger than tracks size(duplicate)");
        }
        return this.tracks.get(track).getName();
    }


    /**
     * set the cursor point as not found
     *
     * @param x   x point
     * @param y   y point
     * @param page page index
     */
    public void clearCursorAt(final int x, final int y, final int page) {
        // Marks the cursor unset and moves to that page. The lower of the old and new pages is
        // invalidated: old 3, new 1 invalidates 1.
        Logger.log("set cursor not found x:" + x + ", y:" + y + ", page:" + page);
        this.cursorX = x;
        this.cursorY = y;
        if (this.cursorPosition != null) {
            this.cursorPosition[0] = -1;
            this.cursorPosition[1] = -1;
        }
        this.cursorSet = false;
        int firstChangedPage = this.pageNumber;
        if (page < this.pageNumber) {
            firstChangedPage = page;
        }
        this.pageNumber = page;
        this.view.invalidatePage(firstChangedPage);
    }

    public byte getTrackType(final int track) {
        return this.getTrack(track).type;
    }

    public void setTrackLabels(final int track, final ArrayList<String> labels) {
        // Called for its bounds check: an out-of-range track throws before the labels are touched.
        this.getTrack(track);
        NoteTrack.normalizeLabels(labels);
    }

    public void setTrackOffset(final int track, final int offset) {
        NoteTrack res = this.getTrack(track);
        res.offset = offset;
    }


    public File getTrackFile(final int pageIndex) {
        NoteTrack res = this.getTrack(pageIndex);
        return res.file;
    }

    public int getTrackOffset(final int track) {
        NoteTrack res = this.getTrack(track);
        return res.offset;
    }

    public ArrayList<String> getTrackLabels(final int track) {
        NoteTrack res = this.getTrack(track);
        return res.labels;
    }

    public void layoutTrackPage(final int track, final int pageIndex, final int pageCount) {
        NoteTrack res = this.getTrack(track);
        // Gives the track the sheet's editable flag and the adapter so it can lay out the
        // requested page.
        res.layoutPage(pageIndex, this.editable, pageCount, this.view);

    }

    public int getNoteY(final int track, final int noteIndex) {
        NoteTrack res = this.getTrack(track);
        return res.getNoteY(noteIndex);
    }

    public void removeTrack(final int index) {
        if (index >= this.getTrackCount()) {
            Logger.logError(new IndexOutOfBoundsException("track deleted index greater than tracks size"), "index:" + this.getCursorNoteIndex());
            return;
        }
        if (this.hasValidCursor()) {
            int cti = this.getCursorTrack();
            int cni = this.getCursorNoteIndex();
            // Removing the cursor's own track, or track 0, clears the cursor. Removing a track
            // below the cursor shifts it down one, so a cursor on track 3 moves to 2 when track 1
            // is removed.
            if (cti == index || index == 0) {
                this.resetCursor();
            } else if (cti > index) {
                this.setCursor(cti - 1, cni, this.getCursorPage(), this.offsetX, this.offsetY);
            }
        }
        this.tracks.remove(index);
        // This method never leaves the list empty: an emptied list gets a new type-0 track.
        if (this.tracks.size() == 0) {
            this.addTrack((byte) 0);
        }
        ((Activity) this.view.getContext()).invalidateOptionsMenu();
        this.view.invalidatePage(0);
        this.view.refreshTrack(index);
    }

    /*
     * prompt the user to touch a specific deepNote to enter edit mode
     * @param ctx: context used to create a toast
     */
    public void showEditHintOnEmpty(final Context ctx) {
        // Same behaviour as showEditHint and requestEditCursor: when no valid cursor exists, a
        // null context skips the toast, but the cursor is still reset to page 0.
        if (!this.hasValidCursor()) {
            if (ctx != null) {
                Toast.makeText(ctx, R.string.click_on_Sheet_toEdit, Toast.LENGTH_LONG).show();
            }
            this.resetCursor();
        }

    }

    public int getTrackCount() {
        // Replaces a null list with an empty one instead of failing; an empty list is logged and
        // its count of 0 returned.
        if (this.tracks == null) {
            this.tracks = new ArrayList<>();
            Logger.logDetails("null tracks");
        }
        if (this.tracks.size() == 0) {
            Logger.log("tracks size = 0 ");
        }
        return this.tracks.size();
    }


    public void setCursorFromNote(final CursorState note) {
        // Stack frame 1 of a fresh exception is the caller of this method, logged to trace where
        // cursor moves come from.
        Logger.log("set cursor track and index: (" + note.getTrackIndex() + "," + note.getNoteIndex() + "," + note.getPageIndex() + "):" + new Exception().getStackTrace()[1]);

        this.setCursor(note.getTrackIndex(), note.getNoteIndex(), note.getPageIndex(), note.offsetX, note.offsetY);
    }

    /**
     * manages the cursors x,y position x_offset,y_offset and track deepNote index
     *
     * @param track  index of track in data box
     * @param index  index of deepNote in track object
     * @param page   page index of the cursor
     * @param x      horizontal offset
     * @param y_rest vertical offset
     */
    public void setCursor(final int track, final int index, final int page, final int x, final int y_rest) {
        Logger.log("set cursor track and index: (" + track + "," + index + "," + page + "):" + new Exception().getStackTrace()[1]);
        int cursorIndex = index;
        if (this.cursorPosition == null) {
            this.cursorPosition = new int[2];
        }
        // For an out-of-range track nothing is stored, and cursorSet keeps its old value.
        if (track >= this.tracks.size()) {
            Logger.logDetails("cannot set track", "track:" + track, "size:" + this.tracks.size());
            return;
        }
        /* allow no notes at track*/
        if (this.tracks.get(track).notes.size() != 0) {
            if (index < 0 || index >= this.tracks.get(track).notes.size()) {
                Logger.logDetails("cannot set cursor index", "index:" + index, "notes size:" + this.tracks.get(track).notes.size());
                return;
            }
        } else if (index != 0) {
            cursorIndex = 0;
            Logger.logDetails("cursor index set incorectly", "index:" + index + ", notes.size():0");
        }
        Logger.log("cursor set. track:" + track + ", index:" + cursorIndex + ", pageNumber:" + page);
        this.cursorPosition[0] = track;
        this.cursorPosition[1] = cursorIndex;
        this.pageNumber = page;
        this.offsetX = x;
        this.offsetY = y_rest;
        this.cursorSet = true;
        // looping blink animation; "ShouldDrawCursor" is resolved to setShouldDrawCursor by name
        if (this.cursorAnimator == null && this.blinkEnabled) {
            this.cursorAnimator = ObjectAnimator.ofInt(this, "ShouldDrawCursor", 0, 5, 0);
            // One 0-to-5-to-0 cycle takes 1300 ms; the integer value is 0, and the cursor hidden,
            // only briefly near each end of the cycle. The animator is created once, at the first
            // successful set, and only if blinkEnabled is true at that moment.
            this.cursorAnimator.setDuration(1300);
            this.cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.cursorAnimator.start();
        }
    }


    public void showEditHint(final Context ctx) {
        if (!this.hasValidCursor()) {
            if (ctx != null) {
                Toast.makeText(ctx, R.string.click_on_Sheet_toEdit, Toast.LENGTH_LONG).show();
            }
            this.resetCursor();
        }
    }

    public DrawableNote getNote(final int track, final int noteIndex) {

        NoteTrack t = this.getTrack(track);
        // Past the end: an empty track throws; otherwise the cursor is cleared and the last note
        // returned, so index 7 on 3 notes returns note 2.
        if (noteIndex >= t.notes.size()) {
            Logger.logDetails("note index larger than notes size", noteIndex + ">= " + t.notes.size());
            if (t.notes.size() == 0) {
                Logger.log("get note failed, index:" + noteIndex + ", track:" + track);
                throw new IndexOutOfBoundsException("cant get note note index larger than notes size");
            }
            this.resetCursor();
            return t.notes.get(t.notes.size() - 1);
        }
        return t.notes.get(noteIndex);
    }

    public void setCursorTrackLabels(final ArrayList<String> labels) {
        this.setTrackLabelsAt(this.getCursorTrack(), labels);
    }

    public void setTrackLabelsAt(final int track, final ArrayList<String> labels) {
        this.getTrack(track).labels = labels;
        // A label change affects layout, so a layout pass is requested instead of a page redraw.
        this.view.requestLayout();
    }

    public void addNote(final DrawableNote note_graph) {


        if (note_graph == null) {
            Logger.logDetails("attempted to add null note");
            return;
        }
        // With no valid cursor, the cursor goes to the last note of track 0 (index 0 if empty), so
        // the new note follows it.
        if (!this.hasValidCursor()) {
            setCursor(0, Math.max(this.getTrackNoteCount(0) - 1, 0), 0, 0, -1); // last inserted

            Logger.logDetails("add note called with empty cursor");
        }

        int index = this.getCursorNoteIndex();
        int currentTrack = this.getCursorTrack();
        // On an empty track the note goes in at 0, and the cursor, already at 0, now points at it.
        // Otherwise the note goes right after the cursor and the cursor advances onto it: cursor 2
        // in five notes inserts at 3 and moves the cursor to 3.
        if (index == 0 && this.getTrackNoteCount(currentTrack) == 0) {
            this.getTrack(this.getCursorTrack()).notes.add(this.getCursorNoteIndex(), note_graph);
        } else {
            this.getTrack(this.getCursorTrack()).notes.add(this.getCursorNoteIndex() + 1, note_graph);
            this.setCursor(this.getCursorTrack(), this.getCursorNoteIndex() + 1, this.getCursorPage(), this.offsetX, -1);
        }
        Log.i("invalidate", "called by'addNote', on page:" + this.getCursorPage());
        this.view.invalidatePage(this.getCursorPage());
    }

    public void addNoteToTrack(final int track, final DrawableNote note) {


        // Appends at an index equal to the count; insertNoteAt shifts the cursor only when the
        // cursor sits at or past that index.
        insertNoteAt(track, this.getTrackNoteCount(track), note);

    }

    public void insertNoteAt(final int track, final int index, final DrawableNote note) {
        this.getTrack(track).notes.add(index, note);

        if (this.hasValidCursor()) {
            // Keeps the cursor on the same note when something is inserted at or before it: cursor
            // 2 with an insert at 1 becomes 3. A track that was empty (count now 1) is skipped,
            // and if the shifted index would run past the end the cursor is left alone.
            if (this.getCursorTrack() == track && getCursorNoteIndex() >= index && this.getTrackNoteCount(track) > 1) {
                if (this.getCursorNoteIndex() + 1 >= this.getTrackNoteCount(track)) {
                    Logger.log("incrementing cursor. added note ad index:" + index);
                    return;
                }
                this.setCursor(this.getCursorTrack(), this.getCursorNoteIndex() + 1, this.getCursorPage(), this.offsetX, -1);
            }
        }
    }

    /*
     * add a new track at the end of the track list
     * @param trackType: the type of track to be added
     */
    public void addTrack(final byte trackType) {

        NoteTrack res = new NoteTrack(trackType, this.tracks.size(), this);
        // Types 0 to 8 and 17 to 24 get staff mode 1; other types keep whatever mode NoteTrack
        // starts with.
        if ((trackType >= 0 && trackType <= 8) || (trackType >= 17 && trackType <= 24)) {
            res.setStaffMode(1);
        }
        this.appendTrack(res);
    }

    /**
     * adds the given track to the array-list
     *
     * @param trackToBeAdded new track
     */
    public void appendTrack(final NoteTrack trackToBeAdded) {
        this.tracks.add(trackToBeAdded);
        Log.i("invalidate", "called by'add track', on page:" + 0);
        // The adapter refreshes the new track by the position indexOf finds for it.
        this.view.refreshTrack(this.tracks.indexOf(trackToBeAdded));
    }

    public void clearTracks() {
        // Leaves zero tracks; getTrackNoteCount adds a type-0 track the next time it is called.
        this.tracks.clear();
        resetCursor();
        Logger.log("clear tracks called be careful");
    }

    public void drawTrack(final int track, final Canvas canvas, final CursorState parameters) {
        NoteTrack res = this.getTrack(track);
        res.draw(canvas, parameters, this);

        // The name is drawn at x = spacing[3] and spacing[3] + spacing[0] below the track origin,
        // which is 40 and 50 px at scale 2; the overlay then receives spacing[5] * 2, which is 140
        // at scale 2.
        String name = this.instrumentNames[res.type];
        canvas.drawText(name, this.spacing[3], parameters.origin[1] + this.spacing[3] + this.spacing[0], this.notePaint);
        parameters.drawOverlay(canvas, this, this.spacing[5] * 2);
    }

    public void setTrackNoteLayout(final int track, final int noteIndex, final TrackMetrics header, final int settings) {
        this.getTrack(track).setNoteLayout(noteIndex, header, settings, this);
    }

    public void setCursorTrackFile(final File file) {

        // getCursorTrack may first reset an unset cursor, in which case the file goes to track 0.
        this.getTrack(this.getCursorTrack()).file = file;

    }


    /**
     * @param index the deepNote index to used to locate the associated paper
     */
    public void showPagePicker(final int index) {
        int y = 0, j = 0;
        // The index is reduced modulo spacing[8], then the first track whose running height total
        // reaches that value is chosen, with track 0 as the default. At scale 2 (spacing[8] = 180)
        // with two tracks 100 high, index 330 gives 150: 100 < 150 and 200 >= 150, so track 1 is
        // chosen.
        int target = index % this.spacing[8];

        for (int i = 0; i < this.getTrackCount(); i++) {
            j += this.getTrackHeight(i);
            if (j >= target) {
                y = i;
                break;
            }
        }
        TrackDialog pickerDialog = new TrackDialog();
        pickerDialog.setTrack(this.view, y);
        // Shown with the legacy fragment manager of the adapter's context, which has to be an
        // Activity.
        pickerDialog.show(((Activity) this.view.getContext()).getFragmentManager(), "tag");
    }

    /*
     * prompt the user to touch the sheet when there is no cursor
     * @param ctx: context used to create a toast
     */
    public void requestEditCursor(final Context ctx) {
        if (!this.hasValidCursor()) {
            if (ctx != null) {
                Toast.makeText(ctx, R.string.click_on_Sheet_toEdit, Toast.LENGTH_LONG).show();
            }
            this.resetCursor();
        }
    }
}
