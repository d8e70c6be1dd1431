package fan.app.hungry.shark.free.android.util;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers for request strings, ids, dates and tabs.
 */
public final class DateUtil {
	private DateUtil() { }

	// URL-encodes one value as UTF-8; null becomes "".
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// The command string as the query part of an address: "?" and the string.
	public static String encodeQuery(String command) {
		return "?" + normalizeKey(command);
	}

	// The query a request is keyed and sent by: trimmed, null as "".
	public static String normalizeKey(String query) {
		return query == null ? "" : query.trim();
	}

	// The body of a POST: the form-encoded query itself.
	public static String buildPostBody(String query) {
		return normalizeKey(query);
	}

	// A long id for a string: its number if it is one, otherwise a 64-bit FNV-1a hash (never
	// negative).
	public static long toLong(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			long h = 0xcbf29ce484222325L;
			for (int i = 0; i < s.length(); i++) {
				h ^= s.charAt(i);
				h *= 0x100000001b3L;
			}
			return h & Long.MAX_VALUE;
		}
	}

	// A span of milliseconds as "N unit(s)", in the largest whole unit; the words are English for
	// every language.
	public static String formatTimeAgo(long millis, int language) {
		long s = Math.max(0, millis / 1000);
		long[] sizes = { 31536000, 2592000, 86400, 3600, 60, 1 };
		String[] units = { "year", "month", "day", "hour", "minute", "second" };
		for (int i = 0; i < sizes.length; i++) {
			long n = s / sizes[i];
			if (n > 0 || i == sizes.length - 1) {
				return n + " " + units[i] + (n == 1 ? "" : "s");
			}
		}
		return "";
	}

	// A time in milliseconds as text in a SimpleDateFormat pattern, e.g. "MMMMM d, yyyy".
	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	// Adds a tab whose indicator is the label and whose content is the intent's activity.
	public static void addTab(Context context, TabHost tabHost, String tag, Intent intent, String label) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(intent));
	}
}
