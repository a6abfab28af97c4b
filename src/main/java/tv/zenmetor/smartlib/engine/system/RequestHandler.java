/*
 * Lets scripts in a QuickJS context make blocking HTTP GET and POST calls through OkHttp.
 * createJSObject exposes get and post to script. Each converts the script's header object into a
 * string map, builds a Call with createGetRequest or createPostRequest, runs it at once on the
 * calling thread, and passes the resulting RequestResult, as a JS object, to the script's
 * callback. Clients are cached per timeout and share one static connection pool. An interceptor
 * stamps each request with the handler's userAgent field as it stands when the request is sent.
 */
package tv.zenmetor.smartlib.engine.system;

import android.content.Context;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.SmartLib;
import tv.zenmetor.smartlib.engine.executor.CoreWorker;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public final class RequestHandler {
  public static final Companion Companion = new Companion(null);
  /**
   * Static, so clients from every handler reuse the same sockets: up to 5 idle connections, each
   * kept for 15 minutes.
   */
  public static final ConnectionPool connectionPool = new ConnectionPool(5, 15, TimeUnit.MINUTES);
  /**
   * Maps a timeout in milliseconds, boxed as Integer, to the client built for it, so a repeat call
   * with the same timeout returns the same OkHttpClient.
   */
  public final HashMap clientCache;
  public final JSContext jsContext;
  /**
   * Read by the interceptor at send time, not when a client is built.
   */
  public String userAgent;
  /**
   * Once true, getClient stops overwriting userAgent.
   */
  private boolean customUserAgent;

  /**
   * Builds at most one client per distinct timeout, with the call, read and connect limits all set
   * to that many milliseconds; getClient(5000) called twice builds a client once and then returns
   * the cached one.
   */
  public final OkHttpClient getClient(int timeout) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
    // The default User-Agent is rebuilt on every call, cache hit or not, unless a value has been
    // set through setUserAgent.
    String property = System.getProperty("http.agent");
    // str becomes the system agent plus a trailing space, or a lone space when the property is
    // unset, giving "<agent> SmartLib/<version> OkHttp/4.9.3" or " SmartLib/<version>
    // OkHttp/4.9.3".
    String str = " ";
    if (property != null) {
      String property1 = System.getProperty("http.agent");
      str = property1 != null ? property1.concat(" ") : null;
    }
    if (!this.customUserAgent) {
      this.userAgent = new StringBuilder().append(str).append("SmartLib/").append(SmartLib.getInstance().getVersion()).append(" OkHttp/4.9.3").toString();
    }
    OkHttpClient client = (OkHttpClient) this.clientCache.get(timeout);
    if (client == null) {
      OkHttpClient baseClient = new OkHttpClient();
      OkHttpClient.Builder clientBuilder = baseClient.newBuilder();
      long timeoutMillis = (long) timeout;
      TimeUnit timeUnit = TimeUnit.MILLISECONDS;
      clientBuilder.callTimeout(timeoutMillis, timeUnit);
      clientBuilder.readTimeout(timeoutMillis, timeUnit);
      clientBuilder.connectTimeout(timeoutMillis, timeUnit);
      ConnectionPool pool = connectionPool;
      clientBuilder.connectionPool(pool);
      // The lambda captures this handler, so each request takes the field's current value, even on
      // clients cached earlier.
      clientBuilder.addInterceptor((Interceptor) chain -> interceptWithUserAgent(this, chain));
      OkHttpClient newClient = clientBuilder.build();
      this.clientCache.put(Integer.valueOf(timeout), newClient);
      return newClient;
    }
    return client;
  }

  // Sets the handler's current User-Agent on every outgoing request.
  public static final Response interceptWithUserAgent(RequestHandler handler, Interceptor.Chain chain) throws IOException {
    Request.Builder requestBuilder = chain.request().newBuilder();
    // header() replaces any User-Agent that the caller put in the request headers.
    requestBuilder.header("User-Agent", handler.userAgent);
    return chain.proceed(requestBuilder.build());
  }

  /**
   * Builds the Call without running it; PostRequest.execute runs it.
   */
  public final PostRequest createPostRequest(String url, Map<String, String> requestHeaders, String body, int timeout) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    MediaType utf8Type = null;
    MediaType mediaType = null;
    try {
      // If parsing throws, the catch leaves mediaType null, so the body is encoded as UTF-8 and
      // carries no content type of its own.
      mediaType = MediaType.get("text");
    } catch (IllegalArgumentException unused) {
    }
    Charset charset = StandardCharsets.UTF_8;
    if (mediaType != null) {
      Charset declared = mediaType.charset(null);
      // A parsed type with no charset is reparsed with "; charset=utf-8" appended and UTF-8 stays
      // the encoding; a declared charset becomes the encoding instead.
      if (declared == null) {
        String withCharset = mediaType + "; charset=utf-8";
        try {
          utf8Type = MediaType.get(withCharset);
        } catch (IllegalArgumentException unused) {
        }
        mediaType = utf8Type;
      } else {
        charset = declared;
      }
    }
    byte[] bytes = body.getBytes(charset);
    int length = bytes.length;
    // Offset 0 and the full array send the whole body; length counts bytes, so "é" adds 2 in
    // UTF-8.
    RequestBody requestBody = RequestBody.create(bytes, mediaType, 0, length);
    requestBuilder.method("POST", requestBody);
    Headers.Builder headersBuilder = new Headers.Builder();
    // Headers.Builder.add keeps duplicate names and throws IllegalArgumentException for names or
    // values holding characters HTTP forbids.
    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
      headersBuilder.add(entry.getKey(), entry.getValue());
    }
    requestBuilder.headers(headersBuilder.build());
    Request request = requestBuilder.build();
    Call realCall = getClient(timeout).newCall(request);
    return new PostRequest(realCall);
  }

  public RequestHandler(Context context, JSContext mJSContext) {
    this.jsContext = mJSContext;
    this.clientCache = new HashMap();
    this.userAgent = System.getProperty("http.agent") + " OkHttp/4.9.3";
  }

  /**
   * Binds the JS names "get" and "post" to the methods below, found by reflection with exact
   * parameter types (Integer.TYPE for the int timeout). If a lookup fails, the trace is printed
   * and the object is returned without that property and any after it.
   */
  public final JSObject createJSObject() {
    JSObject jsHandler = this.jsContext.createJSObject();
    try {
      jsHandler.setProperty("get", this.jsContext.createJSFunction(this, Method.create(Void.class, RequestHandler.class.getMethod("get", String.class, JSValue.class, Integer.TYPE, JSValue.class))));
      jsHandler.setProperty("post", this.jsContext.createJSFunction(this, Method.create(Void.class, RequestHandler.class.getMethod("post", String.class, JSValue.class, String.class, Integer.TYPE, JSValue.class))));
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    return jsHandler;
  }

  
  /**
   * Blocks the calling thread until the response is read, then invokes callback with the result
   * object as its only argument. Header values that don't come out of the conversion as Java
   * Strings are dropped.
   */
  public final void get(String url, JSValue jsRequestHeaders, int timeout, JSValue callback) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
    JSObject headersObject = jsRequestHeaders.cast(JSObject.class);
    Map<String, Object> map = QuickJSUtils.toMap(this.jsContext, headersObject);
    HashMap hashMap = new HashMap();
    for (String key : map.keySet()) {
      Object obj = map.get(key);
      if (obj instanceof String) {
        hashMap.put(key, obj);
      }
    }
    JSObject result = createGetRequest(url, hashMap, timeout).execute().toJSObject(this.jsContext);
    JSFunction function = callback.cast(JSFunction.class);
    function.invoke(null, new JSValue[]{result});
  }

  
  /**
   * Same flow as get; body is encoded as createPostRequest decides.
   */
  public final void post(String url, JSValue jsRequestHeaders, String body, int timeout, JSValue callback) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
    JSObject headersObject = jsRequestHeaders.cast(JSObject.class);
    Map<String, Object> map = QuickJSUtils.toMap(this.jsContext, headersObject);
    HashMap hashMap = new HashMap();
    for (String key : map.keySet()) {
      Object obj = map.get(key);
      if (obj instanceof String) {
        hashMap.put(key, obj);
      }
    }
    JSObject result = createPostRequest(url, hashMap, body, timeout).execute().toJSObject(this.jsContext);
    JSFunction function = callback.cast(JSFunction.class);
    function.invoke(null, new JSValue[]{result});
  }

  /**
   * Applies to later requests from every client of this handler, cached ones included.
   */
  public final void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
    this.customUserAgent = true;
  }

  /**
   * Wraps a Call so CoreWorker can run or cancel it.
   */
  public static final class GetRequest implements CoreWorker.WorkerTask {
    public final Call call;

    public GetRequest(Call call) {
      this.call = call;
    }

    /**
     * Never throws. If reading the body fails after a 200, the result keeps status 200, its
     * message and headers, but has body "" and responseURL "". If the call itself fails,
     * statusCode stays 0 with empty strings throughout.
     */
    public final RequestResult execute() {
      HashMap hashMap = new HashMap();
      int statusCode = 0;
      String message = "";
      String body = "";
      String responseURL;
      Response response = null;
      ResponseBody responseBody = null;
      try {
        response = this.call.execute();
        Headers headers = response.headers();
        // Names are lowercased with the default locale, and only the first value of a repeated
        // header is kept: two Set-Cookie lines yield just the first.
        for (String name : (Set<String>) headers.names()) {
          Locale locale = Locale.getDefault();
          String lowerCase = name.toLowerCase(locale);
          hashMap.put(lowerCase, headers.values(name).get(0));
        }
        statusCode = response.code();
        message = response.message();
        responseBody = response.body();
        body = responseBody != null ? responseBody.string() : "";
        // Comes from the final request, so after OkHttp follows a redirect it can differ from the
        // url passed in.
        responseURL = response.request().url().toString();
      } catch (Exception e) {
        String errorMessage = e.getMessage();
        if (errorMessage != null) {
          LoggerManager.Companion.getInstance().printErrorLogs("BpkRequestHandler", errorMessage);
        }
        e.printStackTrace();
        responseURL = "";
      }
      // Closing after string() returns the connection to the shared pool.
      if (responseBody != null) {
        try {
          responseBody.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (response != null) {
        try {
          response.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return new RequestResult(body, hashMap, statusCode, message, responseURL);
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreWorker.WorkerTask
    public void cancel() {
      try {
        // Cancelling a running call makes execute throw into its catch, so the result has
        // statusCode 0.
        this.call.cancel();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same behaviour as GetRequest; only the Call it wraps differs.
   */
  public static final class PostRequest implements CoreWorker.WorkerTask {
    public final Call call;

    public PostRequest(Call call) {
      this.call = call;
    }

    /**
     * A statusCode of 0 together with an empty responseURL means no response arrived.
     */
    public final RequestResult execute() {
      HashMap hashMap = new HashMap();
      int statusCode = 0;
      String message = "";
      String body = "";
      String responseURL;
      Response response = null;
      ResponseBody responseBody = null;
      try {
        response = this.call.execute();
        Headers headers = response.headers();
        for (String name : (Set<String>) headers.names()) {
          Locale locale = Locale.getDefault();
          String lowerCase = name.toLowerCase(locale);
          hashMap.put(lowerCase, headers.values(name).get(0));
        }
        statusCode = response.code();
        message = response.message();
        responseBody = response.body();
        body = responseBody != null ? responseBody.string() : "";
        responseURL = response.request().url().toString();
      } catch (Exception e) {
        String errorMessage = e.getMessage();
        if (errorMessage != null) {
          LoggerManager.Companion.getInstance().printErrorLogs("BpkRequestHandler", errorMessage);
        }
        e.printStackTrace();
        responseURL = "";
      }
      if (responseBody != null) {
        try {
          responseBody.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (response != null) {
        try {
          response.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return new RequestResult(body, hashMap, statusCode, message, responseURL);
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreWorker.WorkerTask
    public void cancel() {
      try {
        this.call.cancel();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Plain carrier of one response, built once by execute and read by toJSObject.
   */
  public static final class RequestResult implements CoreWorker.WorkerResult {
    public final String body;
    public final Map headers;
    public final String message;
    public final String responseURL;
    public final int statusCode;

    public RequestResult(String body, Map<String, String> headers, int statusCode, String message, String responseURL) {
      this.body = body;
      this.headers = headers;
      this.statusCode = statusCode;
      this.message = message;
      this.responseURL = responseURL;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreWorker.WorkerResult
    public JSObject toJSObject(JSContext context) {
      JSObject jsResponseContainer = context.createJSObject();
      JSObject jsHeaders = context.createJSObject();
      Map map = this.headers;
      if (map != null) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
          jsHeaders.setProperty((String) entry.getKey(), context.createJSString((String) entry.getValue()));
        }
      }
      // body goes through QuickJSUtils.toJS, while the other fields use the context's direct
      // constructors.
      jsResponseContainer.setProperty("body", QuickJSUtils.toJS(context, this.body));
      jsResponseContainer.setProperty("headers", jsHeaders);
      jsResponseContainer.setProperty("statusCode", context.createJSNumber(this.statusCode));
      jsResponseContainer.setProperty("message", context.createJSString(this.message));
      jsResponseContainer.setProperty("responseURL", context.createJSString(this.responseURL));
      return jsResponseContainer;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder("RequestResult{mBody='");
      builder.append(this.body);
      builder.append("', mHeaders=");
      builder.append(this.headers);
      builder.append(", mStatusCode=");
      builder.append(this.statusCode);
      builder.append(", mMessage='");
      builder.append(this.message);
      builder.append("', mResponseURL='");
      return builder.append(this.responseURL).append("'}").toString();
    }
  }

  /**
   * Request.Builder defaults to GET, so only the URL and the caller's headers are set; the Call is
   * returned unexecuted.
   */
  public final GetRequest createGetRequest(String url, Map<String, String> requestHeaders, int timeout) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    Headers.Builder headersBuilder = new Headers.Builder();
    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
      headersBuilder.add(entry.getKey(), entry.getValue());
    }
    requestBuilder.headers(headersBuilder.build());
    Request request = requestBuilder.build();
    Call realCall = getClient(timeout).newCall(request);
    return new GetRequest(realCall);
  }

  /**
   * Holds no members; it exists only as the static Companion instance.
   */
  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
