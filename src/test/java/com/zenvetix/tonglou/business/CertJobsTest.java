/*
 * Drives the zone and certification screens end to end against the ServerTest server. Each
 * activity is built with Robolectric and fed typed text, list taps, action bar clicks and
 * simulated activity results. Most tests start from user(), which clears ContextManager and signs
 * up a fresh phone number, so every screen afterwards reads that user's state. One screen is
 * chained to the next by opening the intent it started and by passing result intents back through
 * receiveResult. Assertions read the outcome from ContextManager, CertManager, toasts, alerts or
 * the finished activity's result.
 */
package com.zenvetix.tonglou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;
import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.module.cert.CertAddressPreviewActivity;
import com.zenvetix.tonglou.module.cert.CertAddressSentActivity;
import com.zenvetix.tonglou.module.cert.CertFillAddressActivity;
import com.zenvetix.tonglou.module.cert.CertSuccessActivity;
import com.zenvetix.tonglou.module.cert.CertingActivity;
import com.zenvetix.tonglou.module.cert.driver.CertCarBrandActivity;
import com.zenvetix.tonglou.module.cert.driver.CertCarModelActivity;
import com.zenvetix.tonglou.module.cert.driver.CertCarNumberActivity;
import com.zenvetix.tonglou.module.cert.driver.CertDriverSuccessActivity;
import com.zenvetix.tonglou.module.cert.driver.CertDriverUploadGroupPhotoActivity;
import com.zenvetix.tonglou.module.cert.driver.CertDriverUploadPhotoActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.module.setting.SettingsActivity;
import com.zenvetix.tonglou.module.webview.WebViewActivity;
import com.zenvetix.tonglou.module.zone.AddZoneActivity;
import com.zenvetix.tonglou.module.zone.ChangeZoneActivity;
import com.zenvetix.tonglou.module.zone.ZoneSearchActivity;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;

public class CertJobsTest extends ServerTest {

	/** A new user signed in as the login screen leaves the app: managers loaded, context from the server. */
	UserInfoBean user(String phone, String character) {
		// Clearing first keeps an earlier test's user and zone out of the new session. The
		// nickname is "用户" plus the phone from index 7 on, so "13930000011" becomes "用户0011".
		ContextManager.getInstance().clear();
		signUp(phone, "用户" + phone.substring(7), character);
		FlowUtil.loadManagers(app);
		// The reload must succeed, so a failed server call stops the test here rather than in a
		// later screen that reads the current user.
		assertTrue(this.<Void>await(l -> ContextManager.getInstance().reloadContextFromServer(app, l)).success);
		return ContextManager.getInstance().getCurrentUser();
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and action bar
		// exist before the caller touches them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the screen's action bar text button (ViewUtil.addActionbarTextMenu). */
	static void menu(Activity screen) {
		// A fresh menu is filled by the activity itself; item 0 is expected to carry a custom
		// action view whose click runs the screen's confirm step.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		menu.getItem(0).getActionView().performClick();
	}

	/**
	 * The cast is unchecked, so id must name an EditText in the screen's layout.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void zoneSearchReturnsTheFoundZoneAndAddsAMissingOne() {
		ContextManager.getInstance().clear();
		// The zone added here is the one the first search must find by a prefix of its name.
		ZoneBean found = this.<ZoneBean>await(l -> LoginManager.getInstance().addZone(app, "融科资讯中心1393", "110108", "北京市", "北京", "科学院南路2号", "海淀区", l)).data;
		ZoneSearchActivity search = open(ZoneSearchActivity.class, new Intent(app, ZoneSearchActivity.class));
		EditText keyword = ((ActionBarSearchView) search.getActionBar().getCustomView()).getEditText();
		ListView list = (ListView) search.findViewById(R.id.listview);
		keyword.setText("融科资讯");
		// Results arrive asynchronously, so the test idles until exactly one non-null row, the
		// matched zone, is listed.
		idleUntil(() -> list.getCount() == 1 && list.getItemAtPosition(0) != null);
		list.performItemClick(null, 0, 0);
		// Tapping the row finishes the search with RESULT_OK and the chosen zones as a JSON list
		// under "zones"; element 0 must carry the added zone's id.
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals(found.getZoneId(), JsonUtil.fromJsonStringToList(shadowOf(search).getResultIntent().getStringExtra("zones"), ZoneBean.class).get(0).getZoneId());

		search = open(ZoneSearchActivity.class, new Intent(app, ZoneSearchActivity.class));
		ListView none = (ListView) search.findViewById(R.id.listview);
		((ActionBarSearchView) search.getActionBar().getCustomView()).getEditText().setText("新楼1393");
		// A keyword with no match still yields one row, but its item is null; tapping that row
		// starts AddZoneActivity instead of returning a result.
		idleUntil(() -> none.getCount() == 1);
		assertNull(none.getItemAtPosition(0));
		none.performItemClick(null, 0, 0);
		Intent add = shadowOf(search).getNextStartedActivity();
		AddZoneActivity adding = open(AddZoneActivity.class, add);
		// onPickAddress starts a picker whose answer is faked below as a PlacemarkBean serialized
		// under "placemark".
		adding.onPickAddress(null);
		PlacemarkBean place = new PlacemarkBean();
		place.setName("新楼1393");
		place.setAddress("中关村大街1号");
		place.setCity("北京市");
		place.setProvince("北京");
		shadowOf(adding).receiveResult(shadowOf(adding).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("placemark", JsonUtil.toJsonString(place)));
		// The action bar button submits the new zone, and the screen finishes only after the
		// server answers, hence the wait on isFinishing.
		menu(adding);
		idleUntil(adding::isFinishing);
		// Handing AddZoneActivity's result back makes the search screen finish at once with the
		// created zone as its own "zones" result.
		shadowOf(search).receiveResult(add, Activity.RESULT_OK, shadowOf(adding).getResultIntent());
		assertTrue(search.isFinishing());
		ZoneBean made = JsonUtil.fromJsonStringToList(shadowOf(search).getResultIntent().getStringExtra("zones"), ZoneBean.class).get(0);
		assertEquals("新楼1393", made.getName());
		assertEquals("中关村大街1号", made.getAddress());
	}

	@Test
	public void aZoneChangesOnceIn30Days() {
		user("13930000011", "PASSENGER");
		// The zone is created through LoginManager and then fed to the change screen as if chosen
		// in the search screen.
		ZoneBean zone = this.<ZoneBean>await(l -> LoginManager.getInstance().addZone(app, "当代MOMA", "110101", "北京市", "北京", "香河园路1号", "东城区", l)).data;
		ChangeZoneActivity change = open(ChangeZoneActivity.class, new Intent(app, ChangeZoneActivity.class));
		change.onPickZone(null);
		shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("zones", JsonUtil.toJsonString(Collections.singletonList(zone))).putExtra("selectedIndex", 0));
		// Confirming the dialog sends the change; the screen finishes with RESULT_OK when the
		// server accepts it.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(change::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		// After the change, both the context zone and the user's zoneId point at the new zone,
		// whose status starts as PENDING.
		assertEquals(zone.getZoneId(), ContextManager.getInstance().getZone().getZoneId());
		assertEquals(zone.getZoneId(), ContextManager.getInstance().getCurrentUser().getZoneId());
		assertEquals("PENDING", ContextManager.getInstance().getCurrentUser().getZoneStatus());

		// A second attempt right after the first is refused up front: the frequency-limit alert
		// shows and no picker is started.
		change = open(ChangeZoneActivity.class, new Intent(app, ChangeZoneActivity.class));
		change.onPickZone(null);
		assertEquals(app.getString(R.string.change_zone_frequency_limit), shadowOf(alert()).getMessage().toString());
		assertNull(shadowOf(change).getNextStartedActivity());
		// the zone the user is in already: no request, success
		Answer<ResponseBean> same = await(l -> LoginManager.getInstance().changeZone(app, zone, l));
		assertTrue(same.success);
		assertNull(same.response);
		// An empty ZoneBean fails instead of being treated as the current zone.
		assertFalse(this.<ResponseBean>await(l -> LoginManager.getInstance().changeZone(app, new ZoneBean(), l)).success);
	}

	@Test
	public void checkInShowsTheScore() throws Exception {
		user("13930000012", "PASSENGER");
		// as after a new start of the app: the last check-in was not in this run
		Field last = LoginManager.class.getDeclaredField("lastCheckinTime");
		// setAccessible lets the test write the field whatever its access modifier is.
		last.setAccessible(true);
		last.setLong(LoginManager.getInstance(), 0);
		// checkin takes an activity to show its toast on; ChangeZoneActivity serves only as that
		// host.
		LoginManager.getInstance().checkin(open(ChangeZoneActivity.class, new Intent(app, ChangeZoneActivity.class)));
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		// The score toast uses a custom view whose title must read "签到".
		TextView title = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title);
		assertEquals("签到", title.getText().toString());
	}

	@Test
	public void addressCertificationMailsACodeThatVerifiesTheZone() {
		user("13930000013", "PASSENGER");
		// Address state starts empty here, which the final assertNull relies on to show that
		// verifying the code cleared it.
		CertManager.getInstance().clear();
		CertFillAddressActivity fill = open(CertFillAddressActivity.class, new Intent(app, CertFillAddressActivity.class));
		type(fill, R.id.realname, "王小明");
		// A five-digit zipcode is refused with a toast and no screen starts; six digits let the
		// preview open.
		type(fill, R.id.zipcode, "10002");
		menu(fill);
		assertEquals("请填写6位邮政编码", toast());
		type(fill, R.id.zipcode, "100020");
		type(fill, R.id.custom_address, "A座");
		menu(fill);
		CertAddressPreviewActivity preview = open(CertAddressPreviewActivity.class, nextStarted(CertAddressPreviewActivity.class));
		// Committing asks for confirmation; the positive button mails the code and starts
		// CertAddressSentActivity.
		preview.onCommit(null);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		nextStarted(CertAddressSentActivity.class);
		// Both the fill and preview screens finish once the mail is sent, leaving the zone status
		// at WAIT_VERIFY.
		idleUntil(() -> preview.isFinishing() && fill.isFinishing());
		assertEquals("WAIT_VERIFY", ContextManager.getInstance().getCurrentUser().getZoneStatus());

		ZoneBean z = ContextManager.getInstance().getZone();
		// The server records the code under the full mailing line: real name, space, zipcode,
		// space, full city name, county, street address, a comma, the zone name, a comma and the
		// custom part, here "A座".
		String code = server.codeSentTo("王小明 100020 " + z.getFullCityName() + z.getCounty() + z.getAddress() + "," + z.getName() + ",A座");
		CertingActivity certing = open(CertingActivity.class, new Intent(app, CertingActivity.class));
		// The verifying screen shows the zone name and the custom part, then two spaces, the real
		// name and "收".
		assertEquals(z.getName() + "A座  王小明 收", ((TextView) certing.findViewById(R.id.address)).getText().toString());
		// A wrong code only brings up a toast; the right one starts CertSuccessActivity.
		type(certing, R.id.code, "00000");
		certing.onVerify(null);
		assertEquals("认证码错误", toast());
		type(certing, R.id.code, code);
		certing.onVerify(null);
		nextStarted(CertSuccessActivity.class);
		// Success marks the zone VERIFIED and clears the address CertManager held.
		assertEquals("VERIFIED", ContextManager.getInstance().getCurrentUser().getZoneStatus());
		assertNull(CertManager.getInstance().getAddress());
	}

	@Test
	public void uncertifiedZoneRowOpensTheCertPageWhoseLinkFillsTheAddress() throws Exception {
		user("13930000016", "PASSENGER");
		// The system config must load successfully before the settings screen is opened.
		assertTrue(this.<Void>await(l -> SystemConfigManager.getInstance().requestConfig(app, l)).success);
		// For this new user, whose zone is not certified, the change-zone row starts
		// WebViewActivity rather than the zone screen.
		open(SettingsActivity.class, new Intent(app, SettingsActivity.class)).onChangeZone(null);
		WebView view = (WebView) open(WebViewActivity.class, nextStarted(WebViewActivity.class)).findViewById(R.id.webview);
		ShadowWebView web = shadowOf(view);
		// The page loads asynchronously. Once a URL is set, the test fetches the page over HTTP
		// itself, because ShadowWebView renders nothing, and takes the first href in it.
		idleUntil(() -> web.getLastLoadedUrl() != null);
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(new URL(web.getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(link.find());
		// Passing the link to the screen's WebViewClient, as a tap would, must start
		// CertFillAddressActivity.
		web.getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
		nextStarted(CertFillAddressActivity.class);
	}

	String permission(int type) {
		// The one-element array lets the lambda store its text. Returning result[0] right after
		// the call relies on the callback running before requestPermission returns; otherwise this
		// returns null.
		String[] result = new String[1];
		// The answer is joined as "allowed code message", for example "true 0 null" when nothing
		// blocks the action.
		CertManager.requestPermission(type, (allowed, code, message) -> result[0] = allowed + " " + code + " " + message);
		return result[0];
	}

	@Test
	public void aBanRefusesWhatItCovers() {
		UserInfoBean user = user("13930000014", "PASSENGER");
		assertEquals("true 0 null", permission(CertManager.PERMISSION_CHAT));
		// The status is set on the object getCurrentUser returned, and requestPermission sees it.
		// Ban "1" still allows the main flow and nearby offers, but refuses chat with code 2 and
		// the temporary-ban message.
		user.setBanStatus("1");
		assertEquals("true 0 null", permission(CertManager.PERMISSION_ACCESS_MAIN_FLOW));
		assertEquals("false 2 " + app.getString(R.string.permission_error_banned_temporarily), permission(CertManager.PERMISSION_CHAT));
		assertEquals("true 0 null", permission(CertManager.PERMISSION_ACCESS_NEARBY_OFFER));
		// Ban "2" refuses even the main flow, with code 3 and the permanent-ban message.
		user.setBanStatus("2");
		assertEquals("false 3 " + app.getString(R.string.permission_error_banned_permanently), permission(CertManager.PERMISSION_ACCESS_MAIN_FLOW));
	}

	@Test
	public void driverCertificationTakesPlateCarAndPhotos() throws Exception {
		user("13930000015", "DRIVER");
		// Opening the plate screen loads the driver profile; the test waits until a different
		// cached object replaces the one held before.
		DriverProfileBean before = CertManager.getInstance().getCachedDriverProfile();
		CertCarNumberActivity number = open(CertCarNumberActivity.class, new Intent(app, CertCarNumberActivity.class));
		idleUntil(() -> CertManager.getInstance().getCachedDriverProfile() != before);
		// Only the part after the province character is typed; the saved license gets "冀" in
		// front, so "A12345" becomes "冀A12345".
		type(number, R.id.input_car_number_edit_text, "A12345");
		menu(number);
		DriverProfileBean profile = CertManager.getInstance().getCachedDriverProfile();
		assertEquals("冀A12345", profile.getCarLicense());

		CertCarBrandActivity brands = open(CertCarBrandActivity.class, nextStarted(CertCarBrandActivity.class));
		((ListView) brands.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// Row 1 of the brand list is "奥迪" and row 1 of its model list is "A4L". Both are written
		// into the same profile object read above.
		assertEquals("奥迪", profile.getCarBrand());
		CertCarModelActivity models = open(CertCarModelActivity.class, nextStarted(CertCarModelActivity.class));
		((ListView) models.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		assertEquals("A4L", profile.getCarType());

		CertDriverUploadPhotoActivity photos = open(CertDriverUploadPhotoActivity.class, nextStarted(CertDriverUploadPhotoActivity.class));
		ListView rows = (ListView) photos.findViewById(R.id.listview);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int row = 1; row <= 2; row++) {
			// Rows 1 and 2 are built straight from the adapter, because the ListView is not laid
			// out. Row 1 fills the driver's license photo and row 2 the driving license photo.
			rows.getAdapter().getView(row, null, rows).findViewById(R.id.photoView).performClick();
			// Each tap first opens the demo screen; returning RESULT_OK from it starts the camera.
			Intent demo = shadowOf(photos).getNextStartedActivity();
			assertEquals(CertDriverUploadGroupPhotoActivity.class.getName(), demo.getComponent().getClassName());
			shadowOf(photos).receiveResult(demo, Activity.RESULT_OK, new Intent().putExtra("selectedIndex", 0));
			Intent camera = shadowOf(photos).getNextStartedActivity();
			// The camera is faked by writing a 64x48 JPEG to the EXTRA_OUTPUT path the app chose,
			// then returning RESULT_OK with no data.
			Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
			// taken copies row into an effectively final variable so the lambda can use it; the
			// wait ends once the uploaded photo for that row is set.
			int taken = row;
			idleUntil(() -> (taken == 1 ? profile.getDriversLicensePhoto() : profile.getDrivingLicensePhoto()) != null);
		}
		// Submitting starts the success screen and stores the driver status VERIFIED with the
		// plate on the current user.
		menu(photos);
		nextStarted(CertDriverSuccessActivity.class);
		assertEquals("VERIFIED", ContextManager.getInstance().getCurrentUser().getDriverStatus());
		assertEquals("冀A12345", ContextManager.getInstance().getCurrentUser().getPlate());
	}
}
