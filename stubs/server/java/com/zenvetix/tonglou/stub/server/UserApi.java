// Stand-in for the app's server: devices, sign up and in, profiles, relations, zones and their certification.
package com.zenvetix.tonglou.stub.server;

import com.amap.api.services.core.Places;
import com.zenvetix.tonglou.stub.server.StubServer.M;
import com.zenvetix.tonglou.stub.server.StubServer.User;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static com.zenvetix.tonglou.stub.server.StubServer.*;

final class UserApi {
	static final double NEARBY = 10000;
	static final List<String> SERVER_OWNED = Arrays.asList("userId", "status", "zoneId", "zoneName", "zoneStatus", "driverStatus", "banStatus",
			"banMessage", "sysUser", "verifyNum", "hasCar", "ssoToken");

	static void install(StubServer s) {
		s.on("/device/add", r -> {
			M info = r.json("deviceJson");
			String imei = info == null ? null : info.str("imei");
			for (M d : s.devices.values()) {
				if (imei != null && imei.equals(d.str("imei"))) {
					return ok("deviceInstId", d.str("deviceInstId"));
				}
			}
			M d = info == null ? new M() : info;
			d.put("deviceInstId", String.valueOf(s.id()));
			s.devices.put(d.str("deviceInstId"), d);
			return ok("deviceInstId", d.str("deviceInstId"));
		});
		s.on("/device/updateClientVersion", r -> device(s, r, "clientVersion"));
		s.on("/device/updateDeviceToken", r -> device(s, r, "deviceToken"));
		s.on("/identity/sendSmsVerifyCode", r -> code(s, r.s("phone"), "SMS verify code"));
		s.on("/identity/sendVoiceVerifyCode", r -> code(s, r.s("phone"), "voice verify code"));
		s.on("/identity/signIn", r -> {
			String phone = r.s("phone");
			if (phone == null || r.s("verifyCode") == null || !r.s("verifyCode").equals(s.codes.get(phone))) {
				return err("-1", "验证码错误");
			}
			s.codes.remove(phone);
			User u = byPhone(s, phone);
			if (u == null) {
				s.verifiedPhones.add(phone);
				return err("0", "该手机号尚未注册");
			}
			return signedIn(s, u);
		});
		s.on("/identity/signUp", r -> {
			String phone = r.s("phone"), nick = r.s("nickname");
			if (!s.verifiedPhones.contains(phone) || nick == null) {
				return err("5", "手机号未验证");
			}
			if (byPhone(s, phone) != null) {
				return err("4", "手机号已注册");
			}
			if (byNick(s, nick, 0) != null) {
				return err("9", "昵称已被使用");
			}
			User u = new User(s.id());
			s.users.put(u.id, u);
			s.verifiedPhones.remove(phone);
			u.p.putAll(m("userId", u.id, "nickName", nick, "sex", (int) r.l("sex"), "photo", r.s("photo"), "mobile", phone,
					"homeZoneId", r.s("homeZoneId"), "officeZoneId", r.s("officeZoneId"), "driverStatus", "UNFINISHED", "hasCar", false));
			M zone = s.zones.get(r.s("zoneId") != null ? r.s("zoneId") : r.s("officeZoneId"));
			if (zone != null) {
				u.p.putAll(m("zoneId", zone.str("zoneId"), "zoneName", zone.str("name"), "zoneStatus", "PENDING"));
			}
			return signedIn(s, u);
		});
		s.on("/identity/signOut", r -> {
			s.tokens.remove(r.s("ssoToken"));
			return ok();
		});
		s.on("/identity/isUniquePhone", r -> byPhone(s, r.s("ptn")) == null ? ok() : err("0", "手机号已注册"));
		s.on("/identity/isUniqueNickname", r -> byNick(s, r.s("nickname"), r.uid == null ? 0 : r.uid) == null ? ok() : err("0", "昵称已被使用"));
		s.on("/identity/changePhone", r -> {
			User me = r.me(), other = byPhone(s, r.s("phone"));
			if (other != null && other != me) {
				return err("4", "手机号已注册");
			}
			me.p.put("mobile", r.s("phone"));
			return ok();
		});
		s.on("/profile/get", r -> s.view(r.me()));
		s.on("/profile/getProfileEx", r -> {
			List<M> found = new ArrayList<>();
			for (long id : r.ids("userIds")) {
				if (s.users.containsKey(id)) {
					found.add(s.view(s.users.get(id)));
				}
			}
			return found;
		});
		s.on("/profile/editEx", r -> {
			User me = r.me();
			M edit = r.json("userProfileJson");
			if (edit.containsKey("loginPhone")) {
				User other = byPhone(s, edit.str("loginPhone"));
				if (other != null && other != me) {
					return err("4", "手机号已注册");
				}
				edit.put("mobile", edit.remove("loginPhone"));
			}
			if (edit.get("nickName") != null && byNick(s, edit.str("nickName"), me.id) != null) {
				return err("9", "昵称已被使用");
			}
			edit.keySet().removeAll(SERVER_OWNED);
			me.p.putAll(edit);
			return ok();
		});
		s.on("/profile/updateAlipayInfo", r -> {
			r.me().p.putAll(m("alipayName", r.s("alipayName"), "alipayAccount", r.s("alipayAccount")));
			return ok();
		});
		s.on("/profile/removeAlipayInfo", r -> {
			r.me().p.keySet().removeAll(Arrays.asList("alipayName", "alipayAccount"));
			return ok();
		});
		s.on("/profile/addBlacklist", r -> relate(s, r, r.me().black, true));
		s.on("/profile/removeBlacklist", r -> relate(s, r, r.me().black, false));
		s.on("/profile/getBlacklist", r -> ok("userIds", r.me().black));
		s.on("/profile/addFrequentContact", r -> relate(s, r, r.me().friends, true));
		s.on("/profile/removeFrequentContact", r -> relate(s, r, r.me().friends, false));
		s.on("/profile/getFrequentContact", r -> ok("userIds", r.me().friends));
		s.on("/zone/search", r -> {
			String name = r.s("name");
			List<M> found = new ArrayList<>();
			for (M z : s.zones.values()) {
				if (name == null || z.str("name").contains(name) || name.contains(z.str("name"))) {
					found.add(ok(z));
				}
			}
			if (r.s("lat") != null) {
				found.sort(Comparator.comparingDouble(z -> dist(z, r.d("lat"), r.d("lon"))));
			}
			return found.subList(0, r.s("cnt") == null ? found.size() : Math.min(found.size(), (int) r.l("cnt")));
		});
		s.on("/zone/get", r -> s.zones.containsKey(r.s("zoneId")) ? ok(s.zones.get(r.s("zoneId"))) : err("0", "小区不存在"));
		s.on("/zone/addZone", r -> {
			String name = r.s("name"), city = r.s("city"), province = r.s("province");
			for (M z : s.zones.values()) {
				if (z.str("name").equals(name) && String.valueOf(city).equals(z.str("city"))) {
					return ok(z);
				}
			}
			List<Places.Place> place = Places.search(name, null, city, null, 0);
			if (place.isEmpty()) {
				place = Places.search(r.s("address"), null, city, null, 0);
			}
			boolean here = r.s("lat") != null;
			M z = m("zoneId", String.valueOf(s.id()), "name", name, "address", r.s("address"), "province", province, "city", city,
					"county", r.s("county"), "fullCityName", province == null || province.equals(city) ? city : province + city,
					"lat", here ? r.d("lat") : place.isEmpty() ? 0 : place.get(0).point.getLatitude(),
					"lon", here ? r.d("lon") : place.isEmpty() ? 0 : place.get(0).point.getLongitude(),
					"adcode", place.isEmpty() ? r.s("cityCode") : place.get(0).adcode);
			s.zones.put(z.str("zoneId"), z);
			return ok(z);
		});
		s.on("/zone/changeZone", r -> {
			User me = r.me();
			M z = s.zones.get(r.s("zoneId"));
			if (z == null) {
				return err("0", "小区不存在");
			}
			me.p.putAll(m("zoneId", z.str("zoneId"), "zoneName", z.str("name"), "zoneStatus", "PENDING"));
			me.cert = null;
			return ok(z);
		});
		s.on("/zone/getZoneMember", r -> ids(s, u -> r.s("zoneId") != null && r.s("zoneId").equals(u.p.get("zoneId")), 0));
		s.on("/zone/getNearbyUsers", r -> {
			User me = r.me();
			M found = ids(s, u -> u != me && !me.black.contains(u.id) && !u.black.contains(me.id) && near(me, u), (int) r.l("cnt"));
			((List<Long>) found.get("userIds")).sort(Comparator.comparingDouble(id -> dist(me.lat, me.lon, s.users.get(id).lat, s.users.get(id).lon)));
			return found;
		});
		s.on("/zone/getNearbyUserCounts", r -> {
			User me = r.me();
			return map("userCounts", ((List<?>) ids(s, u -> u != me && near(me, u), (int) r.l("cnt")).get("userIds")).size());
		});
		s.on("/zone/searchUser", r -> {
			String kw = r.s("kw");
			return ids(s, u -> kw != null && (String.valueOf(u.p.get("nickName")).contains(kw) || kw.equals(u.p.get("mobile"))), (int) r.l("cnt"));
		});
		s.on("/zone/checkInEx", r -> {
			User me = r.me();
			return me.p.get("zoneId") == null ? err("0", "请先选择小区") : AccountApi.score(me, "签到", 1);
		});
		s.on("/zone/reportCertAddress", r -> {
			User me = r.me();
			if (r.s("zoneId") == null || !r.s("zoneId").equals(me.p.get("zoneId")) || r.s("realName") == null || r.s("address") == null) {
				return err("0", "请填写完整的认证地址");
			}
			me.cert = m("userId", me.id, "realName", r.s("realName"), "zipcode", r.s("zipcode"), "address", r.s("address"),
					"floor", r.s("floor"), "room", r.s("room"), "extraAddress", r.s("extraAddress"));
			me.p.put("zoneStatus", "WAIT_VERIFY");
			s.send(letter(me.cert), "certification letter code");
			return ok();
		});
		s.on("/zone/verifyByCode", r -> {
			User me = r.me();
			if (me.cert == null || r.s("code") == null || !r.s("code").equals(s.codes.get(letter(me.cert)))) {
				return err("0", "认证码错误");
			}
			s.codes.remove(letter(me.cert));
			me.p.put("zoneStatus", "VERIFIED");
			me.p.keySet().removeAll(Arrays.asList("banStatus", "banMessage"));
			return ok("verifyNum", s.view(me).get("verifyNum"));
		});
		s.on("/zone/getCertAddress", r -> {
			User me = r.me();
			return me.cert == null ? m("status", "0", "userId", me.id) : ok(me.cert);
		});
		s.on("/relationship/syncContactHash", r -> {
			List<String> hashes = JsonUtil.fromJsonStringToList(r.s("hashes"), String.class);
			List<M> found = new ArrayList<>();
			for (User u : s.users.values()) {
				if (u.id != r.me().id && hashes != null && hashes.contains(DataUtil.getMD5(u.p.str("mobile")))) {
					found.add(s.view(u));
				}
			}
			return found;
		});
		s.on("/relationship/getInvitationCode", r -> {
			User me = r.me();
			return ok("message", me.p.str("nickName") + "邀请你一起拼车，注册后填写邀请码" + inviteCode(s, me) + "即可领取优惠券");
		});
	}

	static String letter(M cert) {
		return cert.str("realName") + " " + cert.str("zipcode") + " " + cert.str("address");
	}

	static boolean near(User a, User b) {
		return (b.lat != 0 || b.lon != 0) && dist(a.lat, a.lon, b.lat, b.lon) <= NEARBY;
	}

	static String inviteCode(StubServer s, User u) {
		while (u.inviteCode == null || byInvite(s, u.inviteCode) != u) {
			u.inviteCode = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
		}
		return u.inviteCode;
	}

	static User byInvite(StubServer s, String code) {
		for (User u : s.users.values()) {
			if (code != null && code.equalsIgnoreCase(u.inviteCode)) {
				return u;
			}
		}
		return null;
	}

	private static M device(StubServer s, StubServer.Req r, String key) {
		M d = s.devices.get(r.s("deviceId"));
		if (d == null) {
			throw new Fail(400);
		}
		d.put(key, r.s(key));
		return ok();
	}

	private static M code(StubServer s, String phone, String what) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return err("0", "手机号码格式错误");
		}
		s.send(phone, what);
		return ok();
	}

	private static M signedIn(StubServer s, User u) {
		String token = UUID.randomUUID().toString();
		s.tokens.replaceAll((t, id) -> id == u.id ? -u.id : id);
		s.tokens.put(token, u.id);
		M v = s.view(u);
		v.put("ssoToken", token);
		return v;
	}

	static User byPhone(StubServer s, String phone) {
		for (User u : s.users.values()) {
			if (phone != null && phone.equals(u.p.get("mobile"))) {
				return u;
			}
		}
		return null;
	}

	private static User byNick(StubServer s, String nick, long except) {
		for (User u : s.users.values()) {
			if (u.id != except && nick != null && nick.equals(u.p.get("nickName"))) {
				return u;
			}
		}
		return null;
	}

	private static M relate(StubServer s, StubServer.Req r, Set<Long> set, boolean add) {
		long id = r.l("userId");
		s.user(id);
		if (add && id != r.me().id) {
			set.add(id);
		} else {
			set.remove(id);
		}
		return ok();
	}

	private static M ids(StubServer s, Predicate<User> which, int max) {
		List<Long> ids = new ArrayList<>();
		for (User u : s.users.values()) {
			if (which.test(u) && (max <= 0 || ids.size() < max)) {
				ids.add(u.id);
			}
		}
		return ok("userIds", ids);
	}
}
