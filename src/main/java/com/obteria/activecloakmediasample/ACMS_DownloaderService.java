package com.obteria.activecloakmediasample;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.obteria.activecloakmediasample.internal.data.ACMS_ContentDescriptor;
import com.obteria.activecloakmediasample.internal.data.ACMS_LibraryManager;
import com.obteria.activecloakmediasample.internal.log.ACMS_LogService;
import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakContentInfo;
import com.obteria.media.ActiveCloakContentManager;
import com.obteria.media.ActiveCloakContentMetadata;
import com.obteria.media.ActiveCloakDeviceIdChangedListener;
import com.obteria.media.ActiveCloakDownloadListener;
import com.obteria.media.ActiveCloakDownloadOptions;
import com.obteria.media.ActiveCloakException;
import com.obteria.media.ActiveCloakLocaleOption;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ACMS_DownloaderService extends Service {
    public static final String PRIORITY_EXTRA = "com.obteria.activecloakmediasample.ACMS_DownloaderService.PRIORITY";
    public static final String PRIORITY_HIGH = "com.obteria.activecloakmediasample.ACMS_DownloaderService.PRIORITY.HIGH";
    public static final String PRIORITY_NORMAL = "com.obteria.activecloakmediasample.ACMS_DownloaderService.PRIORITY.NORMAL";

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new ACMS_DownloaderBinder();
    /**
     * The agent and content manager are static, so they outlive a single service instance. A
     * recreated service reuses them instead of building them again.
     */
    private static ActiveCloakAgent mActiveCloakAgent = null;
    private static ActiveCloakContentManager mActiveCloakContentManager = null;
    private Handler mHandler;
    private static boolean isEnabled = true;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // Class used for the client Binder; clients call public methods on the returned service directly.
    public class ACMS_DownloaderBinder extends Binder {
        public ACMS_DownloaderService getService() {
            // Return this service instance so clients can call public methods
            return ACMS_DownloaderService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler posts the toasts of startDownload and deleteDownloadedFile on the main looper.
        mHandler = new Handler();
        // If the downloads directory cannot be created, the agent is never started and
        // startDownload refuses to queue anything.
        isEnabled = createDownloadsDirectory();
        if(isEnabled) {
            try {
                if (mActiveCloakAgent == null) {
                    mActiveCloakAgent = new ActiveCloakAgent(this, new ActiveCloakDeviceIdChangedListener() {
                        @Override
                        public void deviceIdChanged(String prevDeviceId, String newDeviceId) {
                            //This is where you can handle a device id change.
                        }
                    });

                    // Change this setting as needed for your application, set it to OBTERIA by default.
                    ActiveCloakAgent.setRightsProvider(ActiveCloakAgent.ActiveCloakRightsProvider.OBTERIA);
                }
                // The manager is built and configured only once per process. Download options are
                // set before startDownloader so they apply to every queued item.
                if (mActiveCloakContentManager == null) {
                    mActiveCloakContentManager = new ActiveCloakContentManager(mActiveCloakAgent);

                    //set download options before download start
                    ActiveCloakDownloadOptions opt = new ActiveCloakDownloadOptions();
                    opt.setAudioOptions(Arrays.asList("en", "sv"));
                    opt.setSubtitleOptions(Arrays.asList("en", "sv"));

                    mActiveCloakContentManager.setDownloadOptions(opt);

                    mActiveCloakContentManager.startDownloader(getDownloadsDirectory(), new ActiveCloakDownloadListener() {
                        @Override
                        public void downloadProgress(ActiveCloakContentInfo contentInfo) {
                            // getPercentComplete is a ratio, so it is scaled by 100 here for the
                            // log line. For example, 0.25 is logged as 25.0.
                            ACMS_LogService.writeToLog(getApplicationContext(), "download content:" + contentInfo.getUrl() + " status: " + contentInfo.getDownloadState().name()+ " downloaded: " + contentInfo.getPercentComplete()*100);
                        }
                    });

                    // Downloads left paused in the library are resumed when the downloader starts.
                    // This runs once, alongside the manager's creation.
                    for (final ACMS_ContentDescriptor cd : ACMS_LibraryManager.INSTANCE.getLibrary(this)) {
                        if (isPaused(cd)) {
                            resumeDownload(cd);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when a sticky service is restarted by the system, so there is
        // nothing to queue.
        if(intent != null) {
            ACMS_ContentDescriptor cd = intent.getParcelableExtra("com.obteria.activecloakmediasample.contentdescriptor");
            String priority = intent.getStringExtra(PRIORITY_EXTRA);
            startDownload(cd, priority);
        }

        //return this to request system recreate the service
        return START_STICKY;
    }


    /**
     * Interacts with the ActiveCloak Agent and Content Manager to add the contents referenced by cd to the download queue.
     *
     * @param cd Content descriptor referencing the URL to be used to add to the download queue.
     * @param priority the value specified for the priority of the download
     */
    public void  startDownload(ACMS_ContentDescriptor cd, String priority) {
        final String toastMsg;
        // The same last-segment rule as getLocalFileInfo, so queued files can be found again by
        // name.
        String destFilename = cd.getUrl().substring(cd.getUrl().lastIndexOf("/")+1);
        String cookieStr = "";
        String resultMsg = null;

        try {
            boolean downloading = false;

            // The reachability check below still runs when disabled, but a non-null message here
            // skips queueing. The user gets this message unless a URL failure overwrites it.
            if(!isEnabled) {
                resultMsg = "Downloader service is not operational. Cannot download.";
            }

            // The remote file is opened and fetched once up front, on a worker thread as the
            // caller may be the main thread. A malformed or unreachable URL is reported to the
            // user instead of being queued.
            final String[] failure = new String[1];
            Thread check = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URLConnection urlConnection = new URL(cd.getUrl()).openConnection();
                        urlConnection.connect();

                        urlConnection.getContent();
                    } catch (MalformedURLException e) {
                        failure[0] = "File not added to queue. URL is malformed.";
                    } catch (IOException e) {
                        failure[0] = "File not added to queue. No file found at URL given.";
                    }
                }
            });
            check.start();
            check.join();
            if (failure[0] != null) {
                resultMsg = failure[0];
            }

            // Pausing runs only after the URL check has passed, so a bad request never halts the
            // downloads that are already running.
            if (resultMsg == null && PRIORITY_HIGH.equals(priority)) {
                //pause all downloads to make room for the high priority content
                pauseAllDownloads();
            }

            if(resultMsg == null) {
                // The destination name must match the name used in getLocalFileInfo and
                // getLocalUriForRemoteUri: the part after the last "/". Otherwise later pause,
                // resume and size lookups cannot find this download.
                downloading = mActiveCloakContentManager.queueDownload(cd.getUrl(), cd.getType(), destFilename, -2, cookieStr, null, null);
                if(!downloading){
                    resultMsg = "File not added to queue. It may already exist on the external storage.";
                    if (PRIORITY_HIGH.equals(priority)) {
                        //since the high priority content already exists, make sure it is resumed
                        for (final ACMS_ContentDescriptor descriptor : ACMS_LibraryManager.INSTANCE.getLibrary(this)) {
                            if (getLocalUriForRemoteUri(cd.getUrl()).equals(descriptor.getUrl())) {
                                resumeDownload(descriptor);
                            }
                        }
                    }
                }
            }
            if(downloading) {
                // The library stores the local path, not the remote URL, so later lookups by file
                // name resolve to the downloaded copy.
                ACMS_ContentDescriptor libraryCd = new ACMS_ContentDescriptor(cd.getLabel(), "file://" + getDownloadsDirectory() + "/" + destFilename, cd.getType(), cd.getIsProtected(), cd.getIsSkeEnabled());
                ACMS_LibraryManager.INSTANCE.addLibraryEntry(this, libraryCd);
                // Protected content needs a license or entitlement, so the license service is
                // started in parallel with the download. SKE-enabled content requests an
                // entitlement instead of a license.
                if(cd.getIsProtected()) {
                    Intent licenseIntent = new Intent(this, ACMS_LicenseManagerService.class);
                    if (cd.getIsSkeEnabled()) {
                        licenseIntent.putExtra("com.obteria.activecloakmediasample.licensemanager", "com.obteria.activecloakmediasample.licensemanager.AcquireEntitlement");
                    } else {
                        licenseIntent.putExtra("com.obteria.activecloakmediasample.licensemanager", "com.obteria.activecloakmediasample.licensemanager.AcquireLicense");
                    }
                    licenseIntent.putExtra("com.obteria.activecloakmediasample.contentdescriptor", cd);
                    startService(licenseIntent);
                }

                resultMsg = "File added to download queue.";
            }
            // The message must be copied into a final local so the posted Runnable can read it.
            toastMsg = resultMsg;
            // Toasts are shown through the handler so they run on the thread that created it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
                }
            });
        } catch(Exception e) {
            ACMS_LogService.writeToLog(getApplicationContext(), "Exception trying to start download: " + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Exception trying to start download.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Creates the downloads directory to be used by the ActiveCloak Agent.
     *
     * @return status of creating the downloads directory.
     * true - Download directory created successfully.
     * false - Download directory failed to be created.
     */
    private boolean createDownloadsDirectory()
    {
        boolean ret = true;
        File file = getDownloadsDirectoryFile();

        // An existing path counts as success even if it is not a directory.
        if (file.exists())
        {
            //directory already exists, nothing to do
        }
        else
        {
            if(!file.mkdirs())
            {
                ret = false;
                //unable to create the required directory. Report the error to the user.
                Log.e("ActiveCloakMediaSample :: ", "Failed to create Downloads directory.");
            }
        }

        return ret;
    }

    /**
     * Interacts with the ActiveCloakContentManager to pause a download.
     *
     * @param cd
     *              The descriptor for the download to pause.
     */
    public void pauseDownload(ACMS_ContentDescriptor cd) throws ActiveCloakException {
        // Content that is not in the active download list is skipped silently.
        ActiveCloakContentInfo contentInfo = getLocalFileInfo(cd);
        if (contentInfo != null) {
            mActiveCloakContentManager.pauseDownload(contentInfo.getUrl());
        }
    }

    /**
     * Interacts with the ActiveCloakContentManager to pause all downloads.
     */
    public void pauseAllDownloads() throws ActiveCloakException {
        // Every library entry is tried. One that throws stops the loop, and the exception
        // propagates to the caller.
        for (ACMS_ContentDescriptor cd : ACMS_LibraryManager.INSTANCE.getLibrary(this)) {
            pauseDownload(cd);
        }
    }

    /**
     * Interacts with the ActiveCloakContentManager to resume a download.
     *
     * @param cd
     *              The descriptor for the download to resume.
     */
    public void resumeDownload(ACMS_ContentDescriptor cd) throws ActiveCloakException {
        ActiveCloakContentInfo contentInfo = getLocalFileInfo(cd);
        if (contentInfo != null) {
            mActiveCloakContentManager.resumeDownload(contentInfo.getUrl());
        }
    }

    /**
     * Interacts with the ActiveCloakContentManager to cancel a download.
     *
     * @param cd
     *              The descriptor for the download to cancel.
     */
    public void cancelDownload(ACMS_ContentDescriptor cd) throws ActiveCloakException {
        ActiveCloakContentInfo contentInfo = getLocalFileInfo(cd);
        if (contentInfo != null) {
            mActiveCloakContentManager.cancelDownload(contentInfo.getUrl());
        }
    }

    /**
     * Checks the ActiveCloakContentManager to get the download progress on a download.
     *
     * @param cd
     *         The descriptor for the active download.
     *
     * @return ratio of data downloaded to be used to determine the percentage complete
     */
    public float getPercentComplete(ACMS_ContentDescriptor cd) {
        ActiveCloakContentInfo contentInfo = getLocalFileInfo(cd);
        if (contentInfo != null) {
            return contentInfo.getPercentComplete();
        }
        else {
            // Unknown or finished content reports 0 progress, not 1.
            return 0;
        }
    }

    public boolean isPaused(ACMS_ContentDescriptor cd) {
        ActiveCloakContentInfo contentInfo = getLocalFileInfo(cd);
        return contentInfo != null && contentInfo.getDownloadState() == ActiveCloakContentInfo.ActiveCloakDownloadState.PAUSED;
    }

    public boolean isCompleted(ACMS_ContentDescriptor cd) {
        ActiveCloakContentInfo contentInfo = getLocalFileInfo(cd);
        // A null info means the manager no longer tracks the download, so this counts it as
        // completed. Unknown content also reads as completed.
        return contentInfo == null || contentInfo.getDownloadState() == ActiveCloakContentInfo.ActiveCloakDownloadState.COMPLETED;
    }

    /**
     * Interacts with the ActiveCloak Agent and Content Manager to delete the downloaded file passed in.
     *
     * @param cd Content descriptor referencing the file to be deleted.
     */
    public boolean deleteDownloadedFile(ACMS_ContentDescriptor cd) {
        try {
            // The URL is passed to the manager as given, without any local or remote mapping.
            mActiveCloakContentManager.deleteContent(cd.getUrl());
            return true;
        } catch(Exception e) {
            ACMS_LogService.writeToLog(getApplicationContext(), "Exception trying to delete file: " + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Exception trying to delete file.", Toast.LENGTH_LONG).show();
                }
            });
        }
        return false;
    }

    /**
     * Returns null if the metadata lookup or formatting throws. The failure is only logged.
     */
    public String getContentMetadataString(String url) {
        String message = null;
        try {
            ActiveCloakContentMetadata metaData = mActiveCloakContentManager.getContentMetadata(url);

            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("Content metadata for " + url + "\n\tDRM Type: " + metaData.getDrmType() + "\n\tURL Type: " + metaData.getUrlType() + "\n\tBitrates: ");
            List<Long> bitrates = metaData.getBitrates();
            for(Long bitrate : bitrates) {
                messageBuilder.append(bitrate + "\t");
            }
            messageBuilder.append("\n\tAudio Options: ");
            List<ActiveCloakLocaleOption> audioOptions = metaData.getAudioOptions();
            for(ActiveCloakLocaleOption audioOption : audioOptions) {
                messageBuilder.append( audioOption.getLanguageId() + "\t");
            }
            messageBuilder.append("\n\tSubtitle Options: ");
            List<ActiveCloakLocaleOption> subtitleOptions = metaData.getSubtitleOptions();
            for(ActiveCloakLocaleOption subtitleOption : subtitleOptions) {
                messageBuilder.append( subtitleOption.getLanguageId() + "\t");
            }
            message = messageBuilder.toString();
        } catch(Exception e) {
            ACMS_LogService.writeToLog(getApplicationContext(), "Exception trying to retrieve content metadata: " + e.getMessage());
        }

        return message;
    }

    /**
     * Returns null when the metadata lookup fails.
     */
    public ActiveCloakContentMetadata.ActiveCloakDrmType getContentProtectionType(String url) {
        ActiveCloakContentMetadata.ActiveCloakDrmType drmType = null;
        try {
            ActiveCloakContentMetadata metaData = mActiveCloakContentManager.getContentMetadata(url);

            drmType = metaData.getDrmType();
        } catch(Exception e) {
            ACMS_LogService.writeToLog(getApplicationContext(), "Exception trying to retrieve content metadata: " + e.getMessage());
        }
        return drmType;
    }

    /**
     * Gets the total file size of the file in bytes.
     *
     * @param cd
     *             The details of the file to get the size.
     *
     * @return total file size
     */
    public long getTotalFileSize(ACMS_ContentDescriptor cd) {
        long fileSize = 0;

        ActiveCloakContentInfo contentInfo = getLocalFileInfo(cd);
        if (contentInfo != null) {
            fileSize = contentInfo.getTotalSize();
        }
        // A zero total, from no active entry or an unknown size, falls back to the length of the
        // local file. That makes the value right for finished content the agent no longer lists.
        if (fileSize == 0) {
            File file = new File(getLocalUriForRemoteUri(cd.getUrl()).substring(7));
            fileSize = file.length();
        }

        return fileSize;
    }

    public long getBytesDownloaded(ACMS_ContentDescriptor cd) {
        long fileSize = 0;

        ActiveCloakContentInfo contentInfo = getLocalFileInfo(cd);
        if (contentInfo != null) {
            fileSize = contentInfo.getBytesDownloaded();
        }
        // A zero count, whether from a missing entry or a download that has not started, falls
        // back to the on-disk file length. File.length() returns 0 when the file does not exist.
        if (fileSize == 0) {
            File file = new File(getLocalUriForRemoteUri(cd.getUrl()).substring(7));
            fileSize = file.length();
        }

        return fileSize;
    }

    ActiveCloakContentInfo getLocalFileInfo(ACMS_ContentDescriptor cd) {
        String localFile = cd.getUrl().substring(cd.getUrl().lastIndexOf("/")+1);
        Collection<ActiveCloakContentInfo> contentInfo = mActiveCloakContentManager.getActiveDownloads();
        for (ActiveCloakContentInfo info : contentInfo) {
            // Only active downloads are searched, so finished or unknown content yields null.
            // Every caller treats null as "nothing to act on".
            if (info.getLocalFile().equals(localFile)) {
                return info;
            }
        }
        return null;
    }

    public static String getLocalUriForRemoteUri(String uri) {
        if (!uri.startsWith("file://")) {
            File downloadsDirectory = getDownloadsDirectoryFile();
            String localDirectory = downloadsDirectory.getAbsolutePath();
            String localFileName = uri.substring(uri.lastIndexOf("/"));
            uri = "file://" + localDirectory + localFileName;
        }
        return uri;
    }

    private static File getDownloadsDirectoryFile() {
        return new File(Environment.getExternalStorageDirectory(), "Downloads");
    }

    public static String getDownloadsDirectory() {
        return getDownloadsDirectoryFile().getAbsolutePath();
    }

    public static boolean isEnabled () {
        return isEnabled;
    }
}
