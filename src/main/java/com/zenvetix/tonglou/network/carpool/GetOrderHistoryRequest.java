/*
 * Builds a GET request for a filtered, paged order history: the constructor stores the filters,
 * getSubUrl gives the path, and prepareParames turns each filter that is set into name-value
 * pairs. A null field is left out of the request, so callers pass null for any filter they do not
 * want. Several condition values can be combined in one request.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetOrderHistoryRequest extends HttpGetRequest {
	// 已取消
	public static final String CONDITION_CANCEL = "CANCEL";
	public static final String CONDITION_DEAL = "DEAL";
	// 已关闭
	public static final String CONDITION_CLOSE = "CLOSE";
	// 已关闭，已评论
	public static final String CONDITION_CLOSE_COMMENT = "CLOSE_COMMENT";
	// 已关闭，未评论
	public static final String CONDITION_CLOSE_NO_COMMENT = "CLOSE_NO_COMMENT";
	public static final String CONDITION_PENDING = "PENDING";

	Long ownerId; // 查询车主Id
	Long passengerId;// 查询乘客Id
	/**
	 * Each entry goes out as its own condition pair; the CONDITION_ constants above are the values
	 * this class defines for it.
	 */
	List<String> condition;// 查询关键字
	Long lastOrderId; // 上次读取的订单Id，分页时使用
	Long count; // 查询数量，分页时使用

	public GetOrderHistoryRequest(Context context, Long ownerId, Long passengerId, List<String> condition, Long lastOrderId,
			Long count) {
		super(context);
		this.ownerId = ownerId;
		this.passengerId = passengerId;
		this.condition = condition;
		this.lastOrderId = lastOrderId;
		this.count = count;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getOrderHistory";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// An owner id of 0 is treated like null and omitted, and the same holds for the passenger
		// id below; for example ownerId 0 with passengerId 7 sends only passengerId=7.
		if (ownerId != null && ownerId != 0)
			params.add(new BasicNameValuePair("ownerId", ownerId + ""));

		if (passengerId != null && passengerId != 0)
			params.add(new BasicNameValuePair("passengerId", passengerId + ""));

		// Two conditions such as CANCEL and DEAL produce two pairs both named condition, in list
		// order; an empty list adds none.
		if (condition != null) {
			for (String ele : condition) {
				params.add(new BasicNameValuePair("condition", ele));
			}
		}

		// Unlike the ids, a lastOrderId or count of 0 is still sent, because only null is checked
		// here.
		if (lastOrderId != null) {
			params.add(new BasicNameValuePair("lastOrderId", lastOrderId.toString()));
		}
		
		if (count != null) {
			params.add(new BasicNameValuePair("count", count.toString()));
		}
	}

}
