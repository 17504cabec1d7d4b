/*
 * Unit tests of the response wrappers on hand-built HttpResponse objects, with no server. They
 * cover a single order bean with a nested address and an unknown key, and a result list parsed
 * into a given bean class. They also check that status "0" or an error HTTP status is reported as
 * no success.
 */
package com.zenvetix.tonglou.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.carpool.GetCarpoolOrderByIdResponse;

public class ResponseParsingTest {

	/**
	 * The body is encoded as UTF-8, so the Chinese text reaches the parser intact.
	 */
	static HttpResponse http(int status, String body) {
		HttpResponse r = new HttpResponse();
		r.setStatus(status);
		r.setResponse(body.getBytes(StandardCharsets.UTF_8));
		return r;
	}

	@Test
	public void singleBeanIsReadWithNestedPlacemarkAndUnknownFields() {
		// "newField" has no bean property, so the parse must pass over it.
		GetCarpoolOrderByIdResponse response = new GetCarpoolOrderByIdResponse(http(200,
				"{\"orderId\":7,\"orderState\":\"CONFIRM\",\"gotOn\":true,\"cost\":25,\"newField\":1,"
						+ "\"fromAddress\":{\"name\":\"国贸\",\"lat\":39.9087,\"lon\":116.4609}}"));
		CarpoolOrderBean order = response.getOrder();
		assertEquals(Long.valueOf(7), order.getOrderId());
		assertEquals("CONFIRM", order.getOrderState());
		assertTrue(order.isGotOn());
		assertEquals(25, order.getCost());
		assertEquals("国贸", order.getFromAddress().getName());
		// An HTTP 500 leaves the order null even with a JSON body.
		assertNull(new GetCarpoolOrderByIdResponse(http(500, "{}")).getOrder());
	}

	@Test
	public void resultListIsReadIntoBeansOfTheGivenClass() {
		SimpleListResponse<CarpoolOrderBean> response = new SimpleListResponse<CarpoolOrderBean>(http(200,
				"{\"status\":\"1\",\"resultList\":[{\"orderId\":1,\"cost\":10},{\"orderId\":2,\"cost\":12}]}"),
				CarpoolOrderBean.class);
		assertTrue(response.isSuccess());
		List<CarpoolOrderBean> orders = response.getResponseList();
		assertEquals(2, orders.size());
		assertEquals(12, orders.get(1).getCost());
	}

	@Test
	public void failedStatusOrHttpErrorIsNoSuccess() {
		SimpleResponse refused = new SimpleResponse(http(200, "{\"status\":\"0\",\"errorMessage\":\"验证码错误\"}"));
		assertFalse(refused.isSuccess());
		assertEquals("验证码错误", refused.getResponseBean().getErrorMessage());
		// An invalid-token status with an empty body is still no success.
		assertFalse(new SimpleResponse(http(HttpResponse.STATUS_INVALID_TOKEN, "")).isSuccess());
		assertFalse(new SimpleListResponse<CarpoolOrderBean>(http(200, "{\"status\":\"0\"}"), CarpoolOrderBean.class).isSuccess());
	}
}
