/*
 * A worker thread runs whatever download element it has been given, then polls every 100 ms until
 * that element is replaced or cleared before looping again. The run loop and setDownloadElement
 * share one lock, so assigning an element waits while a run is in progress. start must be called
 * to set the running flag, and stopDownloadThread ends the loop.
 */
package com.obteria.media;

public class DownloadThread extends Thread  {

	static final int SLEEP_INTERVAL_MS = 100;

	protected Object lock = null;
	
	protected 	String baseUrl = null;
	protected	boolean started = false;
	protected	boolean stopped = false;
	
	protected DownloadElementImpl downloadElement = null;

	
	public DownloadThread(String baseUrl)  {
		super(baseUrl);
		lock = new Object();
		
		this.baseUrl = baseUrl;
	}
	
    public boolean canSetDownlaodElement() {
    	// Once stopped is set it is never reset, so a stopped thread never accepts another
    	// element.
    	boolean result = (downloadElement == null && !stopped);
    	return result;
    }
    
    public String getBaseUrl() {
    	return baseUrl;
    }
    
    public boolean isStarted() {
		return started;
	}

	@Override
	public void run() {

		while (started) {

			DownloadElementImpl currentDownloadElement;

			synchronized (lock) {
				// The element's run executes while the lock is held, so setDownloadElement blocks
				// until it returns.
				currentDownloadElement = downloadElement;
				if (currentDownloadElement != null)
					currentDownloadElement.run();
				
			}

			// Spin until my DownloadElement is completed and received by the
			// DownloadManager
			while (started && currentDownloadElement == downloadElement) {
				try{
					Thread.sleep(SLEEP_INTERVAL_MS);
				}
				catch(Exception e){}
			}

		}
	}
	
	
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public boolean setDownloadElement(DownloadElementImpl downloadElement) {
		synchronized(lock){
			this.downloadElement = downloadElement;

		}
		return true;
	}

	@Override public void start() {
		// Set before the thread begins so run's loop condition is already true; otherwise run
		// could return at once.
		started = true;
		super.start();
	}
	
	public void stopDownloadThread() {
		this.stopped = true;
		// Clearing started ends both loops in run once the current element's run returns and at
		// most one sleep passes.
		this.started = false;
		this.downloadElement = null;
	}
}
