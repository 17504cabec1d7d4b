/*
 * Drives app features end to end against a stub server under Robolectric: news, splash and popup
 * ads, upgrade checks, push messages, sharing, the chat widget, the page script bridge and the
 * event log. Most tests sign a user up, seed the server, open screens through open, and check the
 * intents the app starts using next and started. Both of these drain the application's shared
 * queue of started activities. Every screen opened through open is recorded and destroyed after
 * the test. Tests that change the server's content or the logger switch put them back in finally
 * blocks.
 */
package com.zenvetix.tonglou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.PushFilterActivity;
import com.zenvetix.tonglou.module.ads.PopupAdsActivity;
import com.zenvetix.tonglou.module.appwidget.AppWidgetEntryActivity;
import com.zenvetix.tonglou.module.appwidget.chat.ChatWidgetProvider;
import com.zenvetix.tonglou.module.appwidget.chat.RecentOrderUserActivity;
import com.zenvetix.tonglou.module.carpool.rate.CarpoolUserEvaluateListActivity;
import com.zenvetix.tonglou.module.entry.EntryActivity;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.module.share.ShareManager;
import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.module.upgrade.UpgradeActivity;
import com.zenvetix.tonglou.module.webview.WebViewActivity;
import com.zenvetix.tonglou.module.webview.WzoneJavascriptInterface4Activity;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.news.GetAllNewsRequest;
import com.zenvetix.tonglou.network.news.GetAllNewsResponse;
import com.zenvetix.tonglou.network.upload.UploadPhotoRequest;
import com.zenvetix.tonglou.stub.server.StubServer;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;

public class MiscJobsTest extends ServerTest {

	@Test
	public void newsListOpensAStoryWithItsShareData() {
		signUp("13960000001", "小新", "PASSENGER");
		server.publish("news", news("同楼拼车上线"));
		HomeActivity home = open(HomeActivity.class, null);
		home.onSettingClicked(null);
		// The click on position 1 opens the published story, so the test waits for the list to
		// hold two rows first.
		idleUntil(() -> list(home) != null && list(home).getCount() == 2);
		list(home).performItemClick(null, 1, 0);
		Intent web = next(WebViewActivity.class);
		// The expected link is the server's website plus the relative url that news gives every
		// story.
		assertEquals(ServerConfigManager.getInstance().getServer(app).getWebsite() + "/news/1.html", web.getStringExtra("url"));
		assertEquals("详情", web.getStringExtra("title"));
		assertEquals("同楼拼车上线", JsonUtil.fromJsonString(web.getStringExtra("shareObject"), ShareObject.class).getTitle());
	}

	@Test
	public void adsShowOnTheSplashAndPopUpOnceADayWithTheirNews() throws Exception {
		signUp("13960000002", "小广", "PASSENGER");
		upload("ad-pic");
		server.publish("news", news("春节拼车"));
		// The story's id is read back from the server so the ad's link can name it.
		long newsId = new GetAllNewsResponse(call(new GetAllNewsRequest(app))).getNewsList().get(0).getNewsId();
		// The image key matches the picture uploaded above, and the ad is placed in two positions
		// so the same ad serves the splash and the popup; the link's news_id leads the tap to that
		// story's page.
		server.publish("ads", map("id", "a1", "imgUrl", map("640x960", "ad-pic"), "showTime", 1, "position", Arrays.asList("FS01", "PU01"),
				"linkUrl", "http://127.0.0.1/a?type=news&news_id=" + newsId));
		AdsManager ads = AdsManager.getInstance();
		try {
			// Called directly instead of waiting for the manager's timer.
			requestAds();
			idleUntil(() -> ads.getPopupAds() != null);
			assertEquals("a1", ads.getSplashAds().getId());
			EntryActivity entry = open(EntryActivity.class, null);
			// A BitmapDrawable appears only once the uploaded picture has been loaded into the
			// splash image.
			idleUntil(() -> ((ImageView) entry.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
			next(HomeActivity.class);
			open(HomeActivity.class, null);
			// The home screen asks for the popup itself; the screen is then built from that very
			// intent.
			Activity popup = open(PopupAdsActivity.class, next(PopupAdsActivity.class));
			popup.findViewById(R.id.image).performClick();
			Intent web = next(WebViewActivity.class);
			assertEquals("春节拼车", JsonUtil.fromJsonString(web.getStringExtra("shareObject"), ShareObject.class).getTitle());
			assertTrue(popup.isFinishing());
			// shown today: the carpool screen does not pop it up again
			open(HomeActivity.class, null);
			settle();
			// started drains every pending intent, so a false here means no popup was started
			// since the last check.
			assertFalse(started(PopupAdsActivity.class));
		} finally {
			// the operator withdraws the ads
			restartServer("13960000008");
			requestAds();
			idleUntil(() -> ads.getSplashAds() == null);
		}
	}

	@Test
	public void upgradeCheckOffersANewerVersionAndKeepsDontRemind() {
		UpgradeManager up = UpgradeManager.getInstance();
		// The manager is a singleton, so exit and init reset whatever state earlier tests left.
		up.exit();
		up.init(app);
		// A one-element array lets the anonymous listener store its answer; null means no answer
		// yet.
		String[] got = new String[1];
		UpgradeManager.CheckVersionListener l = new UpgradeManager.CheckVersionListener() {
			public void checkVersionCallback(boolean noUpgrade, boolean forced, String notes, String url) {
				got[0] = noUpgrade + " " + forced + " " + notes;
			}

			public void networkError() {
				got[0] = "error";
			}
		};
		up.checkUpgradeByHand(app, l);
		idleUntil(() -> got[0] != null);
		// The default server offers nothing newer: no upgrade, not forced, no notes.
		assertEquals("true false null", got[0]);
		restart(up);
		assertFalse(up.hasNewVersion);

		// A higher version on the server makes the check start the upgrade screen even with a null
		// listener.
		server.latestVersion = "Android-9.0";
		up.requestCheckVersion(app, null);
		Intent i = next(UpgradeActivity.class);
		// The default of true makes the assert prove the extra is really false.
		assertFalse(i.getBooleanExtra("isForced", true));
		assertEquals("发现新版本Android-9.0", i.getStringExtra("notes"));
		Activity screen = open(UpgradeActivity.class, i);
		// The neutral button closes the screen, and the following restart shows the choice is
		// kept.
		click("发现新版本Android-9.0", DialogInterface.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());

		// After a restart the new version is still flagged, yet a repeat check starts no screen.
		restart(up);
		assertTrue(up.hasNewVersion);
		up.requestCheckVersion(app, null);
		settle();
		assertFalse(started(UpgradeActivity.class));
		// once the server's newest is ours again, no new version is flagged
		server.latestVersion = "0";
		got[0] = null;
		up.requestCheckVersion(app, l);
		idleUntil(() -> got[0] != null);
		assertFalse(up.hasNewVersion);
	}

	@Test
	public void pushInTheBackgroundNotifiesAndItsTapWakesTheAppIntoTheFlow() throws Exception {
		long me = signUp("13960000003", "小推", "PASSENGER").getUserId();
		// Push state is cleared and the app marked as backgrounded, so the message must go to a
		// notification.
		PushManager.getInstance().clear();
		ContextManager.getInstance().setRunningForground(false);
		// The payload carries a text and a custom part whose r field holds the receiver id; the
		// next test shows another id is ignored.
		push("{\"description\":\"您收到一条新评价\",\"custom_content\":{\"t\":\"58\",\"r\":\"" + me + "\"}}");
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertFalse(started(PushFilterActivity.class));
		// Sending the notification's pending intent stands in for the user's tap.
		shown.get(0).contentIntent.send();
		assertEquals("com.zenvetix.tonglou.action.MESSAGE", next(EntryActivity.class).getAction());
		assertEquals(1, BadgeMananger.getInstance().getCommentBadgeCount());
		// the start ends on the home screen, which hands the message on
		open(HomeActivity.class, null);
		Intent filter = next(PushFilterActivity.class);
		// A default of true makes the assert prove the extra is really false.
		assertFalse(filter.getBooleanExtra(PushFilterActivity.KEY_B_IS_FOREGROUND, true));
		open(PushFilterActivity.class, filter);
		assertEquals(me, next(CarpoolUserEvaluateListActivity.class).getLongExtra("KEY_L_USER_ID", 0));
		// The badge count lives in a singleton, so it is reset for later tests.
		BadgeMananger.getInstance().setCommentBadgeCount(0);
	}

	@Test
	public void pushReachesOnlyItsReceiverAndInFrontShowsAnAlert() {
		long me = signUp("13960000004", "小前", "DRIVER").getUserId();
		PushManager.getInstance().init(app);
		ContextManager.getInstance().setRunningForground(true);
		// Neither a payload that is not JSON nor one addressed to another user id starts the
		// filter screen.
		push("not json");
		push("{\"description\":\"订单已取消\",\"custom_content\":{\"t\":\"39\",\"r\":\"" + (me + 1) + "\"}}");
		assertFalse(started(PushFilterActivity.class));
		push("{\"description\":\"订单已取消\",\"custom_content\":{\"t\":\"39\",\"r\":\"" + me + "\"}}");
		Intent filter = next(PushFilterActivity.class);
		// The default of false makes the assert prove the app marked itself as in front.
		assertTrue(filter.getBooleanExtra(PushFilterActivity.KEY_B_IS_FOREGROUND, false));
		Activity a = open(PushFilterActivity.class, filter);
		// Lets the filter screen put up its alert before the button is looked for.
		frame();
		click("订单已取消", DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareWithoutWeChatOrWeiboTellsTheUser() {
		signUp("13960000010", "小享", "PASSENGER");
		Activity a = Robolectric.setupActivity(Activity.class);
		ShareObject so = new ShareObject();
		so.setTitle("同楼拼车");
		so.setUrl("http://127.0.0.1/share");
		// The WeChat client is not installed in the test environment, so sharing only shows a
		// toast.
		ShareManager.getInstance().share(a, so, ShareManager.TYPE_WECHAT, null);
		frame();
		assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
		ShareManager.getInstance().share(a, so, ShareManager.TYPE_ALL, null);
		frame();
		// Sharing to all shows a chooser of three entries; item 2 leads to the Weibo not-installed
		// toast.
		AlertDialog chooser = alert(d -> d.getListView() != null);
		assertEquals(3, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(2);
		frame();
		assertEquals(a.getString(R.string.dont_install_sina_weibo), ShadowToast.getTextOfLatestToast());
		// an image is fetched first; when it can't be had nothing is shared
		so.setImage("no-such-image");
		// With an image set, the image is fetched before sharing; its failure shows a network
		// error toast built on a custom view.
		ShareManager.getInstance().share(a, so, ShareManager.TYPE_WEIBO, null);
		// The count is taken first so the wait ends only on a toast shown after this call.
		int toasts = ShadowToast.shownToastCount();
		idleUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(a.getString(R.string.network_error), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_tip)).getText());
	}

	@Test
	public void chatWidgetOpensTheRecentCarpoolPartners() {
		signUp("13960000005", "小件", "PASSENGER");
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Creates a widget from the provider and its layout, then taps its icon as a user would.
		int id = shadowOf(widgets).createWidget(ChatWidgetProvider.class, R.layout.appwidget_chat);
		shadowOf(widgets).getViewFor(id).findViewById(R.id.icon_container).performClick();
		Intent entry = next(AppWidgetEntryActivity.class);
		assertEquals("ChatWidgetProvider", entry.getStringExtra(AppWidgetEntryActivity.KEY_S_FROM));
		Activity a = open(AppWidgetEntryActivity.class, entry);
		next(RecentOrderUserActivity.class);
		// The entry screen forwards to the recent partners list and then finishes.
		idleUntil(a::isFinishing);
	}

	@Test
	public void pageScriptSetsTitleAndShareAndGoesHome() {
		signUp("13960000006", "小页", "PASSENGER");
		Activity host = Robolectric.setupActivity(Activity.class);
		FlowUtil.startWebView(host, "/page.html", "活动");
		WebViewActivity page = open(WebViewActivity.class, next(WebViewActivity.class));
		WzoneJavascriptInterface4Activity js = (WzoneJavascriptInterface4Activity) shadowOf((WebView) page.findViewById(R.id.webview))
				.getJavascriptInterface("WzoneJSBridge");
		assertTrue(js.isWzone());
		js.setTitle("绿色出行");
		// After a title is set the last menu item shows the refresh image; after share data is set
		// it shows the share image.
		assertEquals(R.drawable.navbar_refresh, menuImage(page));
		js.setShareObject("http://127.0.0.1/green", null, "绿色出行", "一起拼车");
		frame();
		assertEquals("绿色出行", page.getActionBar().getTitle());
		assertEquals(R.drawable.navbar_share, menuImage(page));
		// a link of the website stays in the page; another site's opens in the browser, away from the bridge
		WebView view = (WebView) page.findViewById(R.id.webview);
		// Of the two links, the first stays in the view and the second leaves it for an
		// ACTION_VIEW intent, as the asserts below show.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8090/page2.html");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/");
		assertEquals("http://127.0.0.1:8090/page2.html", shadowOf(view).getLastLoadedUrl());
		Intent outside = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://example.com/", outside.getAction() + " " + outside.getDataString());
		// popToRoot takes the app back to the home screen.
		js.popToRoot();
		next(HomeActivity.class);
		// so does the help page in home's side menu
		HomeActivity home = open(HomeActivity.class, null);
		// The help page in the side menu uses a web view whose client sends outside links to the
		// browser too.
		home.onHelpClicked(null);
		frame();
		WebView help = (WebView) home.findViewById(R.id.webview);
		shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "https://example.com/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void eventLogIsSentInBatchesAndKeptWhileTheServerIsAway() throws Exception {
		signUp("13960000007", "小志", "PASSENGER");
		// The logger switch is global, so it is turned off again in finally.
		Logger.isEnabled = true;
		try {
			for (int i = 0; i < 30; i++) {
				Logger.logEvent("WZ_E20_SHARE_MENU", app, "n", String.valueOf(i));
			}
			// All 30 events reach the server's logs; the first shows the type GLOBAL and its key
			// and value joined as n=0.
			idleUntil(() -> logs().size() == 30);
			assertEquals("GLOBAL", logs().get(0).get("type"));
			assertEquals("n=0", logs().get(0).get("parameters"));
			// Lets pending uploads finish before the server stops.
			settle();
			server.stop();
			for (int i = 0; i < 30; i++) {
				Logger.logEvent("UI", "ENTER", app);
			}
			// With the server gone, the 30 events are kept together in one cache file.
			idleUntil(() -> cached().length == 1);
			// The restarted server holds no logs, so after the flush it holds exactly the 30
			// cached events, the last with action ENTER.
			restartServer("13960000009");
			Logger.flush(app);
			idleUntil(() -> cached().length == 0);
			assertEquals(30, logs().size());
			assertEquals("ENTER", logs().get(29).get("action"));
		} finally {
			Logger.isEnabled = false;
		}
	}

	// helpers

	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** Screens end with the test, so none is left listening to a later one. */
	@After
	public void closeScreens() {
		// JUnit makes a new test instance for each test, so opened holds only this test's screens.
		for (ActivityController<?> c : opened) {
			c.destroy();
		}
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the screen through creation to a resumed, visible state.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Whether the app has started this screen since last asked. */
	private boolean started(Class<?> screen) {
		boolean found = false;
		// Drains the whole queue; found stays true once any intent names this screen.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			found |= screen.getName().equals(i.getComponent().getClassName());
		}
		return found;
	}

	/**
	 * Keys and values alternate: map("a", 1, "b", 2) gives {a=1, b=2}; an odd count throws at kv[i
	 * + 1].
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> news(String title) {
		// Every story gets the same relative url and detail title, which the news test checks.
		return map("title", title, "detailTitle", "详情", "content", title + "了", "url", "/news/1.html", "weiboContent", title);
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** The screen the app starts next of this class, running the main looper until it does. */
	private Intent next(Class<?> screen) {
		Intent[] i = new Intent[1];
		// Each check takes one intent from the queue, so intents for other screens started before
		// the match are discarded.
		idleUntil(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && new ComponentName(app, screen).equals(i[0].getComponent()));
		return i[0];
	}

	/** Runs the main looper for a second, for answers that start nothing. */
	private void settle() {
		// Measured in wall-clock time: about one second from now.
		long end = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** The server comes back without its former state; a user signs in to it again. */
	private void restartServer(String phone) throws Exception {
		server.stop();
		// The field now refers to a new server without any earlier data.
		server = new StubServer();
		server.start();
		signUp(phone, "小回", "PASSENGER");
	}

	/** The alert on show that passes the check (a former test's stale session may show one of its own). */
	private static AlertDialog alert(Predicate<AlertDialog> which) {
		// The first shown alert that passes the check wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && which.test((AlertDialog) d)) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no such alert");
	}

	/** Taps a button of the alert showing this message. */
	private void click(String message, int button) {
		// String.valueOf turns a null message into "null", so an alert without a message never
		// matches a real text.
		alert(d -> message.equals(String.valueOf(shadowOf(d).getMessage()))).getButton(button).performClick();
		frame();
	}

	private void restart(UpgradeManager up) {
		up.exit();
		up.init(app);
	}

	private void push(String message) {
		// A broadcast in the format of the Baidu push service, restricted to this app's package,
		// with the payload under message_string.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", message));
		frame();
	}

	/** What the manager's timer runs. */
	private void requestAds() throws Exception {
		// The private request method is reached by reflection.
		Method m = AdsManager.class.getDeclaredMethod("requestAds");
		m.setAccessible(true);
		m.invoke(AdsManager.getInstance());
	}

	/** The operator puts an image on the media server. */
	private void upload(String id) {
		// A 64 by 96 bitmap filled with one colour and compressed to PNG is uploaded under the
		// given id.
		Bitmap b = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF2E7D32);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		assertTrue(call(new UploadPhotoRequest(app, id, png.toByteArray())).isStatusOK());
	}

	private HttpResponse call(HttpRequest request) {
		HttpResponse[] got = new HttpResponse[1];
		// The listener stores the response; the wait below ends when it arrives.
		NetworkTask.execute(request, new IActionListener() {
			public void actionFinished(HttpRequest r, HttpResponse response) {
				got[0] = response;
			}
		});
		idleUntil(() -> got[0] != null);
		return got[0];
	}

	private static int menuImage(Activity a) {
		Menu menu = optionsMenu(a);
		// The last menu item's action view is an ImageView; the result is the resource id its
		// drawable was created from.
		return shadowOf(((ImageView) menu.getItem(menu.size() - 1).getActionView()).getDrawable()).getCreatedFromResId();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> logs() {
		try {
			// Reads the stub server's private list of logs by reflection; any failure becomes an
			// IllegalStateException.
			Method m = StubServer.class.getDeclaredMethod("list", String.class);
			m.setAccessible(true);
			return (List<Map<String, Object>>) m.invoke(server, "logs");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private File[] cached() {
		// Only cache files named with the logger's prefix are counted.
		return app.getCacheDir().listFiles((d, n) -> n.startsWith("ttx_client_log_"));
	}
}
