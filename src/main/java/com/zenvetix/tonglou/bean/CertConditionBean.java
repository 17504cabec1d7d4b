/*
 * Holds four boolean check flags and four prompt strings, two prompts for passengers and two for
 * drivers. It is a plain accessor bean with no logic, and every flag reads false until set.
 */
package com.zenvetix.tonglou.bean;

public class CertConditionBean {

	/**
	 * checkDriversLicense and checkDrivingLicense differ by one word but are separate flags with
	 * separate accessors. Setting one does not touch the other.
	 */
	private boolean checkDriversLicense;

	private boolean checkDrivingLicense;

	private boolean checkCompulsoryInsurance;

	private boolean checkGroupPhoto;

	private String passengerPromptFirstLine;

	private String passengerPromptSecondLine;

	private String driverPromptFirstLine;

	/**
	 * The getter and setter share this spelling, so the bean property is driverPromptSecendLine.
	 * That is not the same spelling as passengerPromptSecondLine, and any JSON or caller naming
	 * the driver's second line must use this exact name.
	 */
	private String driverPromptSecendLine;

	public boolean isCheckDriversLicense() {
		return checkDriversLicense;
	}

	public void setCheckDriversLicense(boolean checkDriversLicense) {
		this.checkDriversLicense = checkDriversLicense;
	}

	public boolean isCheckDrivingLicense() {
		return checkDrivingLicense;
	}

	public void setCheckDrivingLicense(boolean checkDrivingLicense) {
		this.checkDrivingLicense = checkDrivingLicense;
	}

	public boolean isCheckCompulsoryInsurance() {
		return checkCompulsoryInsurance;
	}

	public void setCheckCompulsoryInsurance(boolean checkCompulsoryInsurance) {
		this.checkCompulsoryInsurance = checkCompulsoryInsurance;
	}

	public boolean isCheckGroupPhoto() {
		return checkGroupPhoto;
	}

	public void setCheckGroupPhoto(boolean checkGroupPhoto) {
		this.checkGroupPhoto = checkGroupPhoto;
	}

	public String getPassengerPromptFirstLine() {
		return passengerPromptFirstLine;
	}

	public void setPassengerPromptFirstLine(String passengerPromptFirstLine) {
		this.passengerPromptFirstLine = passengerPromptFirstLine;
	}

	public String getPassengerPromptSecondLine() {
		return passengerPromptSecondLine;
	}

	public void setPassengerPromptSecondLine(String passengerPromptSecondLine) {
		this.passengerPromptSecondLine = passengerPromptSecondLine;
	}

	public String getDriverPromptFirstLine() {
		return driverPromptFirstLine;
	}

	public void setDriverPromptFirstLine(String driverPromptFirstLine) {
		this.driverPromptFirstLine = driverPromptFirstLine;
	}

	public String getDriverPromptSecendLine() {
		return driverPromptSecendLine;
	}

	public void setDriverPromptSecendLine(String driverPromptSecendLine) {
		this.driverPromptSecendLine = driverPromptSecendLine;
	}
}
