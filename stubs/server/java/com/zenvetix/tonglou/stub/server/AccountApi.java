// Stand-in for the app's server: the account (balance, journal, vouchers, coupons, invitations, scores) and order payment.
package com.zenvetix.tonglou.stub.server;

import com.zenvetix.tonglou.stub.server.StubServer.M;
import com.zenvetix.tonglou.stub.server.StubServer.Req;
import com.zenvetix.tonglou.stub.server.StubServer.User;
import com.zenvetix.tonglou.util.DataUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static com.zenvetix.tonglou.stub.server.StubServer.*;

final class AccountApi {
	static final long DAY = 24 * 60 * MINUTE;
	static final double INVITE_VOUCHER = 5;
	private static String key;

	static void install(StubServer s) {
		s.on("/account/getAccount", r -> account(r.me()));
		s.on("/account/getAccountSummary", r -> account(r.me()));
		s.on("/account/getJournalList", r -> {
			long pos = r.s("pos") == null ? Long.MAX_VALUE : r.l("pos");
			List<M> found = new ArrayList<>();
			for (int i = r.me().journal.size() - 1; i >= 0 && found.size() < r.l("count"); i--) {
				if (r.me().journal.get(i).lng("journalId") < pos) {
					found.add(r.me().journal.get(i));
				}
			}
			return found;
		});
		s.on("/account/getVoucher", r -> vouchers(r, true));
		s.on("/account/getVoucherHistory", r -> vouchers(r, false));
		// Answers fixed partner and seller names rather than real Alipay merchant ids, together
		// with the key from alipayKey.
		s.on("/account/getAlipayInfo", r -> {
			r.me();
			return ok("partnerId", "stub-partner", "seller", "stub-seller", "key1", alipayKey());
		});
		s.on("/account/prePayCarpoolOrder", r -> {
			M o = CarpoolApi.party(s, r), bad = payable(r, o);
			if (bad != null) {
				return bad;
			}
			s.prepaid.put(o.lng("orderId"), m("wzoneMoney", r.d("wzoneMoney"), "voucherId", r.l("voucherId"), "alipayAmount", r.d("alipayAmount")));
			return ok();
		});
		s.on("/account/payCarpoolOrder", r -> {
			User me = r.me();
			M o = CarpoolApi.party(s, r), pre = s.prepaid.get(o.lng("orderId")), bad = payable(r, o);
			double money = r.d("wzoneMoney"), alipay = r.d("alipayAmount");
			if (bad != null || !signed(r, "orderId", "wzoneMoney", "voucherId", "alipayAmount")) {
				return bad != null ? bad : err("0", "签名错误");
			}
			if (pre == null || pre.dbl("wzoneMoney") != money || pre.lng("voucherId") != r.l("voucherId") || pre.dbl("alipayAmount") != alipay) {
				return err("0", "请重新支付");
			}
			if (alipay > 0 && s.alipayPaid.getOrDefault(o.lng("orderId"), 0.0) < alipay - 0.005) {
				return err("0", "支付宝付款尚未到账");
			}
			M voucher = voucher(me, r.l("voucherId"));
			if (voucher != null) {
				voucher.put("voucherStatus", "USED");
			}
			me.money -= money;
			journal(s, me, "PAYMENT", "支付拼车订单" + o.get("serialNo"), -(money + alipay));
			User driver = s.user(o.lng("driverId"));
			driver.money += o.dbl("paymentAmount");
			journal(s, driver, "INCOME", "拼车订单" + o.get("serialNo") + "收入", o.dbl("paymentAmount"));
			o.put("orderState", "2");
			s.prepaid.remove(o.lng("orderId"));
			s.alipayPaid.remove(o.lng("orderId"));
			return ok();
		});
		s.on("/account/payCarpoolOrderByCash", r -> {
			M o = CarpoolApi.party(s, r);
			if (!"1".equals(o.get("orderState"))) {
				return err("0", "订单不能支付");
			}
			o.put("orderState", "2");
			return ok();
		});
		s.on("/account/transferAlipay", r -> {
			User me = r.me();
			double amount = r.d("amount");
			if (!signed(r, "amount")) {
				return err("0", "签名错误");
			}
			if (me.p.get("alipayAccount") == null || amount <= 0 || amount > me.money + 0.005) {
				return err("0", me.p.get("alipayAccount") == null ? "请先绑定支付宝" : "提现金额有误");
			}
			me.money -= amount;
			journal(s, me, "ALIPAY", "提现到支付宝" + me.p.get("alipayAccount"), -amount);
			return ok();
		});
		// Alipay's notice that a trade was paid (the notify_url the app gives Alipay)
		s.routes.put("/wzone/alipay/payOrder", r -> {
			String trade = r.s("out_trade_no");
			if (trade != null && Arrays.asList("TRADE_SUCCESS", "TRADE_FINISHED").contains(r.s("trade_status"))) {
				s.alipayPaid.merge(Long.parseLong(trade.replaceAll("^CP|_.*$", "")), r.d("total_fee"), Double::sum);
			}
			return "success".getBytes(StandardCharsets.UTF_8);
		});
		s.on("/carpool/addVoucher", r -> {
			User me = r.me();
			for (M c : s.list("coupons")) {
				if (c.str("code") != null && c.str("code").equalsIgnoreCase(r.s("voucherCode"))) {
					List<Object> used = (List<Object>) c.computeIfAbsent("redeemedBy", k -> new ArrayList<>());
					if (used.contains(me.id)) {
						return err("0", "该优惠码已使用");
					}
					used.add(me.id);
					give(s, me, c.str("voucherName"), c.get("voucherType") == null ? "CARPOOL" : c.str("voucherType"), c.dbl("cost"));
					return ok();
				}
			}
			return invite(s, me, r.s("voucherCode"));
		});
		s.on("/carpool/useInviteCode", r -> invite(s, r.me(), r.s("code")));
		s.on("/carpool/getCarpoolInvitation", r -> {
			User me = r.me();
			String code = UserApi.inviteCode(s, me), url = "http://" + s.host + ":" + s.port + "/invite?code=" + code;
			String text = me.p.str("nickName") + "邀请你一起拼车，注册后填写邀请码" + code + "，你们各得" + (int) INVITE_VOUCHER + "元优惠券";
			return m("content", text, "smsContent", text + " " + url, "inviteCode", code, "shareUrl", url, "hasUsed", me.usedInvite != null,
					"weixinTitle", "一起拼车", "weixinContent", text, "weiboContent", text + " " + url, "weixinFeedContent", text, "weixinFeedShareUrl", url);
		});
		s.on("/bonus/balance", r -> ok("coins", s.user(r.l("userId")).coins));
		s.on("/bonus/getScore", r -> score(r.me(), r.s("scoreEvent"), 1));
		s.on("/bonus/getBadge", r -> {
			r.me().badges.add(r.s("badgeEvent"));
			return ok();
		});
	}

	/** Awards coins for an event once a day, and names them in the answer (ResponseBean.scores). */
	static M score(User u, String rule, int coins) {
		if (rule == null || !u.scored.add(rule + new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
			return ok();
		}
		u.coins += coins;
		return ok("scores", Arrays.asList(m("ruleName", rule, "coin", coins)));
	}

	static M give(StubServer s, User u, String name, String type, double cost) {
		long now = System.currentTimeMillis();
		M v = m("voucherId", s.id(), "voucherName", name, "voucherType", type, "voucherStatus", "UNUSED", "cost", cost, "startTime", now,
				"endTime", now + 30 * DAY, "newVoucher", true);
		u.vouchers.add(v);
		return v;
	}

	private static M invite(StubServer s, User me, String code) {
		User inviter = UserApi.byInvite(s, code);
		if (inviter == null || inviter == me || me.usedInvite != null) {
			return err("0", inviter == null ? "邀请码不存在" : "不能使用该邀请码");
		}
		me.usedInvite = inviter.inviteCode;
		give(s, me, "邀请奖励", "CARPOOL", INVITE_VOUCHER);
		give(s, inviter, "邀请奖励", "CARPOOL", INVITE_VOUCHER);
		return ok();
	}

	private static boolean usable(M v) {
		return "UNUSED".equals(v.get("voucherStatus")) && v.lng("endTime") > System.currentTimeMillis();
	}

	private static M voucher(User u, long id) {
		for (M v : u.vouchers) {
			if (id != 0 && v.lng("voucherId") == id && usable(v)) {
				return v;
			}
		}
		return null;
	}

	private static M account(User u) {
		List<M> list = new ArrayList<>();
		double total = 0;
		for (M v : u.vouchers) {
			if (usable(v)) {
				list.add(v);
				total += v.dbl("cost");
			}
		}
		return ok("wzoneMoney", u.money, "voucherCost", total, "voucherList", list);
	}

	private static List<M> vouchers(Req r, boolean usable) {
		List<M> found = new ArrayList<>();
		for (M v : r.me().vouchers) {
			if (usable(v) == usable && (r.s("type") == null || r.s("type").equals(v.get("voucherType")))) {
				M c = copy(v);
				c.put("soonExpire", usable && v.lng("endTime") - System.currentTimeMillis() < 3 * DAY);
				if (!usable && "UNUSED".equals(v.get("voucherStatus"))) {
					c.put("voucherStatus", "EXPIRED");
				}
				found.add(c);
				v.put("newVoucher", false);
			}
		}
		int start = Math.min((int) r.l("start"), found.size());
		return found.subList(start, r.s("count") == null ? found.size() : Math.min(found.size(), start + (int) r.l("count")));
	}

	/** Why the caller cannot pay the order with this split (balance, voucher, Alipay), or null. */
	private static M payable(Req r, M o) {
		User me = r.me();
		M v = voucher(me, r.l("voucherId"));
		double money = r.d("wzoneMoney"), alipay = r.d("alipayAmount");
		if (o.lng("passengerId") != me.id || !"1".equals(o.get("orderState"))) {
			return err("0", "订单不能支付");
		}
		if (money < 0 || alipay < 0 || money > me.money + 0.005 || r.l("voucherId") != 0 && v == null) {
			return err("0", "余额或优惠券不足");
		}
		return money + alipay + (v == null ? 0 : v.dbl("cost")) < o.dbl("paymentAmount") - 0.005 ? err("0", "支付金额不足") : null;
	}

	/** The request's sign is the MD5 the app makes of these parameters and its token. */
	private static boolean signed(Req r, String... keys) {
		HashMap<String, String> values = new HashMap<>();
		for (String k : keys) {
			values.put(k, r.p.containsKey(k) ? r.p.get(k).get(0) : null);
		}
		values.put("ssoToken", r.s("ssoToken"));
		return DataUtil.getMD5(values).equals(r.s("sign"));
	}

	private static void journal(StubServer s, User u, String type, String desc, double amount) {
		u.journal.add(m("journalId", s.id(), "journalType", type, "desc", desc, "amount", amount, "createTime", System.currentTimeMillis()));
	}

	/** The merchant's RSA private key the app signs Alipay orders with: base64 of the base64 PKCS#8 key. */
	private static synchronized String alipayKey() throws Exception {
		// The key is made once per process from a fresh 1024-bit RSA pair, so it changes from run
		// to run; a real merchant key is the one registered with Alipay, whose public half Alipay
		// checks order signatures against.
		if (key == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			String pkcs8 = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
			key = Base64.getEncoder().encodeToString(pkcs8.getBytes(StandardCharsets.UTF_8));
		}
		return key;
	}
}
