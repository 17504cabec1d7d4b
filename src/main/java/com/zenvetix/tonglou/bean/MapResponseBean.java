/*
 * A ResponseBean whose payload is a string-to-string map, read through getResultMap.
 */
package com.zenvetix.tonglou.bean;

import java.util.Map;

public class MapResponseBean extends ResponseBean {

	private Map<String, String> resultMap;

	public Map<String, String> getResultMap() {
		return resultMap;
	}

	public void setResultMap(Map<String, String> resultMap) {
		this.resultMap = resultMap;
	}
}
