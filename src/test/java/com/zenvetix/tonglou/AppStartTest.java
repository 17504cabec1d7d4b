/*
 * Checks where a cold launch of the app lands, starting it through AppHost while ServerTest gives
 * each test a fresh StubServer, the signUp helper and looper waits. A signed-out install reaches
 * phone-number login, and a signed-up user reaches home. A new user's first home starts a two-page
 * guide that the next launch does not start again. Confirming the second server leads, after a new
 * start, to login with requests going to localhost:8090. The session lives in the ContextManager
 * singleton, so tests that sign in clear it before restarting or ending.
 */
package com.zenvetix.tonglou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.module.entry.EntryActivity;
import com.zenvetix.tonglou.module.firstrun.FirstRunActivity;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.module.internal.server.ChangeServerActivity;
import com.zenvetix.tonglou.module.login.LoginInputPhoneNumAcitivity;

public class AppStartTest extends ServerTest {

	@Test
	public void newInstallReachesLoginAndASignedInUserReachesHome() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		assertTrue(host.current instanceof EntryActivity);
		// The screen runUntil stops on must be the login screen, since the entry screen routes an
		// install with no session there.
		assertTrue(host.runUntil(a -> a instanceof LoginInputPhoneNumAcitivity, 20000) instanceof LoginInputPhoneNumAcitivity);

		signUp("13800000001", "小王", "PASSENGER");
		// signUp leaves its session in ContextManager, so relaunching the same host must now end
		// on home instead of login.
		host.launch();
		assertTrue(host.runUntil(a -> a instanceof HomeActivity, 20000) instanceof HomeActivity);
	}

	@Test
	public void aNewUsersFirstHomeShowsTheGuideOncePerVersionClosingOnItsLastPage() throws Exception {
		signUp("13800000002", "小李", "PASSENGER");
		AppHost host = new AppHost();
		host.launch();
		host.runUntil(a -> a instanceof HomeActivity, 20000);
		// The guide is taken from the application's queue of started activities and resolved
		// through the package manager, so the check is on the activity the intent actually
		// reaches.
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(FirstRunActivity.class.getName(), app.getPackageManager().resolveActivity(guide, 0).activityInfo.name);
		FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) first.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// Page 1 is the last of the two pages; the frame lets the pager settle there before commit
		// is clicked, and that click must finish the guide.
		pager.setCurrentItem(1);
		frame();
		first.findViewById(R.id.commit).performClick();
		assertTrue(first.isFinishing());

		host.launch();
		host.runUntil(a -> a instanceof HomeActivity, 20000);
		// On the second launch nothing more is queued, so the guide is not started twice for the
		// same version.
		assertNull(shadowOf(app).getNextStartedActivity());
		ContextManager.getInstance().clear(); // signed out again, as the other test's new install needs
	}

	@Test
	public void pickingTheSecondServerRestartsIntoLoginTalkingToIt() throws Exception {
		signUp("13800000003", "小换", "PASSENGER");
		ListView servers = (ListView) Robolectric.setupActivity(ChangeServerActivity.class).findViewById(R.id.server_list_parent);
		assertEquals(2, servers.getCount());
		// Position 1 with id 2 is the second of the two servers; confirming its alert must make
		// AppHost report an exit.
		servers.performItemClick(null, 1, 2);
		assertTrue(AppHost.exits(() -> {
			alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			frame();
		}));

		ContextManager.getInstance().clear(); // a new process: the session was in memory only, its files are wiped
		AppHost host = new AppHost();
		host.launch();
		assertTrue(host.runUntil(a -> a instanceof LoginInputPhoneNumAcitivity, 20000) instanceof LoginInputPhoneNumAcitivity);
		assertTrue(ServerConfigManager.getInstance().getServer(app).getAppBaseUrl().startsWith("http://localhost:8090/"));
		assertTrue(this.<ResponseBean>await(l -> LoginManager.getInstance().sendSmsVerifyCodeRequest(app, "13800000004", l)).success);
		assertNotNull(server.codeSentTo("13800000004"));
	}
}
