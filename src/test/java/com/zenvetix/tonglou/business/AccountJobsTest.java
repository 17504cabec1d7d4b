/*
 * Exercises the account side of the app through the real managers and screens against the
 * StubServer: Alipay payment of a confirmed order, the split of a fare into voucher, balance and
 * Alipay, voucher lists, coupon codes, the journal, and Alipay binding and transfers. order builds
 * a confirmed ride, and paidByCoupon has a published 60 yuan coupon pay it so the driver's balance
 * holds the fare. screen opens activities that closeScreens tears down after each test. Every
 * signUp switches the ContextManager session, so each helper says who is signed in when it
 * returns.
 */
package com.zenvetix.tonglou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.AccountBean;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.ExtraPurchaseItemBean;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.VoucherBean;
import com.zenvetix.tonglou.module.account.journal.JournalListActivity;
import com.zenvetix.tonglou.module.account.transfer.TransferAlipayActivity;
import com.zenvetix.tonglou.module.account.voucher.AddCouponCodeActivity;
import com.zenvetix.tonglou.module.account.voucher.VoucherHistoryActivity;
import com.zenvetix.tonglou.module.account.voucher.VoucherListActivity;
import com.zenvetix.tonglou.module.carpool.pay.AlipayCheckInActivity;
import com.zenvetix.tonglou.module.carpool.pay.AlipayCheckInSuccessActivity;
import com.zenvetix.tonglou.module.carpool.pay.CarpoolPayPreviewActivity;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.util.JsonUtil;

public class AccountJobsTest extends ServerTest {

	private final CarpoolManager carpool = CarpoolManager.getInstance();
	private final List<ActivityController<?>> screens = new ArrayList<>();

	private static PlacemarkBean place(double lat) {
		PlacemarkBean p = new PlacemarkBean();
		p.setName("P" + lat);
		p.setLat(lat);
		p.setLon(116.4);
		return p;
	}

	/** A passenger's demand of km kilometres that a driver grabs and the passenger confirms; the passenger is signed in after. */
	private CarpoolOrderBean order(String passenger, String driver, double km) {
		signUp(passenger, "乘客", "PASSENGER");
		CarpoolDemandBean d = new CarpoolDemandBean();
		d.setType("TEMP");
		d.setFromAddress(place(39.9));
		// One degree of latitude is taken as 111 km, so the destination lies km kilometres north;
		// for km=7 it sits at 39.9+0.063.
		d.setToAddress(place(39.9 + km / 111));
		CarpoolDemandBean made = this.<CarpoolDemandBean>await(l -> carpool.createDemand(app, d, l)).data;
		signUp(driver, "司机", "DRIVER");
		// The driver creates the order from the passenger's demand, naming the passenger by the
		// demand's user id; the passenger must then sign in again to accept it.
		CarpoolOrderBean o = this.<CarpoolOrderBean>await(l -> carpool.requestCreateOrderAsDriverFromDemand(app, made, made.getUserId(), l)).data;
		signUp(passenger, "乘客", "PASSENGER");
		assertTrue(this.<Void>await(l -> carpool.requestAcceptOrder(app, o, l)).success);
		// An accepted order must read state "1" on the server; callers get the server's fresh
		// copy.
		return state(o, "1");
	}

	private CarpoolOrderBean state(CarpoolOrderBean o, String expected) {
		CarpoolOrderBean now = this.<CarpoolOrderBean>await(l -> carpool.queryOrder(app, o.getOrderId(), l)).data;
		assertEquals(expected, now.getOrderState());
		return now;
	}

	private boolean redeem(String code) {
		// True only when the server turns the code into a voucher; a used or unknown code gives
		// false, as aCouponCodeAddsAVoucherOnce checks.
		return this.<Void>await(l -> carpool.generateVoucherWithCouponCode(app, code, l)).success;
	}

	private List<VoucherBean> vouchers() {
		return this.<List<VoucherBean>>await(l -> carpool.requestCarpoolVouchers(app, 0, 0, l)).data;
	}

	private AccountBean account() {
		return this.<AccountBean>await(l -> ContextManager.getInstance().requestAccountSummary(app, l)).data;
	}

	/** The driver of a km order that its passenger paid wholly with a 60 yuan coupon; the driver is signed in after. */
	private CarpoolOrderBean paidByCoupon(String passenger, String driver, double km) {
		server.publish("coupons", Map.of("code", "FREE60", "voucherName", "免单券", "cost", 60));
		CarpoolOrderBean o = order(passenger, driver, km);
		assertTrue(redeem("FREE60"));
		// The voucher id goes to both the pre-pay and the pay request with the other two amounts
		// 0, so the coupon alone pays. For a 7 km order that fare is 15, which the journal and
		// account home then show as the driver's balance.
		long v = vouchers().get(0).getVoucherId();
		assertTrue(this.<Void>await(l -> carpool.requstPrePayOrder(app, o, 0, v, 0, l)).success);
		assertTrue(this.<CarpoolOrderBean>await(l -> carpool.requestPayOrder(app, o, 0, v, 0, l)).success);
		signUp(driver, "司机", "DRIVER");
		return o;
	}

	private <T extends Activity> T screen(Class<T> type, Intent intent) {
		// the profile edit signUp leaves running stores the user: a screen that reloads it must not read it half-written
		idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// A given intent keeps its extras but is pointed at type, so an intent that another screen
		// started can be opened here.
		ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent.setClass(app, type)).setup();
		screens.add(c);
		return c.get();
	}

	@After
	public void closeScreens() {
		// Each screen is paused, stopped and destroyed in that order, then the session is cleared
		// so the next test starts signed out.
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		ContextManager.getInstance().clear();
	}

	/** The pay screen as FlowUtil starts it, once the account summary has come. */
	private CarpoolPayPreviewActivity preview(CarpoolOrderBean o) {
		CarpoolPayPreviewActivity a = screen(CarpoolPayPreviewActivity.class, new Intent().putExtra(CarpoolPayPreviewActivity.KEY_O_CARPOOL_ORDER, JsonUtil.toJsonString(o)));
		// The preview shows a dialog while the account summary loads; amounts are read only after
		// that dialog has closed.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** The list's rows, once it has some. */
	private ListView rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// getCount includes header and footer rows, so data has arrived only once the count passes
		// them.
		idleUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	/** Runs action, then the looper until a new alert shows; gives its message. */
	private String alert(Runnable action) {
		// Alerts are told apart by identity: the wait ends on any alert other than the one that
		// was latest before the action.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** What the pay button offers: "confirm", or the Alipay amount. */
	private static String offered(Activity a) {
		View alipay = a.findViewById(R.id.pay_button_alipay);
		// A hidden Alipay button means nothing is left for Alipay to pay, which the tests write as
		// "confirm".
		return alipay.getVisibility() == View.VISIBLE ? ((TextView) alipay.findViewById(R.id.money)).getText().toString() : "confirm";
	}

	private static void choose(Activity a, VoucherBean v) {
		// Request code 10001 with RESULT_OK and the voucher as JSON is delivered as if the voucher
		// picker had returned it.
		shadowOf(a).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("voucher", JsonUtil.toJsonString(v)));
	}

	private static View commit(Activity a) {
		return optionsMenu(a).getItem(0).getActionView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void alipayPaymentLeavesTheOrderUnpaidUntilAlipayHasPaid() throws Exception {
		CarpoolOrderBean o = order("13920000001", "13920000002", 7);
		CarpoolPayPreviewActivity screen = preview(o);
		View pay = screen.findViewById(R.id.pay_button);
		assertEquals("15.0", offered(screen));
		// With no PayTask result set, the first pay click gives the failure alert, and the order
		// stays in state "1".
		assertEquals(app.getString(R.string.carpool_alipay_fail), alert(pay::performClick));
		state(o, "1");

		// Alipay's notice to the server, then its answer to the app
		String notify = ServerConfigManager.getInstance().getServer(app).getAppBaseUrl().replace("/service", "/alipay/payOrder");
		// The notice URL is the app's base URL with "/service" swapped for "/alipay/payOrder". The
		// whole response is read, so the server has handled the notice before the app pays again.
		try (InputStream in = new URL(notify + "?trade_status=TRADE_SUCCESS&total_fee=15.00&out_trade_no=" + AlipayManager.getOrderTradeNo(o)).openStream()) {
			in.readAllBytes();
		}
		// The next PayTask call gives this result string, so the second click shows the success
		// alert and the server moves the order to "2".
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		assertEquals(app.getString(R.string.carpool_alipay_success), alert(pay::performClick));
		state(o, "2");
	}

	@Test
	public void theFareIsSplitIntoVoucherBalanceAndAlipayAndPaidWithoutAlipay() {
		// The first ride leaves 13920000012 as a driver with a balance of 15. The roles then swap,
		// and the same user becomes the passenger of a 20 km order costing 25.
		paidByCoupon("13920000011", "13920000012", 7);
		server.publish("coupons", Map.of("code", "TEN", "voucherName", "十元券", "cost", 10));
		CarpoolOrderBean o = order("13920000012", "13920000011", 20);
		assertTrue(redeem("TEN"));
		// The journal is opened with a total of 15 before paying and must later show 0, so it
		// follows account changes while it is open.
		JournalListActivity journal = screen(JournalListActivity.class, new Intent().putExtra("totalAmount", 15.0));
		CarpoolPayPreviewActivity screen = preview(o);
		assertEquals("25.0", text(screen, R.id.cost));
		// Worked split: the cost of 25 less the 15 balance leaves 10 for Alipay; with the 10
		// voucher chosen nothing is left, and the button turns to confirm.
		assertEquals("10.0", offered(screen));
		choose(screen, vouchers().get(0));
		assertEquals("confirm", offered(screen));
		CompoundButton useBalance = (CompoundButton) screen.findViewById(R.id.account_balance_switch);
		// Without the balance, the Alipay share is 25 less the 10 voucher, which is 15.
		useBalance.setChecked(false);
		assertEquals("15.0", offered(screen));
		useBalance.setChecked(true);
		// With the balance back on, paying needs no Alipay result and succeeds; afterwards both
		// the balance and the voucher total are 0.
		assertEquals(app.getString(R.string.carpool_alipay_success), alert(screen.findViewById(R.id.pay_button)::performClick));
		state(o, "2");
		AccountBean after = account();
		assertEquals(0, after.getWzoneMoney(), 0.001);
		assertEquals(0, after.getVoucherCost(), 0.001);
		assertEquals("0", text(journal, R.id.total_amount));
	}

	@Test
	public void accountHomeShowsBalanceVouchersAndExtraPurchases() {
		paidByCoupon("13920000031", "13920000032", 7);
		server.publish("coupons", Map.of("code", "TEN", "voucherName", "十元券", "cost", 10));
		server.publish("shop", Map.of("name", "洗车券", "url", "http://127.0.0.1/shop/1", "cost", 9.9, "originalCost", 30, "sellCount", 3));
		assertTrue(redeem("TEN"));
		HomeActivity home = screen(HomeActivity.class, null);
		// executePendingTransactions runs the fragment switch that the account click queued, so
		// the account views exist when they are read.
		home.onAccountClicked(null);
		home.getFragmentManager().executePendingTransactions();
		ListView list = rows(home);
		// Row 1 holds the published shop item; the labels show the 15 from the coupon-paid ride
		// and the 10 from TEN.
		assertEquals("洗车券", ((ExtraPurchaseItemBean) list.getItemAtPosition(1)).getName());
		assertEquals(View.GONE, home.findViewById(R.id.no_result).getVisibility());
		assertEquals("¥15", text(home, R.id.account_yue));
		assertEquals("¥10", text(home, R.id.account_pinchequan));
		// After an account-change notice carrying -5.0, the balance label must turn to "--".
		NotificationCenter.getInstance().postNotification("NOTIFICATION_ACCOUNT_CHANGED", -5.0);
		idleUntil(() -> "--".equals(text(home, R.id.account_yue)));
	}

	@Test
	public void journalListShowsTheBalanceAndItsEntries() {
		paidByCoupon("13920000041", "13920000042", 7);
		JournalListActivity journal = screen(JournalListActivity.class, new Intent().putExtra("totalAmount", 15.0));
		ListView list = rows(journal);
		// The journal holds the 15 from the coupon-paid ride: two rows besides the footers, with
		// row 1 reading +15.
		assertEquals("15", text(journal, R.id.total_amount));
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		assertEquals("+15", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.amount)).getText().toString());
		// With no Alipay account bound, the Alipay action answers with an alert rather than a
		// screen.
		assertEquals("您还未设置支付宝账号", alert(() -> journal.onAlipayClicked(null)));
	}

	@Test
	public void vouchersAndTheirHistoryAreListed() {
		paidByCoupon("13920000051", "13920000052", 7);
		server.publish("coupons", Map.of("code", "TEN", "voucherName", "十元券", "cost", 10));
		// signUp with an existing phone only signs that user in again, because its sign-in request
		// succeeds.
		signUp("13920000051", "乘客", "PASSENGER");
		assertTrue(redeem("TEN"));
		ListView list = rows(screen(VoucherListActivity.class, null));
		// The first data row after the headers is the unused TEN voucher; the history holds the
		// FREE60 voucher spent on the ride, marked USED.
		assertEquals("十元券", ((VoucherBean) list.getItemAtPosition(list.getHeaderViewsCount())).getVoucherName());
		VoucherBean used = (VoucherBean) rows(screen(VoucherHistoryActivity.class, null)).getItemAtPosition(0);
		assertEquals("免单券", used.getVoucherName());
		assertEquals("USED", used.getVoucherStatus());
	}

	@Test
	public void aCouponCodeAddsAVoucherOnce() {
		server.publish("coupons", Map.of("code", "TEN", "voucherName", "十元券", "cost", 10));
		signUp("13920000061", "乘客", "PASSENGER");
		AddCouponCodeActivity add = screen(AddCouponCodeActivity.class, null);
		((TextView) add.findViewById(R.id.input_coupon_code_edit_text)).setText("TEN");
		// Committing the typed code redeems it; the screen finishes with RESULT_OK only after the
		// server has answered.
		commit(add).performClick();
		idleUntil(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(10, vouchers().get(0).getCost(), 0.001);

		// The same code a second time and an unknown code are both refused, so exactly one voucher
		// remains.
		assertFalse(redeem("TEN"));
		assertFalse(redeem("NONE"));
		assertEquals(1, vouchers().size());
	}

	@Test
	public void aBoundAlipayAccountTakesTransfersFromTheBalance() {
		// A 70 km order costs 60, which the 60 coupon covers wholly, so the driver's balance is
		// 60.
		paidByCoupon("13920000071", "13920000072", 70);
		AlipayCheckInActivity bind = screen(AlipayCheckInActivity.class, null);
		((TextView) bind.findViewById(R.id.name_edittext)).setText("张三");
		((TextView) bind.findViewById(R.id.account_edittext)).setText("13920000072");
		commit(bind).performClick();
		// The bind commit starts the success screen once the server answers; a fresh bind screen
		// then offers unbinding.
		idleUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
		assertEquals(AlipayCheckInSuccessActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ContextManager.getInstance().isCurrentUserHasAlipayCount());
		assertEquals(View.VISIBLE, screen(AlipayCheckInActivity.class, null).findViewById(R.id.unbind).getVisibility());

		JournalListActivity journal = screen(JournalListActivity.class, new Intent().putExtra("totalAmount", 60.0));
		// With an account bound, the same Alipay action now starts the transfer screen, whose
		// intent is opened through screen.
		journal.onAlipayClicked(null);
		Intent started = shadowOf(journal).getNextStartedActivity();
		TransferAlipayActivity transfer = screen(TransferAlipayActivity.class, started);
		((TextView) transfer.findViewById(R.id.amount)).setText("50");
		assertEquals("转账成功", alert(commit(transfer)::performClick));
		// 60 less the 50 transferred leaves 10, both on the server and in the journal that is
		// still open.
		assertEquals(10, account().getWzoneMoney(), 0.001);
		assertEquals("10", text(journal, R.id.total_amount));
		assertTrue(this.<ResponseBean>await(l -> ContextManager.getInstance().requestUnbindAlipayInfo(app, l)).success);
		assertFalse(ContextManager.getInstance().isCurrentUserHasAlipayCount());
	}
}
