// Stand-in for Baidu's com.baidu.mapapi.search.geocode.GeoCodeOption: takes the city and address to look up and keeps neither, as the GeoCoder stand-in finds no address.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        return this;
    }
}
