/*
 * Carries a user's identity data as a ResponseBean: the user id, ssoToken and signatureKey, a user
 * type, a device instance id, profile strings, a credential status and two maps keyed by unknown
 * types. It has only plain accessors.
 */
package com.zenvetix.tonglou.bean;

import java.util.Map;

public class IdentityBean extends ResponseBean {

	private long userId;

	/**
	 * ssoToken and signatureKey have public getters and no JsonIgnore here, so Jackson's default
	 * bean serialization writes both out with the rest of the bean.
	 */
	private String ssoToken;

	private String signatureKey;

	private int userType;

	/**
	 * Declared Map<?, ?>, so through this type its keys and values can only be read as Object, and
	 * put cannot be called with a real value.
	 */
	private Map<?, ?> thirdPartyCredential;

	private String deviceInstId;

	private String nickName;

	private long credentialStatus;

	private String photoId;

	private String city;

	private String email;

	private String phone;

	/**
	 * Same wildcard map type as thirdPartyCredential, with the same read-only-as-Object limits for
	 * callers.
	 */
	private Map<?, ?> thirdPartyUserName;

	private boolean isNewUser;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public String getSignatureKey() {
		return signatureKey;
	}

	public void setSignatureKey(String signatureKey) {
		this.signatureKey = signatureKey;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getDeviceInstId() {
		return deviceInstId;
	}

	public void setDeviceInstId(String deviceInstId) {
		this.deviceInstId = deviceInstId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getCredentialStatus() {
		return credentialStatus;
	}

	public void setCredentialStatus(long credentialStatus) {
		this.credentialStatus = credentialStatus;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Map<?, ?> getThirdPartyCredential() {
		return thirdPartyCredential;
	}

	public void setThirdPartyCredential(Map<?, ?> thirdPartyCredential) {
		this.thirdPartyCredential = thirdPartyCredential;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Map<?, ?> getThirdPartyUserName() {
		return thirdPartyUserName;
	}

	public void setThirdPartyUserName(Map<?, ?> thirdPartyUserName) {
		this.thirdPartyUserName = thirdPartyUserName;
	}

	/**
	 * Bean introspection reads isIsNewUser and setIsNewUser as a property named isNewUser.
	 * Renaming either method changes the serialized name.
	 */
	public boolean isIsNewUser() {
		return isNewUser;
	}

	public void setIsNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}
}
