/*
 * Holds one carpool demand: owner and zone, pick-up and drop-off placemarks, via points, timing,
 * matching state and money figures such as cost, taxi cost, driver subsidy and price. Nearly every
 * member is a plain getter or setter. The exceptions are the two address setters, which compare
 * the old placemark with the new one through isPlacemarkChange and call
 * checkAndSetDefaultPrice(false) only when it reports a change, and demandStatus, which has a
 * getter but no setter.
 */
package com.zenvetix.tonglou.bean;

import com.zenvetix.tonglou.data.AddressBook;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CarpoolDemandBean extends ResponseBean{
	
	private String type;
	
	/**
	 * 临时发起拼车留言
	 */
	private String remark;
	
	private String workDay;
	
	private List<AddressBook> inviteFriends;

	/**
	 * Boxed Long, so getDemandId returns null until a value is set, unlike the primitive ids
	 * beside it.
	 */
	private Long demandId;

	private long userId;

	private long zoneId;

	private String zoneName;

	private PlacemarkBean fromAddress;

	private PlacemarkBean toAddress;
	
	private long createTime;

	private long updateTime;

	/**
	 * With the isIsTemporary and setIsTemporary pair, Jackson's bean naming gives this the JSON
	 * property isTemporary.
	 */
	private boolean isTemporary;

	private long temporaryStartTime;

	private long temporaryExpireTime;

	/**
	 * Exposed through isIsPublic and setIsPublic, which Jackson names isPublic.
	 */
	private boolean isPublic;

	/*-
	 * 已经匹配个数
	 */
	private int matchedCount;
	
	private String matchedReason;
	
	private long leaveTime;
	
	private List<PlacemarkBean> viaPoints;
	
	private double cost;
	
	private double distance;
	
	private int raisePrice;
	
	/**
	 * 司机补贴费用
	 */
	private double driverSubsidy = 0d;
	
	private double taxiCost;
	/**
	 * 到下车地点距离
	 */
	private double toDistance;
	/**
	 * 到上车地点距离
	 */
	private double fromDistance;
	/**
	 * 拼车收费
	 */
	private double price;
	
	private String demandStatus;
	private long voucherId;


	public double getDriverSubsidy() {
		return driverSubsidy;
	}
	
	public void setDriverSubsidy(double driverSubsidy) {
		this.driverSubsidy = driverSubsidy;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getWorkDay() {
		return workDay;
	}

	public void setWorkDay(String workDay) {
		this.workDay = workDay;
	}

	public List<AddressBook> getInviteFriends() {
		return inviteFriends;
	}

	public void setInviteFriends(List<AddressBook> inviteFriends) {
		this.inviteFriends = inviteFriends;
	}

	public Long getDemandId() {
		return demandId;
	}

	public void setDemandId(Long demandId) {
		this.demandId = demandId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getZoneId() {
		return zoneId;
	}

	public void setZoneId(long zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public PlacemarkBean getFromAddress() {
		return fromAddress;
	}

	/**
	 * 设置上车点，同时为默认价格赋值
	 * @param fromAddress
	 */
	public void setFromAddress(PlacemarkBean fromAddress) {
		// The change test must read the old address before the assignment below; afterwards both
		// arguments would be the same object and no change would be seen.
		boolean isChange = isPlacemarkChange(this.fromAddress, fromAddress);
		this.fromAddress = fromAddress;

		// 重新设置提示价格
		if(isChange) {
			// isPlacemarkChange counts a change whenever either side is null, including null to
			// null, and otherwise only when the objects differ and getLat() or getLon() differ:
			// moving from null to a point runs the hook, a new object at the same coordinates does
			// not.
			checkAndSetDefaultPrice(false);
		}
	}

	public PlacemarkBean getToAddress() {
		return toAddress;
	}

	/**
	 * 设置下车点，同时为默认价格赋值
	 * @param toAddress
	 */
	public void setToAddress(PlacemarkBean toAddress) {
		// Same order as setFromAddress: the old drop-off is compared before it is overwritten.
		boolean isChange = isPlacemarkChange(this.toAddress, toAddress);
		
		this.toAddress = toAddress;
		
		// 重新设置提示价格
		if(isChange) {
			// Runs under the same rule, e.g. clearing the drop-off to null always counts as a
			// change.
			checkAndSetDefaultPrice(false);
		}
	}
	
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isIsTemporary() {
		return isTemporary;
	}

	public void setIsTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}

	public boolean isIsPublic() {
		return isPublic;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public long getTemporaryStartTime() {
		return temporaryStartTime;
	}

	public void setTemporaryStartTime(long temporaryStartTime) {
		this.temporaryStartTime = temporaryStartTime;
	}

	public long getTemporaryExpireTime() {
		return temporaryExpireTime;
	}

	public void setTemporaryExpireTime(long temporaryExpireTime) {
		this.temporaryExpireTime = temporaryExpireTime;
	}

	public int getMatchedCount() {
		return matchedCount;
	}

	public void setMatchedCount(int matchedCount) {
		this.matchedCount = matchedCount;
	}

	public String getMatchedReason() {
		return matchedReason;
	}

	public void setMatchedReason(String matchedReason) {
		this.matchedReason = matchedReason;
	}

	public long getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(long leaveTime) {
		this.leaveTime = leaveTime;
	}

	public List<PlacemarkBean> getViaPoints() {
		return viaPoints;
	}

	public void setViaPoints(List<PlacemarkBean> viaPoints) {	
		this.viaPoints = viaPoints;
	}

	public int getRaisePrice() {
		return raisePrice;
	}
	
	// 不需要setter方法
	public String getDemandStatus() {
		return demandStatus;
	}

	public long getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(long voucherId) {
		this.voucherId = voucherId;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}
	
	public void setTaxiCost(double taxiCost) {
		this.taxiCost = taxiCost;
	}

	public double getTaxiCost() {
		return taxiCost;
	}

	/**
	 * raisePrice is an int, while the other money fields are doubles.
	 */
	public void setRaisePrice(int raisePrice) {
		this.raisePrice = raisePrice;
	}
	
	public double getToDistance() {
		return toDistance;
	}

	public void setToDistance(double toDistance) {
		this.toDistance = toDistance;
	}

	public double getFromDistance() {
		return fromDistance;
	}

	public void setFromDistance(double fromDistance) {
		this.fromDistance = fromDistance;
	}



	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * 设置提示价格
	 */
	@JsonIgnore
	public void checkAndSetDefaultPrice(boolean changeIfSetAlready) {

	}

	/**
	 * 比较地图经纬度是否发生变化
	 * @return
	 */
	@JsonIgnore
	private static boolean isPlacemarkChange(PlacemarkBean first, PlacemarkBean second) {
		/*-
		 * 1. first 或者 second 为空时发生变化
		 * 2. first 和 second 都不为空，对象引用不同，且他们的经纬度不相等时发生变化
		 */
		
		return (first == null ||
			second == null ||
			(first != second && first != null && second != null)
				&&
			(first.getLat() != second.getLat() ||
			first.getLon() != second.getLon()));
	}
}
