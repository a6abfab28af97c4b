/*
 * Keeps HttpDataSource instances in a map under integer ids handed out by create, and routes open,
 * read, cancel and close to them by id. open runs the connection on an OpenThread that posts the
 * response map into the shared results map under a fair semaphore, while the caller polls for it.
 * A single cancelled flag covers every id: cancel on any id sets it and close on any id clears it.
 */
package com.obteria.media;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

class HttpDataSourceHandler {

	private final Semaphore lock = new Semaphore(1, true);
	private static final String TAG = "HttpDataSourceHandler";
	/**
	 * Ids count up from 0 and are not reused after close removes an entry.
	 */
	private int nextId = 0;
	private boolean cancelled;
	
	private HashMap sources = new HashMap();
	private HashMap results = new HashMap();
	
	public HttpDataSourceHandler() {
		cancelled = false;
	}
	
	public void cancel(int id) throws IOException{
		try {
			// The shared flag is set before the lookup, so any pending open stops polling even
			// when this id is unknown.
			cancelled = true;
			HttpDataSource dataSource = null;
			synchronized(this) {
				dataSource = (HttpDataSource) (sources.get(id));
			}	
			if(dataSource != null)
				dataSource.cancel();
		}
		catch (IOException e) {
			throw e;
		}
	}

	public void close(int id) throws IOException {
		try {
			HttpDataSource dataSource = null;
			synchronized(this) {
				dataSource = (HttpDataSource) (sources.get(id));
			}	
			if(dataSource != null)
				dataSource.close();
		}
        catch (IOException e) {
        	throw e;
        }
        finally{
        	// Entries are removed even when closing the source throws.
        	synchronized(this) {
        		 sources.remove(id);
        		 results.remove(id);
        	}
        	cancelled = false;
        }
	}

	public int create() {
		HttpDataSource dataSource = new HttpDataSource();
		synchronized(this) {
			int newid = nextId;
			sources.put(nextId, dataSource);
			nextId++;
			return newid;
		}
	}

	/**
	 * Returns the map posted by OpenThread, or null when cancelled or after about timeout
	 * milliseconds: with timeout 100 it polls after 20, 40, up to 120 ms of sleep, then gives up.
	 * Nothing in this method stops the thread.
	 */
	public HashMap open(int id, String baseUrl, HashMap requestProperties, String cookies, String jsonData, int timeout) throws IOException {
	    
		HttpDataSource dataSource = null;
		synchronized(this) {
			dataSource = (HttpDataSource) (sources.get(id));
		}
			
		OpenThread t2 =	new OpenThread(id, dataSource,baseUrl,requestProperties,cookies,jsonData,timeout, lock, results);
	    t2.start();

		// Poll every 20 ms for the result posted by the open thread.
		int count = 0;
	    while(true){                              
			if ((cancelled==true) || (count > timeout))
				return null;

			try {
				count = count + 20;
				Thread.currentThread().sleep(20);
				lock.acquire();
				HashMap responseData = (HashMap) results.get(id);
				if (responseData != null) {
					lock.release();
					return responseData;	
				}
				else {
					lock.release();
				}
			} catch(Exception e) {
				e.printStackTrace();
				lock.release();
				return null;
			}
	    }	
	}
	
	public int read(int id, byte[] buffer, int offset, int readLength, int timeout) throws IOException {
		try{
			HttpDataSource dataSource = null;
			synchronized(this) {
				dataSource = (HttpDataSource) (sources.get(id));
			}
					
			if(dataSource != null)
				return dataSource.read(buffer, offset, readLength, timeout);
		
			// No data source with this id.
			return HttpDataSource.RESULT_END_OF_INPUT; 
		}
		catch (IOException e) {
	    	throw e;
	    }
	}
	
	/**
	 * Must run before any open that passes cookies, since HttpDataSource.open casts the default
	 * handler to CookieManager.
	 */
	public void setCookieStore() {
	    // install a CookieManager as the default cookie handler
		CookieManager cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);
	}
}
