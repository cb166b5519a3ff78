package com.talretec.activities.mainActivity.drawerAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.talretec.R;
import com.talretec.activities.mainActivity.DrawerAdapter;
import com.norraNo.dialogs.Save;

import java.io.File;

/**
 * Lists the archive folder as radio buttons and moves the chosen file back into the files folder.
 */
public class OpenArchive extends DialogFragment {

    public DrawerAdapter drad;
    public View view;

    public String[] s;
    /**
     * Stays 0 until a button is checked, so opening without a choice takes the first file.
     */
    public int selected = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder d = new AlertDialog.Builder(drad.getContext());
        d.setTitle(R.string.archive);

        File archive = new File(drad.getContext().getFilesDir(), "archive");

        s = archive.list();

        View pw = getActivity().getLayoutInflater().inflate(R.layout.open_file_layout, null);
        RadioGroup rb = pw.findViewById(R.id.open_file_radiogroup);
        rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids equal their index in s, so checkedId indexes s directly.
                selected = checkedId;
            }
        });

        for (int a = 0; a < s.length; a++) {

            RadioButton rab = new RadioButton(getActivity());
            if (a == 0) {
                rab.setSelected(true);
            }

            // Only the label drops the extensions. s keeps the full names used for file paths.
            rab.setText(s[a].replace(".notes", "").replace(".znotes", ""));

            rab.setId(a);
            rb.addView(rab);

        }
        d.setView(pw);

        d.setPositiveButton(R.string.open, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Save save = new Save();
                save.paper = drad.paper;
                // The file is opened where it is moved back to, under its full name or the free
                // name picked below.
                save.openAfter = s[selected];
                File in = new File (drad.getContext().getFilesDir(), "archive/" + s[selected]);
                if (in.exists()) {
                    // The file goes back to the top of the files folder under the same name or,
                    // when a song there already has it, under the first free name with a number
                    // before the extension (b.znotes, then b1.znotes).
                    File out = new File(drad.getContext().getFilesDir(), s[selected]);
                    for (int n = 1; out.exists(); n++) {
                        out = new File(drad.getContext().getFilesDir(), s[selected].replaceFirst("(\\.[^.]*)?$", n + "$1"));
                    }
                    save.openAfter = out.getName();
                    drad.swapFiles(in, out);
                    // Asks save-before-continue, then opens the moved file.
                    save.show(drad.fm, "");
                    // When this was the last archived file, the folder is emptied first, since
                    // File.delete does not remove a non-empty folder. Removing it hides the
                    // Archive row, and the list is refreshed only in this case.
                    if (s.length < 2) {
                        File f = new File(drad.getContext().getFilesDir(), "archive");
                        File[] children = f.listFiles();
                        if (children.length > 0) {
                            for (int a = 0; a < children.length; a++) {
                                children[a].delete();
                            }
                        }
                        f.delete();

                        drad.invalidate(view);


                    }
                }

            }
        });

        // Create the AlertDialog object and return it
        return d.create();
    }


    @Override
    public void onPause() {

        super.onPause();
        // close the dialog when the screen is left
        dismiss();
    }

}
