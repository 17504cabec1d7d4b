/*
 * Holds a driver's and vehicle's profile: photo references as strings, descriptive strings such as
 * status, car type, colour and licence, sex, and two int figures. It is a plain accessor bean with
 * no logic, so callers do any checking.
 */
package com.zenvetix.tonglou.bean;

public class DriverProfileBean {

	private String driversLicensePhoto;

	private String drivingLicensePhoto;

	private String compulsoryInsurancePhoto;

	private String groupPhoto;

	private String driverDesc;

	private String driverStatus;

	private String carType;

	private String carColor;

	private String carLicense;

	private String sex;

	/**
	 * drivingYears and age are primitive ints that read 0 until set. A value of 0 cannot be told
	 * apart from one never provided.
	 */
	private int drivingYears;

	private int age;

	/**
	 * brand and carBrand are independent fields with their own accessors. Setting one leaves the
	 * other unchanged.
	 */
	private String brand;

	private String carBrand; // 车辆品牌

	/**
	 * Held as a String, not a boolean, and separate from compulsoryInsurancePhoto. Its value is
	 * whatever text the caller stores.
	 */
	private String hasCompulsoryInsurance; // 强制险状态

	private String mobile; // 手机号

	public String getDriversLicensePhoto() {
		return driversLicensePhoto;
	}

	public void setDriversLicensePhoto(String driversLicensePhoto) {
		this.driversLicensePhoto = driversLicensePhoto;
	}

	public String getDrivingLicensePhoto() {
		return drivingLicensePhoto;
	}

	public void setDrivingLicensePhoto(String drivingLicensePhoto) {
		this.drivingLicensePhoto = drivingLicensePhoto;
	}

	public String getCompulsoryInsurancePhoto() {
		return compulsoryInsurancePhoto;
	}

	public void setCompulsoryInsurancePhoto(String compulsoryInsurancePhoto) {
		this.compulsoryInsurancePhoto = compulsoryInsurancePhoto;
	}

	public String getGroupPhoto() {
		return groupPhoto;
	}

	public void setGroupPhoto(String groupPhoto) {
		this.groupPhoto = groupPhoto;
	}

	public String getDriverDesc() {
		return driverDesc;
	}

	public void setDriverDesc(String driverDesc) {
		this.driverDesc = driverDesc;
	}

	public String getDriverStatus() {
		return driverStatus;
	}

	public void setDriverStatus(String driverStatus) {
		this.driverStatus = driverStatus;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getCarLicense() {
		return carLicense;
	}

	public void setCarLicense(String carLicense) {
		this.carLicense = carLicense;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getDrivingYears() {
		return drivingYears;
	}

	public void setDrivingYears(int drivingYears) {
		this.drivingYears = drivingYears;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public String getHasCompulsoryInsurance() {
		return hasCompulsoryInsurance;
	}

	public void setHasCompulsoryInsurance(String hasCompulsoryInsurance) {
		this.hasCompulsoryInsurance = hasCompulsoryInsurance;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
