/*
 * Launches the app once against a fresh StubServer, runs it until it leaves the entry screen,
 * keeps running it with a condition that never holds (bounded by 3000), then writes
 * target/screen.png; the server is stopped even if a step throws.
 */
package com.zenvetix.tonglou;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.zenvetix.tonglou.module.entry.EntryActivity;
import com.zenvetix.tonglou.stub.server.StubServer;

/** The start: `mvn -B test -Dtest=Start` runs the app under Robolectric against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		server.start();
		try {
			AppHost host = new AppHost();
			host.launch();
			host.runUntil(a -> !(a instanceof EntryActivity), 30000);
			host.runUntil(a -> false, 3000);
			host.screenshot(new File("target/screen.png"));
		} finally {
			server.stop();
		}
	}
}
