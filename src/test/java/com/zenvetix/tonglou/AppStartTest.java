package com.zenvetix.tonglou;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvetix.tonglou.module.entry.EntryActivity;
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
}
