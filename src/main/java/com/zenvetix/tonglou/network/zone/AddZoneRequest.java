/*
 * Sends a POST to /zone/addZone describing a new zone by name and location; name, city, province
 * and address are always sent, while cityCode and county are added only when present.
 */
package com.zenvetix.tonglou.network.zone;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddZoneRequest extends HttpPostRequest {
    String name;
    String cityCode;
    String city;
    String province;
    String address;
    String county;// County	No	县/乡/镇名称

    public AddZoneRequest(Context context,String name, String cityCode, String city, String province, String address, String county) {
        super(context);
        this.name = name;
        this.cityCode = cityCode;
        this.city = city;
        this.province = province;
        this.address = address;
        this.county = county;
    }


    @Override
    public String getSubUrl() {
        return "/zone/addZone";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {

        params.add(new BasicNameValuePair("name", name));
        // cityCode is dropped only when null, so an empty string is still sent as an empty
        // cityCode field.
        if (cityCode != null)
            params.add(new BasicNameValuePair("cityCode", cityCode));
        params.add(new BasicNameValuePair("city", city));
        params.add(new BasicNameValuePair("province", province));
        params.add(new BasicNameValuePair("address", address));
        // county must be both non-null and non-empty to be sent, so "" is omitted here while a
        // cityCode of "" is not.
        if(county != null && county.length() >0)
            params.add(new BasicNameValuePair("county", county));
    }


}
