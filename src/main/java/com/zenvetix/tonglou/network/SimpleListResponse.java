/*
 * Parses a JSON list reply into a ListResponseBean whose result list is typed to the given class.
 */
package com.zenvetix.tonglou.network;

import com.zenvetix.tonglou.bean.ListResponseBean;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class SimpleListResponse<T> extends AbstractResponse {

	public SimpleListResponse(HttpResponse response, Class<T> clazz) {
		super(response);
		// Only 200 responses are parsed; otherwise responseBean stays null, getResponseList
		// returns null and isSuccess returns false.
		if (response != null && response.isStatusOK()) {
			String responseStr = getResponseString();
			Map originalBean = JsonUtil.fromJsonString(responseStr, Map.class);
			if (originalBean != null) {
				// resultList is removed before the generic map conversion, then serialized again
				// and parsed with clazz, so the items become typed objects rather than maps.
				Object obj = originalBean.remove("resultList");
				responseBean = JsonUtil.fromJsonMap(originalBean,
						ListResponseBean.class);
				if (obj instanceof List) {
					String listString = JsonUtil.toJsonString(obj);
					List<T> list = JsonUtil.fromJsonStringToList(listString, clazz);
					responseBean.setResultList(list);
				}
			}
		}
	}

	ListResponseBean<T> responseBean;

	public ListResponseBean getResponseBean() {
		return responseBean;
	}

	public List<T> getResponseList() {
		if (responseBean != null)
			return responseBean.getResultList();
		return null;
	}

	/**
	 * Success means the bean's status string equals "1", ignoring case.
	 */
	public boolean isSuccess() {
		return responseBean == null ? false : "1".equalsIgnoreCase(responseBean
				.getStatus());
	}

}
