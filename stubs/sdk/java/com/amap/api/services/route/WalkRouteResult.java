// Stand-in for the AMap search SDK's WalkRouteResult (no walking search is made here).
package com.amap.api.services.route;

public class WalkRouteResult {
}
