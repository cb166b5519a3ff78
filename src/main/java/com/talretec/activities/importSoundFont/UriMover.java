/*
 * Copies the content behind a Uri into a local file. MoveURI picks the route by scheme: http and
 * https addresses are queued with the system DownloadManager, which writes straight to the file.
 * Any other scheme builds a UriMover, whose constructor opens both streams, and runs it as an
 * AsyncTask that copies the bytes on a worker thread.
 */
package com.talretec.activities.importSoundFont;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriMover extends AsyncTask {

    public final InputStream in;
    public final OutputStream out;
    public final String urilog;

    /**
     * Both streams are opened here on the caller's thread, so a missing source or unwritable
     * target throws FileNotFoundException out of MoveURI before any task starts.
     */
    public UriMover(Context c, Uri localUri, File output) throws FileNotFoundException {
        super();
        in = c.getContentResolver().openInputStream(localUri);
        // FileOutputStream cannot create missing folders, so the parent folders are made first.
        output.getParentFile().mkdirs();
        out = new FileOutputStream(output);
        urilog = localUri.toString();
    }

    public static void MoveURI(Context c, Uri localUri, File output) throws FileNotFoundException {
        if (localUri.getScheme().equals("http") || localUri.getScheme().equals("https")) {
            DownloadManager.Request dlmanager = new DownloadManager.Request(localUri);
            dlmanager.setDestinationUri(Uri.fromFile(output));
            dlmanager.setDescription("downloading new instrument");
            DownloadManager dm = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(dlmanager);
        } else {
            UriMover mover = new UriMover(c, localUri, output);
            mover.execute();
        }
    }

    @Override
    public Object doInBackground(Object[] objects) {

        byte[] data = new byte[1024];

        int count;
        try {
            // read returns -1 at end of stream, which ends the loop; each pass copies at most 1024
            // bytes.
            while (0 < (count = in.read(data))) {
                out.write(data, 0, count);
            }
        } catch (IOException e) {
            String[] details = {"attempting to open uri:" + urilog};
            CrashReporterInt reporter = CrashReporter.reporter;
            if (reporter != null) {
                reporter.sendDefaultErrorReport(e, details);
            }
            // The task result is -1 on a read or write failure and 0 on success.
            return -1;

        }

        return 0;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
