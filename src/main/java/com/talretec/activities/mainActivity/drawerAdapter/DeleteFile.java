/*
 * Shows the confirm dialog for a drawer row's side button, offering delete, archive or cancel. The
 * caller must set drad and v before show. The button's parent row id is the adapter position that
 * gives the file name.
 */
package com.talretec.activities.mainActivity.drawerAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.talretec.R;
import com.talretec.activities.mainActivity.DrawerAdapter;

import java.io.File;

public class DeleteFile extends DialogFragment {
    /**
     * The adapter that supplies file names and refreshes the drawer afterward.
     */
    public DrawerAdapter drad;
    /**
     * The side button that was tapped; its parent row's id picks the file.
     */
    public View v;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

        // For example, the message reads "Delete: song.znotes" under the app's own wording.
        builder.setMessage(drad.getContext().getString(R.string.delete) + ": " + drad.getItem(((View) v.getParent()).getId()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //delete the file
                        File f = new File(v.getContext().getFilesDir(), drad.getItem(((View) v.getParent()).getId()));
                        // The check skips a file already gone, and the list is still refreshed
                        // below.
                        if (f.exists()) {
                            f.delete();
                        }
                        drad.invalidate(v);
                    }
                }).setNeutralButton(R.string.archive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //archive the file
                String archiveDirname = "archive";
                File archiveDir = new File(v.getContext().getFilesDir(), archiveDirname);
                // The archive folder is created on first use; its presence later makes the drawer
                // show the archive entry.
                if (!archiveDir.exists()) {
                    archiveDir.mkdir();
                }
                String name = drad.getItem(((View) v.getParent()).getId());
                File archiveFile = new File(archiveDir, name);

                File f = new File(v.getContext().getFilesDir(), drad.getItem(((View) v.getParent()).getId()));
                if (f.exists()) {
                    // Moves the file into the archive by copying and then deleting the original,
                    // so it drops out of the main list on refresh.
                    drad.swapFiles(f, archiveFile);
                    drad.invalidate(v);
                }
            }
        }).setNegativeButton(R.string.cancel, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public void onPause() {

        // The dialog does not outlive the screen, because drad and v are set by the caller and are
        // not restored.
        super.onPause();
        // close the dialog when the screen is left
        dismiss();
    }

}
