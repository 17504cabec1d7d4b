package com.zenvetix.tonglou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.entry.EntryActivity;
import com.zenvetix.tonglou.module.firstrun.FirstRunActivity;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.module.login.LoginInputPhoneNumAcitivity;

public class AppStartTest extends ServerTest {

	@Test
	public void newInstallReachesLoginAndASignedInUserReachesHome() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		assertTrue(host.current instanceof EntryActivity);
		assertTrue(host.runUntil(a -> a instanceof LoginInputPhoneNumAcitivity, 20000) instanceof LoginInputPhoneNumAcitivity);

		signUp("13800000001", "小王", "PASSENGER");
		host.launch();
		assertTrue(host.runUntil(a -> a instanceof HomeActivity, 20000) instanceof HomeActivity);
	}

	@Test
	public void aNewUsersFirstHomeShowsTheGuideOncePerVersionClosingOnItsLastPage() throws Exception {
		signUp("13800000002", "小李", "PASSENGER");
		AppHost host = new AppHost();
		host.launch();
		host.runUntil(a -> a instanceof HomeActivity, 20000);
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(FirstRunActivity.class.getName(), app.getPackageManager().resolveActivity(guide, 0).activityInfo.name);
		FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) first.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		frame();
		first.findViewById(R.id.commit).performClick();
		assertTrue(first.isFinishing());

		host.launch();
		host.runUntil(a -> a instanceof HomeActivity, 20000);
		assertNull(shadowOf(app).getNextStartedActivity());
		ContextManager.getInstance().clear(); // signed out again, as the other test's new install needs
	}
}
