package fan.app.hungry.shark.free.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.chartboost.sdk.ChartBoost;
import com.revmob.RevMob;

import fan.app.hungry.shark.free.android.activity.wiki_MainMenu;
import fan.app.hungry.shark.free.android.adapter.ArticleListAdapter;
import fan.app.hungry.shark.free.android.adapter.ChatMsgListAdapter;
import fan.app.hungry.shark.free.android.adapter.GalleryAdapter;
import fan.app.hungry.shark.free.android.adapter.TwitterListAdapter;
import fan.app.hungry.shark.free.android.adapter.VideoListAdapter;
import fan.app.hungry.shark.free.android.adapter.YouTubeListAdapter;
import fan.app.hungry.shark.free.android.analytics.AnalyticsTracker;
import fan.app.hungry.shark.free.android.billing.BillingManager;
import fan.app.hungry.shark.free.android.database.WikiDao;
import fan.app.hungry.shark.free.android.facebook.FacebookHelper;
import fan.app.hungry.shark.free.android.locale.LanguageUtil;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.TitledValue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The application: opens the database, creates the shared helpers, reads the site settings,
 * screen size and version, and holds the state and calls the screens share.
 */
public class wikiApplication extends Application {
	// ---- Server and outside services
	/** The server address, from R.string.server_url. */
	public static String baseUrlWithQuery;
	/** The address image requests go to; the same server. */
	public static String baseUrl;
	public static Context appContext;
	public static WikiDao wikiDao;
	public static FacebookHelper facebookClient;
	public static BillingManager billingHelper;
	public static AnalyticsTracker analyticsTracker;
	public static ChartBoost chartBoostInstance;
	public static RevMob revMobInstance;
	/** ChartBoost app id and signature. */
	public static String chartBoostAppId, chartBoostAppSignature;
	/** RevMob app id. */
	public static String revMobAppId;
	/** Facebook app id. */
	public static String facebookAppId;
	/** Facebook permissions, comma separated. */
	public static String facebookPermissions;
	public static boolean facebookRateLimited = false;

	// ---- Site settings
	public static int siteId;
	private static String siteName;
	public static boolean isLargeSite;
	/** The large site's tabs, one entry each. */
	public static TitledValue[] siteEntries;
	/** Rows from this position on are locked for a user who has not upgraded. */
	public static int upgradeThreshold = 10;
	/** The support address shown on a large site's about screen. */
	public static String supportAddress;
	public static String subscriptionId;
	/** The upgrade price sent with a direct bill. */
	public static String maxLevel;
	/** The chat topic. */
	public static String chatTopic;
	/** The language index of LanguageUtil.languageCode. */
	public static int language;

	// ---- Device
	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static int versionCode;
	public static String packageName;
	/** Screen width and height in pixels. */
	public static int screenWidth, screenHeight;
	/** The network operator code. */
	public static int carrierId;
	public static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

	// ---- Chat user
	public static String chatUserId;
	public static String chatProfileMessage;
	public static boolean useFacebookPersona = true;

	// ---- The article being read
	/** The title being read (or the random-article title while one loads). */
	public static String currentTitle;
	public static String previousTitle;
	public static String randomArticleTitle;
	public static byte storedStatus;
	public static boolean hasStoredStatus;
	public static int subscriptionTier, prevSubscriptionTier;
	/** Set when the article screen must load the query again. */
	public static boolean resetFlag = true;
	/** Difference between the server's clock and the device's. */
	public static long serverTimeOffset;

	// ---- Flags
	public static boolean autocompleteEnabled = true;
	public static boolean imageDownloadsDisabled = false;
	/** Billing checks from the lists: pendingFlagJ on and pendingCounter at 0. */
	public static boolean pendingFlagJ = false;
	public static int pendingCounter = 0;
	/** Debug toasts of the refresh tasks. */
	public static boolean refreshDebugToasts = false;
	/** Debug toasts of the location finder. */
	public static boolean locationDebugToasts = false;
	/** Debug toast of the coded page title. */
	public static boolean titleDebugToast = false;
	/** Set once a WAP connection has failed: connect directly. */
	public static boolean wapFailed = false;
	/** Requests finish at once without connecting. */
	public static boolean skipNetwork = false;
	public static String pendingKey;
	/** The latitude and longitude found. */
	public static double[] latLon;

	// ---- The lists kept between screens
	public static HashMap<String, GalleryAdapter> imageAdapters = new HashMap<String, GalleryAdapter>();
	public static HashMap<String, VideoListAdapter> videoAdapters = new HashMap<String, VideoListAdapter>();
	public static HashMap<String, YouTubeListAdapter> newsAdapters = new HashMap<String, YouTubeListAdapter>();
	public static HashMap<String, TwitterListAdapter> tweetAdapters = new HashMap<String, TwitterListAdapter>();
	public static HashMap<String, ChatMsgListAdapter> chatAdapters = new HashMap<String, ChatMsgListAdapter>();
	public static ArticleListAdapter liveFeedAdapter;
	public static ArticleListAdapter popularAdapter;
	public static ArticleListAdapter[] trendingAdapters = new ArticleListAdapter[3];

	private static boolean upgraded = false;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		baseUrlWithQuery = getString(R.string.server_url);
		baseUrl = baseUrlWithQuery;
		packageName = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			versionCode = 0;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		try {
			carrierId = operator == null || operator.length() < 4 ? 0 : Integer.parseInt(operator.substring(3));
		} catch (NumberFormatException e) {
			carrierId = 0;
		}
		LocaleInfo.deduceLocale();
		LocaleInfo.initFormats();
		language = LanguageUtil.deviceLanguageIndex();
		analyticsTracker = new AnalyticsTracker();
		wikiDao = new WikiDao(this).open();
		reload(this, true);
		billingHelper = new BillingManager(this);
	}

	/** Reads the site settings and the saved user settings again. */
	public static void reload(Context c, boolean force) {
		if (!force && siteEntries != null) {
			return;
		}
		Resources r = c.getResources();
		siteName = r.getString(R.string.site_name);
		siteId = r.getInteger(R.integer.site_id);
		isLargeSite = r.getBoolean(R.bool.is_large_site);
		upgradeThreshold = r.getInteger(R.integer.free_item_threshold);
		subscriptionId = r.getString(R.string.subscription_id);
		maxLevel = r.getString(R.string.upgrade_price);
		String support = r.getString(R.string.support_address);
		supportAddress = support.length() > 0 ? support : null;
		chartBoostAppId = emptyToNull(r.getString(R.string.chartboost_app_id));
		chartBoostAppSignature = emptyToNull(r.getString(R.string.chartboost_app_signature));
		revMobAppId = emptyToNull(r.getString(R.string.revmob_app_id));
		facebookAppId = r.getString(R.string.facebook_app_id);
		facebookPermissions = emptyToNull(r.getString(R.string.facebook_permissions));
		String[] entries = r.getStringArray(R.array.site_entries);
		siteEntries = new TitledValue[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String[] parts = (entries[i] + "||").split("\\|", -1);
			siteEntries[i] = new TitledValue(Integer.parseInt(parts[0].trim()), parts[1], parts[2]);
		}
		if (chatTopic == null) {
			chatTopic = siteName;
		}
		SharedPreferences prefs = c.getSharedPreferences("wiki", 0);
		upgraded = prefs.getBoolean("upgraded", false);
		SharedPreferences chatPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
		useFacebookPersona = chatPrefs.getBoolean("use_facebook_persona", true);
		chatProfileMessage = chatPrefs.getString("chat_prof_msg", "");
		if (chatUserId == null) {
			chatUserId = chatPrefs.getString("chat_user_id", null);
		}
	}

	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	/** False for a user who has not upgraded: rows past upgradeThreshold stay locked. */
	public static boolean shouldShowAds() {
		return upgraded;
	}

	public final void saveUserUpgrade(boolean restored) {
		upgraded = true;
		getSharedPreferences("wiki", 0).edit().putBoolean("upgraded", true).commit();
		Log.d("fanapp", "saveUserUpgrade restored=" + restored);
	}

	public final void saveUserDowngrade(boolean restored) {
		upgraded = false;
		getSharedPreferences("wiki", 0).edit().putBoolean("upgraded", false).commit();
		Log.d("fanapp", "saveUserDowngrade restored=" + restored);
	}

	public final void markEulaAgreed() {
		getSharedPreferences("wiki", 0).edit().putBoolean("eulaAgreed", true).commit();
	}

	public static String getSiteName() {
		return siteName;
	}

	public static String getGlobalQuery() {
		return currentTitle;
	}

	/** Makes title the article to read; the caller starts the article screen. */
	public static void openArticle(Activity activity, String title) {
		currentTitle = title;
		resetFlag = true;
		analyticsTracker.trackEvent("App", "openArticle", title, 0);
	}

	/** The page the article screen shows now. */
	public static void setCurrentPage(Activity activity, String title) {
		if (title != null) {
			currentTitle = title;
		}
	}

	/** A large site's article tab reads the title of its entry. */
	public static void setHardCodedData(Activity activity, String data) {
		currentTitle = data;
	}

	public final void onArticleLoaded(Activity activity) {
		analyticsTracker.trackPageView("/article/" + currentTitle);
	}

	/** The items of the options menus that no screen serves itself. */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.menu_main) {
			openMainMenu(activity);
			return true;
		}
		return false;
	}

	/** Shows the message of a status-9 reply. */
	public final void handleServerMessage(DataInputStream in) {
		try {
			String message = in.readUTF();
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			analyticsTracker.trackEvent("App", "handleServerMessage", message, 0);
		} catch (IOException e) {
			Log.e("fanapp", "handleServerMessage() e=" + e);
		}
	}

	public static void openMainMenu(Activity activity) {
		Intent intent = new Intent(activity, wiki_MainMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void restartActivity(Activity activity) {
		Intent intent = activity.getIntent();
		activity.finish();
		activity.startActivity(intent);
	}

	/** The dialog a screen shows while it waits. */
	public static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity).setMessage(R.string.loadingText).setCancelable(true).create();
	}
}
