/*
 * Holds a flat set of client configuration values: page addresses, display texts with their
 * colours, prompts, carpool line data, and a few numeric limits and intervals. Each field is read
 * and written only through its own getter and setter. There is no validation, conversion or
 * cross-field rule, so every value comes back exactly as it was set, null included.
 * SystemConfigBean keeps one instance, and when it receives one it parses carpoolLine and
 * carpoolLineType as JSON text into lists. Fields start from Java defaults (null, 0, 0.0), except
 * maxDemandPrice, which starts at 999.
 */
package com.zenvetix.tonglou.bean;

/**
 * Only the implicit no-argument constructor exists, so a new instance holds the field defaults
 * until setters run. No equals or hashCode is defined, so two beans with identical values still
 * compare by identity.
 */
public class PropertiesBean {
    /**
     * These two constants name the values poiSearchType is expected to hold, but setPoiSearchType
     * does not check against them. Any other string, or null, is stored as is, and a comparison
     * against either constant simply fails.
     */
    public static final String POI_SEARCH_TYPE_TN = "tn";//POI搜索类型：腾讯地图
    public static final String POI_SEARCH_TYPE_AMAP = "amap";//POI搜索类型：高德地图
    
    /**
     * Unset, this is null, which matches neither POI constant; a reader comparing against the
     * constants must decide what null or an unknown value means.
     */
    private String poiSearchType;//搜索POI的类型：高德/腾讯地图
    private String accountHelpPageUrl;//帮助页面
    private String agreementPageUrl;//协议页面
    private String carpoolAgreementPageUrl;//拼车使用协议
    private String shareVoucherPageUrl;//分享页面
    private String orderHistoryPageUrl;//历史订单页面
    private String certPageUrl;//券包页面
    private String scorePageUrl;//信誉页面
    private String greenPageUrl;//环保平台页面
    private String driverBindAlipayPageUrl;//司机绑定支付地址
    private String passengerBindAlipayPageUrl;//乘客绑定支付地址
    /**
     * Holds JSON text, not a list. SystemConfigBean.setProperties parses it into a List of
     * CarpoolLine, and if that parse gives null or an empty list, built-in default lines replace
     * it.
     */
    private String carpoolLine;//拼车线路
    /**
     * Also JSON text, parsed by SystemConfigBean.setProperties into a List of String. A null or
     * empty result here on its own is enough to switch both lists to the defaults, even when
     * carpoolLine parsed into several lines.
     */
    private String carpoolLineType;//拼车线路类型
    private String plateLimitations;//限行车牌
    private String servicePhoneNum;//客服电话
    /**
     * Kept as a String rather than a boolean, so the meaning of its text is decided wherever it is
     * read; when never set it is null, not an empty string.
     */
    private String cancelPermissionCheck;//取消订单是否判断司机和乘客身份
    private String mainPageDriverOrderDesc;//乘客身份下获取司机订单的描述
    private String mainPageDriverQiangDanWorkHomeDesc;//司机身份，上下班抢单描述
    private String mainPageDriverQiangDanNearbyDesc;//司机身份，向我约描述
    private String mainPagePassengerYuYueWorkHomeDesc;//乘客身份，上下班预约描述
    private String mainPagePassengerYuYueNearbyDesc;//乘客身份，附近约描述
    private String mainPagePassengerOrderDesc;//乘客订单的描述
    
    /**
     * Each colour field pairs with the description field of the same name without the Color
     * suffix. Both are plain strings, and no colour format is checked, so a malformed value passes
     * through the bean unchanged.
     */
    private String mainPageDriverOrderDescColor;//乘客身份下获取司机订单的描述颜色
    private String mainPageDriverQiangDanWorkHomeDescColor;//司机身份，上下班抢单描述颜色
    private String mainPageDriverQiangDanNearbyDescColor;//司机身份，向我约描述颜色
    private String mainPagePassengerYuYueWorkHomeDescColor;//乘客身份，上下班预约描述颜色
    private String mainPagePassengerYuYueNearbyDescColor;//乘客身份，附近约描述颜色
    private String mainPagePassengerOrderDescColor;//乘客订单的描述颜色
    
    private String carpoolCostRule; //拼车费用规则
    private String carpoolDriverEntryTitleReview;//司机发布拼车入口，审核中 需求栏显示
    private String carpoolDriverEntryTitleDefault;//司机发布拼车入口，未审核通过描述
    private String carpoolPassengerEntryTitleReview;//乘客发布拼车入口，审核中 需求栏显示
    private String carpoolPassengerEntryTitleDefault;//乘客发布拼车入口，未审核通过描述
    private String demandCancelPrompt;//需求栏取消订单记录提示
    private String orderPassengerWaitQiangDanPrompt;//乘客取消预约时是否等待司机响应的提示
    private String orderCancelPrompt;//订单栏取消
    private String certCondition;//可领取证券包提示
    /**
     * Stored as text even though it holds a time, so turning it into a number, and handling null
     * or non-numeric content, is left to whoever reads it.
     */
    private String orderDelayTime;//司机到达后，乘客无反应时的延迟时间
    private String demandCancelCancelPrompt;//需求栏取消订单撤销提示
    private String demandCancelConfirmPrompt;//需求栏取消订单确认提示
    private String transferPrompt;//司机申请提现,需要给用户可提现金额
    private String shareVoucher;//分享代金券
    private String accountRulePageUrl;//账户规则页面
    private String logoutPrompt;//退出登录
    private String unbindingAlipayPrompt;//解绑
    private String vipDriverZhongChouHelp;
    /**
     * An int flag that is 0 whenever it is never set; the bean gives no meaning to 0 or any other
     * value, it only stores it.
     */
    private int orderLocationCheckFlag;//是否启用订单地址偏差检测
    /**
     * An int that is 0 if never set; no unit or range is enforced here.
     */
    private int zhongChouJiangLiJianGeTime;
    private int orderMinDistance;//乘客到达出发地规定距离
    /**
     * A double that is 0.0 if never set; as binary floating point, a value such as 0.1 is held
     * only approximately, which matters if it is compared exactly.
     */
    private double firstCarpoolMinPayment;
    /**
     * A float that reads 0.0f if never set, so a reader using it as an interval gets zero rather
     * than an error when the configuration omits it.
     */
    private float luDianShiJianJianGe;//路点时间间隔
    /**
     * This is the only field with a non-default start value: a fresh bean reports 999 before any
     * setter runs. setMaxDemandPrice then replaces it with any int, zero or negative included.
     */
    private int maxDemandPrice = 999;//发布需求的单价上限
    /**
     * This text is paired with maxDemandPrice; the two are set independently, so the text is not
     * updated when the limit changes.
     */
    private String demandPricePolicy;//发布需求价格限制时的提示文案
    /**
     * A float that defaults to 0.0f, set and read independently of luDianShiJianJianGe even though
     * the two describe related intervals.
     */
    private float faSongLuDianShiJianJianGe;//发送路点时间间隔
    
	public String getPoiSearchType() {
		return poiSearchType;
	}
	public void setPoiSearchType(String poiSearchType) {
		this.poiSearchType = poiSearchType;
	}
	/**
	 * Declared among the methods rather than with the other fields, it is still an ordinary
	 * instance field. It has no inline note, and its setter stores whatever it is given.
	 */
	private String greenChina;
    public String getGreenChina() {
		return greenChina;
	}
	public void setGreenChina(String greenChina) {
		this.greenChina = greenChina;
	}
	public String getPlateLimitations() {
        return plateLimitations;
    }
    public void setPlateLimitations(String plateLimitations) {
        this.plateLimitations = plateLimitations;
    }
    public String getShareVoucher() {
        return shareVoucher;
    }
    public void setShareVoucher(String shareVoucher) {
        this.shareVoucher = shareVoucher;
    }
    public int getOrderMinDistance() {
        return orderMinDistance;
    }
    public void setOrderMinDistance(int orderMinDistance) {
        this.orderMinDistance = orderMinDistance;
    }
    public String getShareVoucherPageUrl() {
        return shareVoucherPageUrl;
    }
    public void setShareVoucherPageUrl(String shareVoucherPageUrl) {
        this.shareVoucherPageUrl = shareVoucherPageUrl;
    }
    public String getAgreementPageUrl() {
        return agreementPageUrl;
    }
    public void setAgreementPageUrl(String agreementPageUrl) {
        this.agreementPageUrl = agreementPageUrl;
    }
    public String getCarpoolAgreementPageUrl() {
        return carpoolAgreementPageUrl;
    }
    public void setCarpoolAgreementPageUrl(String carpoolAgreementPageUrl) {
        this.carpoolAgreementPageUrl = carpoolAgreementPageUrl;
    }
    public String getOrderHistoryPageUrl() {
        return orderHistoryPageUrl;
    }
    public void setOrderHistoryPageUrl(String orderHistoryPageUrl) {
        this.orderHistoryPageUrl = orderHistoryPageUrl;
    }
    public String getAccountHelpPageUrl() {
        return accountHelpPageUrl;
    }
    public void setAccountHelpPageUrl(String accountHelpPageUrl) {
        this.accountHelpPageUrl = accountHelpPageUrl;
    }
    public String getCertPageUrl() {
        return certPageUrl;
    }
    public void setCertPageUrl(String certPageUrl) {
        this.certPageUrl = certPageUrl;
    }
    public String getScorePageUrl() {
        return scorePageUrl;
    }
    public void setScorePageUrl(String scorePageUrl) {
        this.scorePageUrl = scorePageUrl;
    }
    public String getGreenPageUrl() {
        return greenPageUrl;
    }
    public void setGreenPageUrl(String greenPageUrl) {
        this.greenPageUrl = greenPageUrl;
    }
    public String getDriverBindAlipayPageUrl() {
        return driverBindAlipayPageUrl;
    }
    public void setDriverBindAlipayPageUrl(String driverBindAlipayPageUrl) {
        this.driverBindAlipayPageUrl = driverBindAlipayPageUrl;
    }
    public String getPassengerBindAlipayPageUrl() {
        return passengerBindAlipayPageUrl;
    }
    public void setPassengerBindAlipayPageUrl(String passengerBindAlipayPageUrl) {
        this.passengerBindAlipayPageUrl = passengerBindAlipayPageUrl;
    }
    /**
     * Returns 999 until setMaxDemandPrice is called, so a configuration that never supplies this
     * value still yields that limit.
     */
    public int getMaxDemandPrice() {
		return maxDemandPrice;
	}
	public void setMaxDemandPrice(int maxDemandPrice) {
		this.maxDemandPrice = maxDemandPrice;
	}
	public String getDemandPricePolicy() {
		return demandPricePolicy;
	}
	public void setDemandPricePolicy(String demandPricePolicy) {
		this.demandPricePolicy = demandPricePolicy;
	}
	/**
	 * Returns 0 when the flag was never set, the same value as an explicit 0.
	 */
	public int getOrderLocationCheckFlag() {
        return orderLocationCheckFlag;
    }
    public void setOrderLocationCheckFlag(int orderLocationCheckFlag) {
        this.orderLocationCheckFlag = orderLocationCheckFlag;
    }
    /**
     * Returns the raw JSON string. SystemConfigBean.setProperties reads it once at the moment the
     * properties are attached, so changing it afterwards through setCarpoolLine does not refresh
     * the parsed lists there.
     */
    public String getCarpoolLine() {
        return carpoolLine;
    }
    public void setCarpoolLine(String carpoolLine) {
        this.carpoolLine = carpoolLine;
    }
    /**
     * Returns the raw JSON string read by SystemConfigBean.setProperties. As with carpoolLine,
     * later changes are not seen by lists already derived from it.
     */
    public String getCarpoolLineType() {
        return carpoolLineType;
    }
    public void setCarpoolLineType(String carpoolLineType) {
        this.carpoolLineType = carpoolLineType;
    }
    public String getUnbindingAlipayPrompt() {
        return unbindingAlipayPrompt;
    }
    public void setUnbindingAlipayPrompt(String unbindingAlipayPrompt) {
        this.unbindingAlipayPrompt = unbindingAlipayPrompt;
    }
    public String getLogoutPrompt() {
        return logoutPrompt;
    }
    public void setLogoutPrompt(String logoutPrompt) {
        this.logoutPrompt = logoutPrompt;
    }
    public String getAccountRulePageUrl() {
        return accountRulePageUrl;
    }
    public void setAccountRulePageUrl(String accountRulePageUrl) {
        this.accountRulePageUrl = accountRulePageUrl;
    }
    public String getCarpoolPassengerEntryTitleDefault() {
        return carpoolPassengerEntryTitleDefault;
    }
    public void setCarpoolPassengerEntryTitleDefault(String carpoolPassengerEntryTitleDefault) {
        this.carpoolPassengerEntryTitleDefault = carpoolPassengerEntryTitleDefault;
    }
    public String getCarpoolPassengerEntryTitleReview() {
        return carpoolPassengerEntryTitleReview;
    }
    public void setCarpoolPassengerEntryTitleReview(String carpoolPassengerEntryTitleReview) {
        this.carpoolPassengerEntryTitleReview = carpoolPassengerEntryTitleReview;
    }
    public String getCarpoolDriverEntryTitleDefault() {
        return carpoolDriverEntryTitleDefault;
    }
    public void setCarpoolDriverEntryTitleDefault(String carpoolDriverEntryTitleDefault) {
        this.carpoolDriverEntryTitleDefault = carpoolDriverEntryTitleDefault;
    }
    public String getCarpoolDriverEntryTitleReview() {
        return carpoolDriverEntryTitleReview;
    }
    public void setCarpoolDriverEntryTitleReview(String carpoolDriverEntryTitleReview) {
        this.carpoolDriverEntryTitleReview = carpoolDriverEntryTitleReview;
    }
    public String getServicePhoneNum() {
        return servicePhoneNum;
    }
    public void setServicePhoneNum(String servicePhoneNum) {
        this.servicePhoneNum = servicePhoneNum;
    }
    /**
     * Returns the stored text or null; nothing here converts it to a boolean.
     */
    public String getCancelPermissionCheck() {
        return cancelPermissionCheck;
    }
    public void setCancelPermissionCheck(String cancelPermissionCheck) {
        this.cancelPermissionCheck = cancelPermissionCheck;
    }
    public String getMainPageDriverOrderDesc() {
        return mainPageDriverOrderDesc;
    }
    public void setMainPageDriverOrderDesc(String mainPageDriverOrderDesc) {
        this.mainPageDriverOrderDesc = mainPageDriverOrderDesc;
    }
    public String getMainPageDriverQiangDanWorkHomeDesc() {
        return mainPageDriverQiangDanWorkHomeDesc;
    }
    public void setMainPageDriverQiangDanWorkHomeDesc(String mainPageDriverQiangDanWorkHomeDesc) {
        this.mainPageDriverQiangDanWorkHomeDesc = mainPageDriverQiangDanWorkHomeDesc;
    }
    public String getMainPageDriverQiangDanNearbyDesc() {
        return mainPageDriverQiangDanNearbyDesc;
    }
    public void setMainPageDriverQiangDanNearbyDesc(
            String mainPageDriverQiangDanNearbyDesc) {
        this.mainPageDriverQiangDanNearbyDesc = mainPageDriverQiangDanNearbyDesc;
    }
    public String getMainPagePassengerYuYueWorkHomeDesc() {
        return mainPagePassengerYuYueWorkHomeDesc;
    }
    public void setMainPagePassengerYuYueWorkHomeDesc(
            String mainPagePassengerYuYueWorkHomeDesc) {
        this.mainPagePassengerYuYueWorkHomeDesc = mainPagePassengerYuYueWorkHomeDesc;
    }
    public String getMainPagePassengerYuYueNearbyDesc() {
        return mainPagePassengerYuYueNearbyDesc;
    }
    public void setMainPagePassengerYuYueNearbyDesc(
            String mainPagePassengerYuYueNearbyDesc) {
        this.mainPagePassengerYuYueNearbyDesc = mainPagePassengerYuYueNearbyDesc;
    }
    public String getMainPagePassengerOrderDesc() {
        return mainPagePassengerOrderDesc;
    }
    public void setMainPagePassengerOrderDesc(String mainPagePassengerOrderDesc) {
        this.mainPagePassengerOrderDesc = mainPagePassengerOrderDesc;
    }
    public String getMainPageDriverOrderDescColor() {
        return mainPageDriverOrderDescColor;
    }
    public void setMainPageDriverOrderDescColor(String mainPageDriverOrderDescColor) {
        this.mainPageDriverOrderDescColor = mainPageDriverOrderDescColor;
    }
    public String getMainPageDriverQiangDanWorkHomeDescColor() {
        return mainPageDriverQiangDanWorkHomeDescColor;
    }
    public void setMainPageDriverQiangDanWorkHomeDescColor(
            String mainPageDriverQiangDanWorkHomeDescColor) {
        this.mainPageDriverQiangDanWorkHomeDescColor = mainPageDriverQiangDanWorkHomeDescColor;
    }
    public String getMainPageDriverQiangDanNearbyDescColor() {
        return mainPageDriverQiangDanNearbyDescColor;
    }
    public void setMainPageDriverQiangDanNearbyDescColor(
            String mainPageDriverQiangDanNearbyDescColor) {
        this.mainPageDriverQiangDanNearbyDescColor = mainPageDriverQiangDanNearbyDescColor;
    }
    public String getMainPagePassengerYuYueWorkHomeDescColor() {
        return mainPagePassengerYuYueWorkHomeDescColor;
    }
    public void setMainPagePassengerYuYueWorkHomeDescColor(
            String mainPagePassengerYuYueWorkHomeDescColor) {
        this.mainPagePassengerYuYueWorkHomeDescColor = mainPagePassengerYuYueWorkHomeDescColor;
    }
    public String getMainPagePassengerYuYueNearbyDescColor() {
        return mainPagePassengerYuYueNearbyDescColor;
    }
    public void setMainPagePassengerYuYueNearbyDescColor(
            String mainPagePassengerYuYueNearbyDescColor) {
        this.mainPagePassengerYuYueNearbyDescColor = mainPagePassengerYuYueNearbyDescColor;
    }
    public String getMainPagePassengerOrderDescColor() {
        return mainPagePassengerOrderDescColor;
    }
    public void setMainPagePassengerOrderDescColor(
            String mainPagePassengerOrderDescColor) {
        this.mainPagePassengerOrderDescColor = mainPagePassengerOrderDescColor;
    }
    public String getCarpoolCostRule() {
        return carpoolCostRule;
    }
    public void setCarpoolCostRule(String carpoolCostRule) {
        this.carpoolCostRule = carpoolCostRule;
    }
    public String getDemandCancelPrompt() {
        return demandCancelPrompt;
    }
    public void setDemandCancelPrompt(String demandCancelPrompt) {
        this.demandCancelPrompt = demandCancelPrompt;
    }
    public String getOrderPassengerWaitQiangDanPrompt() {
        return orderPassengerWaitQiangDanPrompt;
    }
    public void setOrderPassengerWaitQiangDanPrompt(
            String orderPassengerWaitQiangDanPrompt) {
        this.orderPassengerWaitQiangDanPrompt = orderPassengerWaitQiangDanPrompt;
    }
    public String getOrderCancelPrompt() {
        return orderCancelPrompt;
    }
    public void setOrderCancelPrompt(String orderCancelPrompt) {
        this.orderCancelPrompt = orderCancelPrompt;
    }
    public String getCertCondition() {
        return certCondition;
    }
    public void setCertCondition(String certCondition) {
        this.certCondition = certCondition;
    }
    /**
     * Returns the time as stored text, for example a string like "30", leaving parsing and units
     * to the caller.
     */
    public String getOrderDelayTime() {
        return orderDelayTime;
    }
    public void setOrderDelayTime(String orderDelayTime) {
        this.orderDelayTime = orderDelayTime;
    }
    public String getDemandCancelCancelPrompt() {
        return demandCancelCancelPrompt;
    }
    public void setDemandCancelCancelPrompt(String demandCancelCancelPrompt) {
        this.demandCancelCancelPrompt = demandCancelCancelPrompt;
    }
    public String getDemandCancelConfirmPrompt() {
        return demandCancelConfirmPrompt;
    }
    public void setDemandCancelConfirmPrompt(String demandCancelConfirmPrompt) {
        this.demandCancelConfirmPrompt = demandCancelConfirmPrompt;
    }
    public String getTransferPrompt() {
        return transferPrompt;
    }
    public void setTransferPrompt(String transferPrompt) {
        this.transferPrompt = transferPrompt;
    }
    /**
     * Returns 0.0 when never set, which a reader cannot tell apart from an explicit zero minimum.
     */
    public double getFirstCarpoolMinPayment() {
        return firstCarpoolMinPayment;
    }
    public void setFirstCarpoolMinPayment(double firstCarpoolMinPayment) {
        this.firstCarpoolMinPayment = firstCarpoolMinPayment;
    }
    public String getVipDriverZhongChouHelp() {
        return vipDriverZhongChouHelp;
    }
    public void setVipDriverZhongChouHelp(String vipDriverZhongChouHelp) {
        this.vipDriverZhongChouHelp = vipDriverZhongChouHelp;
    }
    public int getZhongChouJiangLiJianGeTime() {
        return zhongChouJiangLiJianGeTime;
    }
    public void setZhongChouJiangLiJianGeTime(int zhongChouJiangLiJianGeTime) {
        this.zhongChouJiangLiJianGeTime = zhongChouJiangLiJianGeTime;
    }

    /**
     * Returns 0.0f when unset; the bean does not guard against zero or negative intervals.
     */
    public float getLuDianShiJianJianGe() {
        return luDianShiJianJianGe;
    }
    public void setLuDianShiJianJianGe(float luDianShiJianJianGe) {
        this.luDianShiJianJianGe = luDianShiJianJianGe;
    }
    /**
     * The setter comes before its getter here; the order has no effect, the pair works like every
     * other accessor in the bean.
     */
    public void setFaSongLuDianShiJianJianGe(float faSongLuDianShiJianJianGe) {
        this.faSongLuDianShiJianJianGe = faSongLuDianShiJianJianGe;
    }
    public float getFaSongLuDianShiJianJianGe() {
        return faSongLuDianShiJianJianGe;
    }
}
