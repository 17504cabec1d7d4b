/*
 * Parses an extra-purchase response body into an ExtraPurchaseBean, only when the response is
 * non-null and its status equals STATUS_OK.
 */
package com.zenvetix.tonglou.network.account;

import com.zenvetix.tonglou.bean.ExtraPurchaseBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetExtraPurchaseListResponse extends AbstractResponse {
    private ExtraPurchaseBean extraPurchase;

    public GetExtraPurchaseListResponse(HttpResponse response) {
        super(response);
        if (response != null && response.getStatus() == HttpResponse.STATUS_OK) {
            // Reads the body straight from the HttpResponse rather than through the inherited
            // getResponseString.
            extraPurchase = JsonUtil.fromJsonString(response.getResponseString(),
                    ExtraPurchaseBean.class);
        }
    }

    public ExtraPurchaseBean getExtraPurchase() {
        // Null when the request failed or parsing produced nothing.
        return extraPurchase;
    }
}
