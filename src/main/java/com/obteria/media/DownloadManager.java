package com.obteria.media;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide download queue. Entries are keyed by content ID and run at most
 * maxConcurrentDownloads at a time; the element lists are persisted to a file under basePath.
 * Queue and map state is guarded by stateLock, the persisted maps by fileLock.
 */
public class DownloadManager 
{

    // class used to look up the current application
    String activityThreadClassName = "android.app.ActivityThread";
	
	// the application
	Application application = null;
	
	// callback to the application for download events
	DownloadListener listener = null;
		
	// Listen to the download events 
	DownloadThreadNotification notification = null;
	
	// Download output path 
	String basePath  = null;
	
	// queue info file path 
	String queueFilePath = null;
	
	// DownloadManager is stopped or not 
	boolean              stopped   = false;

	// download over wifi or cellular data? Default is cellular data
	static boolean allowCellularDownload = true;
	
	// maximum number of concurrently active downloads.
	static int maxConcurrentDownloads = 3;
	
	// Instance of the download manager.
	static DownloadManager instance = null;
	
	// queue info structure & info save structure 
	ArrayList queue;
	/**
	 * queue keeps entries in arrival order for scheduling, and queuedEntries gives lookup by
	 * content ID; both hold the same QueueEntry objects and must be changed together.
	 */
	HashMap queuedEntries;
	/**
	 * Persisted form: content ID to the caller's original element list. This whole map is what
	 * saveQueue writes to disk.
	 */
	Map queueElements = new HashMap();
	Map baseFileNames = Collections.synchronizedMap(new HashMap());
	
	// wifi or cellular network state handler 
	DownloadNetworkState operator = null;
	
	// on going download control structure
	Map activeDownloads = Collections.synchronizedMap(new HashMap());
	/**
	 * Static although the maps are per instance; it must move in step with activeDownloads, which
	 * getActiveDownloads reports directly.
	 */
	static int activeDownloadCount = 0;
	/**
	 * Number of entries in STATE_RESUME_PENDING that scheduleDownloads has not picked up yet.
	 */
	int resumingCount;
	
	// thread management
	Map threads = Collections.synchronizedMap(new HashMap());
	
	// Constants for event callback
	static final int NOTIFY_STARTED_CODE     = 100;
	/**
	 * Event codes are consecutive offsets from 100: started 100, progress 101 … queued 107, then
	 * 108–113 for the abort and in-progress cases.
	 */
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_STARTED = NOTIFY_STARTED_CODE;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_PROGRESS = NOTIFY_STARTED_CODE
			+ 1;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_COMPLETE = NOTIFY_STARTED_CODE
			+ 2;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ERROR = NOTIFY_STARTED_CODE
			+ 3;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ABORTED = NOTIFY_STARTED_CODE
			+ 4;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_PAUSED = NOTIFY_STARTED_CODE
			+ 5;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_RESUMED = NOTIFY_STARTED_CODE
			+ 6;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_QUEUED = NOTIFY_STARTED_CODE
			+ 7;

	// Abort notifications
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ABORT_IN_PROGRESS = NOTIFY_STARTED_CODE
			+ 8;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_PAUSE_IN_PROGRESS = NOTIFY_STARTED_CODE
			+ 9;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_RESUME_IN_PROGRESS = NOTIFY_STARTED_CODE
			+ 10;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ABORT_DATA_CONNECTION_NOT_ALLOWED = NOTIFY_STARTED_CODE
			+ 11;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ABORT_ZERO_QUEUE_SIZE = NOTIFY_STARTED_CODE
			+ 12;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ABORT_ALREADY_IN_QUEUE = NOTIFY_STARTED_CODE
			+ 13;

	/*
	 * Constants for element event callback.
	 */
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ELEMENT_EXIT = NOTIFY_STARTED_CODE
			+ 100;
	/**
	 * Element events start at offset 100, i.e. codes 200–202, so they cannot collide with the
	 * content events above.
	 */
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ELEMENT_EXIT_WITH_ERROR = NOTIFY_STARTED_CODE
			+ 101;
	public static final int CWS_DOWNLOADMANAGER_NOTIFY_ELEMENT_EXIT_WITH_CANCEL = NOTIFY_STARTED_CODE
			+ 102;
	
	// max degree 
	public static final int MAXIMUM_CONCURRENT_DOWNLOADS = 3;

	// A default result code that can be used to indicate an unexpected failure.
	public static final int CWS_RESULT_GENERIC = 0x1005;

	// Returned when a network error occurs.
	public static final int CWS_RESULT_NETWORK_ERROR = 0x1006;

	// Returned when the network is not reachable.
	public static final int CWS_RESULT_NETWORK_URL = 0x1007;

	// Success return code.
	public static final int CWS_RESULT_SUCCESS = 0x0000;

	// Present to indicate that a parameter is invalid.
	public static final int CWS_RESULT_INVALID_PARAMETER = 0x1002;

	// Present to indicate an unexpected error when downloading the content.
	public static final int CWS_RESULT_UNEXPECTED = 0x1009;
	
	// Returned when a URL is malformed.
	public static final int CWS_RESULT_MALFORMED_URL = 0x1016;
	
	// Returned when content is unable to be downloaded due to a lack of
	// disk space being available.
	public static final int CWS_RESULT_OUT_OF_DISK_SPACE = 0x1031;
	
	// The manifest has an invalid format
	public static final int CWS_RESULT_INVALID_FORMAT = 0x101E;

	// maximum number of entries waiting in the queue
	public static final int MAXIMUM_WAITING_QUEUE_SIZE = 300;
	
	// download queue property files suffix  
	final static String QUEUE_FILE_SUFFIX = ".cwsdm2";

	// reserved minimum ram memory size
	public static final long MINIMUM_RAM_MEMORY_ALLOWED_MB = 10;

	/**
	 * Lazily created with no locking, so two threads calling this at once for the first time could
	 * each build an instance.
	 */
	public static DownloadManager getInstance()
	{
		if (null != instance)
		{
			return instance;
		} 
		else 
		{
			instance = new DownloadManager();
			return instance;
		}
	}	
		
	static String LOG_TAG = "DownloadManager";
	
	// the value lock 
	protected static Object stateLock = new Object();

	// The lock for access to the file system.
	protected static Object fileLock = new Object();

	/**
	 * Construct manager instance
	 */
	public DownloadManager()
	{
		// Looked up by reflection and may be null; checkAvailableMemory and the cellular check in
		// enqueue then need setDownloadOptions-independent access to it.
		application = getApplication();
		queue = new ArrayList();
		queuedEntries = new HashMap();

		resumingCount = 0;
	}

	/**
	 * The element of the queue.
	 */
	class QueueEntry
	{
		/** The entry is in the paused state */
		static final int STATE_PAUSED = 1;

		/** The entry is in the queued state */
		static final int STATE_QUEUED = 2;

		/** The entry is in the active state. */
		static final int STATE_ACTIVE = 3;

		/** The entry is in the finished state. */
		static final int STATE_FINISHED = 4;

		/** The entry is in the resume pending state */
		static final int STATE_RESUME_PENDING = 5;
		
		/** The list of {@link DownloadElement}s for the content. */
		ArrayList elements;
		
		/** The index of the active element. */
		int activeIndex;
		
		/** The index of the element to be processed next. */
		int nextIndex;
		
		/** The number of element that have completed. */
		int completedCount;
		
		/** Flag for the state of the queue entry. */
		int state;
		
		/** The active {@link DownloadElement}. */
		DownloadElement activeElement;
		
		/** The content ID. */
		String contentId;
	}

	/**
	 * Callback for completion of thread.
	 * 
	 * @param contentId
	 *            The content that has finished interated through the elements.
	 */
	void onElementFinished(String contentId)
	{
		synchronized (stateLock)
		{
			// Only active entries are looked up; a callback for an entry that is merely queued is
			// ignored.
			QueueEntry entry = (QueueEntry) activeDownloads.get(contentId);
			if (entry != null)
			{
				// Mark that the element has finished processed.
				entry.elements.set(entry.activeIndex, null);

				// Slot is nulled first so findNextElementIndex skips it; completedCount reaching
				// the list size is what ends the entry.
				entry.completedCount++;
				// A paused entry keeps its place in the queue.
				if (entry.state == QueueEntry.STATE_PAUSED)
				{

				}
				// Not paused so we are either active again or we finished all
				// the elements. Keep the thread running if there are more
				// elements to process or clear it out.
				else if (startNextElement(entry))
				{
					// Started the next element.
					return;
				}
				else
				{
					// Remove the finished entry from the queue.
					queue.remove(entry);
					// Reached only when no further element could start, so the entry is dropped
					// from every structure and its active slot is freed.
					queuedEntries.remove(contentId);
					activeDownloads.remove(contentId);

					// One less active download.
					activeDownloadCount--;
				}
				// Schedule the next entries.
				scheduleDownloads();
			}
		}
	}

		
	/**
	 * Adds a list of {@code DownloadElement}s to the download queue. This the
	 * master method for all queue additions and the enqueue public methods.
	 * 
	 * @param de
	 *            The list of {@link DownloadElement}s to be added to the queue.
	 *            This must no empty.
	 * @param contentId
	 *            The base URL for this set of elements. This parameter may not
	 *            be null.
	 * @param baseFileName
	 *            The base file name for the content.
	 * @param persist
	 *            If true then the queue is persisted.
	 * @throws ActiveCloakException
	 *             A DRM error occurred.
	 */
	synchronized boolean enqueue(List de, String contentId, String baseFileName, boolean persist) throws ActiveCloakException
	{

		// Ends up as the type of the last element in the list, not the first, since the loop
		// overwrites it each time.
		ActiveCloakUrlType firstUrlType =  ActiveCloakUrlType.HLS;
				
		// Checked before anything is recorded, so an empty list leaves no trace in the queue or
		// the persisted maps.
		if (de.size() == 0)
		{
			throw new ActiveCloakException(
					ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_SIZE_IS_ZERO.getResultCode(),
					ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_SIZE_IS_ZERO.getMessage());
		}
		
		
		synchronized (stateLock)
		{
			// Duplicate content IDs are rejected, because every map here is keyed by content ID
			// alone.
			if( queuedEntries.get(contentId) != null)
			{
				throw new ActiveCloakException(
						ExceptionErrorResult.DOWNLOAD_ERROR_FOR_CONTENT_ALREADY_IN_DOWNLOAD_QUEUE.getResultCode(),
						ExceptionErrorResult.DOWNLOAD_ERROR_FOR_CONTENT_ALREADY_IN_DOWNLOAD_QUEUE.getMessage());
			}
		}

		synchronized (fileLock)
		{
			// The caller's list is stored as is, not the rebuilt elements below; this is what gets
			// saved and reloaded later.
			queueElements.put(contentId, de);
			baseFileNames.put(contentId, baseFileName);
		}

		ArrayList elements = new ArrayList();
		boolean pauseQueue = false;

		// Add all the elements to the elements list.
		for (Iterator it = de.iterator(); it.hasNext();)
		{
			// Elements must be DownloadFileInfo; any other DownloadElement fails this cast.
			// setBaseFileName also changes the caller's objects, which are the ones persisted.
			DownloadFileInfo element = (DownloadFileInfo) it.next();
			
			element.setBaseFileName(baseFileName);

			String localFile = element.getLocalFile();

			String local = element.getLocalFile();
			// Used to store the local directory used to hold this content.
			String subdir = null;
			// Overwritten on every pass, so the QUEUED and PAUSED events report the last element's
			// type.
			firstUrlType = element.getUrlType();

			// Computes the base path of the file if possible. This value maybe
			// used to determine the local path descriptor when creating local
			// play lists.
			try
			{
				// A name without '/' makes lastIndexOf return -1 and substring throw; the catch
				// then keeps the whole name as the file name and uses only the given subdirectory.
				// For example "a/b/seg1.ts" splits into "a/b" and "seg1.ts".
				subdir = localFile.substring(0, localFile.lastIndexOf('/'));
				local = local.substring(local.lastIndexOf('/') + 1);

				// If the subdirectory is not null then set the path.
				if (element.getSubdirectory() != null)
				{
					subdir = element.getSubdirectory() + '/' + subdir;
				}
			}
			catch (IndexOutOfBoundsException e)
			{
				// subdir stays null when there is neither a '/' in the name nor a subdirectory.
				if (element.getSubdirectory() != null)
				{
					subdir = element.getSubdirectory();
				}
			}

			// Create the queue element.
			DownloadElement fe = new DownloadFileInfo(element.getURL(), 
					element.getUrlType(), local, subdir,
					element.getRequiredBitrate(), element.getCookie(), contentId,
					baseFileName, element.segEndTime);

			// Cellular policy is checked per element at enqueue time; if any element is paused,
			// the whole entry starts paused.
			if (!allowCellularDownload)
			{
				NetworkOperator wrapper = new NetworkOperator();
				// The data connection is cellular but is not allowed by policy
				// currently.
				if (wrapper.isMobileDataConnected(application)
						&& !wrapper.isWifiConnected(application))
				{
					// Put the element in a paused state.
					fe.pause();
					pauseQueue = true;
				}
			}

			// These copies carry the content ID as their base URL, which is what
			// cancelAllDownloads reports.
			elements.add(fe);
		}

		// Saving happens before the entry is added to the queue, so a reload from loadQueue passes
		// false and does not rewrite the file.
		if (persist)
		{
			saveQueue();
		}

		// The entry is built outside stateLock and published only when it is added below.
		QueueEntry entry = new QueueEntry();
		entry.activeIndex = -1; // Indicates that we have not started iterating
		// through the element yet.
		entry.nextIndex = 0;
		entry.completedCount = 0;
		entry.elements = elements;
		entry.activeElement = null;
		entry.contentId = contentId;
		// A paused entry is skipped by scheduleDownloads until resumeDownload moves it back to
		// QUEUED.
		entry.state = pauseQueue ? QueueEntry.STATE_PAUSED : QueueEntry.STATE_QUEUED;

		// Lock the map and add the element to it.
		synchronized (stateLock)
		{
			// A thread object is created per content but only started by startNextElement.
			queue.add(entry);
			// This queue is a hash-map for faster access.
			queuedEntries.put(contentId, entry);

            threads.put(contentId, new DownloadThread(contentId));
		}

		// Update the listener with the number of queued elements.
		listener.onDownloadEvent(
				contentId, firstUrlType.getValue(), baseFileName, "",
				DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_QUEUED, 0,
				0, de.size(), 0, 0);

		// QUEUED is always sent before PAUSED, so listeners see the content exist first.
		if (pauseQueue)
		{
			// Update the listener to indicate that the download is queued but
			// paused.
			listener.onDownloadEvent(contentId, firstUrlType.getValue(), baseFileName, "",
					DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_PAUSED, 0, 0,
					de.size(), 0, 0);
		}

		// Called without holding stateLock; scheduleDownloads takes it itself.
		scheduleDownloads();
		return true;
	}

	/**
	 * Finds the next element to start.
	 * 
	 * @param entry
	 *            The queue entry.
	 * @return The index of the next element to iterate to. If there are no more
	 *         elements return -1.
	 */
	private int findNextElementIndex(QueueEntry entry)
	{
		// Returns -1 once every element is completed or every slot is null.
		int nextElement = -1;

		// Check if we have finished processing everything.
		if (entry.completedCount >= entry.elements.size())
		{
			return -1;
		}

		// Determine the next index.
		if (entry.elements.size() <= entry.nextIndex)
		{
			// Wraps to 0 when nextIndex runs past the end, e.g. after the last element of a list
			// that still has gaps.
			nextElement = 0;
		}
		else
		{
			nextElement = entry.nextIndex;
		}

		// If we don't have an element then find the first non-null element.
		if (entry.elements.get(nextElement) == null)
		{
			// The scan starts at 0, not nextIndex, so it restarts from the first unfinished
			// element, e.g. after a seekTo onto a finished slot.
			int size = entry.elements.size();
			for (int i = 0; i < size; i++)
			{
				if (entry.elements.get(i) != null)
				{
					return i;
				}
			}

			// Tell the caller that we don't have a new element to be
			// processed and the download should be finished.
			return -1;
		}

		return nextElement;
	}

		/**
	 * Return the download thread for the specific entry.
	 * 
	 * On behalf of the user, check if the requested content ID is
	 * currently active. It may be the case that he requested Content ID is
	 * still waiting in queue for download.
	 * 
	 * @param contentId
	 *            The content id.
	 */
	private DownloadThread getThread(String contentId)
	{
		// Returns null once the entry has been cancelled or stopped; the null check below adds
		// nothing beyond that.
		DownloadThread thread = (DownloadThread) threads.get(contentId);

		if (thread == null)
		{
			return null;
		}

		return thread;
	}

	/**
	 * Bump up the progress report count
	 * 
	 * @param contentId
	 *            The content id of the current handled item within the
	 *            download queue.
	 */
	protected void incrementCompletedCount(String contentId)
	{
		synchronized (stateLock)
		{
			// Looks in queuedEntries, so paused and queued entries are counted too, unlike
			// onElementFinished.
			QueueEntry entry = (QueueEntry) queuedEntries.get(contentId);
			if (entry != null)
			{
				entry.completedCount++;
			}
		}
	}

	/**
	 * Cancel all queued downloads - this will cancel all downloads currently
	 * active and waiting in queue.
	 * 
	 * @throws ActiveCloakException
	 *             A download error occurred.
	 */
	public void cancelAllDownloads() throws ActiveCloakException
	{
		synchronized (stateLock)
		{
			// Entries never started get a single ABORTED event for their first element; started
			// ones are only marked cancelled and report through their own thread.
			int size = queue.size();
			for (int i = 0; i < size; i++)
			{
				// Run through all the content that is in the queue and set 
				// the state to cancel and update the notification.
				QueueEntry entry = (QueueEntry) queue.get(i);
				if (entry == null) {
					continue;
				}

				// Get the active element - if we have one. If we have not being processing 
				// the entry then report it as aborted.
				DownloadElement fe = entry.activeElement;
				if (fe != null)
				{
					fe.cancel();
				}
				else
				{									
					// Send an aborted event for the first element of the entry.
					listener.onDownloadEvent(((DownloadElement) entry.elements.get(0)).getBaseUrl(),
							((DownloadElement) entry.elements.get(0)).getUrlType().getValue(),
							((DownloadElement) entry.elements.get(0)).getBaseFileName(), "",
							DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_ABORTED, 0,
							0, 0, 0, 0);
				}
			}
			// queuedEntries and activeDownloads are cleared too, and the counts reset.
			queue.clear();
			queuedEntries.clear();
			activeDownloads.clear();
			activeDownloadCount = 0;
			resumingCount = 0;

			// Remove all the download threads.
			Map.Entry mapentry = null;
			for (Iterator it = threads.entrySet().iterator(); it.hasNext();)
			{
				mapentry = (Map.Entry)it.next();
				((DownloadThread)mapentry.getValue()).stopDownloadThread();
			}
			
			threads.clear();
		}
		// Outside stateLock; the persisted maps are guarded by fileLock instead.
		clearPersistedQueue();
	}

	/**
	 * Cancels a queued download with a given content ID
	 * 
	 * @param contentId
	 *            The content ID for download.
	 * @throws ActiveCloakException
	 *             A download error occurred.
	 */
	public void cancelDownload(String contentId) throws ActiveCloakException
	{
		synchronized (stateLock)
		{			
			// Remove the object from queuedEntries and queue because both
			// objects point to the same entry object
			// Removing from one allows us not to have to search for the entry
			QueueEntry entry = (QueueEntry) queuedEntries.remove(contentId);
			// An unknown content ID makes entry null, and there is nothing to cancel.
			if (entry == null)
			{
				return;
			}
			queue.remove(entry);

			DownloadElement fe = entry.activeElement;
			if (fe != null)
			{
				fe.cancel();
			}

			// Clean up the active object if we have one.
			if (activeDownloads.get(contentId) != null)
			{
				activeDownloads.remove(contentId);
				// The active slot is freed only if the entry was active; paused entries were
				// already removed from activeDownloads.
				activeDownloadCount--;
			}

			DownloadThread thread = (DownloadThread) threads.get(contentId);
			// Assumes a thread exists for every queued content ID, which enqueue guarantees.
			thread.stopDownloadThread();
			
			threads.remove(contentId);
		}
		
		// Remove the content from the persisted queue.
		removeQueuedContent(contentId);

		// Freeing a slot lets a waiting entry start.
		scheduleDownloads();
	}

	/**
	 * Check to see if the system has enough memory and the maximum queue size
	 * has not being reached yet.
	 * 
	 */
	public void checkDownloadResource() throws ActiveCloakException
	{
		// Allows 300 waiting entries plus the active slots, e.g. 303 with the default of 3.
		int max = MAXIMUM_WAITING_QUEUE_SIZE + maxConcurrentDownloads;
		// Reads queue without stateLock.
		if (queue.size() >= max)
		{
			throw new ActiveCloakException(
					ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_MAX_SIZE_REACHED.getResultCode(),
					ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_MAX_SIZE_REACHED.getMessage()
					+ "and the maxinum :" + max);
		}

		// Check to see if we have enough memory.
		checkAvailableMemory();
	}

	/**
	 * Gets the number of elements that have completed for a content.
	 * 
	 * @param contentId
	 *            The content ID.
	 * @return The number of elements that have completed. This is a
	 *         non-negative value.
	 */
	protected int getCompletedCount(String contentId)
	{
		synchronized (stateLock)
		{
			QueueEntry entry = (QueueEntry) queuedEntries.get(contentId);
			if (entry != null)
			{
				return entry.completedCount;
			}
		}
		return 0;
	}

	/**
	 * Gets the {@link DownloadListener} used by this instance.
	 * 
	 * @return The listener.
	 */
	protected DownloadListener getListener()
	{
		return listener;
	}

	/**
	 * Gets the number of active downloads.
	 * 
	 * This value is not synchronized.
	 * 
	 * @return The active download count.
	 */
	int getActiveDownloadCount()
	{
		return activeDownloadCount;
	}

	/**
	 * Gets the application.
	 * 
	 * @return The application, or null if it cannot be looked up.
	 */
	Application getApplication()
	{
		Application application = null;
		Class c = null;
		try
		{
            c = Class.forName(activityThreadClassName);
			Method m = c.getMethod("currentApplication", (Class[]) null);
			application = (Application) m.invoke(null, (Object[]) null);
		}
		catch (Exception e)
		{
		}

		return application;
	}

	/**
	 * Checks to see if there is enough memory to start the download
	 * 
	 * @throws ActiveCloakException
	 *             If there is insufficient memory
	 */
	void checkAvailableMemory() throws ActiveCloakException
	{
		// A fresh lookup; throws NullPointerException if the application could not be found.
		Application application = getApplication();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes; 1048576 bytes is one MB, so 15 728 640 bytes gives 15 MB, which
		// passes the 10 MB floor.
		long availableMegs = mi.availMem / 1048576L;

		if (availableMegs < MINIMUM_RAM_MEMORY_ALLOWED_MB) 
		{
			throw new ActiveCloakException(
					ExceptionErrorResult.DOWNLOAD_ERROR_FOR_LOW_RAM_MEMORY.getResultCode(),
					ExceptionErrorResult.DOWNLOAD_ERROR_FOR_LOW_RAM_MEMORY.getMessage());
		}
	}

	/**
	 * Checks to see if a content is in the download queue.
	 * 
	 * @param contentId
	 *            The content ID.
	 * @return True if the content is not queued.
	 */
	protected boolean isNotQueued(String contentId)
	{
		synchronized (stateLock)
		{
			return queuedEntries.get(contentId) == null;
		}
	}

	/**
	 * Start the download of the next element.
	 * 
	 * @param entry
	 *            The queue entry.
	 * @return False if there are no additional elements to be downloaded and the
	 *         entry should be removed from the queue.
	 */
	boolean startNextElement(QueueEntry entry)
	{
		// No thread means the entry was cancelled or stopped, which is treated like having no more
		// elements.
		DownloadThread thread = getThread(entry.contentId);
				
		if (thread == null)
		{
			return false;
		}

		// Find the next element to be processed.
		int elementIndex = findNextElementIndex(entry);
		// nextIndex is written as -1 before the early return when nothing remains.
		entry.nextIndex = elementIndex;
		if (elementIndex < 0)
		{
			return false;
		}

		// The download thread has been created.
		DownloadElement fe = (DownloadElement) entry.elements.get(elementIndex);

		// STARTED is tied to index 0 only, so a start after a seek to a later segment sends no
		// STARTED event.
		if (elementIndex == 0)
		{
			listener.onDownloadEvent(entry.contentId,
					fe.getUrlType().getValue(), fe.getBaseFileName(),
					"", DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_STARTED,
					0, 0, entry.elements.size(), 0, 0);
		}
		
		// createElementImpl swallows initialization errors, so a half-initialized element can
		// still be handed to the thread.
		DownloadElementImpl download = createElementImpl(fe);

		entry.activeElement = download;
		entry.activeIndex = elementIndex;
		// nextIndex is set past the active element, so a later findNextElementIndex continues in
		// order unless seekTo changes it.
		entry.nextIndex = entry.activeIndex + 1;
		entry.state = QueueEntry.STATE_ACTIVE;
		thread.setDownloadElement(download);

		// The same thread is reused for every element of the content; it is started only once.
		if (!thread.isStarted())
		{
			// start the download thread
			thread.start();
		}

		
		return true;
	}

	/**
	 * Creates a DownloadElementImpl for a DownloadElement
	 * 
	 * @param fe The element to be downloaded.
	 * @return The implementation of the element.
	 */
	private DownloadElementImpl createElementImpl(DownloadElement fe)
	{
		// Reads the static allowCellularDownload through this; the value is shared by all
		// instances.
		DownloadElementImpl impl = new DownloadElementImpl(this.basePath, 
				this.allowCellularDownload, this.listener);

		DownloadFileInfo elementInfo = (DownloadFileInfo) fe;
		try 
		{
			impl.initialize(this.application, 
					elementInfo.getURL(),
					elementInfo.getUrlType(), 
					elementInfo.getLocalFile(),
					elementInfo.getSubdirectory(), 
					elementInfo.getRequiredBitrate(), elementInfo.getCookie(),
					elementInfo.getBaseUrl(), 
					elementInfo.getBaseFileName(), 
					notification);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return impl;
	}

	/**
	 * Gets the active download element for the specified URL.
	 * 
	 * @param contentId
	 *            The content manifest URL.
	 * @return The active download element.
	 */
	public DownloadElement getActiveDownloadElement(String contentId)
	{
		synchronized (stateLock)
		{
			// Throws NullPointerException when the content is not active, including while it is
			// paused or still waiting.
			return ((QueueEntry) activeDownloads.get(contentId)).activeElement;
		}
	}

	/**
	 * Clears the queue file on disk.
	 */
	protected void clearPersistedQueue()
	{
		synchronized (fileLock)
		{
			queueElements.clear();
			baseFileNames.clear();
		}
		// Writes an empty map to disk.
		saveQueue();
	}

	/**
	 * Gets the number of active downloads.
	 * 
	 * @return The number active downloads.
	 */
	public int getActiveDownloads()
	{
		synchronized (stateLock)
		{
			return activeDownloads.size();
		}
	}

	/**
	 * Gets the queued download element whose URL matches the given URL. This
	 * method will return null if no download element matches the URL.
	 * 
	 * @param url
	 *            The element URL
	 * @return The download element that matches the URL.
	 */
	public DownloadElement getQueuedDownloadElement(String url)
	{
		synchronized (stateLock)
		{
			DownloadElement match = null;
			for (Iterator it = this.queue.iterator(); it.hasNext();)
			{
				QueueEntry entry = (QueueEntry) it.next();
				
				for (Iterator it2 = entry.elements.iterator(); it2.hasNext();)
				{
					DownloadElement element = (DownloadElement) it2.next();
					// Finished elements are nulled in place, so null slots are skipped. When
					// several entries match, the last entry wins, since break leaves only the
					// inner loop.
					if (element != null && element.getURL().equals(url))
					{
						match = element;
						break;
					}
				}
			}
			return match;
		}
	}

	/**
	 * Gets the count of elements currently being downloaded.
	 * 
	 * @param contentId
	 * @return The queue element count.
	 */
	protected int getQueuedElementCount(String contentId)
	{
		
		// Counts the persisted list under fileLock, so it covers every element queued for the
		// content, not just those still to download.
		synchronized (fileLock)
		{
			List elements = (List)queueElements.get(contentId);
			return elements == null ? 0 : elements.size();
		}
		
	}

	/**
	 * Gets the total count of the elements queued or active in the download
	 * queue
	 * 
	 * @return - the total number of downloads .
	 */

	public int getTotalDownloads()
	{
		int totalDownloads = 0;
		synchronized (stateLock)
		{
			// Active entries are also in queue, so counting the queue's elements covers them.
			for (Iterator it = this.queue.iterator(); it.hasNext();)
			{
				QueueEntry entry = (QueueEntry) it.next();
				totalDownloads += entry.elements.size();
			}
		}
		return totalDownloads;
	}

	/**
	 * Loads the queue entries from the file system.
	 */
	void loadQueue()
	{
		boolean success = false;
		Map map = null;
		synchronized (fileLock)
		{
			try
			{
				FileInputStream fis = new FileInputStream(queueFilePath);
				ObjectInputStream ois = new ObjectInputStream(fis);

				// Any failure to open or read the file, including a missing file on first run,
				// leaves success false and loads nothing.
				map = (Map)ois.readObject();
					
				// Close the file input stream.
				ois.close();
				success = true;
			}
			catch (Exception e)
			{
			}
		}	
			
		if (success)
		{
			try
			{					
				// Iterate through the map and send the entries the entries to be queued.
				Map.Entry mapEntry = null;												
				for (Iterator it = map.entrySet().iterator(); it.hasNext();)
				{
					mapEntry = (Map.Entry)it.next();
					ArrayList elements = (ArrayList)mapEntry.getValue();											
					// persist is false, since the file is the source being read; enqueue then
					// stores each list in queueElements again. An exception from one entry stops
					// the loop, so later entries are not queued.
					if (!enqueue(elements, (String)mapEntry.getKey(),((DownloadFileInfo) elements.get(0)).getBaseFileName(), false))
					{
						break;
					}
				}					
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the elements of a content to the persisted queue and saves the
	 * queue to disk.
	 * 
	 * @param contentId
	 *            The content ID.
	 * @param elements
	 *            The elements of the content.
	 * @return True if the queue has saved successfully.
	 */
	boolean saveQueue(String contentId, List elements)
	{
		boolean success = false;
		synchronized (fileLock)
		{
			try
			{
				// Unlike saveQueue(), this also records the content's elements before writing.
				queueElements.put(contentId, elements);
				// The whole file is rewritten each time; write errors are swallowed and only
				// reported through the return value.
				FileOutputStream fos = new FileOutputStream(this.queueFilePath);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(this.queueElements);
				oos.flush();

				// Close the file output system.
				oos.close();
				
				success = true;
			}
			catch (Exception e)
			{
			}
		}
		return success;
	}

	/**
	 * Saves the download queue to disk.
	 * 
	 * @return True if the queue has saved successfully.
	 */
	boolean saveQueue()
	{
		boolean success = false;
		synchronized (fileLock)
		{
			try
			{
				FileOutputStream fos = new FileOutputStream(this.queueFilePath);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(this.queueElements);
				oos.flush();

				// Close the file output system.
				oos.close();
				
				success = true;
			}
			catch (Exception e)
			{
			}
		}
		return success;
	}

	/**
	 * Pause all queued DownloadElements.
	 */
	public void pauseAll() throws ActiveCloakException
	{
		synchronized (stateLock)
		{
			int size = this.queue.size();
			for (int i = 0; i < size; i++)
			{
				QueueEntry entry = (QueueEntry)queue.get(i);				
				// Called while already holding stateLock; the lock is reentrant, so the nested
				// lock is allowed, but the notification and scheduling inside also run under it.
				pauseDownload(entry.contentId);
			}
		}
	}

	/**
	 * Pauses the downloading of a content.
	 * 
	 * @param contentId
	 *            The content ID for download.
	 */
	public void pauseDownload(String contentId) throws ActiveCloakException {
		// This form reschedules right away so a waiting entry can take the freed slot.
		pauseDownload(contentId, true);
	}
	
	/**
	 * Pauses the downloading of a content - this operation is not valid for
	 * queued downloads, which can only be cancelled
	 * 
	 * @param contentId
	 *            The content ID for download.
	 */
	public void pauseDownload(String contentId, boolean scheduleDownloads) throws ActiveCloakException
	{
		boolean sendNotification = false;
		String baseFileName = null;
		ActiveCloakUrlType urlType = null;

		synchronized (stateLock)
		{
			// Only active entries can be paused; a queued entry is not found here and nothing
			// happens.
			QueueEntry entry = (QueueEntry) activeDownloads.get(contentId);

			if (entry != null)
			{
				// mark the entry as paused entry so don't start new accidentally.
				entry.state = QueueEntry.STATE_PAUSED;

				// Without an active element the state still becomes PAUSED, but the slot is not
				// freed and no event is sent.
				if (entry.activeElement != null)
				{
					// Mark DownloadElement as paused.
					entry.activeElement.pause();
				
					// Save the element URL id so that we can send the notification
					// after we unlock the object.
										
					sendNotification = true;
					baseFileName = entry.activeElement.getBaseFileName();
					urlType = entry.activeElement.getUrlType();
					
					// One less active element
					activeDownloads.remove(contentId);
					// The paused entry leaves activeDownloads but stays in queue and
					// queuedEntries, so it keeps its place and can be resumed.
					activeDownloadCount--;
				}
			}
		}

		if (sendNotification)
		{						
			// Sent outside stateLock so the listener cannot block the manager's lock.
			notification.reportStatus(contentId, DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_PAUSED, 
					0, contentId, baseFileName, urlType);
			
			if( scheduleDownloads ) {
				// schedule the downloads. This will start other elements if possible.			
				scheduleDownloads();
			}
		}
	}

	/**
	 * Queue a download for a specifed content ID.
	 * 
	 * The caller must supply a list of DownloadElements for download
	 * along with a baseFileName to write all the relevant content in a playable
	 * format. The caller must also pass a contentId so as to identify the queued item
	 * 
	 * @param de
	 *            The download elements for the URL. This parameter may not be
	 *            null.
	 * @param contentId
	 *            The content ID for the set of download elements.
	 * @param baseFileName
	 *            The base file name of this content.
	 * @return True if the content was queued.
	 * @throws ActiveCloakException
	 *             A DRM error occurred.
	 */
	public boolean queueDownload(List de, String contentId, String baseFileName)
			throws ActiveCloakException
	{
		return enqueue(de, contentId, baseFileName, true);
	}

	/**
	 * Remove all the queued contended from the disk.
	 * 
	 * @param contentId
	 *            The content ID
	 */
	protected void removeQueuedContent(String contentId)
	{
		synchronized (fileLock)
		{
			queueElements.remove(contentId);
			baseFileNames.remove(contentId);
		}
		saveQueue();
	}

	/**
	 * Delete the queue entry and the thread
	 * 
	 * @param contentId
	 */
	protected void removeDownload(String contentId)
	{
		synchronized (stateLock)
		{
			// Like cancelDownload, this assumes both the entry and its thread exist; unlike it,
			// the active slot and the persisted queue are left as they are.
			QueueEntry entry = (QueueEntry) queuedEntries.remove(contentId);
			this.queue.remove(entry);
			
			DownloadThread thread = (DownloadThread) threads.get(contentId);
			thread.stopDownloadThread();
			threads.remove(contentId);
		}		
	}
	/**
	 * Resume all downloads currently being paused,
	 * 
	 * @throws ActiveCloakException
	 *             A download error occurred.
	 */
	public void resumeAll() throws ActiveCloakException
	{
		synchronized (stateLock)
		{
			int size = this.queue.size();
			for (int i = 0; i < size; i++)
			{
				QueueEntry entry = (QueueEntry) queue.get(i);
				resumeDownload(entry.contentId);
			}
		}
	}
	
	
	/**
	 * Resume a paused download having the specified URL
	 * 
	 * @param contentId
	 *            The content ID for download.
	 * @throws ActiveCloakException
	 *             A download error occurred.
	 */
	public void resumeDownload(String contentId) throws ActiveCloakException
	{
		boolean sendNotification = false;
		String baseFileName = null;
		ActiveCloakUrlType urlType = null;

		synchronized (stateLock)
		{
			// Only PAUSED entries are resumed; active or queued ones are left alone, so resumeAll
			// is harmless for them.
			QueueEntry entry = (QueueEntry) queuedEntries.get(contentId);
			if (entry != null && entry.state == QueueEntry.STATE_PAUSED)
			{
				if (entry.activeElement != null)
				{
					// Mark the entry state as resuming so don't start new entry accidentally.
					// We are not sure if the active element has being fully paused yet. This
					// is different from queued entries (i.e. entries yet to be started for download) 
					// because no active element is present at this stage.
					entry.state = QueueEntry.STATE_RESUME_PENDING;				
													
					// Put the active object in a pending state that resume is about to take place
					// and signal the object to run again.
					resumingCount++;
					
				} else	{
					// Same case with a queued but new entry that was added during a pausing sequence
					entry.state = QueueEntry.STATE_QUEUED;	
				}
							
				// Send the notification once unlocked.
				sendNotification = true;

				// An entry that was never started has no active element yet.
				DownloadElement fe = entry.activeElement != null
						? entry.activeElement
						: (DownloadElement) entry.elements.get(0);
				// For an entry never started, this reads element 0, which is nulled once finished.
				baseFileName = fe.getBaseFileName();
				urlType = fe.getUrlType();
			}
		}

		// Send a notification to the handle.
		if (sendNotification)
		{
			notification.reportStatus(contentId, DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_RESUMED,
					0, contentId, baseFileName, urlType);
			// Outside stateLock; the pending entry actually resumes only when scheduleDownloads
			// finds a free slot.
			scheduleDownloads();
		}

	}

	/**
	 * Skip download to a given time.
	 * 
	 * @param local
	 *            The local file that received the seek request.
	 * @param time
	 *            The time to skip to in seconds.
	 * 
	 */
	public void seekTo(String local, float time)
	{
		// Only the file name part is matched; the first base file name that starts with it wins,
		// and map order is not defined.
		local = local.substring(local.lastIndexOf('/') + 1);

		Map.Entry mapEntry = null;		
		boolean found = false;
		String contentId = null;
		// baseFileNames is a synchronized map but is iterated without holding its lock.
		for (Iterator it = baseFileNames.entrySet().iterator(); it.hasNext();)
		{
			mapEntry = (Map.Entry)it.next();
			if (((String)mapEntry.getValue()).startsWith(local))
			{
				contentId = (String)mapEntry.getKey();
				found = true;
				break;
			}
		}	
				
		QueueEntry entry = null;
		// Found the par that matches the local file.
		if (found)
		{
			// Read outside stateLock.
			entry = (QueueEntry) this.queuedEntries.get(contentId);
			if (entry == null)
			{
				// Not found.
				return;
			}
		}
		else
		{
			return;
		}
		
		// Get the list of elements and iterate through it to find the appropriate time to skip to.
		ArrayList elements = entry.elements;
		if (elements == null || elements.size() == 0)
		{
			return;
		}

		// Find the segment that matches the time that we want to skip to.
		synchronized (stateLock)
		{
			// index ends at the list size when no segment reaches the time; foundSegment then
			// sends the entry back to 0.
			int index = 0;
			boolean foundSegment = false;
			for (Iterator it = elements.iterator(); it.hasNext(); index++)
			{
				DownloadElement fe = (DownloadElement) it.next();
				// Finished (null) slots are skipped, so a seek onto an already downloaded segment
				// goes to the next unfinished one.
				if (fe != null && fe.getSegEndTime() >= time)
				{
					// Found the active element but we may actually be in the
					// process of downloading it.
					foundSegment = true;
					break;
				}
			}

			// Reset the index to start when the active element becomes
			// available or we find the first element.
			entry.nextIndex = foundSegment ? index : 0;
		}
	}

	/**
	 * Set download options for the download manager.
	 * 
	 * If the <code>options</code> parameter is null then the default values
	 * are used.
	 * 
	 * @param basePath
	 *            The base path of where the files will be stored.
	 * @param options
	 *            The download options.
	 * @param listener
	 *            The download listener.
	 */
	public void setDownloadOptions(String basePath, ActiveCloakDownloadOptions options,
			DownloadListener listener)
	{
		if (options != null)
		{
			allowCellularDownload = options.allowDownloadOverCellular();
			// Zero or negative values keep the current limit.
			if (options.getMaxConcurrentDownloads() > 0)
			{
				maxConcurrentDownloads = options.getMaxConcurrentDownloads();
			}
		}

		// Sets the listener.
		this.listener = listener;
				
		this.basePath = basePath;
		// The file name is the suffix alone, e.g. basePath "/data/x" gives "/data/x/.cwsdm2".
		this.queueFilePath = basePath + '/' + QUEUE_FILE_SUFFIX;
		// Must be called before any enqueue: listener, basePath and notification are all used
		// there without null checks.
		notification = new DownloadThreadNotification(this);
	}

	/**
	 * Schedule the next download if possible.
	 */
	void scheduleDownloads()
	{

		synchronized (stateLock)
		{
			// Keep scheduling download until we we can't download any more or we
			// have queued the maximum number of download.			
			if (activeDownloadCount < DownloadManager.maxConcurrentDownloads)
			{				
				// Process the downloads on hold.
				QueueEntry entry = null;
				// Resumed entries are served before new queued ones, so content already underway
				// finishes first.
				if( resumingCount > 0 )
				{										
					Iterator iter = queue.iterator();
					while( iter.hasNext() ) 
					{
						entry = (QueueEntry)iter.next();
						if( entry.state == QueueEntry.STATE_RESUME_PENDING ){
							// The count drops only for entries actually moved, so any left over
							// are picked up on the next call.
							resumingCount--;							
							
							// Track this download.
							activeDownloads.put(entry.contentId, entry);
							
							// Signal that download can run.
							entry.activeElement.resume();						
	    				    
	    				    entry.state = QueueEntry.STATE_ACTIVE;
	    				    	    				    
							activeDownloadCount++;
							
							if( activeDownloadCount >= DownloadManager.maxConcurrentDownloads ){
								break;
							}
						}
					}
				}
				// Keep on scheduling downloads.
				if (activeDownloadCount < DownloadManager.maxConcurrentDownloads)
				{
					Iterator iter = queue.iterator();
					while( iter.hasNext() ) {
						entry = (QueueEntry)iter.next();
						
						// Paused, active, finished and resume-pending entries are skipped here.
						if( entry.state != QueueEntry.STATE_QUEUED ){
							// The entry has not being fully transferred to the downloading state -- it can be in an active state 
							// (i.e. busy downloading or transitioning into the downloading state)
							continue;
						}
						
						// Track this download.
						activeDownloads.put(entry.contentId, entry);
						if (startNextElement(entry))
						{
							// We have started a download and we need to keep track of the number
							// of downloads that have started to make sure that we don't start
							// more than the maximum download limit.
							activeDownloadCount++;
							// Stops at the limit; entries further along wait for a later call.
							if( activeDownloadCount >= DownloadManager.maxConcurrentDownloads ){
								break;
							}
						}
					}					
				}
			}
		}
	}
	
	
	/**
	 * Starts the download manager by loading the persisted queue.
	 * 
	 * @throws ActiveCloakException
	 *             The download manager failed to start.
	 */
	public boolean startDownloadManager() throws ActiveCloakException
	{
		// Load the queue from the file system.
		loadQueue();

		// Always true; load failures are swallowed inside loadQueue.
		return true;
	}

	/**
	 * 
	 * Stops all currently active downloads and prevents any queued download
	 * from starting.
	 * 
	 * @throws ActiveCloakException
	 *             Indicates that an error occurred while trying to stop the
	 *             downloader.
	 * 
	 */
	public void stopDownloader() throws ActiveCloakException
	{
		stopAll();
		synchronized (stateLock)
		{
			// Set after stopAll has already run; nothing shown here reads this flag.
			stopped = true;
		}

	}

	/**
	 * Stops all outstanding download elements.
	 * 
	 * @throws ActiveCloakException
	 *             Error indicating a condition that occurred during the
	 *             download process.
	 */
	void stopAll() throws ActiveCloakException
	{
		synchronized (stateLock)
		{
			// queue, queuedEntries and activeDownloads are cleared; the persisted file keeps
			// its contents, so the same content can be queued again later.
			queue.clear();

			// Stop all the download elements.
			for (Iterator it = activeDownloads.keySet().iterator(); it.hasNext();)
			{
				QueueEntry entry = (QueueEntry) activeDownloads.get(it.next());
				DownloadElement fe = entry.activeElement;
				if (fe != null)
				{
					fe.stop();
				}
			}			
		
			queuedEntries.clear();
			activeDownloads.clear();
			activeDownloadCount = 0;
			resumingCount = 0;

			for (Iterator it = threads.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry mapentry = (Map.Entry)it.next();
				((DownloadThread)mapentry.getValue()).stopDownloadThread();
			}
			
			threads.clear();			
		}
	}
}
