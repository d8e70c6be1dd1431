package fan.app.hungry.shark.free.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.adapter.GalleryAdapter;
import fan.app.hungry.shark.free.android.adapter.ResultItem;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * The images of the current title: a Gallery of thumbnails fed by GalleryAdapter and, above it, the
 * chosen image. The adapter is cached per query so a recreated screen gets it back.
 */
public class wiki_GoogleImages extends _wiki_BonfireActivity implements ProgressCallback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener {
	GalleryAdapter adapter;
	HttpRequestThread request;
	Gallery gallery;
	ImageView imageView;
	TextView headerView;
	TextView captionView;
	int selectedPosition = 0;
	boolean triedFetching = false;
	public String searchQuery = null;

	@Override final String getTitleText() {
		return wikiApplication.isLargeSite ? getString(R.string.tab_images) : wikiApplication.getGlobalQuery();
	}

	@Override public final int getLayoutResId() {
		return R.layout.google_images;
	}

	@Override final View[] getTrackedViews() {
		return new View[]{imageView};
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_images);
		headerView = (TextView) findViewById(R.id.images_header);
		imageView = (ImageView) findViewById(R.id.image_view);
		captionView = (TextView) findViewById(R.id.image_caption);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemClickListener(this);
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selectedPosition", 0);
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedPosition", selectedPosition);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.list_menu, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			// Emptying the adapter makes onResume request the images again.
			adapter.items.clear();
			selectedPosition = 0;
			onResume();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onResume() {
		super.onResume();
		if (wikiApplication.getGlobalQuery() == null) {
			Log.e("fanapp", getLocalClassName() + ".onResume() - getGlobalQuery()==null so calling finish().");
			finish();
			return;
		}
		// On a large site the query is the tab's "hardCodedData" extra.
		searchQuery = wikiApplication.isLargeSite ? getIntent().getStringExtra("hardCodedData") : wikiApplication.getGlobalQuery();
		GalleryAdapter cached = wikiApplication.imageAdapters.get(searchQuery);
		if (cached == null) {
			adapter = new GalleryAdapter(this);
			wikiApplication.imageAdapters.put(searchQuery, adapter);
		} else {
			adapter = cached;
			adapter.setActivity(this);
		}
		gallery.setAdapter(adapter);
		if (adapter.items.size() == 0) {
			if (request == null || request.getStatus() != 0) {
				request = HttpRequestThread.fetch(this, this, wikiApplication.baseUrlWithQuery,
						"Command=Wiki2_GetImageSearchResults&q=" + URLEncoder.encode(searchQuery) + (wikiApplication.isLargeSite ? "&usecache=1" : ""), true, false, 45000, 1L);
			}
		} else {
			updateHeader();
			gallery.setSelection(Math.min(selectedPosition, adapter.items.size() - 1));
			refreshImages();
		}
	}

	private void updateHeader() {
		if (adapter != null && adapter.items.size() > 0) {
			headerView.setText(getString(R.string.tab_images) + " (" + adapter.items.size() + ")");
		} else if (triedFetching) {
			headerView.setText(R.string.no_results);
		}
	}

	/** Shows the chosen image: the lock past the free threshold, else its picture as it arrives. */
	public final void refreshImages() {
		if (adapter == null || gallery == null) return;
		int position = gallery.getSelectedItemPosition();
		if (position < 0 || position >= adapter.items.size()) return;
		ResultItem item = adapter.items.get(position);
		captionView.setText(item.title);
		if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold) {
			imageView.setImageResource(R.drawable.locked_overlay);
		} else if (item.thumbnail != null) {
			imageView.setImageBitmap(item.thumbnail);
		} else if (item.loadState == 6) {
			imageView.setImageResource(R.drawable.image_failed);
		} else {
			imageView.setImageResource(R.drawable.image_loading);
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
		refreshImages();
	}

	public void onNothingSelected(AdapterView<?> parent) { }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
		// Positions at or past upgradeThreshold start the upgrade flow when shouldShowAds() is false.
		if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold) {
			wikiApplication.analyticsTracker.trackEvent("Billing", "Started upgrade flow in Images tab", wikiApplication.packageName, wikiApplication.language);
			wikiApplication.billingHelper.startUpgradeFlow(this);
		} else {
			refreshImages();
		}
	}

	/** A tap on the large picture shares the chosen image; a locked one opens the upgrade offer instead. */
	public void onClick(View v) {
		int position = gallery.getSelectedItemPosition();
		if (adapter == null || position < 0 || position >= adapter.items.size()) return;
		if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold) {
			onItemClick(gallery, v, position, position);
			return;
		}
		ResultItem item = adapter.items.get(position);
		wikiApplication.facebookClient.saveImageAndShareInstantly(this, item.title, item.url, item.thumbUrl);
	}

	@Override public final void setStatusText(String text) {
		headerView.setText(text);
	}

	@Override public final void onProgress(HttpRequestThread req, int progress) {
		if (req.getRequestId() == 1L) {
			setProgress(progress * 100);
		}
	}

	@Override public final void onRequestDone(HttpRequestThread r) {
		DataInputStream dis = r.getResultStream();
		if (dis == null || r.getStatus() != 4 || adapter == null) return;
		try {
			// 0: a list of (image url, thumbnail url, caption) and a long; 9: a server message; else a failure
			byte status = dis.readByte();
			switch (status) {
				case 0: {
					triedFetching = true;
					Vector<String> titles = new Vector<String>();
					Vector<String> thumbUrls = new Vector<String>();
					Vector<String> imageUrls = new Vector<String>();
					int count = dis.readInt();
					for (int c = 0; c < count; c++) {
						imageUrls.add(dis.readUTF());
						thumbUrls.add(dis.readUTF());
						titles.add(dis.readUTF());
					}
					// effective date of the list
					dis.readLong();
					adapter.items.clear();
					adapter.setItems(titles, thumbUrls, imageUrls);
					updateHeader();
					if (count > 0) {
						gallery.setSelection(Math.min(selectedPosition, count - 1));
						refreshImages();
					}
					break;
				}
				case 9: {
					((wikiApplication) getApplication()).handleServerMessage(dis);
					break;
				}
				default: {
					Toast.makeText(this, "Failed with status=" + status, Toast.LENGTH_LONG).show();
				}
			}
		} catch (IOException exc) {
			Toast.makeText(this, exc.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
