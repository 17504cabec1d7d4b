/*
 * Walks the login and sign-up screens against the ServerTest server. phoneScreen types a number
 * and waits until the server has recorded a code for it. signIn types a code and presses the same
 * confirm button, and the tests then open the intents it starts in turn. Outcomes are read from
 * toasts, started activities and ContextManager's current user. The last test listens on
 * NotificationCenter for bad-token notifications and unregisters its observer in finally so later
 * tests are not affected.
 */
package com.zenvetix.tonglou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.module.login.LoginInputNickNameActivity;
import com.zenvetix.tonglou.module.login.LoginInputPhoneNumAcitivity;
import com.zenvetix.tonglou.module.login.LoginSelectSexActivity;
import com.zenvetix.tonglou.module.login.LoginSelectZone2Activity;
import com.zenvetix.tonglou.module.zone.ChangeZoneActivity;
import com.zenvetix.tonglou.util.JsonUtil;

public class LoginJobsTest extends ServerTest {

	/** The phone screen as LoginManager.startLogin opens it, with the number typed and a code asked for. */
	LoginInputPhoneNumAcitivity phoneScreen(String phone) {
		// With the context cleared no one is signed in. The first confirm press asks for a code,
		// which the server records asynchronously.
		ContextManager.getInstance().clear();
		LoginInputPhoneNumAcitivity screen = Robolectric.buildActivity(LoginInputPhoneNumAcitivity.class).setup().get();
		((EditText) screen.findViewById(R.id.input_phone_num_edit_text)).setText(phone);
		screen.findViewById(R.id.confirm).performClick();
		idleUntil(() -> server.codeSentTo(phone) != null);
		return screen;
	}

	void signIn(LoginInputPhoneNumAcitivity screen, String code) {
		((EditText) screen.findViewById(R.id.input_verify_code_edit_text)).setText(code);
		View confirm = screen.findViewById(R.id.confirm);
		// Confirm must be enabled once a code is typed; a disabled button would make the click do
		// nothing, so the test fails here instead.
		assertTrue(confirm.isEnabled());
		confirm.performClick();
	}

	@Test
	public void signInRefusesAWrongCodeSendsANewNumberToSignUpAndAKnownOneHome() {
		LoginInputPhoneNumAcitivity screen = phoneScreen("13930000001");
		// A wrong code shows a toast, starts nothing and signs no one in.
		signIn(screen, "00000");
		assertEquals("验证码错误", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ContextManager.getInstance().getCurrentUser());
		// The right code for a number never signed up leads to the nickname screen.
		signIn(screen, server.codeSentTo("13930000001"));
		nextStarted(LoginInputNickNameActivity.class);

		// A number signed up beforehand goes straight to HomeActivity.
		signUp("13930000002", "老用户1393", "PASSENGER");
		screen = phoneScreen("13930000002");
		signIn(screen, server.codeSentTo("13930000002"));
		nextStarted(HomeActivity.class);
	}

	@Test
	public void signUpScreensCheckTheNicknameAndAskForBothZones() {
		ContextManager.getInstance().clear();
		signUp("13930000003", "老用户1393", "PASSENGER");
		// Both zones exist on the server before sign-up, so the zone screen can be handed them as
		// picks.
		ZoneBean home = this.<ZoneBean>await(l -> LoginManager.getInstance().addZone(app, "天通苑", "110114", "北京市", "北京", "立汤路", "昌平区", l)).data;
		ZoneBean office = this.<ZoneBean>await(l -> LoginManager.getInstance().addZone(app, "望京SOHO", "110105", "北京市", "北京", "阜通东大街", "朝阳区", l)).data;
		signIn(phoneScreen("13930000004"), server.codeSentTo("13930000004"));

		LoginInputNickNameActivity nick = Robolectric.buildActivity(LoginInputNickNameActivity.class, nextStarted(LoginInputNickNameActivity.class)).setup().get();
		EditText name = (EditText) nick.findViewById(R.id.input_nickname_edit_text);
		// Each refused name is paired with its message: under the length limit, containing a
		// space, and a duplicate of the name signed up above.
		String[] refused = {"ab", "新 用户", "老用户1393"};
		int[] why = {R.string.edit_nick_name_words_too_less, R.string.no_whitespace_in_nickname, R.string.duplicate_nickname};
		for (int i = 0; i < refused.length; i++) {
			name.setText(refused[i]);
			nick.onContinueButtonClicked(null);
			assertEquals(app.getString(why[i]), toast());
		}
		name.setText("新用户1393");
		nick.onContinueButtonClicked(null);

		// The sex screen continues with whatever it selects by default.
		Robolectric.buildActivity(LoginSelectSexActivity.class, nextStarted(LoginSelectSexActivity.class)).setup().get().onContinueButtonClicked(null);
		LoginSelectZone2Activity zones = Robolectric.buildActivity(LoginSelectZone2Activity.class, nextStarted(LoginSelectZone2Activity.class)).setup().get();
		// Confirming with no zones picked is refused with a toast.
		zones.onConfirmButtonClicked(null);
		assertEquals("信息未填写完整", toast());
		zones.onSelectHomeZoneButtonClicked(null);
		shadowOf(zones).receiveResult(shadowOf(zones).getNextStartedActivity(), Activity.RESULT_OK, picked(home));
		zones.onSelectOfficeZoneButtonClicked(null);
		shadowOf(zones).receiveResult(shadowOf(zones).getNextStartedActivity(), Activity.RESULT_OK, picked(office));
		zones.onConfirmButtonClicked(null);
		nextStarted(HomeActivity.class);
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		assertEquals("新用户1393", user.getNickName());
		assertEquals("13930000004", user.getMobile());
		assertEquals(home.getZoneId(), user.getHomeZoneId());
		assertEquals(office.getZoneId(), user.getOfficeZoneId());
	}

	static Intent picked(ZoneBean zone) {
		// Builds the same result a zone search returns: the zone as a one-element JSON list under
		// "zones", and index 0.
		return new Intent().putExtra("zones", JsonUtil.toJsonString(Collections.singletonList(zone))).putExtra("selectedIndex", 0);
	}

	@Test
	public void aTokenTheServerRefusesAfterLogoutOrASignInElsewhereIsReportedNotAnswered() {
		List<Object> bad = new ArrayList<>();
		Observer observer = (o, notification) -> bad.add(notification);
		NotificationCenter.getInstance().registerObserver(observer, "NOTIFICATION_BAD_SSO_TOKEN");
		try {
			Robolectric.buildActivity(ChangeZoneActivity.class).setup();
			ContextManager.getInstance().clear();
			signUp("13930000005", "退出用户1393", "PASSENGER");
			// Notifications raised while the activity was set up and the user signed up are
			// dropped, so only the later bad-token report counts.
			bad.clear();
			// After logout the old token is refused. The observer gets the notification, and an
			// alert warns of a sign-in on another device.
			assertTrue(this.<Void>await(l -> LoginManager.getInstance().requestLogout(app, l)).success);
			boolean[] answered = {false};
			LoginManager.getInstance().updateUser(app, (success, user, response) -> answered[0] = true);
			idleUntil(() -> !bad.isEmpty());
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("您的账号在另外一台设备登录，请留意账号安全", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

			// Signing in twice makes the first token stale; the user is put back into the context
			// with that stale token.
			signUp("13930000005", null, null);
			String first = ContextManager.getInstance().getSsoToken();
			signUp("13930000005", null, null);
			UserInfoBean user = ContextManager.getInstance().getCurrentUser();
			user.setSsoToken(first);
			bad.clear();
			ContextManager.getInstance().setUser(user);
			LoginManager.getInstance().updateUser(app, (success, u, response) -> answered[0] = true);
			idleUntil(() -> !bad.isEmpty());
			// The refused token is reported only by notification: updateUser never calls back.
			assertFalse(answered[0]);
		} finally {
			NotificationCenter.getInstance().removeObserver(observer);
		}
	}
}
