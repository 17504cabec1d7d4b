// Stand-in for the AMap search SDK's PoiItemDetail: the detail answer, which this stand-in never sends (no detail search is made).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
