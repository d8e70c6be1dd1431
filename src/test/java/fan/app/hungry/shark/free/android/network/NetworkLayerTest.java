package fan.app.hungry.shark.free.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.AppTest;
import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.activity.wiki_Popular;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.search.WikiSearchHandler;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The request layer through a screen's own request, then its failure paths. */
public class NetworkLayerTest extends AppTest {
	private ServerSocket fake;
	private final List<Socket> held = new java.util.concurrent.CopyOnWriteArrayList<Socket>();

	/** Records what the layer hands its listener; the stream is read inside onRequestDone. */
	static final class Recorder implements ProgressCallback {
		final List<String> texts = new ArrayList<String>();
		int done, status = -99;
		boolean hadStream;
		byte firstByte = -1;

		@Override public void setStatusText(String s) { texts.add(s); }
		@Override public void onProgress(HttpRequestThread r, int p) { }
		@Override public void onRequestDone(HttpRequestThread r) {
			done++;
			status = r.getStatus();
			DataInputStream in = r.getResultStream();
			hadStream = in != null;
			try {
				firstByte = in == null ? -1 : in.readByte();
			} catch (Exception e) {
				firstByte = -2;
			}
		}
		String lastText() { return texts.isEmpty() ? null : texts.get(texts.size() - 1); }
	}

	@Before
	public void reset() {
		wikiApplication.skipNetwork = false;
		wikiApplication.popularAdapter = null;
	}

	/** The failure tests reach their loopback addresses directly (a non-empty list skips the proxy for all loopback). */
	private static void direct() {
		System.setProperty("http.nonProxyHosts", "127.0.0.1");
	}

	@After
	public void close() throws Exception {
		System.setProperty("http.nonProxyHosts", "");
		wikiApplication.skipNetwork = false;
		for (Socket s : held) {
			s.close();
		}
		if (fake != null) {
			fake.close();
		}
	}

	/** A fake server on loopback that answers each connection with the given raw bytes (null: never answers). */
	private String fakeServer(final String raw) throws Exception {
		direct();
		fake = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = fake.accept();
					held.add(s);
					byte[] buf = new byte[8192];
					s.getInputStream().read(buf);
					if (raw != null) {
						OutputStream out = s.getOutputStream();
						out.write(raw.getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
						// end the reply without dropping unread request bytes, which would reset it
						s.shutdownOutput();
					}
				}
			} catch (Exception e) {
				// closed by the test
			}
		});
		t.setDaemon(true);
		t.start();
		return "http://127.0.0.1:" + fake.getLocalPort() + "/Ctrl";
	}

	private Recorder fetch(String url, int timeout) {
		Recorder rec = new Recorder();
		HttpRequestThread.fetch(rec, null, url, "Command=Wiki2_GetPopularArticleList&num=5", true, false, timeout, 7L);
		return rec;
	}

	@Test
	public void failingAddressShowsTheConnectionErrorOnTheScreen() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		direct();
		String saved = wikiApplication.baseUrlWithQuery;
		wikiApplication.baseUrlWithQuery = "http://127.0.0.1:" + port + "/Ctrl";
		try {
			wiki_Popular screen = Robolectric.buildActivity(wiki_Popular.class).setup().get();
			TextView header = (TextView) screen.findViewById(R.id.header_text);
			String error = screen.getString(R.string.connectionError);
			assertTrue(waitFor(() -> header.getText().toString().startsWith(error)
					&& HttpRequestThread.getThreads().isEmpty()));
			assertTrue(header.getText().toString().contains("ConnectException"));
			assertEquals(0, wikiApplication.popularAdapter.items.size());
		} finally {
			wikiApplication.baseUrlWithQuery = saved;
		}
	}

	@Test
	public void refusedReplyEndsWithoutAStream() throws Exception {
		Recorder rec = fetch(fakeServer("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 4\r\nConnection: close\r\n\r\nbusy"), 45000);
		assertTrue(waitFor(() -> rec.done == 1));
		assertTrue(rec.texts.contains("ERROR: rc=503"));
		// each screen reads a missing stream as status 2, and so does the request say
		assertTrue(!rec.hadStream);
		assertEquals(2, rec.status);
	}

	@Test
	public void replyWithoutALengthIsReadWholePastTheFirstBuffer() throws Exception {
		char[] body = new char[300005];
		java.util.Arrays.fill(body, 'a');
		body[0] = 7;
		Recorder rec = fetch(fakeServer("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n" + new String(body)), 45000);
		assertTrue(waitFor(() -> rec.done == 1));
		assertEquals(4, rec.status);
		assertEquals(7, rec.firstByte);
		assertTrue(rec.lastText().endsWith(LocaleInfo.numberFormat.format(300005) + " " + wikiApplication.appContext.getString(R.string.bytesUnit)));
	}

	@Test
	public void searchReplyTooShortToParseIsAFailure() throws Exception {
		String wiki = fakeServer("HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\noops");
		// the wiki's address goes through the proxy: here the fake server
		System.setProperty("http.proxyPort", wiki.substring(wiki.lastIndexOf(':') + 1, wiki.lastIndexOf('/')));
		try {
			assertEquals(1, new WikiSearchHandler("eif", 0).search());
		} finally {
			System.setProperty("http.proxyPort", Integer.toString(server.port()));
		}
	}

	@Test
	public void timeoutFinishesTheRequestWithStatus3() throws Exception {
		Recorder rec = fetch(fakeServer(null), 1000);
		assertTrue(waitFor(() -> !held.isEmpty()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(waitFor(() -> rec.done == 1));
		assertEquals(3, rec.status);
		assertEquals(wikiApplication.appContext.getString(R.string.loadingMessage), rec.lastText());
		// the blocked thread ends when its connection drops, without a second result
		for (Socket s : held) {
			s.close();
		}
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, rec.done);
		assertEquals(3, rec.status);
	}

	@Test
	public void cutOffReplyIsAFailure() throws Exception {
		Recorder rec = fetch(fakeServer("HTTP/1.1 200 OK\r\nContent-Length: 100\r\nConnection: close\r\n\r\n\u0000\u0000\u0000\u0000\u0003abc"), 45000);
		assertTrue(waitFor(() -> rec.done == 1));
		assertEquals(2, rec.status);
		assertTrue(rec.lastText().startsWith(wikiApplication.appContext.getString(R.string.connectionError)));
		assertTrue(rec.lastText().contains("EOFException"));
	}

	@Test
	public void offlineFlagEndsWithStatus1() {
		direct();
		wikiApplication.skipNetwork = true;
		Recorder rec = fetch(wikiApplication.baseUrlWithQuery, 45000);
		assertTrue(waitFor(() -> rec.done == 1));
		assertEquals(1, rec.status);
		assertNull(rec.lastText());
	}
}
