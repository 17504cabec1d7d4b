/*
 * Exercises user screens and managers against the stub server: zone members, nearby users, search,
 * user details with frequent contacts and the blacklist, nickname and sex settings, phone-book
 * contacts, city and county pickers, carpool settings and green ambassador voting. The member
 * helper logs out, signs a user up, waits for its character to reach the current user and moves it
 * into the zone named 燕郊天洋城, so users made one after another are listed together and the last one
 * stays signed in. Screens are built with start, and results are read from list adapters, option
 * menus, toasts and result intents. logout also runs after each test to clear the managers.
 */
package com.zenvetix.tonglou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;
import com.zenvetix.tonglou.bean.Division;
import com.zenvetix.tonglou.bean.EntryBean;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.data.AddressBook;
import com.zenvetix.tonglou.module.activity.GreenAmbassadorsActivity;
import com.zenvetix.tonglou.module.carpool.setting.CarpoolSettingActivity;
import com.zenvetix.tonglou.module.city.SearchCityActivity;
import com.zenvetix.tonglou.module.city.SelectCityActivity;
import com.zenvetix.tonglou.module.city.SelectCountyActivity;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.module.setting.AboutActivity;
import com.zenvetix.tonglou.module.setting.BlacklistActivity;
import com.zenvetix.tonglou.module.setting.ModifyNicknameActivity;
import com.zenvetix.tonglou.module.setting.SettingsActivity;
import com.zenvetix.tonglou.module.setting.contact.ContactsActivity;
import com.zenvetix.tonglou.module.setting.contact.ContactsAdapter.ContactViewData;
import com.zenvetix.tonglou.module.user.detail.UserDetailActivity;
import com.zenvetix.tonglou.module.user.search.UserSearchActivity;
import com.zenvetix.tonglou.module.user.zoneusers.ZoneUsersActivity;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.util.JsonUtil;

public class UserJobsTest extends ServerTest {

	/**
	 * Signs a user up as logout and login leave the app (managers and session cleared), waits for its character
	 * to reach the server, then moves it into the zone.
	 */
	UserInfoBean member(String phone, String nick, String character) {
		// Clears the previous user first so no manager keeps that user's data.
		logout();
		signUp(phone, nick, character);
		// The zone move follows only once the current user shows the requested carpool type.
		idleUntil(() -> character.equals(ContextManager.getInstance().getCurrentUser().getCarpoolUserType()));
		// Runs the main looper 100 ms further for work queued after that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ZoneBean z = zone("燕郊天洋城");
		// The zone is created, or looked up, by name before the move, which must succeed.
		assertTrue(this.<ResponseBean>await(l -> LoginManager.getInstance().changeZone(app, z, l)).success);
		return ContextManager.getInstance().getCurrentUser();
	}

	/** What logout and the login screen clear; also leaves the app signed out for whatever runs next. */
	@After
	public void logout() {
		UserManager.getInstance().clear();
		LoginManager.getInstance().clear();
		CarpoolManager.getInstance().clear();
		InvitationManager.getInstance().clear();
		ContextManager.getInstance().clear();
	}

	UserInfoBean member(String phone, String nick) {
		return member(phone, nick, "PASSENGER");
	}

	boolean toasted(String text) {
		for (Toast t : shadowOf(app).getShownToasts()) {
			// Toasts without a view, or without a text_tip view, are skipped, so plain text toasts
			// never match.
			View v = t.getView() == null ? null : t.getView().findViewById(R.id.text_tip);
			if (v != null && text.equals(((TextView) v).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	ZoneBean zone(String name) {
		// Adds a zone under a fixed county code and place names and returns the response's data.
		return this.<ZoneBean>await(l -> LoginManager.getInstance().addZone(app, name, "131082", "廊坊市", "河北", "燕郊迎宾路", "三河市", l)).data;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// A null intent becomes an empty one.
		return Robolectric.buildActivity(screen, intent == null ? new Intent() : intent).setup().get();
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static List<String> names(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Users show their nickname, contacts their name, anything else its String.valueOf, so
			// a null item reads "null".
			names.add(o instanceof UserInfoBean ? ((UserInfoBean) o).getNickName()
					: o instanceof ContactViewData ? ((ContactViewData) o).getAddressBook().getName() : String.valueOf(o));
		}
		return names;
	}

	static View menu(Activity a, int index) {
		return optionsMenu(a).getItem(index).getActionView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Typing into the action bar's search field sets the search off; callers wait for the list to
	 * change.
	 */
	void search(Activity a, String keyword) {
		((ActionBarSearchView) a.getActionBar().getCustomView()).getEditText().setText(keyword);
	}

	@Test
	public void zoneUsersAreListedFromAUsersZone() {
		// Three members are made in turn and share a zone; the first one's details lead to the
		// zone list.
		long first = member("13950000001", "楼友甲").getUserId();
		member("13950000002", "楼友乙");
		member("13950000003", "楼友丙");
		UserDetailActivity detail = start(UserDetailActivity.class, new Intent().putExtra("userId", first));
		idleUntil(() -> "楼友甲".equals(text(detail, R.id.user_name)));
		detail.onZoneClicked(null);
		// The zone screen is built from the intent the detail screen started.
		ZoneUsersActivity a = start(ZoneUsersActivity.class, shadowOf(detail).getNextStartedActivity());
		// All three members appear, in the order they signed up.
		idleUntil(() -> list(a, R.id.listview).getCount() == 3);
		assertEquals("[楼友甲, 楼友乙, 楼友丙]", names(list(a, R.id.listview)).toString());
	}

	@Test
	public void nearbyUsersTabListsAndCountsTheOthersAroundMe() {
		// The third member stays signed in, so the nearby tab lists only the first two, in signup
		// order, and counts 2.
		long a = member("13950000005", "附近甲").getUserId(), b = member("13950000006", "附近乙").getUserId();
		member("13950000007", "附近丙");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		home.onUserClicked(null);
		idleUntil(() -> home.findViewById(R.id.total_count) != null && list(home, R.id.listview).getCount() == 2);
		ListView list = list(home, R.id.listview);
		assertEquals(Arrays.asList(a, b), Arrays.asList(list.getItemIdAtPosition(0), list.getItemIdAtPosition(1)));
		idleUntil(() -> "2".equals(text(home, R.id.total_count)));
		// Clicking the second row opens that user's details with the matching id.
		list.performItemClick(null, 1, b);
		assertEquals(b, shadowOf(home).getNextStartedActivity().getLongExtra("userId", 0));
		controller.destroy();
	}

	@Test
	public void searchFindsUsersByNicknameAndShowsNoResult() {
		member("13950000021", "搜索甲");
		member("13950000022", "另一个");
		UserSearchActivity a = start(UserSearchActivity.class, null);
		search(a, "搜索");
		idleUntil(() -> list(a, R.id.listview).getCount() == 1);
		assertEquals("[搜索甲]", names(list(a, R.id.listview)).toString());
		search(a, "无此人");
		idleUntil(() -> a.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
		assertEquals(0, list(a, R.id.listview).getCount());
	}

	@Test
	public void userDetailShowsTheUserAndTogglesFrequentContactAndBlacklist() {
		UserManager users = UserManager.getInstance();
		long other = member("13950000011", "楼友丁").getUserId();
		long me = member("13950000012", "楼友戊").getUserId();
		// The last member made is signed in, so the details show the other user.
		UserDetailActivity a = start(UserDetailActivity.class, new Intent().putExtra("userId", other).putExtra("shouldShowChat", true));
		idleUntil(() -> "楼友丁".equals(text(a, R.id.user_name)));
		// Adding a frequent contact turns the menu item's title into its remove text.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.add_frequent));
		idleUntil(() -> "从常用联系人列表移除".equals(shadowOf(a).getOptionsMenu().findItem(R.id.add_frequent).getTitle()));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.add_black));
		frame();
		// Blacklisting needs the alert's confirmation; removing later does not.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "从黑名单列表移除".equals(shadowOf(a).getOptionsMenu().findItem(R.id.add_black).getTitle()));
		BlacklistActivity blacklist = start(BlacklistActivity.class, null);
		idleUntil(() -> list(blacklist, R.id.listview).getCount() == 1);
		assertEquals("[楼友丁]", names(list(blacklist, R.id.listview)).toString());

		a.onOptionsItemSelected(new RoboMenuItem(R.id.add_black));
		idleUntil(() -> "加入黑名单".equals(shadowOf(a).getOptionsMenu().findItem(R.id.add_black).getTitle()));
		// an unknown user closes the screen; oneself can be neither
		UserDetailActivity unknown = start(UserDetailActivity.class, new Intent().putExtra("userId", 424242L));
		idleUntil(unknown::isFinishing);
		UserDetailActivity self = start(UserDetailActivity.class, new Intent().putExtra("userId", me));
		self.onOptionsItemSelected(new RoboMenuItem(R.id.add_frequent));
		// Neither menu action works on oneself; each shows its own toast.
		idleUntil(() -> toasted(a.getString(R.string.can_not_add_self_frequent)));
		self.onOptionsItemSelected(new RoboMenuItem(R.id.add_black));
		idleUntil(() -> toasted(a.getString(R.string.can_not_add_self_black)));
		// Clearing the manager's cache makes both queries go to the server: one frequent contact,
		// and an empty blacklist after the removal.
		users.clear();
		assertEquals(Arrays.asList(other), this.<List<Long>>await(l -> users.queryFrequentContacts(app, l)).data);
		assertEquals(Arrays.asList(), this.<List<Long>>await(l -> users.queryBlackUser(app, l)).data);
	}

	@Test
	public void nicknameIsCheckedThenSavedAndSexIsPicked() {
		// This nickname is taken before the test tries to use it.
		member("13950000031", "已有昵称");
		UserInfoBean me = member("13950000032", "旧的昵称");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().onSettingClicked(null);
		// A new user object means the current user was reloaded.
		idleUntil(() -> ContextManager.getInstance().getCurrentUser() != me);
		// The settings list is kept to check, after the change, that the row shows the new
		// nickname.
		ListView my = (ListView) home.get().getFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.listview);
		ModifyNicknameActivity a = start(ModifyNicknameActivity.class, null);
		// Saving is disabled before anything is typed.
		assertFalse(menu(a, 0).isEnabled());
		EditText edit = (EditText) a.findViewById(R.id.edit_text);
		// Each bad entry, too short, with spaces, or with an emoji written as a surrogate pair,
		// shows its own warning and is not saved.
		for (String[] bad : new String[][] { { "ab", a.getString(R.string.edit_nick_name_words_too_less) },
				{ "a b c d", a.getString(R.string.no_whitespace_in_nickname) }, { "开心\uD83D\uDE00", a.getString(R.string.no_emoji_in_nickname) } }) {
			edit.setText(bad[0]);
			a.onSave();
			frame();
			assertEquals(bad[1], text(a, R.id.warning));
		}
		// A taken nickname passes the local checks, but the server refuses it and the screen stays
		// open.
		edit.setText("已有昵称");
		a.onSave();
		idleUntil(() -> toasted("昵称已被使用"));
		assertFalse(a.isFinishing());
		edit.setText("新的昵称");
		assertTrue(menu(a, 0).isEnabled());
		menu(a, 0).performClick();
		idleUntil(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Pausing and resuming home makes its settings row show the saved nickname.
		home.pause().resume();
		assertEquals("新的昵称", ((TextView) my.getAdapter().getView(0, null, my).findViewById(R.id.user_name)).getText().toString());
		home.destroy();
		// Reloading from the server proves the nickname was stored there and not only locally.
		assertTrue(this.<Void>await(l -> ContextManager.getInstance().reloadUserFromServer(app, l)).success);
		assertEquals("新的昵称", ContextManager.getInstance().getCurrentUser().getNickName());

		SettingsActivity settings = start(SettingsActivity.class, null);
		settings.onChangeSex(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is female, which the server stores as sex 2.
		shadowOf(dialog).clickOnItem(1);
		idleUntil(() -> a.getString(R.string.sex_female).equals(text(settings, R.id.sex)));
		assertTrue(this.<Void>await(l -> ContextManager.getInstance().reloadUserFromServer(app, l)).success);
		assertEquals(2, ContextManager.getInstance().getCurrentUser().getSex());
	}

	/** The phone book, each contact one row of {name, number}. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so a test can set the rows before the provider is registered.
		 */
		static String[][] people;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row's _id is its index in people, and every contact reports a phone number.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "has_phone_number", "display_name" });
				for (int i = 0; i < people.length; i++) {
					c.addRow(new Object[] { i, 1, people[i][0] });
				}
				return c;
			}
			// Phone queries take the row whose index is the selection's digits: a selection
			// holding 3 yields people[3][1].
			MatrixCursor c = new MatrixCursor(new String[] { "data1" });
			c.addRow(new Object[] { people[Integer.parseInt(selection.replaceAll("\\D", ""))][1] });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsAreSyncedByHashGroupedByPinyinAndInvited() throws Exception {
		member("13950000041", "已注册甲");
		member("13950000042", "已注册乙");
		member("13950000043", "通讯录主人");
		// Two numbers belong to members, one formatted with country code and dashes; the others
		// are unknown, short or odd numbers, and one name is null.
		Contacts.people = new String[][] { { "张三", "+86 139-5000-0042" }, { "李四", "13950009001" }, { "阿毛", "139 5000 9002" },
				{ null, "13950009004" }, { "8号楼", "13950009003" }, { "王五", "12012345678" }, { "短号", "10086" },
				{ "赵六", "13950000041" }, { "钱七", "13950000044" } };
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddressBookManager contacts = AddressBookManager.getInstance();
		contacts.clear();
		ContactsActivity a = start(ContactsActivity.class, null);
		ListView list = list(a, R.id.list_contact);
		idleUntil(() -> list.getCount() > 0);
		// Invite rows hold only unknown mobile numbers: sorted by pinyin, then a name starting
		// with a digit, then the null name; members and the numbers 12012345678 and 10086 are left
		// out.
		assertEquals("[阿毛, 李四, 钱七, 8号楼, null]", names(list).toString());
		// Row 1 invites its contact by SMS, with a message opening with the inviter's nickname.
		list.performItemClick(null, 1, 1);
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:13950009001", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("通讯录主人邀请你一起拼车"));

		// all contacts by letter, as the same-way picker shows them (its cache dropped, as on a new start)
		java.lang.reflect.Field cache = AddressBookManager.class.getDeclaredField("groupedAllContactsSoftReference");
		// Dropping the cached grouping forces the manager to group the contacts anew.
		cache.setAccessible(true);
		cache.set(contacts, null);
		List<String> groups = new ArrayList<String>();
		for (EntryBean<String, List<AddressBook>> group : contacts.loadGroupedContactUsers(a)) {
			for (AddressBook c : group.getValue()) {
				groups.add(group.getKey() + c.getName());
			}
		}
		// The full grouping keeps members too, filed under pinyin initials, with digit and null
		// names under # at the end.
		assertEquals("[A阿毛, L李四, Q钱七, Z张三, Z赵六, #8号楼, #null]", groups.toString());
	}

	@Test
	public void citiesAreGroupedHotFirstThenByPinyinAndPickedOrSearched() {
		CityManager cities = CityManager.getInstance();
		// Loads the city data the groups and lookups below read.
		cities.init(app);
		List<String> keys = new ArrayList<String>(cities.getCityGroups().keySet());
		// Hot cities come first, then one group per pinyin initial in order.
		assertEquals(Arrays.asList("热门城市", "B", "G", "H", "J", "K", "L", "N", "S", "T", "Z"), keys);
		assertEquals(Arrays.asList("广州"), cities.getCityGroups().get("G"));
		SelectCityActivity select = start(SelectCityActivity.class, null);
		ListView list = list(select, R.id.listview);
		assertEquals("北京", list.getItemAtPosition(1));
		// Position 10 holds 广州, which the picker returns as its result.
		list.performItemClick(null, 10, 0);
		assertEquals("广州", shadowOf(select).getResultIntent().getStringExtra("city"));

		// or searched by pinyin from there: each city once
		select = start(SelectCityActivity.class, null);
		menu(select, 0).performClick();
		Intent started = shadowOf(select).getNextStartedActivity();
		SearchCityActivity search = start(SearchCityActivity.class, started);
		// The pinyin "jing" matches two cities, each listed once.
		search(search, "jing");
		idleUntil(() -> list(search, R.id.listview).getCount() > 0);
		assertEquals("[北京, 南京]", names(list(search, R.id.listview)).toString());
		list(search, R.id.listview).performItemClick(null, 1, 0);
		// The search screen's result is handed back to the picker, which returns it as its own.
		shadowOf(select).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("南京", shadowOf(select).getResultIntent().getStringExtra("city"));

		// Codes map to cities and provinces; the province 河北 has the short name 冀.
		assertEquals("廊坊市", cities.getCity("131082").getName());
		assertEquals("北京", cities.getCity("110105").getName());
		assertEquals("河北", cities.getProvince("131082").getName());
		assertEquals("冀", cities.getBriefName("河北"));
	}

	/**
	 * Clicks rows[i] in the i-th list; saving is enabled only after the picks, and the place comes
	 * back as JSON in the result.
	 */
	PlacemarkBean pickCounty(int... rows) {
		SelectCountyActivity a = start(SelectCountyActivity.class, null);
		int[] lists = { R.id.listview1, R.id.listview2, R.id.listview3 };
		assertFalse(menu(a, 0).isEnabled());
		for (int i = 0; i < rows.length; i++) {
			list(a, lists[i]).performItemClick(null, rows[i], 0);
		}
		assertTrue(menu(a, 0).isEnabled());
		menu(a, 0).performClick();
		assertTrue(a.isFinishing());
		return JsonUtil.fromJsonString(shadowOf(a).getResultIntent().getStringExtra("placemark"), PlacemarkBean.class);
	}

	@Test
	public void countyPickerReturnsTheChosenPlace() {
		CityManager.getInstance().init(app);
		List<Division> provinces = CityManager.getInstance().getAllProvinceList();
		assertEquals("北京", provinces.get(0).getName());
		// a municipality lists its districts and counties at once
		PlacemarkBean p = pickCounty(0, 10);
		assertEquals(Arrays.asList("北京", "北京", "密云县", "110228", "北京密云县"), Arrays.asList(p.getProvince(), p.getCity(), p.getCounty(), p.getAdcode(), p.getName()));
		// Three picks for a province, city and county; the place also carries coordinates.
		p = pickCounty(4, 1, 6);
		assertEquals(Arrays.asList("河北", "廊坊市", "三河市", "131082", "河北廊坊市三河市"), Arrays.asList(p.getProvince(), p.getCity(), p.getCounty(), p.getAdcode(), p.getName()));
		assertTrue(p.getLat() > 39 && p.getLon() > 116);
		// A city picked without a county gives a null county and the city's own code.
		p = pickCounty(7, 1);
		assertEquals(Arrays.asList("河南", "济源市", null, "419001"), Arrays.asList(p.getProvince(), p.getCity(), p.getCounty(), p.getAdcode()));
	}

	@Test
	public void carpoolSettingsSendOnlyWhatChanged() {
		member("13950000051", "设置司机", "DRIVER");
		ZoneBean home = zone("望京SOHO");
		CarpoolSettingActivity a = start(CarpoolSettingActivity.class, null);
		CompoundButton push = (CompoundButton) a.findViewById(R.id.notificationSwitch);
		// Saving is enabled only while a setting differs from its saved value: turning the switch
		// back disables it again.
		assertTrue(push.isChecked());
		assertFalse(menu(a, 0).isEnabled());
		push.setChecked(false);
		assertTrue(menu(a, 0).isEnabled());
		push.setChecked(true);
		assertFalse(menu(a, 0).isEnabled());
		push.setChecked(false);
		a.onHomeAddressButtonClicked(null);
		// Stands in for the zone picker's answer: a JSON list of zones and the index chosen.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("zones", JsonUtil.toJsonString(Arrays.asList(home))).putExtra("selectedIndex", 0));
		assertEquals(home.getFixedName(), text(a, R.id.home));
		menu(a, 0).performClick();
		idleUntil(a::isFinishing);
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		// Push is stored as "0" and the home zone both on the user and in the context.
		assertEquals(Arrays.asList("0", home.getZoneId(), home.getZoneId()),
				Arrays.asList(user.getReceiveCarpoolPush(), user.getHomeZoneId(), ContextManager.getInstance().getHomeZone().getZoneId()));
	}

	@Test
	public void greenAmbassadorsAreListedAndVotedFor() throws Exception {
		GreenAmbassaborsManger green = GreenAmbassaborsManger.getInstance();
		long first = member("13950000061", "绿侠甲").getUserId();
		member("13950000062", "投票人");
		// The vote flag is reset so the vote request is made; voting for the first member
		// succeeds.
		green.setCurrentUserHasVote(false);
		assertTrue(this.<Boolean>await(l -> green.requestVote(app, first, l)).data);
		member("13950000063", "新投票人");
		// a new user on a fresh start: nothing known of a vote, no list loaded
		green.setCurrentUserHasVote(false);
		// Nulling the cached list makes the screen load the ambassadors afresh, as on a new start.
		java.lang.reflect.Field list = GreenAmbassaborsManger.class.getDeclaredField("ambassabors");
		list.setAccessible(true);
		list.set(green, null);
		AboutActivity about = start(AboutActivity.class, null);
		about.onGreenButtonClicked(null);
		idleUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
		GreenAmbassadorsActivity a = start(GreenAmbassadorsActivity.class, shadowOf(about).getNextStartedActivity());
		ListView members = list(a, R.id.listview);
		// Row 1 holds the first member, the one voted for above.
		assertEquals(first, members.getItemIdAtPosition(1));
		View row = members.getAdapter().getView(1, null, members);
		assertEquals("绿侠甲", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
		// Agreeing with a row reveals the confirm button.
		row.findViewById(R.id.agree_button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.confirm).getVisibility());
		a.onConfirmButtonClicked(null);
		idleUntil(a::isFinishing);
		// After confirming, a vote hint is set and the server reports the user has voted.
		assertTrue(green.hasVoteHint());
		assertTrue(this.<Boolean>await(l -> green.requestCheckCurrentUserHasVote(app, l)).data);
	}
}
