/*
 * Reads the version-check reply body into a VersionBean during construction, leaving it null when
 * the status is not OK.
 */
package com.zenvetix.tonglou.network.version;

import com.zenvetix.tonglou.bean.VersionBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class CheckVersionResponse extends AbstractResponse {
    private VersionBean version;

    public CheckVersionResponse(HttpResponse response) {
        super(response);
        if (response.isStatusOK()) {
            version = JsonUtil.fromJsonString(getResponseString(),VersionBean.class);
        }
    }

    /**
     * Returns null after a non-OK reply, so check before reading its fields.
     */
    public VersionBean getVersion() {
        return version;
    }
}
