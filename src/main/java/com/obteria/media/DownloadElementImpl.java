/*
 * Runs one element download, steered by a volatile state field that other threads change through
 * pause, resume, stop and cancel. The run loop and the read loop check that state between steps.
 * initialize must be called before run, because run depends on the url, file names and
 * notification it sets. Each pass of run opens a fresh connection through NetworkOperator and
 * resumes from the file's current length.
 */
package com.obteria.media;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one element (a file or segment) into basePath/subdirectory/localFile on its download
 * thread. A pause closes the connection and waits; a resume continues with a range request from
 * the bytes already on disk. The end, an error or a cancel is reported through the
 * DownloadThreadNotification, byte progress straight to the listener.
 */
public class DownloadElementImpl implements DownloadElement {

    // Progress is reported at most once per this many bytes.
    static final int PROGRESS_STEP = 64 * 1024;

    private final String basePath;
    private final boolean allowCellular;
    private final DownloadListener listener;
    /**
     * Volatile because the control methods run on other threads while run and download poll it; it
     * starts as STATE_RUN, so a fresh element downloads right away.
     */
    private volatile int state = DownloadElement.STATE_RUN;

    private Application application;
    private String url;
    private ActiveCloakUrlType urlType;
    private String localFile;
    private String subdirectory;
    private String cookie;
    private String baseUrl;
    private String baseFileName;
    private DownloadThreadNotification notification;

    /**
     * basePath is the root directory for the file; when allowCellular is false, run waits while
     * only mobile data is connected.
     */
    public DownloadElementImpl(String basePath, boolean allowCellular, DownloadListener listener) {
        this.basePath = basePath;
        this.allowCellular = allowCellular;
        this.listener = listener;
    }

    /**
     * Must be called before run. run uses url, localFile, urlType and notification without null
     * checks, and only subdirectory, cookie and application may be null.
     */
    public void initialize(Application application, String url, ActiveCloakUrlType urlType, String localFile,
                           String subdirectory, long bitrate, String cookie, String baseUrl, String baseFileName,
                           DownloadThreadNotification notification) {
        this.application = application;
        this.url = url;
        this.urlType = urlType;
        this.localFile = localFile;
        this.subdirectory = subdirectory;
        this.cookie = cookie;
        this.baseUrl = baseUrl;
        this.baseFileName = baseFileName;
        this.notification = notification;
    }

    public void run() {
        // With no subdirectory the file sits directly under basePath, as base/a.ts; otherwise it
        // goes to base/sub/a.ts.
        File file = new File(subdirectory == null ? basePath : basePath + '/' + subdirectory, localFile);
        String savedPath = file.getAbsolutePath();
        NetworkOperator operator = new NetworkOperator();
        try {
            // Creates any missing parent directories; if that fails, opening the output file
            // throws and run reports an error.
            file.getParentFile().mkdirs();
            while (true) {
                if (state == DownloadElement.STATE_CANCEL) {
                    // A cancel deletes the partial file before reporting, so any later attempt
                    // starts from zero.
                    file.delete();
                    notification.reportStatus(baseUrl, DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_ELEMENT_EXIT_WITH_CANCEL,
                            0, baseUrl, savedPath, urlType);
                    return;
                }
                // A stop ends the thread quietly: the partial file stays on disk and nothing is
                // reported.
                if (state == DownloadElement.STATE_STOP) {
                    return;
                }
                // Paused, or on cellular data that the options don't allow: wait.
                if (state == DownloadElement.STATE_PAUSE || (!allowCellular && application != null
                        && operator.isMobileDataConnected(application) && !operator.isWifiConnected(application))) {
                    // Polls every SLEEP_INTERVAL_MS instead of blocking, so a cancel, stop, resume
                    // or network change is noticed within one interval.
                    Thread.sleep(DownloadThread.SLEEP_INTERVAL_MS);
                    continue;
                }
                // download returns false when the state left STATE_RUN in the middle of a read,
                // and the loop then checks which state it is. A true result reports the file's
                // full length.
                if (download(operator, file, savedPath)) {
                    notification.reportStatus(baseUrl, DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_ELEMENT_EXIT,
                            (int) file.length(), baseUrl, savedPath, urlType);
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, including HTTP and IO errors or an interrupt during the sleep, ends the
            // element with an error report carrying the bytes saved so far; no retry happens here.
            AppLog.error("DownloadElementImpl", "download of " + url + " failed: " + e);
            notification.reportStatus(baseUrl, DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_ELEMENT_EXIT_WITH_ERROR,
                    (int) file.length(), baseUrl, savedPath, urlType);
        }
    }

    /**
     * Reads the element from the bytes already on disk on; false when a pause, cancel or stop
     * interrupted it.
     */
    private boolean download(NetworkOperator operator, File file, String savedPath) throws Exception {
        // The offset is what is already on disk: after 100000 bytes the header is bytes=100000-,
        // and a fresh file sends bytes=0-.
        long offset = file.length();
        HttpURLConnection connection = operator.getConnection(url);
        connection.setRequestProperty("Range", "bytes=" + offset + "-");
        if (cookie != null && cookie.length() > 0) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.setConnectTimeout(operator.connectTimeout);
        connection.setReadTimeout(operator.readTimeout);
        try {
            int code = connection.getResponseCode();
            // Nothing left after the bytes on disk: the element is whole.
            if (code == 416 && offset > 0) {
                return true;
            }
            // Any other status, including 416 on an empty file, becomes an IOException and
            // therefore an error report.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // 206 means the server honoured the range, so bytes are appended. A plain 200 carries
            // the whole body, so the file is overwritten and counting restarts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? offset : 0;
            long length = connection.getContentLengthLong();
            // The total is known only when the server sends a length; for a 206 it is the offset
            // plus the remaining length, for example 100000 + 400000 = 500000.
            long total = length < 0 ? -1 : done + length;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long reported = done;
                int read;
                // The state is checked before each read, so a pause, stop or cancel takes effect
                // once the buffer already in hand, at most 8192 bytes, has been written.
                while (state == DownloadElement.STATE_RUN && (read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Reports after every PROGRESS_STEP bytes gained and never when the total is
                    // unknown; with a total of 500000, the fraction passed is done / 500000.
                    if (total > 0 && done - reported >= PROGRESS_STEP) {
                        reported = done;
                        // Progress goes straight to the listener rather than through the
                        // notification, and a null cookie is passed as an empty string.
                        listener.onStatusChanged(baseUrl, urlType.getValue(), savedPath, cookie == null ? "" : cookie,
                                ActiveCloakContentInfo.ActiveCloakDownloadState.DOWNLOADING.getCode(),
                                (float) done / total, 0, 1, (int) total, 0);
                    }
                }
                // True only if the stream ended while the element was still running; an
                // interrupted read returns false so run's loop can choose between waiting,
                // deleting and quitting.
                return state == DownloadElement.STATE_RUN;
            } finally {
                // The streams are closed and the connection dropped on every path, so a paused
                // element holds no open connection while it waits.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag; the download thread sees it at its next check, deletes the partial
        // file and reports the cancel.
        state = DownloadElement.STATE_CANCEL;
    }

    @Override
    public String getBaseFileName() {
        return baseFileName;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public float getSegEndTime() {
        return 0;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public ActiveCloakUrlType getUrlType() {
        return urlType;
    }

    @Override
    public void pause() {
        // The read loop exits and closes its connection, and run then sleeps until the state
        // changes.
        state = DownloadElement.STATE_PAUSE;
    }

    @Override
    public void resume() {
        // run's next pass opens a new connection whose range starts at the current file length.
        state = DownloadElement.STATE_RUN;
    }

    @Override
    public void stop() {
        // Unlike cancel, leaves the partial file in place and sends no report.
        state = DownloadElement.STATE_STOP;
    }
}
