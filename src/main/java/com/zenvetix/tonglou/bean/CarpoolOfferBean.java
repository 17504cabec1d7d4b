/*
 * Holds one carpool offer as a ResponseBean. Most members are plain accessors, but setFromAddress
 * and setToAddress compare the new placemark with the old one first. When it differs, they call
 * checkAndSetDefaultPrice, which asks SystemConfigManager for the price item of the from/to pair
 * and copies its default price into cost. getDriveAge derives a float age in years from issueTime.
 * Both derived methods carry JsonIgnore.
 */
package com.zenvetix.tonglou.bean;

import com.zenvetix.tonglou.data.AddressBook;
import com.zenvetix.tonglou.module.config.SystemConfigManager;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CarpoolOfferBean extends ResponseBean {

	private String matchedReason;
	
	private List<AddressBook> follows;
	
	private String type;

	/**
	 * Starts at 3 rather than 0, so an offer whose seats are never set still reports three.
	 */
	private int seats = 3;

	private String remark;

	/**
	 * checkAndSetDefaultPrice treats a cost of exactly 0.0 as not yet set. A deliberate zero price
	 * is therefore replaced by the configured default the next time an address changes.
	 */
	private double cost;

	private String workDay;

	private long leaveTime;

	private boolean isTemporary;

	private long temporaryStartTime;

	private long temporaryExpireTime;

	private PlacemarkBean matchedFromAddress;

	private PlacemarkBean matchedToAddress;

	private List<CarpoolDemandBean> matchedDemands;

	private List<PlacemarkBean> viaPoints;

	private long zoneId;

	private String zoneName;

	private PlacemarkBean matchedAddress;

	/**
	 * Boxed Long, so unlike the primitive id fields it can be null when no id has been assigned.
	 */
	private Long offerId;

	private PlacemarkBean fromAddress;

	private PlacemarkBean toAddress;

	private long ownerId;

	private String vehiclePhoto;

	private String driverPhoto;

	private String driverFeedback;

	private String vehicleFeedback;

	private long createTime;

	private long updateTime;

	private String offerStatus;

	private long issueTime;

	private boolean noSmoke;

	private boolean onlyFemale;

	private boolean unavailableAtMorning;

	private boolean unavailableAtNight;

	private boolean phoneVisible;

	private int praisePercent;

	private int matchedCount;
	
	public String getMatchedReason() {
		return matchedReason;
	}

	public void setMatchedReason(String matchedReason) {
		this.matchedReason = matchedReason;
	}
	
	public List<AddressBook> getFollows() {
		return follows;
	}

	public void setFollows(List<AddressBook> follows) {
		this.follows = follows;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public String getWorkDay() {
		return workDay;
	}

	public void setWorkDay(String workDay) {
		this.workDay = workDay;
	}

	public long getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(long leaveTime) {
		this.leaveTime = leaveTime;
	}

	/**
	 * Bean introspection reads isIsTemporary and setIsTemporary as a property named isTemporary.
	 * Renaming either method changes the name Jackson reads and writes.
	 */
	public boolean isIsTemporary() {
		return isTemporary;
	}

	public void setIsTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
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

	public PlacemarkBean getMatchedFromAddress() {
		return matchedFromAddress;
	}

	public void setMatchedFromAddress(PlacemarkBean matchedFromAddress) {
		this.matchedFromAddress = matchedFromAddress;
	}

	public PlacemarkBean getMatchedToAddress() {
		return matchedToAddress;
	}

	public void setMatchedToAddress(PlacemarkBean matchedToAddress) {
		this.matchedToAddress = matchedToAddress;
	}

	public List<CarpoolDemandBean> getMatchedDemands() {
		return matchedDemands;
	}

	public void setMatchedDemands(List<CarpoolDemandBean> matchedDemands) {
		this.matchedDemands = matchedDemands;
	}

	public List<PlacemarkBean> getViaPoints() {
		return viaPoints;
	}

	public void setViaPoints(List<PlacemarkBean> viaPoints) {
		this.viaPoints = viaPoints;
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

	public PlacemarkBean getMatchedAddress() {
		return matchedAddress;
	}

	public void setMatchedAddress(PlacemarkBean matchedAddress) {
		this.matchedAddress = matchedAddress;
	}

	public Long getOfferId() {
		return offerId;
	}

	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}

	public PlacemarkBean getFromAddress() {
		return fromAddress;
	}

	/**
	 * The change test must run before the assignment because it needs the previous value. The
	 * price check must run after it so that it sees the new pair. Moving to a placemark with the
	 * same lat and lon leaves cost alone.
	 */
	public void setFromAddress(PlacemarkBean fromAddress) {
		boolean isChange = isPlacemarkChange(this.fromAddress, fromAddress);
		this.fromAddress = fromAddress;
		if (isChange) {
			checkAndSetDefaultPrice(false);
		}
	}

	public PlacemarkBean getToAddress() {
		return toAddress;
	}

	/**
	 * Same order as setFromAddress: compare with the old value, assign, then reprice only on a
	 * real change.
	 */
	public void setToAddress(PlacemarkBean toAddress) {
		boolean isChange = isPlacemarkChange(this.toAddress, toAddress);
		this.toAddress = toAddress;
		if (isChange) {
			checkAndSetDefaultPrice(false);
		}
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public String getVehiclePhoto() {
		return vehiclePhoto;
	}

	public void setVehiclePhoto(String vehiclePhoto) {
		this.vehiclePhoto = vehiclePhoto;
	}

	public String getDriverPhoto() {
		return driverPhoto;
	}

	public void setDriverPhoto(String driverPhoto) {
		this.driverPhoto = driverPhoto;
	}

	public String getDriverFeedback() {
		return driverFeedback;
	}

	public void setDriverFeedback(String driverFeedback) {
		this.driverFeedback = driverFeedback;
	}

	public String getVehicleFeedback() {
		return vehicleFeedback;
	}

	public void setVehicleFeedback(String vehicleFeedback) {
		this.vehicleFeedback = vehicleFeedback;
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

	public String getOfferStatus() {
		return offerStatus;
	}

	public void setOfferStatus(String offerStatus) {
		this.offerStatus = offerStatus;
	}

	public long getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(long issueTime) {
		this.issueTime = issueTime;
	}

	public boolean isNoSmoke() {
		return noSmoke;
	}

	public void setNoSmoke(boolean noSmoke) {
		this.noSmoke = noSmoke;
	}

	public boolean isOnlyFemale() {
		return onlyFemale;
	}

	public void setOnlyFemale(boolean onlyFemale) {
		this.onlyFemale = onlyFemale;
	}

	public boolean isUnavailableAtMorning() {
		return unavailableAtMorning;
	}

	public void setUnavailableAtMorning(boolean unavailableAtMorning) {
		this.unavailableAtMorning = unavailableAtMorning;
	}

	public boolean isUnavailableAtNight() {
		return unavailableAtNight;
	}

	public void setUnavailableAtNight(boolean unavailableAtNight) {
		this.unavailableAtNight = unavailableAtNight;
	}

	public boolean isPhoneVisible() {
		return phoneVisible;
	}

	public void setPhoneVisible(boolean phoneVisible) {
		this.phoneVisible = phoneVisible;
	}

	public int getPraisePercent() {
		return praisePercent;
	}

	public void setPraisePercent(int praisePercent) {
		this.praisePercent = praisePercent;
	}

	public int getMatchedCount() {
		return matchedCount;
	}

	public void setMatchedCount(int matchedCount) {
		this.matchedCount = matchedCount;
	}

	// Years since issueTime (365-day years, millisecond timestamps)
	@JsonIgnore
	public float getDriveAge() {
		// issueTime 0 is read as unset and yields 0. Otherwise the long division by 31536000 gives
		// thousandths of a 365-day year, truncated, and dividing by 1000.0F turns that into years.
		// For example, a difference of 63072000000 ms gives 2000, then 2.0.
		return (issueTime == 0) ? 0
				: ((System.currentTimeMillis() - issueTime)
						/ 31536000L / 1000.0F);
	}

	/**
	 * Fills cost from the configured default price. Passing true overwrites a price already set;
	 * passing false fills it only while cost is 0.0.
	 */
	@JsonIgnore
	public void checkAndSetDefaultPrice(boolean changeIfSetAlready) {
		// Needs both addresses, because the lookup is keyed on the pair. Setters pass false, so
		// they never override a price the owner chose.
		if (((fromAddress != null) && (toAddress != null))
				&& (changeIfSetAlready || (cost == 0.0D))) {
			DemandPriceItemBean priceItemBean = SystemConfigManager.getInstance().getDemandPriceItem(this.fromAddress, this.toAddress);
			// When no price item matches, cost keeps its current value.
			if (priceItemBean != null)
				this.cost = priceItemBean.getDefaultPrice();
		}
	}

	/**
	 * Returns true when either side is null, including null to null, or when they are distinct
	 * objects whose lat or lon differ. The same instance, or equal coordinates, gives false. A
	 * null result still triggers no price change, because checkAndSetDefaultPrice needs both
	 * addresses.
	 */
	@JsonIgnore
	private static boolean isPlacemarkChange(PlacemarkBean origin, PlacemarkBean newPlace) {
		boolean change = (origin == null) || (newPlace == null)
				|| ((origin != newPlace) && (origin != null) && (newPlace != null) && ((origin.getLat() != newPlace.getLat()) 
						|| (origin.getLon() != newPlace.getLon())));
		return change;
	}
}
