/*
 * Keeps a process-wide in-memory map from string keys to BaseResponse objects, created lazily by
 * getMap on first use. While isCacheEnabled is false, setResponse drops every write, so
 * getResponse always returns null and the clear methods act on an empty map. The static state has
 * no synchronization.
 */
package com.obteria.kplus.dal;

import com.obteria.kplus.model.api.BaseResponse;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.HashMap;

public class CacheProvider {

    private static HashMap<String, BaseResponse> mMapResponse;
    /**
     * Constant false, so no entry is ever stored.
     */
    private static final boolean isCacheEnabled = false;

    private static HashMap<String, BaseResponse> getMap() {
        if (mMapResponse == null) {
            mMapResponse = new HashMap<>();
        }
        return mMapResponse;
    }

    public static void setResponse(String key, BaseResponse baseResponce) {
        if(isCacheEnabled){
            getMap().put(key, baseResponce);
            UtilityCommon.log("CacheProvider", "Key Added" + key);
        }
    }

    public static BaseResponse getResponse(String Key) {
        BaseResponse mReturnBaseResponse = null;
        // The map is read twice, once for the null test and once for the value; a stored null
        // counts as not found.
        if (getMap().get(Key) != null) {
            UtilityCommon.log("CacheProvider","Key found" + Key);
            mReturnBaseResponse = getMap().get(Key);
            UtilityCommon.log("CacheProvider","baseResponce from cache");
        } else {                                                                       
            UtilityCommon.log("CacheProvider","Key not found" + Key);
        }
        return mReturnBaseResponse;
    }

    public static void clearResponse(String Key) {
        getMap().remove(Key);
    }

    public static void clearCache() {
        getMap().clear();
    }
}
