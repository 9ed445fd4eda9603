/*
 * Collects the cached latitude, longitude and city name from AppSessionState into a map under the
 * keys lat, lng and location_name.
 */
package com.l99.bedutils.location;

import com.l99.AppSessionState;

import java.util.HashMap;
import java.util.Map;

public class LocationParams {
    /**
     * 组装经纬度和城市名称参数
     */
    public static Map<String, String> getLocationParams() {
        // A new HashMap is built on each call; null values are stored as they are.
        Map<String, String> params = new HashMap<>();
        String latitude = AppSessionState.getInstance().getCachedLatitude();
        String longitude = AppSessionState.getInstance().getCachedLongitude();
        String cachedCity = AppSessionState.getInstance().getCachedCity();
        params.put("lat", latitude);
        params.put("lng", longitude);
        params.put("location_name", cachedCity);
        return params;
    }
}
