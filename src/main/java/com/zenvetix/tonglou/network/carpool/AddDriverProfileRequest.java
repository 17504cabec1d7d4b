/*
 * Builds a POST to "/carpool/addDriverProfile" that sends a driver profile as separate form fields
 * rather than as one JSON value. The bean is serialized to JSON and read back as a Map, and each
 * top-level entry becomes one name/value pair. A null profile sends no parameters.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddDriverProfileRequest extends HttpPostRequest
{

    DriverProfileBean driverProfile;

    public AddDriverProfileRequest(Context context, DriverProfileBean driverProfile)
    {
        super(context);
        this.driverProfile = driverProfile;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/addDriverProfile";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // Flatten the profile's JSON fields into separate form parameters
        if (null != driverProfile)
        {
            // The JSON round trip makes the pair names follow the bean's JSON field names, so no
            // field is listed by hand here.
            Map map = JsonUtil.fromJsonString(JsonUtil.toJsonString(driverProfile), Map.class);
            if (map != null)
            {
                Iterator<Map.Entry> i = map.entrySet().iterator();
                while (i.hasNext())
                {
                    Map.Entry entry = i.next();
                    // A null key or value makes toString throw. The empty catch then skips just
                    // that entry, so only fields that hold a value reach params.
                    try
                    {
                        params.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue()
                                .toString()));
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }
}
