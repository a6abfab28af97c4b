/*
 * Builds one Picasso instance on the first getPicasso call, wires it to an OkHttp client with a
 * disk cache and long timeouts, and installs it as Picasso's global instance.
 * ApplicationKPlus.getContext() must return a context by that first call.
 */
package com.obteria.kplus.utility;

import com.obteria.kplus.application.ApplicationKPlus;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class PicassoManager {

    private static final String PICASSO_CACHE_DIR = "picasso-cache";
    private static PicassoManager mInstance;
    /**
     * 90 * 1000 = 90,000 ms, so connecting, reading and writing may each wait up to 90 seconds.
     */
    private final static int CONNECT_TIMEOUT_MILLIS = 90 * 1000;
    private final static int READ_TIMEOUT_MILLIS = 90 * 1000;
    private final static int WRITE_TIMEOUT_MILLIS = 90 * 1000;


    /**
     * Use 50 MB for Picasso cache size
     */
    private final static int PICASSO_CACHE_SIZE_BYTES = 50 * 1024 * 1024;

    private Picasso picasso;

    private Cache mPicassoCache;
    private OkHttpClient okHttpClient;

    private static PicassoManager getInstance() {
        if (null == mInstance)
            mInstance = new PicassoManager();
        return mInstance;
    }

    private PicassoManager() {
        initializePicasso();
    }

    private void initializePicasso()
    {
        // Disk cache in the app's cache directory, shared by the OkHttp client used for Picasso.
        File cacheDir = new File(ApplicationKPlus.getContext().getCacheDir(), PICASSO_CACHE_DIR);
        // The size is in bytes, 52,428,800; OkHttp evicts cached entries once it is exceeded.
        mPicassoCache = new Cache(cacheDir, PICASSO_CACHE_SIZE_BYTES);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(mPicassoCache);
        builder.readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        builder.connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        okHttpClient = builder.build();

        Picasso.Builder picassoBuilder = new Picasso.Builder(ApplicationKPlus.getContext());
        picassoBuilder.downloader(new OkHttp3Downloader(okHttpClient));

        picasso = picassoBuilder.build();
        // Picasso throws IllegalStateException if its global instance already exists, so this must
        // run before any other code asks Picasso for its default instance.
        Picasso.setSingletonInstance(picasso);
    }


    public static Picasso getPicasso() {
        return PicassoManager.getInstance().picasso;
    }
}
