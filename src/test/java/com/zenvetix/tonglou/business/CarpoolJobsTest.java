/*
 * Walks carpool flows through the real screens and CarpoolManager against the StubServer. A
 * passenger prices and publishes a demand, a driver finds and grabs it, and the two then confirm,
 * pay by cash, get on and off, rate, cancel, or are refused. The helpers chain: priced fills
 * PublishDemandActivity by feeding it picker results, publish confirms it and keeps the waiting
 * screen's intent, grab opens the demand from the nearby list as the driver, and ride completes a
 * cash trip. Each login switches the ContextManager session, so a caller is left signed in as
 * whoever logged in last.
 */
package com.zenvetix.tonglou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;
import com.zenvetix.tonglou.app.push.PushMessage;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.module.appwidget.AppWidgetEntryActivity;
import com.zenvetix.tonglou.module.appwidget.chat.RecentOrderUserActivity;
import com.zenvetix.tonglou.module.carpool.demand.DemandWaitQiangDanActivity;
import com.zenvetix.tonglou.module.carpool.demand.PublishDemandActivity;
import com.zenvetix.tonglou.module.carpool.demand.PublishDemandHomeAndWorkActivity;
import com.zenvetix.tonglou.module.PushFilterActivity;
import com.zenvetix.tonglou.module.carpool.order.detail.OrderDetailActivity;
import com.zenvetix.tonglou.module.carpool.qiangdan.detail.QiangDanDetailActivity;
import com.zenvetix.tonglou.module.carpool.qiangdan.list.QiangDanNearbyActivity;
import com.zenvetix.tonglou.module.chat.detail.ChatDetailActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.util.JsonUtil;

public class CarpoolJobsTest extends ServerTest {

	final CarpoolManager carpool = CarpoolManager.getInstance();
	// the pickup is about 500 m east of the device's fix (39.9087,116.3975); to 望京 about 11 km, in the server's 5-15 km band
	final PlacemarkBean pickup = place("南河沿", 39.9087, 116.4034), wangjing = place("望京", 39.9967, 116.4700);

	/**
	 * Besides name and coordinates, the address is a fixed prefix plus the name, and the city is
	 * fixed too.
	 */
	static PlacemarkBean place(String name, double lat, double lon) {
		PlacemarkBean p = new PlacemarkBean();
		p.setName(name);
		p.setAddress("北京市朝阳区" + name);
		p.setCity("北京市");
		p.setLat(lat);
		p.setLon(lon);
		return p;
	}

	/** Signs the user up or in, then loads the context (zone) from the server as FlowUtil.startHome does before home opens. */
	void login(String phone, String character) {
		// The nickname is the role followed by the phone's digits from index 7 on, which are the
		// last four of an 11-digit number.
		signUp(phone, character + phone.substring(7), character);
		assertTrue(this.<Void>await(l -> ContextManager.getInstance().reloadContextFromServer(app, l)).success);
	}

	/** Signs the passenger in and prices a TEMP demand to 望京 on PublishDemandActivity. */
	PublishDemandActivity priced(String phone) {
		login(phone, "PASSENGER");
		PublishDemandActivity screen = Robolectric.buildActivity(PublishDemandActivity.class,
				new Intent(app, PublishDemandActivity.class).putExtra("KEY_DEMAND_TYPE", "TEMP")).setup().get();
		// Each pick clicks a button and answers the picker that the click started; the leave time
		// is one hour (3600000 ms) ahead.
		pick(screen, () -> screen.onFromAddressButtonClicked(null), new Intent().putExtra("placemark", JsonUtil.toJsonString(pickup)));
		pick(screen, () -> screen.onToAddressButtonClicked(null), new Intent().putExtra("placemark", JsonUtil.toJsonString(wangjing)));
		pick(screen, () -> screen.onLeaveTimeButtonClicked(null), new Intent().putExtra("time", System.currentTimeMillis() + 3600000));
		TextView cost = (TextView) screen.findViewById(R.id.cost);
		// The price shows up through the looper rather than at once, so the test waits for the
		// label; 15.0 is this route's fare, as demandPriceComesFromTheConfiguredPolicyByDistance
		// also checks.
		idleUntil(() -> cost.getText().toString().equals("15.0元"));
		return screen;
	}

	/** Publishes the priced demand; the demand that the screen hands the waiting screen. */
	CarpoolDemandBean publish(String phone) {
		PublishDemandActivity screen = priced(phone);
		screen.findViewById(R.id.confirmButton).performClick();
		// The waiting screen's intent is kept in waiting so that a test can later open that screen
		// with it.
		waiting = started(screen, DemandWaitQiangDanActivity.class);
		return JsonUtil.fromJsonString(waiting.getStringExtra("KEY_O_DEMAND"), CarpoolDemandBean.class);
	}

	Intent waiting;

	static void pick(Activity screen, Runnable click, Intent result) {
		click.run();
		ShadowActivity shadow = shadowOf(screen);
		// receiveResult answers the exact intent the click started; taking it off the queue means
		// the next pick reads its own intent.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	/** The next screen that this one starts, once it starts one. */
	Intent started(Activity screen, Class<?> next) {
		Intent[] intent = new Intent[1];
		idleUntil(() -> (intent[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(next.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	/** Signs the driver in, opens the demand from the nearby list and grabs it on its detail screen; the order that the order screen gets. */
	CarpoolOrderBean grab(String phone, CarpoolDemandBean demand) {
		login(phone, "DRIVER");
		QiangDanNearbyActivity list = Robolectric.buildActivity(QiangDanNearbyActivity.class).setup().get();
		ListView items = (ListView) list.findViewById(R.id.listview);
		idleUntil(() -> items.getItemAtPosition(0) != null);
		// The demand must be first in the list, and its pickup distance must read 500 to 509
		// metres with an optional decimal, matching the roughly 500 m between the device position
		// and the pickup.
		assertEquals(demand.getDemandId(), ((CarpoolDemandBean) items.getItemAtPosition(0)).getDemandId());
		String far = ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.fromAddressDistance)).getText().toString();
		assertTrue(far, far.matches("距我50\\d(\\.\\d)?米"));
		items.performItemClick(null, 0, 0);
		QiangDanDetailActivity detail = Robolectric.buildActivity(QiangDanDetailActivity.class, started(list, QiangDanDetailActivity.class)).setup().visible().get();
		// A single ACTION_DOWN event is sent to the grab button instead of a click; the resulting
		// order is read from the intent for OrderDetailActivity.
		detail.findViewById(R.id.qiangDanButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return JsonUtil.fromJsonString(started(detail, OrderDetailActivity.class).getStringExtra("KEY_O_ORDER"), CarpoolOrderBean.class);
	}

	/** The passenger confirms, pays by cash, gets on and off, as the order and pay screens do. */
	CarpoolOrderBean ride(String passenger, String driver) {
		CarpoolOrderBean order = grab(driver, publish(passenger));
		login(passenger, "PASSENGER");
		// Confirmation and cash payment run as the passenger; getting on and off act on the paid
		// order that the server returns.
		assertTrue(this.<Void>await(l -> carpool.requestAcceptOrder(app, order, l)).success);
		Answer<CarpoolOrderBean> paid = await(l -> carpool.requestPayOrderByCash(app, order, l));
		assertTrue(paid.success);
		// a collection may come at any time while the location fix that getting on waits for is on its way
		assertTrue(this.<Void>await(l -> {
			carpool.requestGetOn(app, paid.data, l);
			System.gc();
		}).success);
		assertTrue(this.<Void>await(l -> carpool.requestGetOff(app, paid.data, l)).success);
		return paid.data;
	}

	@Test
	public void passengerPublishesADemandPricedByItsDistance() {
		CarpoolDemandBean demand = publish("13910000001");
		// The published demand carries the fare of 15 and status "1", and it comes first among the
		// user's own demands.
		assertNotNull(demand.getDemandId());
		assertEquals(15, demand.getCost(), 0);
		assertEquals("1", demand.getDemandStatus());
		Answer<List<CarpoolDemandBean>> mine = await(l -> carpool.queryDemands(app, ContextManager.getInstance().getCurrentUserId(), l));
		assertEquals(demand.getDemandId(), mine.data.get(0).getDemandId());

		// the waiting screen, its shrink and expand animations running on, shows the demand's driver count and minutes left
		Activity wait = Robolectric.buildActivity(DemandWaitQiangDanActivity.class, waiting).setup().visible().get();
		TextView minutes = (TextView) wait.findViewById(R.id.time);
		idleUntil(() -> minutes.getText().length() > 0);
		// The clock moves 31 s on while the animations run; the minutes label must then read 9,
		// and no driver has grabbed yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("9", minutes.getText().toString());
		assertEquals("0位", ((TextView) wait.findViewById(R.id.driverCount)).getText().toString());
	}

	@Test
	public void aNewDestinationIsPricedBeforeTheDemandCanBeConfirmed() {
		PublishDemandActivity screen = priced("13910000121");
		pick(screen, () -> screen.onToAddressButtonClicked(null), new Intent().putExtra("placemark", JsonUtil.toJsonString(place("国贸", 39.9087, 116.4574))));
		// Changing the destination clears the known price, so confirming before the new price
		// comes only shows a toast.
		screen.findViewById(R.id.confirmButton).performClick();
		assertEquals("正在查询加价格", toast());
	}

	@Test
	public void aDemandPushOpensItsPublishScreenFilledWithTheDemand() {
		CarpoolDemandBean demand = publish("13910000111");
		// a TEMP demand, with no remark: the publish screen has its addresses and prices them again
		PushFilterActivity temp = republish(demand, "TEMP");
		PublishDemandActivity again = Robolectric.buildActivity(PublishDemandActivity.class, started(temp, PublishDemandActivity.class)).setup().get();
		TextView cost = (TextView) again.findViewById(R.id.cost);
		idleUntil(() -> cost.getText().toString().equals("15.0元"));
		assertEquals("南河沿 望京", ((TextView) again.findViewById(R.id.fromAddress)).getText() + " " + ((TextView) again.findViewById(R.id.toAddress)).getText());
		// WORK and HOME open the line picker, then the publish screen of the demand on top (the last started comes first)
		PushFilterActivity work = republish(demand, "WORK");
		Intent filled = started(work, PublishDemandActivity.class);
		started(work, PublishDemandHomeAndWorkActivity.class);
		assertEquals("望京", JsonUtil.fromJsonString(filled.getStringExtra(PublishDemandActivity.KEY_DEMAND_TOADDRESS), PlacemarkBean.class).getName());
	}

	/** The push that offers to publish a demand again, taken in front, and its offer accepted. */
	PushFilterActivity republish(CarpoolDemandBean demand, String type) {
		// The payload names the demand by dmdid and carries the type to publish it with; the
		// filter screen's alert is accepted, and the screen must then finish.
		Map<String, String> payload = Map.of("t", "68", "dmdid", String.valueOf(demand.getDemandId()), "type", type, "desc", "再约一次");
		PushFilterActivity filter = Robolectric.buildActivity(PushFilterActivity.class, new Intent(app, PushFilterActivity.class)
				.putExtra(PushFilterActivity.KEY_O_PUSH_MESSAGE, JsonUtil.toJsonString(new PushMessage("再约一次", payload)))).setup().get();
		// A frame lets the filter screen show its alert before alert() looks for it.
		frame();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(filter::isFinishing);
		return filter;
	}

	@Test
	public void driverFindsTheDemandAroundAPointAndGrabsIt() {
		CarpoolDemandBean demand = publish("13910000011");
		long passenger = demand.getUserId();
		CarpoolOrderBean order = grab("13910000012", demand);
		// A freshly grabbed order is in state "0", with the passenger from the demand, the
		// signed-in driver and the demand's fare of 15.
		assertEquals("0", order.getOrderState());
		assertEquals(passenger, order.getPassengerId());
		assertEquals(ContextManager.getInstance().getCurrentUserId(), order.getDriverId());
		assertEquals(demand.getDemandId(), order.getDemandId());
		assertEquals(15, order.getCost());
		// Queried at the pickup's own coordinates, the demand comes first with a from-distance
		// under 1.
		Answer<List<CarpoolDemandBean>> around = await(l -> carpool.queryAroundDemand(app, 39.9087, 116.4034, l));
		assertEquals(demand.getDemandId(), around.data.get(0).getDemandId());
		assertTrue(around.data.get(0).getFromDistance() < 1);
	}

	@Test
	public void passengerConfirmsTheGrabbedOrder() {
		CarpoolOrderBean order = grab("13910000022", publish("13910000021"));
		login("13910000021", "PASSENGER");
		assertTrue(this.<Void>await(l -> carpool.requestAcceptOrder(app, order, l)).success);
		// requestAcceptOrder also updates the order object it was given, not only the server's
		// copy.
		assertEquals("1", order.getOrderState());
		assertEquals("1", this.<CarpoolOrderBean>await(l -> carpool.queryOrder(app, order.getOrderId(), l)).data.getOrderState());
	}

	@Test
	public void passengerPaysByCashThenGetsOnAndOff() {
		CarpoolOrderBean order = ride("13910000031", "13910000032");
		// Cash payment takes the order to state "2"; getting on and off set flags both on the
		// returned order and on the server.
		assertEquals("2", order.getOrderState());
		assertTrue(order.isGotOn());
		assertTrue(order.isGotOff());
		CarpoolOrderBean server = this.<CarpoolOrderBean>await(l -> carpool.queryOrder(app, order.getOrderId(), l)).data;
		assertTrue(server.isGotOn() && server.isGotOff());
	}

	@Test
	public void bothSidesCommentAndTheOrderMovesToHistory() {
		CarpoolOrderBean order = ride("13910000041", "13910000042");
		// The passenger rates with the uid that CarpoolManager derives from the order. The comment
		// status becomes "1", and the order counts as history for the passenger.
		Answer<CarpoolOrderBean> rated = await(l -> carpool.requestPublishRate(app, order, CarpoolManager.getOrderUid(order), "VERY_GOOD", "准时", l));
		assertTrue(rated.success);
		assertEquals("1", rated.data.getCommentStatus());
		assertTrue(CarpoolManager.isCarpoolOrderPassengerRate(rated.data));
		assertTrue(CarpoolManager.isOrderInHistory(rated.data));

		login("13910000042", "DRIVER");
		// History is judged per signed-in user: the order is not history for the driver, whose own
		// rating moves the status to "3".
		assertFalse(CarpoolManager.isOrderInHistory(rated.data));
		rated = await(l -> carpool.requestPublishRate(app, order, CarpoolManager.getOrderUid(order), "VERY_GOOD", null, l));
		assertTrue(rated.success);
		assertEquals("3", rated.data.getCommentStatus());
		assertTrue(CarpoolManager.isCarpoolOrderDriverRate(rated.data));
	}

	@Test
	public void ongoingAndHistoryListsFollowTheOrder() {
		CarpoolOrderBean order = ride("13910000051", "13910000052");
		// The passenger rates here by passing the driver's id as the uid. Afterwards the
		// passenger's ongoing list is empty, and the order heads the history page read from 0 with
		// size 20.
		assertTrue(this.<CarpoolOrderBean>await(l -> carpool.requestPublishRate(app, order, order.getDriverId(), "VERY_GOOD", null, l)).success);
		Answer<List<CarpoolOrderBean>> ongoing = await(l -> carpool.queryCurrentUserOrderAsPassengerOnGoing(app, l));
		assertTrue(ongoing.success && ongoing.data.isEmpty());
		Answer<List<CarpoolOrderBean>> history = await(l -> carpool.queryCurrentUserOrderAsPassengerHistory(app, 0L, 20L, l));
		assertEquals(order.getOrderId(), history.data.get(0).getOrderId());

		login("13910000052", "DRIVER");
		// For the driver, who has not rated, the order is still ongoing, its passenger heads the
		// recent-users list, and the driver's history is empty.
		ongoing = await(l -> carpool.queryCurrentUserOrderAsDriverOnGoing(app, l));
		assertEquals(order.getOrderId(), ongoing.data.get(0).getOrderId());
		assertEquals(order.getPassengerId(), (long) carpool.getUsersOfRecentOrdersAsDriver().get(0));
		assertTrue(this.<List<CarpoolOrderBean>>await(l -> carpool.queryCurrentUserOrderAsDriverHistory(app, 0L, 20L, l)).data.isEmpty());
	}

	@Test
	public void chatWidgetOpensThePartnerAfterAStartAndNoneOfHisAfterLogout() throws Exception {
		CarpoolOrderBean order = ride("13910000091", "13910000092");
		assertTrue(this.<List<CarpoolOrderBean>>await(l -> carpool.queryCurrentUserOrderAsPassengerOnGoing(app, l)).success);
		// rated, the order is no longer ongoing: after a fresh start (a new manager) only what was saved names the driver
		assertTrue(this.<CarpoolOrderBean>await(l -> carpool.requestPublishRate(app, order, order.getDriverId(), "VERY_GOOD", null, l)).success);
		// Setting the private static field manager to null by reflection makes the next
		// getInstance build a new CarpoolManager that holds nothing from the ride.
		Field manager = CarpoolManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(null, null);
		shadowOf(app).clearNextStartedActivities(); // what the ride's screens started
		// The widget entry must open a chat with the rated order's driver, with quick reply on.
		Robolectric.buildActivity(AppWidgetEntryActivity.class).setup();
		Intent chat = nextStarted(ChatDetailActivity.class);
		assertEquals(order.getDriverId(), chat.getLongExtra("KEY_L_USER_ID", 0));
		assertTrue(chat.getBooleanExtra("KEY_B_SHOW_QUICK_REPLY", false));

		// logout clears the manager; a new user signs up
		CarpoolManager.getInstance().clear();
		signUp("13910000093", "新人", "PASSENGER");
		// After clear and a new user's sign-up there is no recent partner, so the widget opens the
		// recent-user list instead.
		Robolectric.buildActivity(AppWidgetEntryActivity.class).setup();
		nextStarted(RecentOrderUserActivity.class);
	}

	@Test
	public void remindThenCancelTheOrderAndCancelADemand() {
		CarpoolOrderBean order = grab("13910000062", publish("13910000061"));
		// Right after grabbing, the driver is still signed in and may remind; once the order is
		// cancelled, the same reminder is refused.
		assertTrue(this.<Void>await(l -> carpool.requestRemindOrder(app, order.getOrderId(), l)).success);
		login("13910000061", "PASSENGER");
		assertTrue(this.<Void>await(l -> carpool.requestAcceptOrder(app, order, l)).success);
		assertTrue(this.<Void>await(l -> carpool.requestCancelOrder(app, order, true, l)).success);
		// Cancelling sets the local order to "-1" and places it in the passenger's history.
		assertEquals("-1", order.getOrderState());
		Answer<List<CarpoolOrderBean>> history = await(l -> carpool.queryCurrentUserOrderAsPassengerHistory(app, 0L, 20L, l));
		assertEquals(order.getOrderId(), history.data.get(0).getOrderId());
		assertFalse(this.<Void>await(l -> carpool.requestRemindOrder(app, order.getOrderId(), l)).success);

		// the demand is open again once the order is cancelled: the passenger cancels it, and drivers no longer see it
		assertTrue(this.<Void>await(l -> carpool.requestCancelDemand(app, order.getDemandId(), l)).success);
		login("13910000062", "DRIVER");
		// Asked as the driver, queryNearbyDemandIds no longer lists the cancelled demand.
		assertFalse(this.<List<Long>>await(l -> carpool.queryNearbyDemandIds(app, l)).data.contains(order.getDemandId()));
	}

	@Test
	public void demandPriceComesFromTheConfiguredPolicyByDistance() {
		login("13910000071", "PASSENGER");
		// The price policy is fetched first; getDemandPriceItem then reads it locally by the
		// distance between the two places.
		assertTrue(this.<Void>await(l -> SystemConfigManager.getInstance().requestConfig(app, l)).success);
		SystemConfigManager config = SystemConfigManager.getInstance();
		// Worked prices: about 11 km to the second place gives 15, zero distance gives 8, and the
		// long trip to the far point gives 60.
		assertEquals(15, config.getDemandPriceItem(pickup, wangjing).getDefaultPrice(), 0);
		assertEquals(8, config.getDemandPriceItem(pickup, pickup).getDefaultPrice(), 0);
		assertEquals(60, config.getDemandPriceItem(pickup, place("天津", 39.1, 117.2)).getDefaultPrice(), 0);
		CarpoolOfferBean offer = new CarpoolOfferBean();
		offer.setFromAddress(pickup);
		offer.setToAddress(wangjing);
		// An offer works out its cost from its addresses by the same policy.
		assertEquals(15, offer.getCost(), 0);
		// The 9800 metres are shown in kilometres with one decimal, as 9.8.
		assertEquals("约9.8公里", carpool.getCostRulePrompt(9800, 0));
	}

	@Test
	public void refusedRequestsGiveFalseAndLeaveTheOrderAsItWas() {
		CarpoolDemandBean demand = publish("13910000081");
		CarpoolOrderBean order = grab("13910000082", demand);
		// the driver created the order: only the passenger may confirm it
		assertFalse(this.<Void>await(l -> carpool.requestAcceptOrder(app, order, l)).success);
		// A refused request leaves the local order state unchanged.
		assertEquals("0", order.getOrderState());
		// An empty order is refused with no HTTP response at all.
		Answer<Void> none = await(l -> carpool.requestAcceptOrder(app, new CarpoolOrderBean(), l));
		assertFalse(none.success);
		assertNull(none.response);

		login("13910000081", "PASSENGER");
		assertTrue(this.<Void>await(l -> carpool.requestAcceptOrder(app, order, l)).success);
		// not paid yet: no getting on
		assertFalse(this.<Void>await(l -> carpool.requestGetOn(app, order, l)).success);
		assertFalse(order.isGotOn());
		// Rating is refused before payment; the first cash payment succeeds, while a second
		// payment and a cancel after paying are refused, which leaves state "2".
		assertFalse(this.<CarpoolOrderBean>await(l -> carpool.requestPublishRate(app, order, order.getDriverId(), "VERY_GOOD", null, l)).success);
		assertTrue(this.<CarpoolOrderBean>await(l -> carpool.requestPayOrderByCash(app, order, l)).success);
		assertFalse(this.<CarpoolOrderBean>await(l -> carpool.requestPayOrderByCash(app, order, l)).success);
		assertFalse(this.<Void>await(l -> carpool.requestCancelOrder(app, order, true, l)).success);
		assertEquals("2", order.getOrderState());
		// a demand with no route is refused; so is grabbing a demand whose order is confirmed
		assertFalse(this.<CarpoolDemandBean>await(l -> carpool.createDemand(app, new CarpoolDemandBean(), l)).success);
		login("13910000082", "DRIVER");
		assertFalse(this.<CarpoolOrderBean>await(l -> carpool.requestCreateOrderAsDriverFromDemand(app, demand, demand.getUserId(), l)).success);
	}
}
