package fan.app.hungry.shark.free.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * The launcher: one entry per screen of the app. Back asks whether to leave.
 */
public class wiki_MainMenu extends _wiki_BonfireActivity implements View.OnClickListener {
	static final int SEARCH_REQUEST = 1;

	Button searchButton, randomButton, siteButton, popularButton, trendingButton, liveFeedButton,
			nearMeButton, historyButton, chatButton, aboutButton, upgradeButton;
	/** Set while the exit question is shown. */
	boolean dialogShown = false;

	@Override
	final String getTitleText() {
		return getString(R.string.app_name);
	}

	@Override
	final View[] getTrackedViews() {
		return new View[] { searchButton, randomButton, siteButton, popularButton, trendingButton, liveFeedButton,
				nearMeButton, historyButton, chatButton, aboutButton, upgradeButton };
	}

	@Override
	final boolean needsSync() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		searchButton = (Button) findViewById(R.id.main_search);
		randomButton = (Button) findViewById(R.id.main_random);
		siteButton = (Button) findViewById(R.id.main_site);
		popularButton = (Button) findViewById(R.id.main_popular);
		trendingButton = (Button) findViewById(R.id.main_trending);
		liveFeedButton = (Button) findViewById(R.id.main_live_feed);
		nearMeButton = (Button) findViewById(R.id.main_near_me);
		historyButton = (Button) findViewById(R.id.main_history);
		chatButton = (Button) findViewById(R.id.main_chat);
		aboutButton = (Button) findViewById(R.id.main_about);
		upgradeButton = (Button) findViewById(R.id.main_upgrade);
		if (wikiApplication.getSiteName() != null) {
			siteButton.setText(wikiApplication.getSiteName());
		}
		wikiApplication.billingHelper.checkBillingSupported(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMenuButtons();
	}

	/** The upgrade entry shows only where billing is supported and the user has not upgraded. */
	public final void updateMenuButtons() {
		boolean canUpgrade = wikiApplication.billingHelper.billingSupported && !wikiApplication.shouldShowAds();
		upgradeButton.setVisibility(canUpgrade ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			Intent intent = new Intent(this, wiki_SimpleTextEntry.class);
			intent.putExtra("Instructions", getString(R.string.search_instructions));
			intent.putExtra("InputType", InputType.TYPE_CLASS_TEXT);
			intent.putExtra("Special", 1);
			startActivityForResult(intent, SEARCH_REQUEST);
		} else if (v == randomButton) {
			showArticle(getString(R.string.random_article));
		} else if (v == siteButton) {
			if (wikiApplication.isLargeSite) {
				startActivity(new Intent(this, wiki_ArticleTabs.class));
			} else {
				showArticle(wikiApplication.getSiteName());
			}
		} else if (v == popularButton) {
			startActivity(new Intent(this, wiki_Popular.class));
		} else if (v == trendingButton) {
			startActivity(new Intent(this, wiki_TrendingTabs.class));
		} else if (v == liveFeedButton) {
			startActivity(new Intent(this, wiki_LiveFeed.class));
		} else if (v == nearMeButton) {
			startActivity(new Intent(this, wiki_NearMe.class));
		} else if (v == historyButton) {
			startActivity(new Intent(this, wiki_History.class));
		} else if (v == chatButton) {
			Intent intent = new Intent(this, wiki_Chat.class);
			intent.putExtra("hardCodedData", wikiApplication.chatTopic);
			startActivity(intent);
		} else if (v == aboutButton) {
			startActivity(new Intent(this, wiki_About.class));
		} else if (v == upgradeButton) {
			wikiApplication.analyticsTracker.trackEvent("Billing", "Started upgrade flow in main menu",
					wikiApplication.packageName, wikiApplication.language);
			wikiApplication.billingHelper.startUpgradeFlow(this);
		}
	}

	private void showArticle(String title) {
		wikiApplication.openArticle(this, title);
		startActivity(new Intent(this, wiki_ArticleTabs.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK && data != null) {
			String entry = data.getStringExtra("Entry");
			if (entry != null && entry.length() > 0) {
				showArticle(entry);
			}
		}
	}

	@Override
	public void onBackPressed() {
		askExit();
	}

	final void askExit() {
		if (dialogShown) {
			return;
		}
		dialogShown = true;
		new AlertDialog.Builder(this).setMessage(R.string.exit_question).setCancelable(false)
				.setPositiveButton(R.string.exit, new MainMenuExitListener(this))
				.setNegativeButton(R.string.cancel, new MainMenuDismissListener(this)).create().show();
	}
}
