// Stand-in for the app's server: demands, offers, driver profiles and orders through their whole life.
package com.zenvetix.tonglou.stub.server;

import com.zenvetix.tonglou.stub.server.StubServer.M;
import com.zenvetix.tonglou.stub.server.StubServer.Req;
import com.zenvetix.tonglou.stub.server.StubServer.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.zenvetix.tonglou.stub.server.StubServer.*;

final class CarpoolApi {
	static final long WAIT = 10 * MINUTE, PAY_TIME = 15 * MINUTE;
	static final double MATCH = 3000;
	/** Price bands: up to this many metres, this many yuan. */
	static final double[][] PRICES = {{5000, 8}, {15000, 15}, {30000, 25}, {60000, 40}, {1e9, 60}};
	static final List<String> EDITABLE = Arrays.asList("type", "remark", "workDay", "inviteFriends", "fromAddress", "toAddress", "viaPoints",
			"leaveTime", "cost", "price", "raisePrice", "isPublic", "voucherId", "seats", "noSmoke", "onlyFemale", "unavailableAtMorning",
			"unavailableAtNight", "phoneVisible", "follows");

	static double price(double metres) {
		for (double[] p : PRICES) {
			if (metres <= p[0]) {
				return p[1];
			}
		}
		return 0;
	}

	static String rule() {
		StringBuilder sb = new StringBuilder();
		for (double[] p : PRICES) {
			sb.append(p[0] < 1e9 ? (int) (p[0] / 1000) + "公里内" : "更远").append((int) p[1]).append("元 ");
		}
		return sb.toString().trim();
	}

	static void install(StubServer s) {
		s.on("/carpool/createDemand", r -> ok(newDemand(s, r.me(), r.json("demand"))));
		s.on("/carpool/createDemands", r -> {
			List<M> made = new ArrayList<>();
			for (M d : r.jsonList("demands")) {
				made.add(newDemand(s, r.me(), d));
			}
			return ok("carpoolDemands", made);
		});
		s.on("/carpool/updateCarpoolDemand", r -> {
			M edit = r.json("carpoolDemandJson"), d = own(s.demands, edit.lng("demandId"), "userId", r);
			edit.keySet().retainAll(EDITABLE);
			d.putAll(edit);
			d.putAll(m("distance", dist(d.get("fromAddress"), d.get("toAddress")), "updateTime", System.currentTimeMillis()));
			return ok(d);
		});
		s.on("/carpool/refreshCarpoolDemand", r -> ok(reopen(own(s.demands, r.l("demandId"), "userId", r))));
		s.on("/carpool/publishDemand", r -> {
			reopen(own(s.demands, r.l("demandId"), "userId", r));
			return ok();
		});
		s.on("/carpool/cancelDemand", r -> {
			M d = own(s.demands, r.l("demandId"), "userId", r);
			if ("2".equals(d.get("demandStatus"))) {
				return err("0", "需求已被司机抢单，请取消订单");
			}
			d.put("demandStatus", "-1");
			for (M o : s.orders.values()) {
				if (d.get("demandId").equals(o.get("demandId")) && "0".equals(o.get("orderState"))) {
					cancel(s, o);
				}
			}
			return ok();
		});
		s.on("/carpool/hideDemandByIds", r -> {
			for (long id : r.ids("demandIds")) {
				r.me().hidden.add(own(s.demands, id, "userId", r).lng("demandId"));
			}
			return ok();
		});
		s.on("/carpool/hideAllDemands", r -> {
			for (M d : s.demands.values()) {
				if (d.lng("userId") == r.me().id) {
					r.me().hidden.add(d.lng("demandId"));
				}
			}
			return ok();
		});
		s.on("/carpool/getDemandsByUser", r -> list(find(s.demands, d -> d.lng("userId") == r.l("userId") && !hidden(r, d, "demandId")
				&& Arrays.asList("0", "1").contains(d.str("demandStatus")))));
		s.on("/carpool/getDemandById", r -> s.demands.containsKey(r.l("demandId")) ? ok(s.demands.get(r.l("demandId"))) : err("0", "需求不存在"));
		s.on("/carpool/getDemandsById", r -> {
			List<M> found = new ArrayList<>();
			for (long id : r.ids("demandIds")) {
				M d = s.demands.get(id);
				if (d != null) {
					found.add(seen(d, r.s("clat") != null ? r.d("clat") : r.d("lat"), r.s("clon") != null ? r.d("clon") : r.d("lon")));
				}
			}
			return list(found);
		});
		s.on("/carpool/searchAroundCarpoolDemand", r -> around(s, r, s.demands, d -> "1".equals(d.get("demandStatus")) && d.lng("userId") != r.me().id));
		s.on("/carpool/getAroundDemandIds", r -> list(ids(around(s, r, s.demands, d -> "1".equals(d.get("demandStatus")) && d.lng("userId") != r.me().id), "demandId")));
		s.on("/carpool/getMatchedDemandIds", r -> {
			User me = r.me();
			M home = s.zones.get(me.p.str("homeZoneId")), office = s.zones.get(me.p.str("officeZoneId"));
			boolean work = "WORK".equals(r.s("type"));
			M from = work ? home : office, to = work ? office : home;
			return list(ids(find(s.demands, d -> "1".equals(d.get("demandStatus")) && d.lng("userId") != me.id && String.valueOf(r.s("type")).equals(d.get("type"))
					&& (from == null || dist(d.get("fromAddress"), from) <= MATCH) && (to == null || dist(d.get("toAddress"), to) <= MATCH)), "demandId"));
		});
		s.on("/carpool/demandPrice", r -> {
			M d = r.json("demand");
			double metres = dist(d.get("fromAddress"), d.get("toAddress"));
			return map("carpoolPrice", price(metres), "carpoolDesc", String.format("约%.1f公里", metres / 1000), "publishHintCostRule", rule(),
					"publishHintCostDesc", String.format("按直线距离%.1f公里计价", metres / 1000));
		});
		s.on("/carpool/queryCarpoolPrice", r -> m("price", price(r.d("distance"))));
		s.on("/carpool/demandCountDown", r -> {
			M d = own(s.demands, r.l("demandId"), "userId", r);
			int drivers = 0;
			for (User u : s.users.values()) {
				drivers += u.id != r.me().id && "VERIFIED".equals(u.p.get("driverStatus")) && dist(d.get("fromAddress"), u.lat, u.lon) <= UserApi.NEARBY ? 1 : 0;
			}
			long left = "1".equals(d.get("demandStatus")) ? Math.max(0, d.lng("updateTime") + WAIT - System.currentTimeMillis()) : 0;
			return map("driverCount", drivers, "sumTime", WAIT, "countDown", left);
		});

		s.on("/carpool/createOffers", r -> {
			List<M> made = new ArrayList<>();
			for (M o : r.jsonList("offers")) {
				made.add(offer(s, newOffer(s, r.me(), o)));
			}
			return ok("carpoolOffers", made);
		});
		s.on("/carpool/publishOffer", r -> {
			M o = r.json("offer");
			return ok(offer(s, o.get("offerId") == null ? newOffer(s, r.me(), o) : edit(own(s.offers, o.lng("offerId"), "ownerId", r), o)));
		});
		s.on("/carpool/updateOffer", r -> {
			M o = r.json("offer");
			return ok(offer(s, edit(own(s.offers, o.lng("offerId"), "ownerId", r), o)));
		});
		s.on("/carpool/hideOfferById", r -> {
			own(s.offers, r.l("offerId"), "ownerId", r).put("offerStatus", "-1");
			return ok();
		});
		s.on("/carpool/getCarpoolOfferById", r -> s.offers.containsKey(r.l("offerId")) ? ok(offer(s, s.offers.get(r.l("offerId")))) : err("0", "线路不存在"));
		s.on("/carpool/queryOffersByOwner", r -> offers(s, find(s.offers, o -> o.lng("ownerId") == r.l("userId") && !"-1".equals(o.get("offerStatus")))));
		s.on("/carpool/searchAroundCarpoolOffer", r -> offers(s, around(s, r, s.offers, o -> "1".equals(o.get("offerStatus")))));
		s.on("/carpool/getMatchedOffersByDemand", r -> {
			M d = s.demands.get(r.l("demandId"));
			return d == null ? new ArrayList<>() : offers(s, find(s.offers, o -> "1".equals(o.get("offerStatus")) && o.lng("ownerId") != d.lng("userId") && matches(o, d)));
		});
		s.on("/carpool/queryOffer", r -> {
			M d = m("fromAddress", m("lat", r.d("fromLat"), "lon", r.d("fromLon")), "toAddress", m("lat", r.d("toLat"), "lon", r.d("toLon")));
			return offers(s, find(s.offers, o -> "1".equals(o.get("offerStatus")) && o.lng("ownerId") != r.me().id && matches(o, d)));
		});
		s.on("/carpool/getMatchedDemand", r -> {
			M o = s.offers.get(r.l("offerId"));
			List<M> found = o == null ? new ArrayList<>() : matched(s, o);
			int start = Math.min((int) r.l("start"), found.size());
			return found.subList(start, r.s("count") == null ? found.size() : Math.min(found.size(), start + (int) r.l("count")));
		});
		s.on("/carpool/getSameWayPassengers", r -> {
			List<Long> ids = new ArrayList<>();
			for (M o : find(s.offers, o -> o.lng("ownerId") == r.l("driverId") && "1".equals(o.get("offerStatus")))) {
				for (M d : matched(s, o)) {
					if (!ids.contains(d.lng("userId"))) {
						ids.add(d.lng("userId"));
					}
				}
			}
			return ids;
		});
		s.on("/carpool/getPassengersByDriver", r -> {
			List<Long> ids = new ArrayList<>();
			for (M o : find(s.orders, o -> o.lng("driverId") == r.l("driverId") && "2".equals(o.get("orderState")))) {
				if (!ids.contains(o.lng("passengerId"))) {
					ids.add(o.lng("passengerId"));
				}
			}
			return ids;
		});
		s.on("/carpool/getUserCarpoolRoutes", r -> m("driverRoutes", find(s.offers, o -> o.lng("ownerId") == r.l("userId") && !"-1".equals(o.get("offerStatus"))).size(),
				"passengerRoutes", find(s.demands, d -> d.lng("userId") == r.l("userId") && !"-1".equals(d.get("demandStatus"))).size()));
		s.on("/carpool/getDriverProfile", r -> {
			User u = s.user(r.l("userId"));
			M p = u.driver == null ? new M() : copy(u.driver);
			p.put("driverStatus", u.p.get("driverStatus"));
			return p;
		});
		s.on("/carpool/addDriverProfile", r -> {
			User me = r.me();
			M p = new M();
			r.p.forEach((k, v) -> p.put(k, v.get(0)));
			p.keySet().removeAll(Arrays.asList("ssoToken", "lat", "lon", "accuracy", "clientVer", "deviceId", "driverStatus"));
			me.driver = p;
			boolean complete = s.media.containsKey(p.str("driversLicensePhoto")) && s.media.containsKey(p.str("drivingLicensePhoto")) && p.get("carLicense") != null;
			me.p.putAll(m("driverStatus", complete ? "VERIFIED" : "PENDING", "hasCar", complete, "plate", p.get("carLicense")));
			return ok();
		});
		s.on("/carpool/editConfig", r -> {
			M config = r.json("config");
			config.keySet().removeAll(UserApi.SERVER_OWNED);
			r.me().p.putAll(config);
			return ok();
		});

		s.on("/carpool/createOrder", r -> {
			User me = r.me();
			M o = r.json("order"), d = s.demands.get(o.lng("demandId"));
			if (o.lng("driverId") == o.lng("passengerId") || o.lng("driverId") != me.id && o.lng("passengerId") != me.id) {
				return err("0", "订单的司机和乘客有误");
			}
			s.user(o.lng("driverId"));
			s.user(o.lng("passengerId"));
			if (o.get("demandId") != null && (d == null || !"1".equals(d.get("demandStatus")) || d.lng("userId") != o.lng("passengerId"))) {
				return err("0", "该需求已失效或已被抢");
			}
			return ok(newOrder(s, me, o));
		});
		s.on("/carpool/renewOrder", r -> {
			M old = party(s, r);
			M d = s.demands.get(old.lng("demandId"));
			if (!"-1".equals(old.get("orderState")) || d != null && !"1".equals(d.get("demandStatus"))) {
				return err("0", "订单不能重新发起");
			}
			M o = copy(old);
			o.keySet().removeAll(Arrays.asList("confirmTime", "praisedBy"));
			return ok(newOrder(s, r.me(), o));
		});
		s.on("/carpool/updateOrder", r -> {
			M edit = r.json("order"), o = s.orders.get(edit.lng("orderId"));
			if (o == null || o.lng("driverId") != r.me().id && o.lng("passengerId") != r.me().id || !"0".equals(o.get("orderState"))) {
				return err("0", "订单不能修改");
			}
			edit.keySet().retainAll(EDITABLE);
			o.putAll(edit);
			o.put("paymentAmount", o.dbl("cost"));
			return ok(o);
		});
		s.on("/carpool/confirmOrder", r -> {
			M o = party(s, r);
			if (!"0".equals(o.get("orderState")) || o.lng("creatorId") == r.me().id) {
				return err("0", "订单不能确认");
			}
			o.putAll(m("orderState", "1", "confirmTime", System.currentTimeMillis()));
			M d = s.demands.get(o.lng("demandId"));
			if (d != null) {
				d.put("demandStatus", "2");
				for (M other : s.orders.values()) {
					if (other != o && d.get("demandId").equals(other.get("demandId")) && "0".equals(other.get("orderState"))) {
						cancel(s, other);
					}
				}
			}
			return ok();
		});
		s.on("/carpool/cancelOrder", r -> {
			M o = party(s, r);
			if (!Arrays.asList("0", "1").contains(o.str("orderState"))) {
				return err("0", "已支付的订单不能取消");
			}
			cancel(s, o);
			return ok();
		});
		s.on("/carpool/remindOrder", r -> {
			M o = party(s, r);
			if (!Arrays.asList("0", "1").contains(o.str("orderState"))) {
				return err("0", "订单无需提醒");
			}
			long other = o.lng("driverId") == r.me().id ? o.lng("passengerId") : o.lng("driverId");
			s.user(other).inbox.add(m("id", s.id(), "name", 38L, "sender", String.valueOf(r.me().id), "receivers", Arrays.asList(String.valueOf(other)),
					"content", r.me().p.str("nickName") + "提醒你处理拼车订单", "extraPayload", m("orid", o.str("orderId")), "createTime", System.currentTimeMillis()));
			return ok();
		});
		s.on("/carpool/queryOrders", r -> {
			M offer = s.offers.get(r.l("offerId"));
			return offer == null ? new ArrayList<>() : find(s.orders, o -> o.lng("driverId") == offer.lng("ownerId") && matches(offer, o));
		});
		s.on("/carpool/getOrderById", r -> s.orders.containsKey(r.l("orderId")) ? ok(s.orders.get(r.l("orderId"))) : err("0", "订单不存在"));
		s.on("/carpool/paymentAmount", r -> ok(party(s, r)));
		s.on("/carpool/payCountDown", r -> {
			M o = party(s, r);
			return map("countDown", "1".equals(o.get("orderState")) ? Math.max(0, o.lng("confirmTime") + PAY_TIME - System.currentTimeMillis()) : 0);
		});
		s.on("/carpool/gotOn", r -> {
			M o = party(s, r);
			if (!"2".equals(o.get("orderState"))) {
				return err("0", "订单尚未支付");
			}
			o.put("gotOn", true);
			return ok();
		});
		s.on("/carpool/gotOff", r -> {
			M o = party(s, r);
			if (!o.is("gotOn")) {
				return err("0", "乘客尚未上车");
			}
			o.put("gotOff", true);
			return ok();
		});
		s.on("/carpool/addComment", r -> {
			M o = party(s, r);
			boolean passenger = o.lng("passengerId") == r.me().id;
			String mine = passenger ? "1" : "2", status = o.str("commentStatus");
			if (!"2".equals(o.get("orderState")) || r.l("targetUserId") != o.lng(passenger ? "driverId" : "passengerId") || mine.equals(status) || "3".equals(status)) {
				return err("0", "不能评价");
			}
			o.put("commentStatus", "0".equals(status) ? mine : "3");
			s.list("comments").add(m("commentId", s.id(), "orderId", o.lng("orderId"), "userId", r.me().id, "targetUserId", r.l("targetUserId"),
					"status", r.s("status"), "comment", r.s("comment"), "userType", passenger ? "PASSENGER" : "DRIVER", "createTime", System.currentTimeMillis()));
			return ok();
		});
		s.on("/carpool/getCommentByUser", r -> find(s.list("comments"), c -> c.lng("targetUserId") == r.l("userId")));
		s.on("/carpool/praiseOrder", r -> {
			M o = party(s, r);
			List<Object> by = (List<Object>) o.computeIfAbsent("praisedBy", k -> new ArrayList<>());
			if ("2".equals(o.get("orderState")) && !by.contains(r.me().id)) {
				by.add(r.me().id);
				M other = s.user(o.lng("driverId") == r.me().id ? o.lng("passengerId") : o.lng("driverId")).p;
				other.put("adoreCount", other.lng("adoreCount") + 1);
			}
			return ok();
		});
		s.on("/carpool/getOrderHistory", r -> {
			boolean asDriver = r.s("ownerId") != null;
			long who = asDriver ? r.l("ownerId") : r.l("passengerId"), last = r.l("lastOrderId") == 0 ? Long.MAX_VALUE : r.l("lastOrderId");
			List<String> when = r.p.getOrDefault("condition", new ArrayList<>());
			List<M> found = find(s.orders, o -> o.lng(asDriver ? "driverId" : "passengerId") == who && o.lng("orderId") < last && !hidden(r, o, "orderId")
					&& (when.isEmpty() || when.contains(condition(o, asDriver))));
			found.sort(Comparator.comparingLong(o -> -o.lng("orderId")));
			return list(found.subList(0, r.s("count") == null ? found.size() : Math.min(found.size(), (int) r.l("count"))));
		});
		s.on("/carpool/hideOrderByIds", r -> {
			for (long id : r.ids("orderIds")) {
				M o = s.orders.get(id);
				if (o != null && (o.lng("driverId") == r.me().id || o.lng("passengerId") == r.me().id)) {
					r.me().hidden.add(id);
				}
			}
			return ok();
		});
	}

	static String condition(M o, boolean asDriver) {
		String state = o.str("orderState"), comments = o.str("commentStatus");
		switch (state) {
		case "0":
			return "PENDING";
		case "1":
			return "DEAL";
		case "2":
			return "3".equals(comments) || (asDriver ? "2" : "1").equals(comments) ? "CLOSE_COMMENT" : "CLOSE_NO_COMMENT";
		default:
			return "CANCEL";
		}
	}

	static void cancel(StubServer s, M o) {
		M d = s.demands.get(o.lng("demandId"));
		if ("1".equals(o.get("orderState")) && d != null && "2".equals(d.get("demandStatus"))) {
			reopen(d);
		}
		o.put("orderState", "-1");
	}

	static M reopen(M d) {
		if ("-1".equals(d.get("demandStatus"))) {
			throw new Fail(400);
		}
		long now = System.currentTimeMillis();
		d.putAll(m("demandStatus", "1", "updateTime", now));
		if ("TEMP".equals(d.get("type"))) {
			d.putAll(m("temporaryStartTime", now, "temporaryExpireTime", now + WAIT));
		}
		return d;
	}

	static M newDemand(StubServer s, User me, M d) {
		if (d == null || d.get("fromAddress") == null || d.get("toAddress") == null) {
			throw new Fail(400);
		}
		long id = s.id();
		double metres = dist(d.get("fromAddress"), d.get("toAddress"));
		d.putAll(m("demandId", id, "userId", me.id, "zoneId", me.p.get("zoneId") == null ? 0 : Long.parseLong(me.p.str("zoneId")), "zoneName", me.p.get("zoneName"),
				"createTime", System.currentTimeMillis(), "distance", metres, "demandStatus", "1"));
		if (d.dbl("cost") <= 0) {
			d.putAll(m("cost", price(metres), "price", price(metres)));
		}
		s.demands.put(id, reopen(d));
		return d;
	}

	static M newOffer(StubServer s, User me, M o) {
		if (o == null || o.get("fromAddress") == null || o.get("toAddress") == null) {
			throw new Fail(400);
		}
		long id = s.id(), now = System.currentTimeMillis();
		o.putAll(m("offerId", id, "ownerId", me.id, "zoneId", me.p.get("zoneId") == null ? 0 : Long.parseLong(me.p.str("zoneId")), "zoneName", me.p.get("zoneName"),
				"createTime", now, "updateTime", now, "offerStatus", "1"));
		if (o.dbl("cost") <= 0) {
			o.put("cost", price(dist(o.get("fromAddress"), o.get("toAddress"))));
		}
		s.offers.put(id, o);
		return o;
	}

	static M newOrder(StubServer s, User me, M o) {
		long id = s.id();
		M d = s.demands.get(o.lng("demandId"));
		if (o.dbl("cost") <= 0 && d != null) {
			o.put("cost", (int) d.dbl("cost"));
		}
		o.putAll(m("orderId", id, "serialNo", "CP" + id, "creatorId", me.id, "orderState", "0", "commentStatus", "0", "gotOn", false, "gotOff", false,
				"paymentAmount", o.dbl("cost"), "createTime", System.currentTimeMillis()));
		s.orders.put(id, o);
		return o;
	}

	static M edit(M target, M edit) {
		edit.keySet().retainAll(EDITABLE);
		target.putAll(edit);
		target.put("updateTime", System.currentTimeMillis());
		return target;
	}

	/** The offer with the count of open demands along its route. */
	static M offer(StubServer s, M o) {
		M v = copy(o);
		v.put("matchedCount", matched(s, o).size());
		return v;
	}

	static List<M> offers(StubServer s, List<M> found) {
		found.replaceAll(o -> offer(s, o));
		return found;
	}

	static List<M> matched(StubServer s, M offer) {
		return find(s.demands, d -> "1".equals(d.get("demandStatus")) && d.lng("userId") != offer.lng("ownerId") && matches(offer, d));
	}

	static boolean matches(M a, M b) {
		return dist(a.get("fromAddress"), b.get("fromAddress")) <= MATCH && dist(a.get("toAddress"), b.get("toAddress")) <= MATCH;
	}

	/** A demand as seen from a point: how far its start and its end are. */
	static M seen(M d, double lat, double lon) {
		M v = copy(d);
		v.putAll(m("fromDistance", dist(d.get("fromAddress"), lat, lon), "toDistance", dist(d.get("toAddress"), lat, lon)));
		return v;
	}

	/** Records whose start is near the given centre (clat/clon) or the caller, nearest first. */
	static List<M> around(StubServer s, Req r, java.util.Map<Long, M> from, Predicate<M> which) {
		double lat = r.s("clat") != null ? r.d("clat") : r.me().lat, lon = r.s("clon") != null ? r.d("clon") : r.me().lon;
		List<M> found = new ArrayList<>();
		for (M x : find(from, x -> which.test(x) && dist(x.get("fromAddress"), lat, lon) <= UserApi.NEARBY)) {
			found.add(seen(x, lat, lon));
		}
		found.sort(Comparator.comparingDouble(x -> x.dbl("fromDistance")));
		return found;
	}

	static List<M> find(java.util.Map<Long, M> from, Predicate<M> which) {
		return find(new ArrayList<>(from.values()), which);
	}

	static List<M> find(List<M> from, Predicate<M> which) {
		List<M> found = new ArrayList<>();
		for (M x : from) {
			if (which.test(x)) {
				found.add(x);
			}
		}
		return found;
	}

	static List<Long> ids(List<M> found, String key) {
		List<Long> ids = new ArrayList<>();
		for (M x : found) {
			ids.add(x.lng(key));
		}
		return ids;
	}

	static boolean hidden(Req r, M x, String key) {
		return r.uid != null && r.me().hidden.contains(x.lng(key));
	}

	/** The record with this id, which the caller owns (owner key). */
	static M own(java.util.Map<Long, M> from, long id, String owner, Req r) {
		M x = from.get(id);
		if (x == null || x.lng(owner) != r.me().id) {
			throw new Fail(400);
		}
		return x;
	}

	/** The order of the request's orderId, which the caller drives or rides. */
	static M party(StubServer s, Req r) {
		M o = s.orders.get(r.l("orderId"));
		if (o == null || o.lng("driverId") != r.me().id && o.lng("passengerId") != r.me().id) {
			throw new Fail(400);
		}
		return o;
	}
}
