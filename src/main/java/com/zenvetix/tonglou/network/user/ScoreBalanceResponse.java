/*
 * Wraps the score balance reply, parsing its JSON body into a ScoreBean once, in the constructor,
 * and exposing it through getScore.
 */
package com.zenvetix.tonglou.network.user;

import com.zenvetix.tonglou.bean.ScoreBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class ScoreBalanceResponse extends AbstractResponse {
    ScoreBean score;

    public ScoreBalanceResponse(HttpResponse response) {
        super(response);
        // Parsing runs only on an OK status; otherwise score stays null, so callers of getScore
        // must check for null.
        if (response.isStatusOK()) {
            score = JsonUtil.fromJsonString(getResponseString(),ScoreBean.class);
        }
    }

    public ScoreBean getScore() {
        return score;
    }

}
