package fan.app.hungry.shark.free.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fan.app.hungry.shark.free.android.network.HttpRequestThread;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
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

	/** A finished request carrying these bytes, as the request thread hands it over. */
	protected static HttpRequestThread reply(long id, byte[] data) throws Exception {
		Constructor<HttpRequestThread> make = HttpRequestThread.class.getDeclaredConstructor(
				String.class, String.class, String.class, boolean.class, boolean.class, long.class, long.class);
		make.setAccessible(true);
		HttpRequestThread r = make.newInstance("test" + id, "http://images.wiki.example/x", "", false, true, 1000L, id);
		set(r, "status", 4);
		set(r, "contentLength", data.length);
		set(r, "responseBytes", data);
		set(r, "resultStream", new DataInputStream(new ByteArrayInputStream(data)));
		return r;
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = HttpRequestThread.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
