package com.l99.chat.text;

/**
 * A picked place: its latitude and longitude (as text) and its name. A name of the form
 * "province city" also gives the province and the city apart; a single word is the city.
 */
public class LocationEvent {

    private final String lat;
    private final String lng;
    private final String name;

    public LocationEvent(String lat, String lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLocationName() {
        return name;
    }

    public String getLocationText() {
        return name;
    }

    public String getProvinceName() {
        if (name == null) {
            return null;
        }
        String[] parts = name.trim().split("\\s+");
        return parts.length > 1 ? parts[0] : null;
    }

    public String getCityName() {
        if (name == null) {
            return null;
        }
        String[] parts = name.trim().split("\\s+");
        return parts[parts.length - 1];
    }
}
