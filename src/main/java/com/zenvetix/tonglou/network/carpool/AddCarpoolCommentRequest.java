/*
 * Builds a POST to "/carpool/addComment" that rates and comments on the other party of a carpool
 * order. The order id and target user id are always sent. The rating, comment text and user type
 * are each added only when non-null, so a caller can send any subset of them.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCarpoolCommentRequest extends HttpPostRequest
{

    private long orderId;
    private long targetUserId;
    private String rate;
    private String comment;
    private String userType;

    /**
     * The userId argument is stored as targetUserId, the user who receives the comment.
     */
    public AddCarpoolCommentRequest(Context context, long orderId, long userId, String rate,
            String comment, String userType)
    {
        super(context);
        this.orderId = orderId;
        this.targetUserId = userId;
        this.rate = rate;
        this.comment = comment;
        this.userType = userType;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/addComment";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        params.add(new BasicNameValuePair("orderId", "" + orderId));
        params.add(new BasicNameValuePair("targetUserId", "" + targetUserId));
        // The rating is sent under the parameter name "status", not "rate", so the server reads it
        // under that name.
        if (null != rate)
        {
            params.add(new BasicNameValuePair("status", rate));
        }
        if (null != comment)
        {
            params.add(new BasicNameValuePair("comment", comment));
        }
        if (null != userType)
        {
            params.add(new BasicNameValuePair("userType", userType));
        }
    }
}
