/*
 * Parses an account summary body into the same AccountBean type used by GetAccountResponse. It
 * parses only a non-null response whose status equals STATUS_OK.
 */
package com.zenvetix.tonglou.network.account;

import com.zenvetix.tonglou.bean.AccountBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetAccountSummaryResponse extends AbstractResponse {
    private AccountBean account;

    public GetAccountSummaryResponse(HttpResponse response) {
        super(response);
        // The null check must stay before getStatus, or a null response would throw here.
        if (response != null && response.getStatus() == HttpResponse.STATUS_OK) {
            account = JsonUtil.fromJsonString(response.getResponseString(),
                    AccountBean.class);
        }
    }

    public AccountBean getAccount() {
        // Null when the response was missing, not OK, or unparsable.
        return account;
    }
}
