/*
 * Declares the Retrofit interface through which the VOD client sends its requests, with the
 * relative paths and query names it uses kept as shared constants. Retrofit turns each method into
 * an unsent Call: @Path fills a {name} placeholder in the path, @Query appends a name=value pair,
 * and @Url replaces the whole address. Relative paths resolve against the base URL of the Retrofit
 * instance that created the service, while an absolute path or @Url value ignores it. Response
 * bodies are parsed into the declared types by the converter that instance registers.
 */
package com.obteria.kplus.rest.vod;

import com.obteria.kplus.model.vod.get.AuthContentResponse;
import com.obteria.kplus.model.vod.get.BannerListResponse;
import com.obteria.kplus.model.vod.get.BroadcastSearchResponse;
import com.obteria.kplus.model.vod.get.CollectionItemResponse;
import com.obteria.kplus.model.vod.get.ContentItemResponse;
import com.obteria.kplus.model.vod.get.ContentSearchRootWrapper;
import com.obteria.kplus.model.vod.get.GroupDetailResponse;
import com.obteria.kplus.model.vod.get.ThematicGroupDetailResponse;
import com.obteria.kplus.model.vod.get.ThematicItemResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RestService {

	interface Request {

		String BANNER_LIST = "banner";
		String GET_MENU_GROUPS = "menu/{menuId}";
		String MENU_ITEMS = "menu";
		String GET_GROUP_CONTENT = "group/{groupId}/{filterId}";
		String GET_CONTENT_DETAIL = "content/{contentId}";
		String CONTENT_AUTHORIZATION = "content/isAuthorized/{contentId}";
		/**
		 * Absolute template, so Retrofit ignores the base URL for it; the client's rewrite
		 * interceptor finds requests to this host by cutting the string before "SearchAppliance".
		 */
		String BROADCAST_SEARCH = "https://search.example/SearchAppliance/ContentSearch2/{searchText}";
		String CONTENT_SEARCH = "search/content/";
	}

	/**
	 * Query parameter names shared by the methods below; TIME is sent as the single letter t.
	 */
	interface Param {
		String LANGUAGE = "language";
		String TIME = "t";
		String CONTENT_ID = "contentId";
		String CURRENT = "current";
		String SEARCH_TEXT = "searchText";
		String FROM = "from";
		String SIZE = "size";
		String CATEGORY_ID = "categoryId";
		String TYPE = "type";
	}

	/**
	 * Both {groupId} and {filterId} come from the arguments, while CURRENT carries the page number
	 * and SIZE the page length.
	 */
	@GET(Request.GET_GROUP_CONTENT)
	Call<GroupDetailResponse> getGroupDetail(@Path("groupId") long groupId, @Path("filterId") int filterId, @Query(Param.CURRENT) int currentPage, @Query(Param.SIZE) int pageSize, @Query(Param.LANGUAGE) String language, @Query(Param.TIME) String time);

	@GET(Request.GET_MENU_GROUPS)
	Call<ThematicGroupDetailResponse> getThematicGroupDetail(@Path("menuId") long menuId, @Query(Param.LANGUAGE) String language, @Query(Param.TIME) String time);

	@GET(Request.GET_CONTENT_DETAIL)
	Call<ContentItemResponse> getContentDetail(@Path("contentId") long groupId, @Query(Param.LANGUAGE) String language, @Query(Param.TIME) String time);

	/**
	 * Same endpoint as getContentDetail, parsed into a different response type, so the caller
	 * picks the model by choosing the method.
	 */
	@GET(Request.GET_CONTENT_DETAIL)
	Call<CollectionItemResponse> getCollectionDetail(@Path("contentId") long groupId, @Query(Param.LANGUAGE) String language, @Query(Param.TIME) String time);

	@GET(Request.BANNER_LIST)
	Call<BannerListResponse> getBannerList(@Query(Param.LANGUAGE) String language, @Query(Param.TIME) String time);

	/**
	 * Path values are URL-encoded, so spaces or slashes in the search text stay inside one path
	 * segment.
	 */
	@GET(Request.BROADCAST_SEARCH)
	Call<BroadcastSearchResponse> searchBroadcast(@Path(Param.SEARCH_TEXT) String searchText, @Query("filterEntitlements") String filterEntitlements, @Query(Param.CATEGORY_ID) int categoryId, @Query(Param.LANGUAGE) String language);

	@GET(Request.MENU_ITEMS)
	Call<ThematicItemResponse> getThematicItems(@Query(Param.LANGUAGE) String language, @Query(Param.TIME) String time);

	@GET
	Call<ContentSearchRootWrapper> searchContent(@Url String url, @Query(Param.SEARCH_TEXT) String textToSearch, @Query(Param.FROM) int from, @Query(Param.SIZE) int pageSize, @Query(Param.TYPE) String typeOfContent, @Query(Param.LANGUAGE) String language, @Query(Param.TIME) String time);

	/**
	 * Same query as searchContent, but resolved against the base URL instead of a caller-given
	 * address.
	 */
	@GET(Request.CONTENT_SEARCH)
	Call<ContentSearchRootWrapper> searchContentCDN(@Query(Param.SEARCH_TEXT) String textToSearch, @Query(Param.FROM) int from, @Query(Param.SIZE) int pageSize, @Query(Param.TYPE) String typeOfContent, @Query(Param.LANGUAGE) String language, @Query(Param.TIME) String time);

	/**
	 * The caller supplies the full address, and a RequestBody is sent as given without passing
	 * through the Gson converter.
	 */
	@POST
	Call<AuthContentResponse> authorizeContent(@Url String url, @Body RequestBody body);

}
