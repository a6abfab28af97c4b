/*
 * Runs one blocking HttpDataSource.open on its own thread and stores the response in a map shared
 * with other threads, under the id the caller chose. The semaphore guards each write to that plain
 * HashMap, so threads finishing at the same time do not corrupt it.
 */
package com.obteria.media;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Opens an HttpDataSource off the caller's thread and posts its answer into the shared results
 * map under the lock, where HttpDataSourceHandler.open polls for it.
 */
class OpenThread extends Thread {

    private final int id;
    private final HttpDataSource dataSource;
    private final String url;
    private final HashMap requestProperties;
    private final String cookies;
    private final String jsonData;
    private final int timeout;
    private final Semaphore lock;
    private final HashMap results;

    OpenThread(int id, HttpDataSource dataSource, String url, HashMap requestProperties, String cookies,
               String jsonData, int timeout, Semaphore lock, HashMap results) {
        this.id = id;
        this.dataSource = dataSource;
        this.url = url;
        this.requestProperties = requestProperties;
        this.cookies = cookies;
        this.jsonData = jsonData;
        this.timeout = timeout;
        this.lock = lock;
        this.results = results;
    }

    @Override
    public void run() {
        HashMap response;
        try {
            response = dataSource.open(url, requestProperties, cookies, jsonData, timeout);
        } catch (Exception e) {
            // A failed open still posts an entry, an empty map, so the waiting side finds a result
            // for this id rather than none.
            response = new HashMap();
        }
        try {
            lock.acquire();
            try {
                // The int id is boxed to an Integer key, so the reader must look it up with the
                // same id.
                results.put(id, response);
            } finally {
                lock.release();
            }
        } catch (InterruptedException ignored) {
        }
    }
}
