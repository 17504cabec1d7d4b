/*
 * A ResponseBean whose payload is a list of T, read through getResultList.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class ListResponseBean<T> extends ResponseBean {

	private List<T> resultList;

	public List<T> getResultList() {
		return resultList;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}
}
