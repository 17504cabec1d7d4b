/*
 * Holds one map route's key, taxi fare and distance, plus an optional AMap RouteSearch.FromAndTo
 * start and end pair, as a plain mutable bean.
 */
package com.zenvetix.tonglou.bean;

import com.amap.api.services.route.RouteSearch;

/**@Description <p>地图路程和价格参数对象.</p>
 */
public class MapRoute {
	private String key;
	private float taxiCost;
	private float distance;
	private RouteSearch.FromAndTo fromAndTo;
	public MapRoute(String key, float taxiCost, float distance,RouteSearch.FromAndTo fromAndTo) {
		this.key=key;
		this.taxiCost=taxiCost;
		this.distance=distance;
		this.fromAndTo=fromAndTo;
	}
	/**
	 * Leaves fromAndTo null, so getFromAndTo returns null until setFromAndTo is called.
	 */
	public MapRoute(String key, float taxiCost, float distance) {
		this.key=key;
		this.taxiCost=taxiCost;
		this.distance=distance;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public float getTaxiCost() {
		return taxiCost;
	}
	public void setTaxiCost(float cost) {
		this.taxiCost = cost;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public RouteSearch.FromAndTo getFromAndTo() {
		return fromAndTo;
	}
	public void setFromAndTo(RouteSearch.FromAndTo fromAndTo) {
		this.fromAndTo = fromAndTo;
	}
}
