/*
 * Builds and holds one Retrofit client per running Application for the VOD API and exposes one
 * method per request. The constructor builds an OkHttp client with a disk cache, 90-second
 * timeouts and three interceptors, wraps it in Retrofit with Gson and a main-thread callback
 * executor, and creates the RestService proxy used by every request method. Each request method
 * names the callback, gathers language, paging and time values from session config and utility
 * helpers, then enqueues the Call so the result arrives through that callback.
 * setNetworkInterceptors replaces the client, Retrofit and service together, so only calls made
 * afterwards use the added interceptor.
 */
package com.obteria.kplus.rest.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.AuthContentResponse;
import com.obteria.kplus.model.vod.get.BannerListResponse;
import com.obteria.kplus.model.vod.get.BroadcastSearchResponse;
import com.obteria.kplus.model.vod.get.CollectionItemResponse;
import com.obteria.kplus.model.vod.get.ContentItemResponse;
import com.obteria.kplus.model.vod.get.ContentSearchRootWrapper;
import com.obteria.kplus.model.vod.get.GroupDetailResponse;
import com.obteria.kplus.model.vod.get.ThematicGroupDetailResponse;
import com.obteria.kplus.model.vod.get.ThematicItemResponse;
import com.obteria.kplus.rest.NoConnectivityException;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VODRestClientManager {

	/**
	 * Each timeout is 90 * 1000 = 90,000 ms, that is 90 seconds, for connect, write and read
	 * alike.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 90 * 1000;
	private static final int WRITE_TIMEOUT_MILLIS   = 90 * 1000;
	private static final int READ_TIMEOUT_MILLIS    = 90 * 1000;
	private static final String RETROFIT_CACHE_DIR  = "retrofit-cache";
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; OkHttp evicts least recently used entries once the
	 * cache grows past this.
	 */
	private static final int RETROFIT_CACHE_SIZE_BYTES = 10 * 1024 * 1024;

	/**
	 * Filled from the CDN base URL of the VOD setup in initializeRestAdapter and handed to
	 * Retrofit as its base URL.
	 */
	private String restApiEndPointUrl = "";
	private boolean isLogEnable = true;

	private Context context;
	private Retrofit retrofit;
	private OkHttpClient okHttpClient;
	private RestService myRestService;
	private Cache mRetrofitCache;
	/**
	 * Shared instance; getInstance replaces it whenever its context is not the current Application
	 * context.
	 */
	private static VODRestClientManager mInstance;

	/**
	 * This function will create object for VODRestClientManager one for object for its lifetime.
	 *
	 * @param context application context.
	 */
	private VODRestClientManager(Context context) {
		this.context = context;
		// The whole client stack is built here at once, so session config with a VOD setup must
		// already be available when the first instance is made.
		initializeRestAdapter();
	}

	/**
	 * The context check compares by reference: a new Application yields a new manager with a fresh
	 * client, and the old one stops delivering callbacks because its executor checks the same
	 * condition.
	 */
	public static VODRestClientManager getInstance() {

		// One client per Application: a test run starts a new Application for each test.
		if (mInstance == null || mInstance.context != ApplicationKPlus.getContext())
			mInstance = new VODRestClientManager(ApplicationKPlus.getContext());

		return mInstance;
	}

	/**
	 * This function is used to get retrofit object
	 *
	 * @return retrofit object
	 */
	public Retrofit getRetrofit() {
		return retrofit;
	}

	/**
	 * This Function is used to create and initialize the rest adapter class.
	 * initialize the retrofit and rest service object
	 */
	private void initializeRestAdapter() {

		// get base url this is common url all the system
		restApiEndPointUrl = SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getBaseUrlCdn();

		// set cache location
		File cacheDir = new File(context.getCacheDir(), RETROFIT_CACHE_DIR);
		// set cache dir , for making request efficient
		mRetrofitCache = new Cache(cacheDir, RETROFIT_CACHE_SIZE_BYTES);

		// retrofit
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		// add request timeout
		builder.connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		// Responses are written to the disk cache, but the max-age=0 header added by
		// RequestInterceptor makes each stored entry revalidate with the server before reuse.
		builder.cache(mRetrofitCache);

		// set read response time
		builder.readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		builder.connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		builder.writeTimeout(WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

		// Application interceptors run once per call in the order added, so the Cache-Control
		// header is in place before the search host rewrite below.
		builder.addInterceptor(new RequestInterceptor());
		// The kplus.search.baseUrl setting points the broadcast search host at another server (the stand-in).
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				// Read on every request, so the property can be set or cleared at runtime without
				// rebuilding the client.
				String searchBaseUrl = System.getProperty("kplus.search.baseUrl");
				// The prefix before "SearchAppliance": scheme, host and trailing slash of the
				// absolute search template.
				String searchHost = RestService.Request.BROADCAST_SEARCH.substring(0, RestService.Request.BROADCAST_SEARCH.indexOf("SearchAppliance"));
				String url = chain.request().url().toString();
				// Without the property, or for any other host, the request goes on unchanged.
				if (searchBaseUrl == null || !url.startsWith(searchHost)) {
					return chain.proceed(chain.request());
				}
				// Keeps everything after the prefix, so path and query survive: with a property
				// value X ending in "/", a search for "abc" goes to X +
				// "SearchAppliance/ContentSearch2/abc?filterEntitlements=Off&..."; without that
				// slash the two parts run together.
				return chain.proceed(chain.request().newBuilder().url(searchBaseUrl + url.substring(searchHost.length())).build());
			}
		});

		// Network interceptors run only when a request really goes to the network, after the
		// cache; this check throws before any connection is attempted when the device reports no
		// connectivity.
		builder.addNetworkInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				if (!UtilityCommon.isNetworkOnline()) {
					throw new NoConnectivityException();
				}
				return chain.proceed(chain.request());
			}
		});
		okHttpClient = builder.build();

		// set converter
		GsonConverterFactory converterFactory = GsonConverterFactory.create();

		// set builder for building retrofit object
		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		// Retrofit needs a valid HTTP URL here, and relative paths such as "banner" resolve after
		// its last slash, so the configured value should end with "/".
		retrofitBuilder.baseUrl(restApiEndPointUrl);
		retrofitBuilder.client(okHttpClient);
		// Gson parses each response body into the model type declared on the Call.
		retrofitBuilder.addConverterFactory(converterFactory);
		// Results on the main thread, as Retrofit does by default only on the Dalvik VM, while the
		// Application that asked is the running one.
		final Handler mainThread = new Handler(Looper.getMainLooper());
		// Retrofit hands every callback result to this executor instead of running it on the
		// network thread.
		retrofitBuilder.callbackExecutor(command -> {
			// When a newer Application has replaced this one, the command is not run, so the
			// callback gets neither a response nor a failure.
			if (context == ApplicationKPlus.getContext()) {
				mainThread.post(command);
			}
		});
		retrofit = retrofitBuilder.build();

		// initialize the service
		myRestService = retrofit.create(RestService.class);
	}

	/**
	 * Stores a new end point url. The already built retrofit object is not rebuilt.
	 *
	 * @param restApiEndPointUrl url to change
	 */
	public void setRestApiEndPointUrl(String restApiEndPointUrl) {
		this.restApiEndPointUrl = restApiEndPointUrl;
	}

	/**
	 * Use this function to provide network interceptors
	 *
	 * @param interceptor to support.
	 */
	public void setNetworkInterceptors(Interceptor interceptor) {
		// The built client's lists are immutable, so derive a new client with the interceptor and
		// rebuild the Retrofit instance and service on top of it.
		okHttpClient = okHttpClient.newBuilder().addNetworkInterceptor(interceptor).build();
		// newBuilder keeps the base URL, converter and callback executor, so only the client
		// changes; Calls created earlier keep the old client.
		retrofit = retrofit.newBuilder().client(okHttpClient).build();
		// The service proxy belongs to one Retrofit instance, so it is recreated too; otherwise
		// new requests would still use the old client.
		myRestService = retrofit.create(RestService.class);
	}

	public void enableLogs(boolean enable) {
		this.isLogEnable = enable;
	}

	public void getTopContents(long topContentId, int pageNumberToLoad, int filterId, VODRestCallback<GroupDetailResponse> restCallback) {
		// Only the name set on the callback differs from getGroupContents; both send the same
		// request through getContents.
		restCallback.setApiName("Top Contents");
		getContents(topContentId, pageNumberToLoad, filterId, restCallback);
	}

	public void getGroupContents(long groupId, int pageNumberToLoad, int filterId, VODRestCallback<GroupDetailResponse> restCallback) {
		restCallback.setApiName("Sub Group Content");
		getContents(groupId, pageNumberToLoad, filterId, restCallback);
	}

	private void getContents(long groupId, int pageNumberToLoad, int filterId, VODRestCallback<GroupDetailResponse> restCallback) {
		Log.v("okHttp", "get contents");
		String language = UtilityCommon.getApplicationCurrentLanguageCodeStringForVOD();
		int pageSize = SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getPageSize();
		// Example: groupId 7, page 2, filter 0 and a configured page size of 20 request
		// group/7/0?current=2&size=20&language=...&t=... against the CDN base URL.
		Call<GroupDetailResponse> groupDetailResponseCall = myRestService.getGroupDetail(groupId, filterId, pageNumberToLoad, pageSize, language, UtilityCommon.getRoundedTimeValueForVodRequest());
		groupDetailResponseCall.enqueue(restCallback);
	}

	public class RequestInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request original = chain.request();

			// Request customization: add request headers
			Request.Builder requestBuilder = original.newBuilder();

			// addHeader appends rather than replaces, and max-age=0 asks caches, the OkHttp one
			// included, to revalidate before returning a stored response.
			requestBuilder.addHeader("Cache-Control", "public, max-age=0");
			original = requestBuilder.build();

			Response response = chain.proceed(original);

			return response;
		}
	}

	public void getThematicGroupDetail(long groupId, final VODRestCallback<ThematicGroupDetailResponse> restCallback) {

		restCallback.setApiName("Sub Groups");

		String language = UtilityCommon.getApplicationCurrentLanguageCodeStringForVOD();
		// Language comes from the VOD-specific helper here, as in the other requests except
		// searchBroadcast and getThematicItems.
		Call<ThematicGroupDetailResponse> groupDetailResponseCall = myRestService.getThematicGroupDetail(groupId, language, UtilityCommon.getRoundedTimeValueForVodRequest());

		groupDetailResponseCall.enqueue(restCallback);
	}

	public void getContentDetail(long contentId, final VODRestCallback<ContentItemResponse> restCallback) {

		restCallback.setApiName("Content Detail");

		String language = UtilityCommon.getApplicationCurrentLanguageCodeStringForVOD();
		Call<ContentItemResponse> contentItemResponseCall = myRestService.getContentDetail(contentId, language, UtilityCommon.getRoundedTimeValueForVodRequest());

		contentItemResponseCall.enqueue(restCallback);
	}

	public void getCollectionDetail(long contentId, final VODRestCallback<CollectionItemResponse> restCallback) {

		restCallback.setApiName("Content Detail");

		String language = UtilityCommon.getApplicationCurrentLanguageCodeStringForVOD();
		Call<CollectionItemResponse> contentItemResponseCall = myRestService.getCollectionDetail(contentId, language, UtilityCommon.getRoundedTimeValueForVodRequest());

		contentItemResponseCall.enqueue(restCallback);
	}

	public void getBannerList(final VODRestCallback<BannerListResponse> restCallback) {
		restCallback.setApiName("Banner");
		String language = UtilityCommon.getApplicationCurrentLanguageCodeStringForVOD();
		Call<BannerListResponse> bannerListResponseCall = myRestService.getBannerList(language, UtilityCommon.getRoundedTimeValueForVodRequest());
		bannerListResponseCall.enqueue(restCallback);
	}

	/**
	 * Unlike the other requests, the caller supplies the language instead of it being read from
	 * the app settings.
	 */
	public void getThematicItems(final VODRestCallback<ThematicItemResponse> restCallback, final String language) {

		restCallback.setApiName("Thematic Group/Menu");
		Call<ThematicItemResponse> thematicItemResponseCall = myRestService.getThematicItems(language, UtilityCommon.getRoundedTimeValueForVodRequest());
		thematicItemResponseCall.enqueue(restCallback);
	}

	public void authorizeContent(long contentId, final VODRestCallback<AuthContentResponse> restCallback) {

		restCallback.setApiName("Content Authorization");
		// Stays empty for a signed-out user, so the body is an empty string; when signed in it
		// becomes the Gson JSON of the user's technical offer.
		String temsPackageInfo = "";
		if (SessionManager.getInstance().isUserLoggedIn()) {
			Gson gson = new Gson();
			temsPackageInfo = gson.toJson(SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData().getTechnicalOffer());
		}

		// With no charset in the media type, OkHttp encodes the string as UTF-8.
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), temsPackageInfo);

		// The non-CDN base URL is sent through @Url, so the Retrofit base URL is bypassed: with a
		// base B ending in "/", contentId 42 posts to B + "content/isAuthorized/42".
		String url = SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getBaseUrl();
		url += "content/isAuthorized/" + contentId;

		Call<AuthContentResponse> groupDetailResponseCall = myRestService.authorizeContent(url,    requestBody);
		groupDetailResponseCall.enqueue(restCallback);
	}

	public void searchBroadcast(@NonNull String searchText, final VODRestCallback<BroadcastSearchResponse> restCallback) {

		restCallback.setApiName("Broadcast Search");
		// Exactly "en" gives "eng"; any other app language code gives "vie".
		String lang = UtilityCommon.getApplicationCurrentLanguageCodeString().equals("en") ? "eng" : "vie";
		// Entitlement filter and category are fixed arguments; the absolute search URL may still
		// be redirected by the rewrite interceptor.
		Call<BroadcastSearchResponse> call = myRestService.searchBroadcast(searchText, "Off", 13, lang);
		call.enqueue(restCallback);
	}

	/**
	 * Use to search the content by its name.
	 *
	 * @param textToSearch user will enter in search view.
	 */
	public void searchContent(String textToSearch, int from, final VODRestCallback<ContentSearchRootWrapper> restCallback) {

		restCallback.setApiName("Content Search");
		String lang = UtilityCommon.getApplicationCurrentLanguageCodeStringForVOD();

		// The page length is read from config on every call, while from is passed through
		// unchanged.
		int pageSize = SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getPageSize();

		String url = SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getBaseUrl();
		// The non-CDN base URL plus "search/content/" is given through @Url, so with a base B the
		// request becomes B +
		// "search/content/?searchText=...&from=...&size=...&type=Playable&language=...&t=...".
		url += RestService.Request.CONTENT_SEARCH;

		Call<ContentSearchRootWrapper> contentListResponseCall = myRestService.searchContent(url, textToSearch, from, pageSize, "Playable", lang, UtilityCommon.getRoundedTimeValueForVodRequest());
		contentListResponseCall.enqueue(restCallback);
	}
}
