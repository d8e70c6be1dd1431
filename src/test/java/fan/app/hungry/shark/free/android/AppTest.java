package fan.app.hungry.shark.free.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wikiserver.WikiServer;

/** Base of the app's tests: the server stand-in runs on loopback and is the JVM's HTTP proxy for every address. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static WikiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = WikiServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
