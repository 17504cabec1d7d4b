package com.zenvetix.tonglou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager.INetworkDataListener;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.stub.server.StubServer;
import com.zenvetix.tonglou.util.FlowUtil;

/** Runs the app's own code under Robolectric against a fresh server stand-in (each test class in a new JVM, as a new app process). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		ShadowChoreographer.setPaused(true); // frames follow the clock, as in AppHost
		app = RuntimeEnvironment.getApplication();
		FlowUtil.initApp(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** What a listener was called with. */
	public static class Answer<T> {
		public boolean done, success;
		public T data;
		public HttpResponse response;
	}

	/** Runs the main looper until the call hands its listener an answer. */
	protected <T> Answer<T> await(Consumer<INetworkDataListener<T>> call) {
		final Answer<T> a = new Answer<T>();
		call.accept((success, data, response) -> {
			a.done = true;
			a.success = success;
			a.data = data;
			a.response = response;
		});
		idleUntil(() -> a.done);
		return a;
	}

	protected void idleUntil(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper through the next few frames (frames follow the clock). */
	protected static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The screen's options menu, once a frame has made it. */
	protected static Menu optionsMenu(Activity a) {
		for (int i = 0; i < 50 && shadowOf(a).getOptionsMenu() == null; i++) {
			frame();
		}
		return shadowOf(a).getOptionsMenu();
	}

	/** The next screen the app starts, once it starts one. */
	protected Intent nextStarted(Class<?> next) {
		Intent[] intent = new Intent[1];
		idleUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(next.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	/** The text of the app's toast (ViewUtil's layout), once one shows. */
	protected String toast() {
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		String text = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_tip)).getText().toString();
		ShadowToast.reset();
		return text;
	}

	/** The app's alert dialog, once one shows. */
	protected AlertDialog alert() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return alert;
	}

	/** Signs a new user up the way the login screens do: SMS code, sign-in, zones, nickname, sex, sign-up. */
	protected UserInfoBean signUp(String phone, String nickName, String character) {
		ContextManager.getInstance().clear();
		LoginManager login = LoginManager.getInstance();
		assertTrue(this.<ResponseBean>await(l -> login.sendSmsVerifyCodeRequest(app, phone, l)).success);
		Answer<ResponseBean> signIn = await(l -> login.sendSignInRequest(app, phone, server.codeSentTo(phone), l));
		if (!signIn.success) {
			ZoneBean home = this.<ZoneBean>await(l -> login.addZone(app, "燕郊天洋城", "131082", "廊坊市", "河北", "燕郊迎宾路", "三河市", l)).data;
			ZoneBean office = this.<ZoneBean>await(l -> login.addZone(app, "国贸大厦", "110105", "北京市", "北京", "建国门外大街1号", "朝阳区", l)).data;
			login.setUserNickName(app, nickName);
			login.setUserSex(app, 1);
			login.setUserHomeZone(app, home);
			login.setUserOfficeZone(app, office);
			assertTrue(this.<ResponseBean>await(l -> login.sendSignUpRequest(app, l)).success);
		}
		// as FlowUtil.startHome does: the session (user, zones) comes from the server
		assertTrue(this.<Void>await(l -> ContextManager.getInstance().reloadContextFromServer(app, l)).success);
		if (character != null) {
			ContextManager.getInstance().setUserCharater(character);
		}
		return ContextManager.getInstance().getCurrentUser();
	}
}
