/*
 * Holds the app's server-provided system configuration as an in-memory singleton: init loads a
 * disk copy and fetches a fresh one over the network when that copy is missing, unparseable or
 * outside a half-hour window. Each successful fetch stamps the config with the current time and
 * app version and writes it back under the same storage key, so the next init can reuse it. Many
 * public getters read one property and fall back to a built-in default when no config or
 * properties object is present, and several parse JSON-encoded properties on every call. A
 * separate asynchronous chain, started by checkDemandCostRuleAndDesc, routes the user's saved home
 * and office addresses through the map provider and a cost query, then stores the resulting demand
 * snapshots and publish hints for later getters.
 */
package com.zenvetix.tonglou.module.config;

import android.content.Context;
import android.graphics.Color;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.bean.CertConditionBean;
import com.zenvetix.tonglou.bean.DemandPriceItemBean;
import com.zenvetix.tonglou.bean.DemandPricePolicyBean;
import com.zenvetix.tonglou.bean.MapRoute;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.PlateLimitationCityBean;
import com.zenvetix.tonglou.bean.ShareVoucher;
import com.zenvetix.tonglou.bean.SystemConfigBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.DeviceInfo;
import com.zenvetix.tonglou.business.MapManager;
import com.zenvetix.tonglou.data.CarpoolLine;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.config.SystemConfigRequest;
import com.zenvetix.tonglou.network.config.SystemConfigResponse;
import com.zenvetix.tonglou.ui.map.IMapProvider;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemConfigManager extends AbstractManager {
    static final String TAG = "SystemConfigManager";
    /**
     * Lazily created by getInstance with no locking, so the first call must happen before any
     * concurrent use.
     */
    private static SystemConfigManager instance;
	/**
	 * Set true at the start of initDelegate and reset only by clear; isMemoryReleased reports its
	 * inverse.
	 */
	private boolean isInitialized = false;

	/**
	 * Replaced only by a successful network fetch or by the disk copy at init; stays null when
	 * neither produced a parseable config, which is why nearly every getter checks it first.
	 */
	private SystemConfigBean systemConfig;
	/**
	 * Lazily parsed from the config's demand-price-policy JSON by getDemandPricePolicy and then
	 * kept; a later requestConfig that replaces systemConfig does not reset it.
	 */
	private DemandPricePolicyBean demandPricePolicy;
	
	/**
	 * Written only by handlePromptInfo from a successful cost query; null until one completes.
	 */
	private String publishDemandCostRule;
	private String publishDemandCostDesc;
	
	/**
	 * Latest completed office-to-home demand snapshot, and its counterpart below holds the
	 * home-to-office one; each stays null until its route search and cost query both succeed.
	 */
	private DemandConfig homeDemandConfig;
	private DemandConfig workDemandConfig;
    
    private SystemConfigManager() {}
    
    public static SystemConfigManager getInstance()
    {
        if (instance == null)
        {
            instance = new SystemConfigManager();
        }
        return instance;
    }

    @Override
	protected void initDelegate(Context context) {
		// The flag is raised before the disk read, so a failed or missing cache still counts as
		// initialized; the network request below runs asynchronously and does not hold this
		// method.
		isInitialized = true;
		boolean needRequest = true;
		// A null result means nothing was stored under this key yet, and the method falls through
		// to a network request.
		String data = FileUtil.loadString(context, "KEY_SYSTEM_CONFIG");
		if (data != null) {
			systemConfig = JsonUtil.fromJsonString(data, SystemConfigBean.class);
			if (systemConfig != null) {
				long lastUpdatedTime = systemConfig.getUpdateTime();
				long updatePeriod = System.currentTimeMillis() - lastUpdatedTime;
				// 30 * 60 * 1000 = 1,800,000 ms. Saved 10 minutes ago gives 600,000 and skips the
				// request; 40 minutes gives 2,400,000 and triggers one. The lower bound also
				// accepts an update time up to half an hour ahead of the device clock, as after
				// the clock is set back.
				final long CONFIG_UPDATE_PERIOD = 30 * 60 * 1000;
				// the cached config is reused while it is less than half an hour old
				if (updatePeriod < CONFIG_UPDATE_PERIOD && updatePeriod > -CONFIG_UPDATE_PERIOD) {
					needRequest = false;
				}
			}
		}
		if (needRequest) {
			requestConfig(context, null);
		}
	}
	
	/**
	 * Entry point for callers that want a refresh and a completion callback; initDelegate passes a
	 * null listener because it only needs the side effect.
	 */
	public final void requestConfig(Context context, INetworkDataListener<Void> result) {
		requestSystemConfigDelegate(context, result);
	}
	
	/**
	 * The listener fires after every response, whether or not parsing produced a config, and
	 * receives the HTTP status flag rather than the parse outcome, so a caller can see success
	 * while the stored config is unchanged.
	 */
	private void requestSystemConfigDelegate(final Context context, final INetworkDataListener<Void> result) {
		SystemConfigRequest request = new SystemConfigRequest(context);
		NetworkTask.execute(request, new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				SystemConfigResponse systemConfigResponse = new SystemConfigResponse(response);
				SystemConfigBean tempSystemConfig = systemConfigResponse.getSystemConfigBean();
				// Only a parsed config replaces the current one; on a failed or unparseable
				// response the previous in-memory and disk copies stay as they were.
				if (tempSystemConfig != null) {
					systemConfig = tempSystemConfig;
					// These stamps feed the freshness check in initDelegate and
					// getLastUpdateVersion on the next launch.
					systemConfig.setUpdateTime(System.currentTimeMillis());
					systemConfig.setUpdateVersion(DeviceInfo.getInstance().getPureAppVersion(context));
					FileUtil.save(context, "KEY_SYSTEM_CONFIG", systemConfig);
				}
				if (result != null) {
					result.actionFinish(response.isStatusOK(), null, response);
				}
			}
		});
	}
	
	@Override
	protected boolean isMemoryReleased() {
		return !isInitialized;
	}
	
	@Override
	public void clear() {
		// Only drops the initialized flag; systemConfig and the demand snapshots stay in memory
		// and on disk.
		isInitialized = false;
	}
	
	public SystemConfigBean getSystemConfig() {
		return systemConfig;
	}
	
	public boolean hasGreenChinaActivity() {
		// True only for the exact value "Y"; a missing config, missing properties or any other
		// value gives false.
		return systemConfig != null && systemConfig.getProperties() != null ? "Y".equals(systemConfig.getProperties().getGreenChina()) : false;
	}
	
	/**
	 * Parses the plate-limitation JSON on every call and checks the offer's origin city, then its
	 * destination city, then each via point in list order, returning the first one listed. For
	 * example, if the origin city is not listed but the destination is, the destination city is
	 * returned and via points are not examined. Returns null when nothing matches or the config,
	 * property or parse result is missing. The offer and both of its addresses must be non-null.
	 */
	public String getPlateLimitedCity(CarpoolOfferBean offer) {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String plateLimitationCities = systemConfig.getProperties().getPlateLimitations();
			if (plateLimitationCities != null) {
				List<PlateLimitationCityBean> plateLimitationCityList = JsonUtil.fromJsonStringToList(plateLimitationCities, PlateLimitationCityBean.class);
				if (plateLimitationCityList != null) {
					// Map keyed by city name so each lookup below is a hash check; duplicate city
					// entries collapse into one key.
					HashMap<String, String> cities = new HashMap<String, String>();
					for (PlateLimitationCityBean bean : plateLimitationCityList) {
						cities.put(bean.getCity(), bean.getCity());
					}
					String city = offer.getFromAddress().getCity();
					if (cities.containsKey(city)) {
						return city;
					}
					city = offer.getToAddress().getCity();
					if (cities.containsKey(city)) {
						return city;
					}
					if (offer.getViaPoints() != null) {
						for (PlacemarkBean placemark : offer.getViaPoints()) {
							if (cities.containsKey(placemark.getCity())) {
								return placemark.getCity();
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Unlike getPlateLimitedCity, this reads systemConfig and its properties without a null check,
	 * so it may only be called once a config is loaded, such as after getPlateLimitedCity returned
	 * a city. It returns the description of the first list entry whose city equals the argument,
	 * and each entry must carry a non-null city.
	 */
	public String getPlateLimitedHint(String city) {
		String plateLimitationCities = systemConfig.getProperties().getPlateLimitations();
		if (plateLimitationCities != null) {
			List<PlateLimitationCityBean> plateLimitationCityList = JsonUtil.fromJsonStringToList(plateLimitationCities, PlateLimitationCityBean.class);
			if (plateLimitationCityList != null) {
				HashMap<String, String> cities = new HashMap<String, String>();
				for (PlateLimitationCityBean bean : plateLimitationCityList) {
					if (bean.getCity().equals(city)) {
						return bean.getDesc();
					}
				}
			}
		}
		return null;
	}
	
	public boolean needCheckCarpoolPayFlag() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			// Only the value 1 turns the check on; any other number, or no config, leaves it off.
			return systemConfig.getProperties().getOrderLocationCheckFlag() == 1;
		}
		return false;
	}
	
	/**
	 * Parses the voucher JSON on each call and overwrites its share object's URL with the
	 * separately configured page URL, so the URL inside the JSON is never what callers see.
	 * Returns null when there is no config or the JSON does not parse.
	 */
	public ShareVoucher getShareVoucher() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String shareVoucherStr = systemConfig.getProperties().getShareVoucher();
			ShareVoucher shareVoucher = JsonUtil.fromJsonString(shareVoucherStr, ShareVoucher.class);
			if (shareVoucher != null && shareVoucher.getShareObject() != null) {
				shareVoucher.getShareObject().setUrl(systemConfig.getProperties().getShareVoucherPageUrl());
			}
			return shareVoucher;
		}
		return null;
	}
	
	public int getOrderMinDistance() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getOrderMinDistance();
		}
		return 0;
	}

	/**
	 * With a config loaded the property value is returned as-is; 999 applies only when no config
	 * or properties object exists.
	 */
	public int getOrderMaxPrice() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getMaxDemandPrice();
		}
		return 999;
	}

	/**
	 * This and the page-URL getters that follow return the configured value even when it is null
	 * or empty; their built-in relative paths are used only when no config or properties object
	 * exists.
	 */
	public String getAgreementPageUrl() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getAgreementPageUrl();
		}
		return "/client/agreement.html";
	}
	
    public String getCarpoolAgreementPageUrl() {
        if (systemConfig != null && systemConfig.getProperties() != null) {
            return systemConfig.getProperties().getCarpoolAgreementPageUrl();
        }
        return "/client/carpool_agreement.html?ssoToken=";
    }

    public String getOrderHistoryPageUrl() {
        if (systemConfig != null && systemConfig.getProperties() != null) {
            return systemConfig.getProperties().getOrderHistoryPageUrl();
        }
        return "";
    }

	public String getAccountHelpPageUrl() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getAccountHelpPageUrl();
		}
		return "";
	}

	public String getCertPageUrl() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getCertPageUrl();
		}
		return "/client/cert.html?ssoToken=";
	}

	public String getScorePageUrl() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getScorePageUrl();
		}
		return "/client/myscore.html?ssoToken=";
	}

	public String getGreenPageUrl() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getGreenPageUrl();
		}
		return "";
	}

	public String getDriverBindAlipayPageUrl() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getDriverBindAlipayPageUrl();
		}
		return "/client/driver_bind_alipay.html?ssoToken=";
	}

	public String getPassengerBindAlipayPageUrl() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getPassengerBindAlipayPageUrl();
		}
		return "/client/passenger_bind_alipay.html?ssoToken=";
	}
	
	/**
	 * Returns the cached policy when present; otherwise it parses the JSON property and caches the
	 * result, so a failed parse leaves the field null and the next call tries again.
	 */
	private DemandPricePolicyBean getDemandPricePolicy() {
		if (demandPricePolicy != null) {
			return demandPricePolicy;
		}
		
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String demandPricePolicyStr = systemConfig.getProperties().getDemandPricePolicy();
			if (demandPricePolicyStr != null) {
				demandPricePolicy = JsonUtil.fromJsonString(demandPricePolicyStr, DemandPricePolicyBean.class);
				return demandPricePolicy;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first policy item whose inclusive min/max range contains the straight distance
	 * between the two placemarks, so on overlapping bounds list order decides. With items 0 to 10
	 * and 10 to 30, a distance of exactly 10 matches the first. Returns null with no policy or no
	 * matching item; a policy whose item list is null is not handled.
	 */
	public DemandPriceItemBean getDemandPriceItem(PlacemarkBean fromAddress, PlacemarkBean toAddress) {
		float distance = LocationManager.distance(fromAddress, toAddress);
		DemandPricePolicyBean policy = getDemandPricePolicy();
		if (policy != null) {
			List<DemandPriceItemBean> items = policy.getItems();
			for (DemandPriceItemBean item : items) {
				if (distance <= item.getMaxDistance() && distance >= item.getMinDistance()) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * A null, empty or whitespace-only type, for example "  ", is treated as "WORK". The first
	 * line whose type equals it exactly is returned, or null when none matches or no config is
	 * loaded.
	 */
	public CarpoolLine getCarpoolLineDetail(String type) {
		if (type == null || type.trim().length() == 0) {
			type = "WORK";
		}
		List<CarpoolLine> cacheTypes = getAllCarpoolLines();
		if (cacheTypes != null) {
			for (CarpoolLine cacheType : cacheTypes) {
				String cacheTypeName = cacheType.getType();
				if (cacheTypeName != null && cacheTypeName.equals(type)) {
					return cacheType;
				}
			}
		}
		return null;
	}

	public List<CarpoolLine> getAllCarpoolLines() {
		return systemConfig != null ? systemConfig.getLineTypes() : null;
	}
	
	public List<String> getSupportCarpoolLineTypes() {
		return systemConfig != null ? systemConfig.getSupportCarpoolLineTypes() : null;
	}
	
	public String getLastUpdateVersion() {
		return systemConfig != null ? systemConfig.getUpdateVersion() : null;
	}
	
	public String getUnbindingAlipayPrompt() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getUnbindingAlipayPrompt();
		}
		return null;
	}
	
	public String getLogoutPrompt() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getLogoutPrompt();
		}
		return null;
	}

	public String getAboutRuleUrl() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getAccountRulePageUrl();
		}
		return null;
	}
	
	public String getPassengerEntryTitleDefault() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getCarpoolPassengerEntryTitleDefault();
		}
		return null;
	}
	
	public String getPassengerEntryTitleReview() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getCarpoolPassengerEntryTitleReview();
		}
		return null;
	}
	
	public String getDriverEntryTitleDefault() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getCarpoolDriverEntryTitleDefault();
		}
		return null;
	}
	
	public String getDriverEntryTitleReview() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getCarpoolDriverEntryTitleReview();
		}
		return null;
	}
	
	public String getServicePhoneNum() {
	    if (systemConfig != null && systemConfig.getProperties() != null) {
	        return systemConfig.getProperties().getServicePhoneNum();
	    }
	    return null;
	}
	
	/**
	 * Defaults to checking: only the exact string "1" in the cancel-permission property turns the
	 * check off.
	 */
	public boolean needCheckPermission() {
		boolean needCheck = true;
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String cancelPermission = systemConfig.getProperties().getCancelPermissionCheck();
			if (cancelPermission != null && cancelPermission.equals("1")) {
				needCheck = false;
			}
		}
		return needCheck;
	}
	
	
	/**
	 * Unlike the prompt getters above, these description getters also fall back to their built-in
	 * text when the configured value is an empty string.
	 */
	public String getMainPageDriverOrderDesc() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String desc = systemConfig.getProperties().getMainPageDriverOrderDesc();
			if (desc != null && desc.length() > 0) {
				return desc;
			}
		}
		return "新乘客好评奖励10元";
	}
	
	public String getMainPageDriverQiangDanNearbyDesc() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String desc = systemConfig.getProperties().getMainPageDriverQiangDanNearbyDesc();
			if (desc != null && desc.length() > 0) {
				return desc;
			}
		}
		return "刷新查看附近预约";
	}
	
	public String getMainPageDriverQiangDanWorkHomeDesc() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String desc = systemConfig.getProperties().getMainPageDriverQiangDanWorkHomeDesc();
			if (desc != null && desc.length() > 0) {
				return desc;
			}
		}
		return "查看与您顺路的预约";
	}
	
	public String getMainPagePassengerOrderDesc() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String desc = systemConfig.getProperties().getMainPagePassengerOrderDesc();
			if (desc != null && desc.length() > 0) {
				return desc;
			}
		}
		return "记得给车主好评";
	}
	
	public String getMainPagePassengerYuYueNearbyDesc() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String desc = systemConfig.getProperties().getMainPagePassengerYuYueNearbyDesc();
			if (desc != null && desc.length() > 0) {
				return desc;
			}
		}
		return "建议提前半小时预约";
	}
	
	public String getMainPagePassengerYuYueWorkHomeDesc() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String desc = systemConfig.getProperties().getMainPagePassengerYuYueWorkHomeDesc();
			if (desc != null && desc.length() > 0) {
				return desc;
			}
		}
		return "发布后车主会抢单";
	}
	
	/**
	 * Expects exactly three comma-separated parts as red, green and blue. "255,128,0" gives
	 * Color.rgb(255, 128, 0); "255,128" has two parts and returns defaultColor; "255,x,0" keeps
	 * the layout but the unparseable green falls back to 0x21.
	 */
	public int colorInProperties(String colorStr, int defaultColor) {
		if (colorStr != null && colorStr.length() > 0) {
			String[] colors = colorStr.split(",");
			if (colors.length == 3) {
				int red = DataUtil.parseIntFromString(colors[0], 0x21);
				int green = DataUtil.parseIntFromString(colors[1], 0x21);
				int blue = DataUtil.parseIntFromString(colors[2], 0x21);
				return Color.rgb(red, green, blue);
			}
		}
		return defaultColor;
	}
	
	public int getMainPageDriverOrderDescColor() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String color = systemConfig.getProperties().getMainPageDriverOrderDescColor();
			// The same default covers two cases: no config, and a configured string that is
			// missing or not a three-part list.
			return colorInProperties(color, Color.rgb(0x63, 0x63, 0x63));
		}
		return Color.rgb(0x63, 0x63, 0x63);
	}
	
	public int getMainPageDriverQiangDanNearbyDescColor() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String color = systemConfig.getProperties().getMainPageDriverQiangDanNearbyDescColor();
			return colorInProperties(color, Color.rgb(0x63, 0x63, 0x63));
		}
		return Color.rgb(0x63, 0x63, 0x63);
	}
	
	public int getMainPageDriverQiangDanWorkHomeDescColor() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String color = systemConfig.getProperties().getMainPageDriverQiangDanWorkHomeDescColor();
			return colorInProperties(color, Color.rgb(0x63, 0x63, 0x63));
		}
		return Color.rgb(0x63, 0x63, 0x63);
	}
	
	public int getMainPagePassengerOrderDescColor() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String color = systemConfig.getProperties().getMainPagePassengerOrderDescColor();
			return colorInProperties(color, Color.rgb(0x63, 0x63, 0x63));
		}
		return Color.rgb(0x63, 0x63, 0x63);
	}
	
	public int getMainPagePassengerYuYueNearbyDescColor() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String color = systemConfig.getProperties().getMainPagePassengerYuYueNearbyDescColor();
			return colorInProperties(color, Color.rgb(0x63, 0x63, 0x63));
		}
		return Color.rgb(0x63, 0x63, 0x63);
	}
	
	public int getMainPagePassengerYuYueWorkHomeDescColor() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String color = systemConfig.getProperties().getMainPagePassengerYuYueWorkHomeDescColor();
			return colorInProperties(color, Color.rgb(0x63, 0x63, 0x63));
		}
		return Color.rgb(0x63, 0x63, 0x63);
	}

	public String getCarpoolCostRule() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String rule = systemConfig.getProperties().getCarpoolCostRule();
			return rule;
		}
		return null;
	}
	
	/**
	 * An empty configured prompt is replaced by the built-in text, as with the two button labels
	 * below.
	 */
	public String getDemandCancelPrompt() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String rule = systemConfig.getProperties().getDemandCancelPrompt();
			if (rule != null && rule.length() > 0) {
				return rule;
			}
		}
		return "再给我两分钟，我一定把车主给您拎过来。";
	}
	
	public String getDemandCancelConfirmButtomPrompt() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String rule = systemConfig.getProperties().getDemandCancelConfirmPrompt();
			if (rule != null && rule.length() > 0) {
				return rule;
			}
		}
		return "我就不等";
	}
	
	public String getDemandCancelCancelButtonPrompt() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String rule = systemConfig.getProperties().getDemandCancelCancelPrompt();
			if (rule != null && rule.length() > 0) {
				return rule;
			}
		}
		return "再等一会儿";
	}
	
	public String getOrderPassengerWaitQiangDanPrompt() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getOrderPassengerWaitQiangDanPrompt();
		}
		return null;
	}
	
	public String getOrderCancelPrompt() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			String prompt = systemConfig.getProperties().getOrderCancelPrompt();
			if (prompt != null && prompt.length() > 0) {
				return prompt;
			}
		}
		return "一天最多取消订单4次，确认取消订单？";
	}
	
	/**
	 * Parses the condition JSON on each call; when there is no config or parsing fails, a new bean
	 * is returned with all four document checks switched on, so callers always receive a non-null
	 * object.
	 */
	public CertConditionBean getCertConditionBean() {
		CertConditionBean bean = null;
		if (systemConfig != null && systemConfig.getProperties() != null) {
			bean = JsonUtil.fromJsonString(systemConfig.getProperties().getCertCondition(), CertConditionBean.class);
		}
		if (bean == null) {
	        bean = new CertConditionBean();
	        bean.setCheckCompulsoryInsurance(true);
	        bean.setCheckDriversLicense(true);
	        bean.setCheckDrivingLicense(true);
	        bean.setCheckGroupPhoto(true);
		}
		return bean;
	}

	public String getPublishDemandCostRule() {
		return publishDemandCostRule;
	}

	public String getPublishDemandCostDesc() {
		return publishDemandCostDesc;
	}

	/**
	 * Both saved zone addresses are needed to price a home-to-office trip in each direction.
	 */
	private boolean isValidToGetCarpoolPrice() {
		return CarpoolManager.getInstance().getUserLastSelectHomeZoneAddress() != null && CarpoolManager.getInstance().getUserLastSelectOfficeZoneAddress() != null;
	}

	/**
	 * Either address is enough for a prompt-only query, which needs just an origin.
	 */
	private boolean isValidToGetPromptInfo() {
		return CarpoolManager.getInstance().getUserLastSelectHomeZoneAddress() != null || CarpoolManager.getInstance().getUserLastSelectOfficeZoneAddress() != null;
	}

	/**
	 * Builds a one-ended demand for the prompt query: the home address is the origin when set,
	 * otherwise the office address, with no destination and the type always "WORK".
	 */
	private CarpoolDemandBean commandOfQueryingPromptInfo() {
		CarpoolDemandBean carpoolDemandBean = new CarpoolDemandBean();
		if (CarpoolManager.getInstance().getUserLastSelectHomeZoneAddress() != null) {
			carpoolDemandBean.setFromAddress(CarpoolManager.getInstance().getUserLastSelectHomeZoneAddress());
		} else {
			carpoolDemandBean.setFromAddress(CarpoolManager.getInstance().getUserLastSelectOfficeZoneAddress());
		}
		carpoolDemandBean.setType("WORK");
		carpoolDemandBean.setLeaveTime(System.currentTimeMillis());
		carpoolDemandBean.setUserId(ContextManager.getInstance().getCurrentUserId());
		return  carpoolDemandBean;
	}
	
	/**
	 * Runs two asynchronous steps in sequence: a map route search from home to office, then a cost
	 * query with the route's taxi cost and distance. Only when both succeed does it refresh the
	 * shared publish hints and replace workDemandConfig with a new snapshot; a failed route or
	 * query leaves the previous values untouched. Both saved addresses must be set, which
	 * checkDemandCostRuleAndDesc ensures.
	 */
	private void checkDemandCostRuleAndDescForWork(final Context context) {
		final CarpoolDemandBean demand = new CarpoolDemandBean();
		demand.setFromAddress(CarpoolManager.getInstance().getUserLastSelectHomeZoneAddress());
		demand.setToAddress(CarpoolManager.getInstance().getUserLastSelectOfficeZoneAddress());
		demand.setType("WORK");
		demand.setLeaveTime(System.currentTimeMillis());
		demand.setUserId(ContextManager.getInstance().getCurrentUserId());

		// Both inserts go to index 0, so the list ends up as destination then origin.
		List<PlacemarkBean> fromToList = new ArrayList<PlacemarkBean>();
		fromToList.add(0, demand.getFromAddress());
		fromToList.add(0, demand.getToAddress());
		IMapProvider mapProvider = MapManager.getInstance().getProvider();
		// The origin's city is passed as the search city, so the origin address must be non-null
		// here.
		mapProvider.requestAddRoute(context, fromToList, demand.getFromAddress().getCity(), new IMapProvider.IRouteSearchListener() {
			@Override
			public void onRouteSearched(MapRoute route, IMapProvider.RouteResult result) {
				if (IMapProvider.RouteResult.Fail != result) {
					demand.setTaxiCost(route.getTaxiCost());
					demand.setDistance(route.getDistance());
					CarpoolManager.getInstance()
							.queryDemandCost(context, demand,
									new INetworkDataListener<Map<String, String>>() {
										@Override
										public void actionFinish(boolean success, Map<String, String> data, HttpResponse response) {
											if (success) {
												// The success data must hold carpoolPrice as a
												// number string for this parse; carpoolDesc below
												// becomes the snapshot's prompt text.
												demand.setCost(Float.parseFloat(data.get("carpoolPrice")));
												handlePromptInfo(data);
												DemandConfig demandConfig = new DemandConfig();
												demandConfig.demand = demand;
												demandConfig.costPrompt = data.get("carpoolDesc");
												// The whole snapshot is built before it is assigned,
												// so readers of getWorkDemandConfig see either the
												// old snapshot or a complete new one.
												workDemandConfig = demandConfig;
											}
										}
									});
				}
			}
		});
	}

	/**
	 * Mirror of the work direction with origin and destination swapped (office to home) and type
	 * "HOME"; success replaces homeDemandConfig.
	 */
	private void checkDemandCostRuleAndDescForHome(final Context context) {
		final CarpoolDemandBean demand = new CarpoolDemandBean();
		demand.setFromAddress(CarpoolManager.getInstance().getUserLastSelectOfficeZoneAddress());
		demand.setToAddress(CarpoolManager.getInstance().getUserLastSelectHomeZoneAddress());
		demand.setType("HOME");
		demand.setLeaveTime(System.currentTimeMillis());
		demand.setUserId(ContextManager.getInstance().getCurrentUserId());

		List<PlacemarkBean> fromToList = new ArrayList<PlacemarkBean>();
		fromToList.add(0, demand.getFromAddress());
		fromToList.add(0, demand.getToAddress());
		IMapProvider mapProvider = MapManager.getInstance().getProvider();
		mapProvider.requestAddRoute(context, fromToList, demand.getFromAddress().getCity(), new IMapProvider.IRouteSearchListener() {
			@Override
			public void onRouteSearched(MapRoute route, IMapProvider.RouteResult result) {
				if (IMapProvider.RouteResult.Fail != result) {
					demand.setTaxiCost(route.getTaxiCost());
					demand.setDistance(route.getDistance());
					CarpoolManager.getInstance()
							.queryDemandCost(context, demand,
									new INetworkDataListener<Map<String, String>>() {
										@Override
										public void actionFinish(boolean success, Map<String, String> data, HttpResponse response) {
											if (success) {
												demand.setCost(Float.parseFloat(data.get("carpoolPrice")));
												handlePromptInfo(data);
												DemandConfig demandConfig = new DemandConfig();
												demandConfig.demand = demand;
												demandConfig.costPrompt = data.get("carpoolDesc");
												homeDemandConfig = demandConfig;
											}
										}
									});
				}
			}
		});
	}

	/**
	 * Shared by all three query paths; when the work and home queries both succeed, the fields
	 * keep whichever response arrived last.
	 */
	private void handlePromptInfo(Map<String, String> data) {
		publishDemandCostRule = data.get("publishHintCostRule");
		publishDemandCostDesc = data.get("publishHintCostDesc");
	}

	/**
	 * Fetches only the publish hints, without a route search or cost snapshot, for users who saved
	 * just one zone address.
	 */
	private void getPromptInfo(final Context context) {
		CarpoolManager.getInstance()
				.queryDemandCost(context, commandOfQueryingPromptInfo(),
						new INetworkDataListener<Map<String, String>>() {
							@Override
							public void actionFinish(boolean success, Map<String, String> data, HttpResponse response) {
								if (success) {
									handlePromptInfo(data);
								}
							}
						});
	}

	/**
	 * Starts either both priced queries or the prompt-only query and returns at once; results
	 * arrive later through the callbacks. With neither address saved nothing is requested and the
	 * existing fields keep their values.
	 */
	public void checkDemandCostRuleAndDesc(final Context context) {
		if (isValidToGetCarpoolPrice()) {
			checkDemandCostRuleAndDescForWork(context);
			checkDemandCostRuleAndDescForHome(context);
		} else if (isValidToGetPromptInfo()) {
			getPromptInfo(context);
		}
    }

	/**
	 * Pairs a priced demand with the cost description returned alongside it; instances are filled
	 * directly by the cost-query callbacks.
	 */
	public static class DemandConfig {
		private String costPrompt;
		private CarpoolDemandBean demand;

		public CarpoolDemandBean getDemand() {
			return demand;
		}

		public void setDemand(CarpoolDemandBean demand) {
			this.demand = demand;
		}

		public String getCostPrompt() {
			return costPrompt;
		}

		public void setCostPrompt(String costPrompt) {
			this.costPrompt = costPrompt;
		}
	}

	public DemandConfig getHomeDemandConfig() {
		return homeDemandConfig;
	}

	public DemandConfig getWorkDemandConfig() {
		return workDemandConfig;
	}

	/**
	 * The default is 30 * 60 * 1000 = 1,800,000 ms; a configured value that cannot be parsed as a
	 * long falls back to the same number.
	 */
	public long getDemandDelayTime() {
		final int DEFAULT_DEMAND_DELAYED_TIME = 30 * 60 * 1000;
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return DataUtil.parseLongFromString(systemConfig.getProperties().getOrderDelayTime(), DEFAULT_DEMAND_DELAYED_TIME);
		}
		return DEFAULT_DEMAND_DELAYED_TIME;
	}

	public String getTransferPrompt() {
		if (systemConfig != null && systemConfig.getProperties() != null) {
			return systemConfig.getProperties().getTransferPrompt();
		}
		return null;
	}
}
