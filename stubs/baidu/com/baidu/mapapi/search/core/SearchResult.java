// Stand-in for Baidu's com.baidu.mapapi.search.core.SearchResult: the error code of a stand-in search result.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
