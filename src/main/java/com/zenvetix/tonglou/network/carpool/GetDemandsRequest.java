/*
 * Builds a GET query that fetches several demands at once by id, optionally together with a
 * latitude and a longitude.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetDemandsRequest extends HttpGetRequest {

	private List<Long> demandIds;
	private double clat;
	private double clon;
	public GetDemandsRequest(Context context, List<Long> demandIds, double clat, double clon) {
		super(context);
		this.demandIds = demandIds;
		this.clat = clat;
		this.clon = clon;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getDemandsById";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		if (demandIds != null) {
			// Each id becomes its own pair under the same name demandIds, so ids 3 and 7 add two
			// repeated keys, and a null list adds none.
			for (Long id : demandIds) {
				nvps.add(new BasicNameValuePair("demandIds", ""+id));
			}
		}
		
		// A coordinate of exactly 0.0 counts as unset and is left out, so a clat of 31.2 is sent
		// as "31.2" while 0.0 is never sent.
		if (clat != 0) {
			nvps.add(new BasicNameValuePair("clat", ""+clat));
		}
		
		if (clon != 0) {
			nvps.add(new BasicNameValuePair("clon", ""+clon));
		}
	}

}
