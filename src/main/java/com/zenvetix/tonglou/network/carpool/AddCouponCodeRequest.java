/*
 * Builds a POST to "/carpool/addVoucher" that submits a coupon code under the parameter name
 * "voucherCode".
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCouponCodeRequest extends HttpPostRequest
{
    /**
     * A package-private field that holds the code exactly as the caller passed it; it is sent
     * unchanged.
     */
    String couponCode;

    public AddCouponCodeRequest(Context context, String couponCode)
    {
        super(context);
        this.couponCode = couponCode;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/addVoucher";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        params.add(new BasicNameValuePair("voucherCode", couponCode));
    }
}
