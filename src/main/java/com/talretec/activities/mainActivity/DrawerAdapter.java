/*
 * Fills the navigation drawer with the song files saved in the app's files folder and handles taps
 * on them. setArray rebuilds the list: an "open" header at position 0, then each .notes or .znotes
 * file, then an archive entry when the archive folder exists. Each row view takes its position as
 * its id, and onClick uses that id to find the file. Taps on a row open the archive dialog, a
 * save-then-open dialog or a preview. Taps on a row's side button open the DeleteFile dialog.
 * swapFiles moves a file by copying it and then deleting the source.
 */
package com.talretec.activities.mainActivity;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.talretec.R;
import com.talretec.activities.mainActivity.drawerAdapter.DeleteFile;
import com.talretec.activities.mainActivity.drawerAdapter.OpenArchive;
import com.norraNo.dialogs.Save;

import gartaBex.RemoteConfig;

import jaldaTia.ModuleLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import valvaBex.note.notesDrawer.PageHolderView;

public class DrawerAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    public final LayoutInflater inflater;
    public final PageHolderView paper;
    public final AppCompatActivity activity;
    public final FragmentManager fm;
    public final DrawerLayout drawerLayout;

    public DrawerAdapter(AppCompatActivity activity, int resource, int textViewResourceId, PageHolderView paper, DrawerLayout drawerLayout) {
        super(activity, resource, textViewResourceId, new ArrayList<>());
        this.drawerLayout = drawerLayout;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.paper = paper;
        fm = activity.getSupportFragmentManager();
        setArray(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A fresh row is inflated on every call; convertView is not reused.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.drawer_text_view, null);
        v.setOnClickListener(this);
        v.setId(position);
        TextView text = v.findViewById(R.id.drawer_text_view);
        ImageView iv = v.findViewById(R.id.drawer_image_view);
        // Shows the name without its extension, so "song.znotes" appears as "song".
        text.setText(getItem(position).replace(".notes", "").replace(".znotes",""));

        // The archive entry gets a folder icon and no side button, so it cannot be deleted from
        // here.
        if (getItem(position).equals(getContext().getString(R.string.archive))) {
            iv.setImageResource(R.drawable.ic_action_collection);
        } else
        if (position > 0) {

            // The side button shares this listener; onClick tells it apart from a row by its
            // class.
            ImageView b = v.findViewById(R.id.drawer_button_view);
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(this);

        } else if (position == 0) {
            // The header row is swapped for a different layout, and the listener set above stays
            // on the discarded view.
            v = (LinearLayout) inflater.inflate(R.layout.drawer_open_button, null);
        }
        // The id is set again because the header case replaced v.
        v.setId(position);

        return v;
    }

    public void invalidate(View v) {

        // Rebuilds the list from disk. v is a side button, so its grandparent is the list view
        // that is redrawn.
        setArray(getContext());
        ((View) v.getParent().getParent()).invalidate();

    }

    @Override
    public void onClick(View v) {


        v.playSoundEffect(SoundEffectConstants.CLICK);
        // Only whole rows are LinearLayouts; everything else reaching here is a side button.
        if (v.getClass() == LinearLayout.class) {
            // Position 0 is the header, so it opens nothing.
            if (v.getId() > 0) {
                if (getItem(v.getId()).equals(getContext().getString(R.string.archive))) {
                    OpenArchive d = new OpenArchive();
                    d.view = v;
                    d.drad = this;
                    d.show(fm, "");


                } else if (!RemoteConfig.useOpenPreview) {
                    // The Save dialog is given the file name to open once the current page has
                    // been handled.
                    Save d = new Save();
                    d.paper = paper;
                    d.openAfter = getItem(v.getId());
                    d.show(fm, "");
                } else {
                    // preview
                    paper.getSave().save();
                    File inFile = new File(paper.getContext().getFilesDir(), getItem(v.getId()));
                    // The current page is saved first so the preview does not drop unsaved work.
                    ModuleLoader.openPreviewSongActivity(activity, Uri.fromFile(inFile));

                }
            }
        } else {

            DeleteFile d = new DeleteFile();
            d.v = v;
            d.drad = this;
            d.show(fm, "");

        }

        // The drawer closes after every tap, whatever was chosen.
        drawerLayout.closeDrawers();
    }

    public void setArray(Context context) {

        // The adapter is emptied first so repeated calls do not duplicate entries.
        clear();

        ArrayList<String> a = new ArrayList<>();

        File dir = context.getFilesDir();
        String list[] = dir.list(null);
        for (int i =0; i < list.length; i++) {
            // Matches the extension anywhere in the name, not only at its end.
            if (list[i].contains(".notes") || list[i].contains(".znotes")) {
                a.add(list[i]);
            }
        }

        dir = new File(context.getFilesDir(), "archive");

        if (dir.exists()) {
            a.add(context.getString(R.string.archive));
        }
        // The header is added only when there is at least one entry; an empty folder gives an
        // empty drawer.
        if (a.size() > 0) {

            add(context.getString(R.string.open));
            addAll(a);
        }
    }

    public void swapFiles(File in, File out) {
        try {
            InputStream ins = new FileInputStream(in);
            OutputStream outs = new FileOutputStream(out);
            byte[] buffer = new byte[1024];
            int count;
            while (0 < (count = ins.read(buffer))) {
                outs.write(buffer, 0, count);

            }
            ins.close();
            outs.close();
            // The source is deleted only after the whole copy succeeds; on an exception it is
            // kept.
            in.delete();
        } catch (FileNotFoundException fe) {
            CrashReporterInt reporter = CrashReporter.reporter;
            if (reporter != null) {
                reporter.sendDefaultErrorReport(fe);
            }
        } catch (IOException e) {
            CrashReporterInt reporter = CrashReporter.reporter;
            if (reporter != null) {
                reporter.sendDefaultErrorReport(e);
            }
        }
    }


}
