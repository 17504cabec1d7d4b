/*
 * Holds one user's profile as plain fields with getters and setters, on top of the members
 * inherited from ResponseBean. Nothing here validates or links values: each setter stores its
 * argument as given. The public constants only supply the codes that callers compare these fields
 * against, so any rule about allowed values lives outside this class.
 */
package com.zenvetix.tonglou.bean;

public class UserInfoBean extends ResponseBean {

    /**
     * Codes for the int sex field. setSex accepts any int, and an object whose sex was never set
     * reads 0, which equals SEX_UNKNOWN.
     */
    public static final int SEX_UNKNOWN = 0;

    public static final int SEX_MALE = 1;

    public static final int SEX_FEMALE = 2;

    /**
     * User kind codes are compared by exact string value; no field here is typed to restrict it to
     * these two, so spelling and case must match.
     */
    public static final String USER_TYPE_GREEN_HONEY = "GREEN_HONEY";

    public static final String USER_TYPE_USER = "USER";

    /**
     * Ban codes are digit strings, not ints, so compare them with equals against these constants
     * rather than numerically. banStatus starts as null, which matches neither code.
     */
    public static final String BAN_STATUS_TEMPORARILY = "1";

    public static final String BAN_STATUS_PERMANENTLY = "2";

    /**
     * Zone statuses and the certification statuses below share the strings PENDING, WAIT_VERIFY,
     * IN_VERIFY and VERIFIED, so a stored value alone does not tell which set it came from.
     */
    public static final String ZONE_STATUS_PENDING = "PENDING";

    public static final String ZONE_STATUS_WAIT_VERIFY = "WAIT_VERIFY";

    public static final String ZONE_STATUS_IN_VERIFY = "IN_VERIFY";

    public static final String ZONE_STATUS_VERIFIED = "VERIFIED";

    public static final String USER_CERT_STATUS_PENDING = "PENDING";

    /**
     * The constant's name and its value differ: USER_CERT_STATUS_NEED_MORE holds "UNFINISHED", so
     * match on the constant rather than on the wording of its name.
     */
    public static final String USER_CERT_STATUS_NEED_MORE = "UNFINISHED";

    public static final String USER_CERT_STATUS_WAIT_VERIFY = "WAIT_VERIFY";

    public static final String USER_CERT_STATUS_IN_VERIFY = "IN_VERIFY";

    public static final String USER_CERT_STATUS_VERIFIED = "VERIFIED";

    /**
     * Carpool role codes "PASSENGER" and "DRIVER", meant for comparison with the string
     * carpoolUserType field.
     */
    public static final String CARPOOL_USER_TYPE_PASSENGER = "PASSENGER";

    public static final String CARPOOL_USER_TYPE_DRIVER = "DRIVER";

    /**
     * 自定义介绍
     */
    private String desc;

    /**
     * 官方介绍
     */
    private String intro;

    /**
     * Plain string with a null default; nothing ties it to the USER_TYPE constants.
     */
    private String type;

    private String zoneAddress;

    private String plate;

    /**
     * Primitive long, so an unset id reads 0 rather than null.
     */
    private long userId;

    private String nickName;

    private String photo;

    private String birthday;

    /**
     * Stored as an int code; see the SEX constants above for the values in use.
     */
    private int sex;

    private String mobile;

    private String email;

    /**
     * Defaults to false when the flag is never set.
     */
    private boolean sysUser;

    private String alias;

    private String company;

    private String zoneId;

    private String zoneName;

    /**
     * Expected to hold one of the ZONE_STATUS strings, but any string or null is accepted.
     */
    private String zoneStatus;

    /**
     * 碳等级
     */
    private int carpoolLevel;

    /**
     * Null when never set; otherwise compared against BAN_STATUS_TEMPORARILY or
     * BAN_STATUS_PERMANENTLY.
     */
    private String banStatus;

    private String banMessage;

    private String alipayName;

    /**
     * 支付宝帐号
     */
    private String alipayAccount;

    /**
     * 认证个数
     */
    private int verifyNum;

    /**
     * Carpool totals are plain ints that default to 0. totalCarpoolTimes is kept apart from the
     * passenger and driver counts, and nothing here sums them, so each one must be set on its own.
     */
    private int totalCarpoolDistance;

    private int totalCarpoolTimes;

    private int totalCarpoolComments;

    /**
     * The boolean accessor is named isHasCar, following the is-prefix convention for the field
     * hasCar.
     */
    private boolean hasCar;

    /**
     * 二氧化碳减排量
     */
    private double reduceCO2Amount;

    /**
     * 植树量（棵）
     */
    private int plantTreeAmount;

    /**
     * A long count that defaults to 0.
     */
    private long adoreCount;

    /**
     * Held as a plain String and returned by getSsoToken exactly as stored.
     */
    private String ssoToken;

    /**
     * 头像背景
     */
    private String background;

    /**
     * The getter returns the same CarpoolOptionBean reference that was set, so a caller's changes
     * to it show through this bean.
     */
    private CarpoolOptionBean carpoolOption;

    /**
     * 车主审核状态
     */
    private String driverStatus;

    /**
     * 乘客审核状态
     */
    private String passengerStatus;

    /**
     * Null until set; compare it with CARPOOL_USER_TYPE_PASSENGER or CARPOOL_USER_TYPE_DRIVER.
     */
    private String carpoolUserType;

    /**
     * 我的家小区id
     */
    private String homeZoneId;

    /**
     * 我的办公小区id
     */
    private String officeZoneId;

    /**
     * 回家时间
     */
    private Long goHomeTime;

    /**
     * 上班时间
     */
    private Long toWorkTime;

    /**
     * 是否接受拼车推送
     */
    private String receiveCarpoolPush;

    /**
     * 真实姓名
     */
    private String realName;

    /**
     * 是否是VIP车主
     */
    private String vipDriverChannel;

    /**
     * These accessors sit above the field they use. Java allows a field to be declared after the
     * methods that read it.
     */
    public int getPassengerTotalCarpoolTimes() {
        return passengerTotalCarpoolTimes;
    }

    public void setPassengerTotalCarpoolTimes(int passengerTotalCarpoolTimes) {
        this.passengerTotalCarpoolTimes = passengerTotalCarpoolTimes;
    }

    /**
     * Passenger-side trip count, separate from totalCarpoolTimes and driverTotalCarpoolTimes.
     */
    private int passengerTotalCarpoolTimes;

    public int getDriverTotalCarpoolTimes() {
        return driverTotalCarpoolTimes;
    }

    public void setDriverTotalCarpoolTimes(int driverTotalCarpoolTimes) {
        this.driverTotalCarpoolTimes = driverTotalCarpoolTimes;
    }

    /**
     * Driver-side trip count; like the passenger count, it defaults to 0.
     */
    private int driverTotalCarpoolTimes;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getZoneAddress() {
        return zoneAddress;
    }

    public void setZoneAddress(String zoneAddress) {
        this.zoneAddress = zoneAddress;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Returns the raw int code, which may be outside the SEX constants if a caller set another
     * value.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSysUser() {
        return sysUser;
    }

    public void setSysUser(boolean sysUser) {
        this.sysUser = sysUser;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneStatus() {
        return zoneStatus;
    }

    public void setZoneStatus(String zoneStatus) {
        this.zoneStatus = zoneStatus;
    }

    public int getCarpoolLevel() {
        return carpoolLevel;
    }

    public void setCarpoolLevel(int carpoolLevel) {
        this.carpoolLevel = carpoolLevel;
    }

    /**
     * Returns a digit string or null; compare it with equals against the BAN_STATUS constants.
     */
    public String getBanStatus() {
        return banStatus;
    }

    public void setBanStatus(String banStatus) {
        this.banStatus = banStatus;
    }

    public String getBanMessage() {
        return banMessage;
    }

    public void setBanMessage(String banMessage) {
        this.banMessage = banMessage;
    }

    public String getAlipayName() {
        return alipayName;
    }

    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public int getVerifyNum() {
        return verifyNum;
    }

    public void setVerifyNum(int verifyNum) {
        this.verifyNum = verifyNum;
    }

    public int getTotalCarpoolDistance() {
        return totalCarpoolDistance;
    }

    public void setTotalCarpoolDistance(int totalCarpoolDistance) {
        this.totalCarpoolDistance = totalCarpoolDistance;
    }

    public int getTotalCarpoolTimes() {
        return totalCarpoolTimes;
    }

    public void setTotalCarpoolTimes(int totalCarpoolTimes) {
        this.totalCarpoolTimes = totalCarpoolTimes;
    }

    public int getTotalCarpoolComments() {
        return totalCarpoolComments;
    }

    public void setTotalCarpoolComments(int totalCarpoolComments) {
        this.totalCarpoolComments = totalCarpoolComments;
    }

    /**
     * Reads false for a bean whose hasCar was never set.
     */
    public boolean isHasCar() {
        return hasCar;
    }

    public void setHasCar(boolean hasCar) {
        this.hasCar = hasCar;
    }

    /**
     * A double amount; the unit is not fixed by this class.
     */
    public double getReduceCO2Amount() {
        return reduceCO2Amount;
    }

    public void setReduceCO2Amount(double reduceCO2Amount) {
        this.reduceCO2Amount = reduceCO2Amount;
    }

    public int getPlantTreeAmount() {
        return plantTreeAmount;
    }

    public void setPlantTreeAmount(int plantTreeAmount) {
        this.plantTreeAmount = plantTreeAmount;
    }

    public long getAdoreCount() {
        return adoreCount;
    }

    public void setAdoreCount(long adoreCount) {
        this.adoreCount = adoreCount;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public CarpoolOptionBean getCarpoolOption() {
        return carpoolOption;
    }

    public void setCarpoolOption(CarpoolOptionBean carpoolOption) {
        this.carpoolOption = carpoolOption;
    }

    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }

    public String getPassengerStatus() {
        return passengerStatus;
    }

    public void setPassengerStatus(String passengerStatus) {
        this.passengerStatus = passengerStatus;
    }

    public String getCarpoolUserType() {
        return carpoolUserType;
    }

    public void setCarpoolUserType(String carpoolUserType) {
        this.carpoolUserType = carpoolUserType;
    }

    public String getHomeZoneId() {
        return homeZoneId;
    }

    public void setHomeZoneId(String homeZoneId) {
        this.homeZoneId = homeZoneId;
    }

    public String getOfficeZoneId() {
        return officeZoneId;
    }

    public void setOfficeZoneId(String officeZoneId) {
        this.officeZoneId = officeZoneId;
    }

    /**
     * Returns a boxed Long that is null when never set; unboxing it into a long then throws
     * NullPointerException.
     */
    public Long getGoHomeTime() {
        return goHomeTime;
    }

    public void setGoHomeTime(Long goHomeTime) {
        this.goHomeTime = goHomeTime;
    }

    /**
     * Same as getGoHomeTime: the value may be null, so check it before unboxing.
     */
    public Long getToWorkTime() {
        return toWorkTime;
    }

    public void setToWorkTime(Long toWorkTime) {
        this.toWorkTime = toWorkTime;
    }

    /**
     * The value is a String, not a boolean, so callers must compare it with the exact string used
     * to mean yes.
     */
    public String getReceiveCarpoolPush() {
        return receiveCarpoolPush;
    }

    public void setReceiveCarpoolPush(String receiveCarpoolPush) {
        this.receiveCarpoolPush = receiveCarpoolPush;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * Returned as a String, not a boolean; its meaning depends on the value the caller compares it
     * against.
     */
    public String getVipDriverChannel() {
        return vipDriverChannel;
    }

    public void setVipDriverChannel(String vipDriverChannel) {
        this.vipDriverChannel = vipDriverChannel;
    }
}
