// Stand-in for com.google.android.play.core.splitinstall.SplitInstallSessionState (Play Core): one
// update of an install session.
package com.google.android.play.core.splitinstall;

import java.util.List;

public class SplitInstallSessionState {
    private final int sessionId;
    private final int status;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    /**
     * The names are read only by toString here. Play Core's class also returns them from
     * moduleNames(), which this stub lacks.
     */
    private final List<String> moduleNames;

    SplitInstallSessionState(int sessionId, int status, long bytesDownloaded, long totalBytesToDownload,
                             List<String> moduleNames) {
        this.sessionId = sessionId;
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = moduleNames;
    }

    public int sessionId() {
        return sessionId;
    }

    public int status() {
        return status;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    @Override
    public String toString() {
        return "SplitInstallSessionState{sessionId=" + sessionId + ", status=" + status + ", bytes="
                + bytesDownloaded + "/" + totalBytesToDownload + ", modules=" + moduleNames + "}";
    }
}
