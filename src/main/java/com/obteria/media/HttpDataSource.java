/*
 * Fetches one HTTP or HTTPS resource per instance over HttpURLConnection and hands its body out in
 * chunks sized by the caller. open seeds the process-wide cookie store, connects (posting a JSON
 * body when one is given), and returns the status code, final URL and a flattened header block.
 * read then pulls bytes through readInternal, which caps each read at the known remaining length.
 * The connection, input stream, byte count and expected length are instance fields shared by these
 * steps, so open must come first and close or cancel last. cancel sets a flag under lock that
 * makes later open and read calls throw.
 */
package com.obteria.media;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HttpDataSource {
	
	private static final String TAG = "HttpDataSource";
	
	public static final String DEFAULT_USER_AGETNT = "Mozilla/5.0 (Linux; U; Android 3.1; en-ca; MZ604 Build/H.6.4-20) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13";
	
	/**
	 * The default connection timeout, in milliseconds.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;

	/**
	 * The default read timeout, in milliseconds.
	 */
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;
	
	/**
	 * Marks an unknown content length; readInternal and getBytesRemaining then read until the
	 * stream itself ends.
	 */
	public static final int LENGTH_UNSET = -1;
	
  private static final int MAX_REDIRECTS = 20;
  /**
   * Remaining-byte threshold in drainStream above which a known-length stream counts as having
   * unread data.
   */
  private static final long MAX_DRAIN_BYTES = 2048;
  /**
   * Matches only a complete 'bytes start-end/total' value; a '*' total does not match and leaves
   * the length taken from Content-Length.
   */
  private static final Pattern CONTENT_RANGE_PATTERN =
      Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");
  
	private HashMap requestProperties;

	private HttpURLConnection connection;
	private InputStream inputStream;

	private final boolean followRedirects;

	private boolean opened;
	public static final int RESULT_END_OF_INPUT = -1;
	/**
	 * Guards cancelled, which cancel can set from another thread while open or read run; only the
	 * flag checks and cancel itself hold it.
	 */
	private Object lock = new Object();
	private boolean cancelled = false;
	
	private int connectTimeoutMillis;
	private int readTimeoutMillis;

	/**
	 * Bytes handed out since open reset it to zero; with contentLength it gives the remaining
	 * count.
	 */
	private long bytesRead;
	/**
	 * Expected body length or LENGTH_UNSET; open takes it from the headers only when compression
	 * is off.
	 */
	private long contentLength;
	
	private boolean allowCompression = true;

	public HttpDataSource() {
		this.followRedirects = false;
		this.connectTimeoutMillis = DEFAULT_CONNECT_TIMEOUT_MILLIS;
		this.readTimeoutMillis = DEFAULT_READ_TIMEOUT_MILLIS;

	}

	/**
	 * Returns the count read, 0 for a zero-length request, or RESULT_END_OF_INPUT. With
	 * contentLength 1000, bytesRead 990 and readLength 64 it asks the stream for only 10 bytes,
	 * and the next call returns end of input without touching the stream.
	 */
	private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
		AppLog.debug(TAG, "readInternal offset: " + offset + " readLength: " + readLength);
		if (readLength == 0) {
			return 0;
		}
		if (contentLength != LENGTH_UNSET) {
			long bytesRemaining = contentLength - bytesRead;
			if (bytesRemaining == 0) {
				return RESULT_END_OF_INPUT;
			}
			readLength = (int) Math.min(readLength, bytesRemaining);
		}

		// Reads the field into a local once, so the null check and the read below use the same
		// stream even if close or cancel clears the field in between.
		InputStream stream = inputStream;
		if (stream == null) {
			throw new IOException("input stream closed");
		}
		int read = stream.read(buffer, offset, readLength);
		AppLog.debug(TAG, "readInternal read: " + read + " bytesToRead: " + contentLength);

		if (read == -1) {
			// A known length that ends early is an error; an unknown length just ends.
			if (contentLength != LENGTH_UNSET) {
				throw new EOFException();
			}

			return RESULT_END_OF_INPUT;
		}
		bytesRead += read;
		AppLog.debug(TAG, "readInternal offset: " + offset + " readLength: " + readLength + " bytesRead: " + bytesRead 
				+ " bytesToRead: " + contentLength + " read: " + read);
		return read;
	}
	
  /**
   * Combines Content-Length with the span in Content-Range. 'bytes 100-199/1000' gives 199 - 100 +
   * 1 = 100; a missing or unparsable Content-Length takes that 100, while a Content-Length of 120
   * disagrees and the larger, 120, is kept. Unparsable values are logged and skipped, leaving
   * LENGTH_UNSET if neither header parses.
   */
  private static long getContentLength(HttpURLConnection connection) {
    long contentLength = LENGTH_UNSET;
    String contentLengthHeader = connection.getHeaderField("Content-Length");
    if (!TextUtils.isEmpty(contentLengthHeader)) {
      try {
        contentLength = Long.parseLong(contentLengthHeader);
      } catch (NumberFormatException e) {
        AppLog.error(TAG, "Unexpected Content-Length [" + contentLengthHeader + "]");
      }
    }
    String contentRangeHeader = connection.getHeaderField("Content-Range");
    if (!TextUtils.isEmpty(contentRangeHeader)) {
      Matcher matcher = CONTENT_RANGE_PATTERN.matcher(contentRangeHeader);
      if (matcher.find()) {
        try {
          long contentLengthFromRange =
              Long.parseLong(matcher.group(2)) - Long.parseLong(matcher.group(1)) + 1;
          if (contentLength < 0) {
            // Fall back to the length calculated from the range when Content-Length is missing.
            contentLength = contentLengthFromRange;
          }
          else if (contentLength != contentLengthFromRange) {
            // If the Content-Length and Content-Range headers disagree, take the larger value.
            AppLog.warn(TAG, "Inconsistent headers [" + contentLengthHeader + "] ["
                          + contentRangeHeader + "]");
            contentLength = Math.max(contentLength, contentLengthFromRange);
          }
        }
        catch (NumberFormatException e) {
          AppLog.error(TAG, "Unexpected Content-Range [" + contentRangeHeader + "]");
        }
      }
    }
    return contentLength;
  }

	private Uri getUri() {
		return connection == null ? null : Uri.parse(connection.getURL().toString());
	}

	  /**
	   * With followRedirects set, follows up to MAX_REDIRECTS hops by hand, reconnecting to each
	   * resolved Location; otherwise HttpURLConnection follows redirects itself. The constructor
	   * sets followRedirects to false, so open takes the second path.
	   */
	  private HttpURLConnection makeRedirectingConnection(URL url, HashMap requestProperties, final byte[] bytes, boolean allowCompression)
		      throws IOException {
		    if (followRedirects) {
		      int redirectCount = 0;
		      byte[] initialBytes = bytes;
		      URL initialUrl = url;
		      while (redirectCount++ <= MAX_REDIRECTS) {
		        HttpURLConnection connection = makeConnection(initialUrl, requestProperties, initialBytes, allowCompression,
		            false /* followRedirects */);
		        int responseCode = connection.getResponseCode();
		        switch (responseCode) {
		          case HttpURLConnection.HTTP_MULT_CHOICE:
		          case HttpURLConnection.HTTP_MOVED_PERM:
		          case HttpURLConnection.HTTP_MOVED_TEMP:
		          case HttpURLConnection.HTTP_SEE_OTHER:
		          case 307: // Temporary Redirect
		          case 308: // Permanent Redirect
		            // 307 and 308 are only followed when there is no request body.
		            if (initialBytes == null || responseCode != 307 && responseCode != 308) {
		              initialBytes = null;
		              String location = connection.getHeaderField("Location");
		              connection.disconnect();
		              initialUrl = resolveRedirect(initialUrl, location);
		              continue;
		            }
		        }
		        return connection;
		      }
		      // Reached once the counter has passed MAX_REDIRECTS.
		      throw new NoRouteToHostException("Too many redirects: " + redirectCount);
		    } else {
		      return makeConnection(url, requestProperties, bytes, allowCompression, true /* followRedirects */);
		    }
		  }	

	 /**
	  * Opens and connects a new connection, storing it in the connection field as well as
	  * returning it. Properties are read from the field that open sets just before connecting.
	  * Later setRequestProperty calls replace earlier ones, so a map entry overrides the default
	  * User-Agent, while the Accept-Encoding and Accept values set afterwards override the map.
	  */
	 private HttpURLConnection makeConnection(URL url, HashMap requestProperties, final byte[] bytes, boolean allowCompression, boolean followRedirects)
		      throws IOException {
		    connection = (HttpURLConnection) url.openConnection();
		    connection.setConnectTimeout(connectTimeoutMillis);
		    connection.setReadTimeout(readTimeoutMillis);
		    connection.setRequestProperty("User-Agent", DEFAULT_USER_AGETNT);
		    
		    for (Map.Entry<String, String> property : ((Map<String, String>) this.requestProperties).entrySet()) {
		    	AppLog.debug(TAG, "makeConnection setRequestProperty key: " + property.getKey()
		    			+ " value:" + property.getValue());
		    	connection.setRequestProperty(property.getKey(), property.getValue());
		    }
		    
		    if (!allowCompression) {
		      connection.setRequestProperty("Accept-Encoding", "identity");
		    }   
		    connection.setRequestProperty("Accept", "*/*");
		    connection.setInstanceFollowRedirects(followRedirects);
		    // A non-null body, even an empty one, makes the request a POST; fixed-length mode
		    // declares the body size up front, and the body is written after connect.
		    connection.setDoOutput(bytes != null);
		    if (bytes != null) {
		      connection.setRequestMethod("POST");
		      if (bytes.length == 0) {
		        connection.connect();
		      }
		      else {
		        connection.setFixedLengthStreamingMode(bytes.length);
		        connection.connect();
		        OutputStream os = connection.getOutputStream();
		        os.write(bytes);
		        os.close();
		      }
		    }
		    else {
		      connection.connect();
		    }
		    return connection;
		  }
		  
		  /**
		   * Resolves a relative Location against the current URL, so '../b' from path /x/y becomes
		   * /b on the same host, and rejects any scheme other than http and https.
		   */
		  private static URL resolveRedirect(URL url, String location) throws IOException {
		    if (location == null) {
		      throw new ProtocolException("Null location redirect");
		    }
		    // Form the new url.
		    URL result = new URL(url, location);
		    // Check that the protocol of the new url is supported.
		    String protocol = result.getProtocol();
		    if (!"https".equals(protocol) && !"http".equals(protocol)) {
		      throw new ProtocolException("Unsupported protocol redirect: " + protocol);
		    }
		    return result;
		  }

  /**
   * On platform API levels 19 and 20, marks okhttp's chunked or fixed-length input stream as
   * unexpectedly ended when unread data remains.
   *
   * @param connection Connection that might be in the pool.
   * @param bytesRemaining Number of bytes remaining to be read from the input stream.
   */
  private static void drainStream(HttpURLConnection connection, long bytesRemaining) {
    if (Build.VERSION.SDK_INT != 19 && Build.VERSION.SDK_INT != 20) {
      return;
    }
    try {
      InputStream inputStream = connection.getInputStream();
      boolean hasUnreadData;
      if (bytesRemaining == -1) {
        // Length unknown: probe for one more byte.
        hasUnreadData = inputStream.read() != -1;
      }
      else {
        // A known remainder counts as unread only above MAX_DRAIN_BYTES; 2048 bytes or fewer does
        // not trigger the call.
        hasUnreadData = bytesRemaining > MAX_DRAIN_BYTES;
      }
      if (hasUnreadData) {
        String streamClassName = inputStream.getClass().getName();
        // We are only interested in specific types of stream.
        if (streamClassName.equals("com.android.okhttp.internal.http.HttpTransport$ChunkedInputStream")
            || streamClassName.equals("com.android.okhttp.internal.http.HttpTransport$FixedLengthInputStream")) {
          // The method is looked up on the superclass of the matched stream class; any reflection
          // failure is swallowed by the catch below.
          Method unexpectedEndOfInput = inputStream.getClass().getSuperclass()
              .getDeclaredMethod("unexpectedEndOfInput");
          unexpectedEndOfInput.setAccessible(true);
          unexpectedEndOfInput.invoke(inputStream);
        }
      }
    }
    catch (Exception ignored) {
      // Ignore.
    }
  }

	  private Map getResponseHeaders() {
	    return connection == null ? null : connection.getHeaderFields();
	  }
	  
	  private final long getBytesRemaining() {
		    // Returns LENGTH_UNSET when the length is unknown, otherwise contentLength minus
		    // bytesRead.
		    return contentLength == LENGTH_UNSET ? contentLength : contentLength - bytesRead;
	  }
	   
	  private final long getBytesRead() {
		    return bytesRead;
	  }
	  
	  private final HttpURLConnection getConnection() {
		    return connection;
	  }
	  
	  /**
	   * Nulls the field even when disconnect throws, so getUri and getResponseHeaders then return
	   * null.
	   */
	  private void disconnect() {
		    if (connection != null) {
		      try {
		    	  connection.disconnect();
		      } catch (Exception e) {
		    	  e.printStackTrace();
		    	  AppLog.error(TAG, "Unexpected error while disconnecting");
		      }
		      connection = null;
		    }
	  }
	  
	  /**
	   * Sets cancelled under lock so later open and read calls throw, then closes the stream and
	   * disconnects; the finally block clears inputStream and disconnects even when close fails.
	   * Unlike close, it leaves the connection field and the opened flag set.
	   */
	  public void cancel() throws IOException {
		    synchronized(lock) {
		    	cancelled = true;
			    try {
			    	if (inputStream != null) {
			    		drainStream(connection, getBytesRemaining());
			    		try {
			    			inputStream.close();
			    		}
			    		catch (IOException e) {
			    			throw new IOException("cancel: input stream close exception: " + e.toString());
			    		}
			    	}
			    } finally {
			      inputStream = null;
			      if (connection != null) {
			        connection.disconnect();
			      }
			    }
		    }    
	  }

	  /**
	   * Same teardown as cancel without setting cancelled; disconnect also nulls the connection
	   * field, and a close failure is rethrown only after the finally block has run.
	   */
	  public void close() throws IOException {
	    try {
	      if (inputStream != null) {
	    	drainStream(connection, getBytesRemaining());  
	        try {
	          inputStream.close();
	        } catch (IOException e) {
	        	throw new IOException("close: failed exception: " + e.toString());
	        }
	      }
	    } finally {
	      inputStream = null;
	      disconnect();
	      if (opened) {
	        opened = false;
	      }
	    }
	  }

	/**
	 * Returns a map with 'redirectedUrl' (empty when the final URL equals the requested one),
	 * 'statusCode' and 'responseHeaders'. Throws at once if cancelled. timeout becomes the connect
	 * timeout only, while read sets the read timeout.
	 */
	public HashMap open(String baseUrl, HashMap requestProperties, String cookies, String jsonData, int timeout) throws IOException, NullPointerException {
		  synchronized(lock) {
			 if(cancelled) {
				 throw new IOException();
			 }
		  }
		
		  URL url = new URL(baseUrl);

		  if (cookies != null) {
			  // use the default CookieStore
			  CookieManager cookieManager = (CookieManager)CookieHandler.getDefault();
			  CookieStore cookieStore = cookieManager.getCookieStore();
			  // The 'Set-Cookie:' prefix makes HttpCookie.parse read the string as a response
			  // header; only the first parsed cookie is considered.
			  List<HttpCookie> cookies_list = HttpCookie.parse("Set-Cookie:"+cookies);
			  HttpCookie add_cookie = null;
			  if(cookies_list.size() > 0)
				  add_cookie = cookies_list.get(0);
			  // Starts true so nothing is added when no cookie was parsed; a URI error while
			  // checking also leaves it true.
			  boolean repeated = true;
			  if(add_cookie != null) {
				  try {
					  // check whether cookies are already existed in store
					  List<HttpCookie> store_cookies = cookieStore.get(new URI(baseUrl));
					  Iterator iter = store_cookies.iterator();
					  repeated = false;
					  while (iter.hasNext()) {
						  HttpCookie obj = (HttpCookie) iter.next();
						  // Duplicates are judged by HttpCookie.equals, which compares name,
						  // domain and path but not value, so a cookie differing only in value
						  // counts as already stored.
						  if (add_cookie.equals(obj)) {
							  repeated = true;
							  break;
						  }
					  }
				  }
				  catch (URISyntaxException e) {
					  AppLog.error(TAG, "URISyntaxException: " + e.toString() + " for " + baseUrl);
					  repeated = true;
				  }
			  }
			  
			  if(repeated == false) {
			  // add cookie if not repeated
				  try {  
					  AppLog.debug(TAG, "add cookie to store!");
					  cookieStore.add(new URI(baseUrl), add_cookie);
				  }
				  catch (URISyntaxException e) {
					  AppLog.error(TAG, "URISyntaxException: " + e.toString() + " for " + baseUrl);
				  }			  
			  }
  		  }
  		  
  		  connectTimeoutMillis = timeout;
		  this.requestProperties = requestProperties;

		  // Establish a connection.
		  bytesRead = 0;
		  // bytesRead is reset before connecting so a reused instance counts from zero; jsonData
		  // is encoded with the platform default charset, which is UTF-8 on Android.
		  try {
			  connection = makeRedirectingConnection(url, requestProperties, jsonData==null ? null:jsonData.getBytes(), allowCompression);
		  } catch (IOException e) {
			  throw new IOException("open: Unable to connect to "+ url.toString() +" exception: " + e.toString());
		  }
		  // URL redirected
		  String redirectedUrl = new String();
		  int statusCode;
		  try {
			  // getResponseCode blocks until the status line arrives; comparing getURL with the
			  // requested URL shows whether the platform followed a redirect.
			  statusCode = connection.getResponseCode();
			  URL responseUrl = connection.getURL();
			  // In the case of no redirection, the response URL is the original one as well
			  if (responseUrl.equals(url) == false) {
				  redirectedUrl = responseUrl.toString();
			  }
		  } catch (IOException e) {
			  disconnect();
			  throw new IOException("open: Unable to connect to "+ url.toString() +" exception: " + e.toString()); 
		  }

		  String responseHeaders = new String();
		  // Several values for one field are joined with no separator, so Set-Cookie values 'a=1'
		  // and 'b=2' become 'Set-Cookie: a=1b=2'. The null key holds the status line, which is
		  // written without a name.
		  for (Map.Entry<String, List<String>> entry: ((Map<String, List<String>>) getResponseHeaders()).entrySet()) {
			  String value = new String();
			  for (int i = 0; i < entry.getValue().size(); i++) {
				 value += entry.getValue().get(i);
			  }
			  AppLog.debug(TAG, "key: " + entry.getKey() + " value: " + value);
			  // Build the header block, one line per field; the status line has no key
        if (entry.getKey() == null) {
          responseHeaders += value + "\r\n";
        }
        else {
          responseHeaders += entry.getKey() + ": " + value + "\r\n";
        }
		  }

		  // Content-Length counts the bytes on the wire, so with compression allowed the decoded
		  // stream may differ in length; the length is left unknown and readInternal reads to the
		  // end of the stream.
		  if (!allowCompression) {
			  long contentLength = getContentLength(connection);
			  this.contentLength = (contentLength == LENGTH_UNSET ? LENGTH_UNSET : contentLength);
		  }
		  else {
			  this.contentLength = -1;
		  }

		  // An error status makes getInputStream throw; that is caught and the connection dropped,
		  // yet the status and headers are still returned.
		  try {
			  inputStream = connection.getInputStream();   
		  } catch (IOException e) {
			  disconnect();
		  }

		  opened = true;
		  HashMap responseData = new HashMap();
		  responseData.put("redirectedUrl", redirectedUrl);
		  responseData.put("statusCode", statusCode);
		  responseData.put("responseHeaders", responseHeaders);
		  AppLog.debug(TAG, "statusCode = " + statusCode);
		  return responseData;
	}
	
	/**
	 * Each call applies its timeout as the read timeout before reading, and rewraps any read
	 * failure, including the EOFException for a body shorter than its known length, as a plain
	 * IOException.
	 */
	public int read(byte[] buffer, int offset, int readLength, int timeout) throws IOException{
		synchronized(lock) {
			 if(cancelled) {
				 throw new IOException();
			 }
		  }
		  readTimeoutMillis = timeout;
		  connection.setReadTimeout(readTimeoutMillis);
		  try {
			  return readInternal(buffer, offset, readLength);
		  } catch(IOException e) {
			  throw new IOException("read: failed exception: " + e.toString());
		  }
	}

}
