// Stand-in for the app's server: system config and version, the website's pages, news, ads, shop, feedback, logs, map and POI search, uploads, the green ambassadors activity.
package com.zenvetix.tonglou.stub.server;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.zenvetix.tonglou.stub.server.StubServer.M;
import com.zenvetix.tonglou.stub.server.StubServer.User;
import com.zenvetix.tonglou.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static com.zenvetix.tonglou.stub.server.StubServer.*;

final class MiscApi {
	static final List<M> LINES = Arrays.asList(m("type", "COMMUTE", "title", "上下班拼车"), m("type", "WORK", "title", "上班预约"),
			m("type", "HOME", "title", "下班预约"), m("type", "TEMP", "title", "临时预约"));
	/** The website's pages: each page address of PropertiesBean that the app reads, its path, and the page with the wz:// links the app handles on it. */
	static final String[][] PAGES = {{"agreementPageUrl", "/client/agreement.html", page()},
			{"carpoolAgreementPageUrl", "/client/carpool_agreement.html?ssoToken=", page()},
			{"certPageUrl", "/client/cert.html?ssoToken=", page("wz://local/cert/fillAddress")},
			{"scorePageUrl", "/client/myscore.html?ssoToken=", page()},
			{"driverBindAlipayPageUrl", "/client/driver_bind_alipay.html?ssoToken=", page("wz://local/addAliPay", "wz://local/ignorePayment")},
			{"passengerBindAlipayPageUrl", "/client/passenger_bind_alipay.html?ssoToken=", page("wz://local/addAliPay", "wz://local/ignorePayment")},
			{"orderHistoryPageUrl", "/client/order_history.html", page()},
			{"accountHelpPageUrl", "/client/account_help.html", page()},
			{"accountRulePageUrl", "/client/account_rule.html", page()}};

	static void install(StubServer s) {
		s.on("/system/config", r -> {
			List<M> prices = new ArrayList<>();
			double from = 0;
			for (double[] p : CarpoolApi.PRICES) {
				prices.add(m("minDistance", from, "maxDistance", p[0], "defaultPrice", p[1]));
				from = p[0];
			}
			M properties = m("greenChina", "Y", "maxDemandPrice", 200, "orderMinDistance", 500, "carpoolCostRule", CarpoolApi.rule(),
					"demandPricePolicy", JsonUtil.toJsonString(m("items", prices)), "certCondition", JsonUtil.toJsonString(m("checkDriversLicense", true,
							"checkDrivingLicense", true, "checkCompulsoryInsurance", false, "checkGroupPhoto", false)));
			for (String[] page : PAGES) {
				properties.put(page[0], page[1]);
			}
			return ok("properties", properties);
		});
		for (String[] page : PAGES) {
			s.routes.put(page[1].split("\\?")[0], r -> page[2]);
		}
		s.on("/system/configCarpoolLine", r -> ok("lineTypeList", LINES));
		s.on("/system/version", r -> {
			boolean old = compare(r.s("version"), s.latestVersion) < 0;
			return m("latestVersion", old ? s.latestVersion : r.s("version"), "status", old ? 1 : 0, "notes", old ? "发现新版本" + s.latestVersion : null,
					"downloadUrl", old ? "http://" + s.host + ":" + s.port + "/download" : null);
		});
		s.on("/system/getExtraPurchase", r -> m("items", s.list("shop")));
		s.on("/news/getNews", r -> s.list("news"));
		s.on("/news/getNewsById", r -> {
			for (M n : s.list("news")) {
				if (n.lng("newsId") == r.l("newsId")) {
					return n;
				}
			}
			throw new Fail(404);
		});
		s.on("/news/share", r -> r.uid == null ? ok() : AccountApi.score(r.me(), "分享", 1));
		s.on("/ads/all", r -> s.list("ads"));
		s.on("/feedback/report", r -> report(s, r, "type"));
		s.on("/feedback/reportUser", r -> report(s, r, "userId"));
		s.on("/log/batch", r -> {
			List<M> logs = JsonUtil.fromJsonStringToList(new String(r.body, StandardCharsets.UTF_8), M.class);
			if (logs == null) {
				throw new Fail(400);
			}
			s.list("logs").addAll(logs);
			return ok();
		});
		s.on("/map/oneboxSearch", r -> {
			List<M> found = new ArrayList<>();
			for (Places.Place p : Places.search(r.s("keyword"), null, r.s("city"), null, 0)) {
				found.add(m("name", p.name, "address", p.district + p.street + p.number, "lat", p.point.getLatitude(), "lon", p.point.getLongitude(),
						"province", p.province, "city", p.city, "county", p.district, "adcode", p.adcode));
			}
			return found.subList(Math.min(found.size(), (int) r.l("startIndex")), Math.min(found.size(), (int) (r.l("startIndex") + r.l("resultCount"))));
		});
		s.on("/map/queryDistance", r -> {
			M found = new M();
			double[] from = point(r.s("orgi"));
			for (String dest : r.p.getOrDefault("dest", new ArrayList<>())) {
				double[] to = point(dest);
				found.put(dest, dist(from[0], from[1], to[0], to[1]));
			}
			return found;
		});
		s.on("/poi/search", r -> {
			String kw = r.s("kw");
			LatLonPoint here = r.s("lat") == null ? null : new LatLonPoint(r.d("lat"), r.d("lon"));
			List<M> found = new ArrayList<>();
			for (Places.Place p : Places.search(kw, null, null, kw == null ? here : null, 5000)) {
				if (found.size() < (r.s("cnt") == null ? 20 : r.l("cnt"))) {
					found.add(m("name", p.name, "type", p.type, "address", p.district + p.street + p.number, "lat", p.point.getLatitude(),
							"lon", p.point.getLongitude(), "distance", here == null ? null : Places.distance(here, p.point)));
				}
			}
			return m("poiList", found);
		});
		s.on("/photo/upload", r -> upload(s, r.s("pid"), r.body));
		s.on("/voice/upload", r -> upload(s, r.s("vid"), r.body));
		s.on("/activity/voteGreenChina", r -> {
			User me = r.me();
			if (me.votedFor != 0 || s.user(r.l("votedUserId")) == me) {
				return err("0", "每人只能投一票");
			}
			me.votedFor = r.l("votedUserId");
			return ok();
		});
		s.on("/activity/hadVoteGreenChina", r -> (r.s("userId") == null ? r.me() : s.user(r.l("userId"))).votedFor != 0 ? ok() : err("0", "尚未投票"));
		s.on("/activity/getGreenChinaMembers", r -> {
			List<User> voted = new ArrayList<>();
			for (User u : s.users.values()) {
				if (votes(s, u) > 0) {
					voted.add(u);
				}
			}
			voted.sort(Comparator.comparingLong(u -> -votes(s, u)));
			List<M> members = new ArrayList<>();
			for (User u : voted) {
				members.add(s.view(u));
			}
			return m("title", "绿色出行大使", "groups", Arrays.asList(m("title", "得票排行", "members", members)));
		});
		s.on("/activity/getGreenChinaSpreaders", r -> {
			List<User> spreaders = new ArrayList<>();
			for (User u : s.users.values()) {
				if (invited(s, u) > 0) {
					spreaders.add(u);
				}
			}
			spreaders.sort(Comparator.comparingLong(u -> -invited(s, u)));
			List<M> found = new ArrayList<>();
			for (User u : spreaders) {
				found.add(s.view(u));
			}
			return found;
		});
	}

	private static long votes(StubServer s, User u) {
		return s.users.values().stream().filter(o -> o.votedFor == u.id).count();
	}

	private static long invited(StubServer s, User u) {
		return s.users.values().stream().filter(o -> o.usedInvite != null && o.usedInvite.equals(u.inviteCode)).count();
	}

	private static String page(String... links) {
		StringBuilder html = new StringBuilder("<html><body>");
		for (String link : links) {
			html.append("<p><a href=\"").append(link).append("\">").append(link).append("</a></p>");
		}
		return html.append("</body></html>").toString();
	}

	private static M report(StubServer s, StubServer.Req r, String about) {
		if (r.s(about) == null) {
			return err("0", "请选择举报内容");
		}
		s.list("reports").add(m("from", r.uid, about, r.s(about), "reason", r.s("reason"), "createTime", System.currentTimeMillis()));
		return ok();
	}

	private static M upload(StubServer s, String id, byte[] data) {
		if (id == null || data.length == 0) {
			throw new Fail(400);
		}
		s.media.put(id, data);
		return ok();
	}

	/** "lat,lon" */
	private static double[] point(String s) {
		String[] f = s.split(",");
		return new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1])};
	}

	private static int compare(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int num(String part) {
		String digits = part.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
