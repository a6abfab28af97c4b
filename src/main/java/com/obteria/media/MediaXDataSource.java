/*
 * Wraps a native media data source: each public method forwards to its native counterpart. The
 * static initializer calls native_initIDs once, when the class is first initialized, so it runs
 * before any instance method can reach native code. Callers open a path with its decryption key,
 * later close it, and call shutdown to release it for good.
 */
package com.obteria.media;

import java.util.Map;

/**
 * Data source backed by the MediaX native layer.
 */
public final class MediaXDataSource
{
    /**
     * Never assigned by the Java statements here, so it reads 0 unless it is set outside them.
     */
    private long mIDataSourceHandle = 0;
    private long mIDataURLSourceHandle = 0;
    private MediaXDataSourceEventListener mEventListener;
    static 
    {
        // Runs once per class initialization, so every native_open, native_close and
        // native_shutdown call comes after it.
        native_initIDs();
    }
    
    /**
     * Sets the MediaXDataSource listener.
     */
    public void setEventListener(MediaXDataSourceEventListener listener)
    {
        mEventListener = listener;
    }
    
    /**
     * Get the handle of ActiveCloakMediaSource object.
     */
    public long getIDataSourceHandle()
    {
        // Returns the field as it stands with no native call, so the value is only as current as
        // the last write to the field.
        return mIDataSourceHandle;
    }
    
    /**
     * Set the data source (file-path or http URL) to use.
     *
     * @param path the path of the file, or the http URL
     *        People who created the MediaXDataSource object are responsible to
     *     check if the path or httpURL is valid and match with the custom encryption scheme
     * 
     * @param decryptionKey the content key used to decrypt the source
     *        People who created the MediaXDataSource object are responsible to
     *     check if the content key is valid passed or used with the custom encryption scheme
     *
     * @param headers connection headers; currently not used
     */
    public void open(String path, String decryptionKey, Map<String, String> headers) throws ActiveCloakException
    {
        native_open(path, decryptionKey);
    }
    
    /**
     * Opens the custom encrypted source in the native layer.
     * 
     * @param path the file-path or http URL
     * 
     * @param decryptionKey the content key used to decrypt the source
     */
    private native void native_open(String path, String decryptionKey);
    
    /**
     * Closes the custom encryption data source and its related resources.
     */
    public void close()
    {
        native_close();
    }
    
    /**
     * Close the ActiveCloakMediaSource object and its related resources.
     */
    private native void native_close();
    
    /**
     * Shutdown the ActiveCloakMediaSource object, and invalidate all its related
     * resources.
     */
    public void shutdown()
    {
        native_shutdown();
    }
    
    /**
     * Closes and shuts down the custom encryption data source.
     */
    private native void native_shutdown();
    
    /**
     * Initializes the native IDs used by the native layer.
     */
    private static native void native_initIDs();
}
