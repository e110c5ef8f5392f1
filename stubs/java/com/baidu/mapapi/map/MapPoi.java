// Stand-in for the Baidu map SDK (com.baidu.mapapi): a place marked on the map. The plain map
// view marks none.
package com.baidu.mapapi.map;

public class MapPoi {
}
