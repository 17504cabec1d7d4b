/*
 * Wraps an HTTP response whose JSON body parses into a MapResponseBean, and does the parsing once,
 * in the constructor. It exposes the bean, its string map and a success flag. The bean is parsed
 * only for a non-null response that reports OK, so every getter must cope with null.
 */
package com.zenvetix.tonglou.network;

import com.zenvetix.tonglou.bean.MapResponseBean;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.Map;

public class SimpleMapResponse extends AbstractResponse {

    /**
     * Stays null when the response is null, is not OK, or parses to nothing.
     */
    MapResponseBean responseBean;

    public SimpleMapResponse(HttpResponse response) {
        super(response);
        if (response != null && response.isStatusOK()) {
            responseBean = JsonUtil.fromJsonString(getResponseString(),
                    MapResponseBean.class);
        }
    }

    public MapResponseBean getResponseBean() { return responseBean; }

    public Map<String,String> getResponseMap() {
        // Returns null rather than an empty map when no bean was parsed.
        return responseBean != null ? responseBean.getResultMap() : null;
    }

    public boolean isSuccess() {
        // True only when a bean and its result map both exist and the status equals "1", ignoring
        // case; a status of "1" with a null map still gives false.
        return responseBean != null && responseBean.getResultMap()  != null ?
                "1".equalsIgnoreCase(responseBean.getStatus()) : false;
    }

}
