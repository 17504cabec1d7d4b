/*
 * Contract for supplying a session token and the current longitude and latitude.
 */
package com.zenvetix.tonglou.network;

public interface IAppContextInfoProvider {

	public String ssoToken();

	public double lon();

	public double lat();

}
