/*
 * Holds a latitude and a longitude as strings, "0.0" by default, and prints them as "lat=…,
 * lng=…".
 */
package com.l99.location;

public class LatLng {
    private String lat = "0.0";
    private String lng = "0.0";

    public LatLng(){
        this("0.0","0.0");
    }

    /**
     * The strings are stored as given, with no parsing or range check.
     */
    public LatLng(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public void setLatLng(String lat,String lng){
        this.lat = lat;
        this.lng = lng;
    }

    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("lat=").append(lat).append(", lng=").append(lng);
        return sb.toString();
    }
}
