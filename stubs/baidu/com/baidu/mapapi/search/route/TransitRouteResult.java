// Stand-in for Baidu's com.baidu.mapapi.search.route.TransitRouteResult: an error code and the transit route lines; the stand-in search makes none.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {

    private List<TransitRouteLine> routeLines;

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }
}
