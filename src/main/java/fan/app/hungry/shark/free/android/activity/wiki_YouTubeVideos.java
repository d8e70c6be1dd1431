/*
 * Shows video search results for the current global query and lets the user play or share them.
 * onResume takes the cached VideoListAdapter for the query, or creates and caches one, and sends a
 * server request when it has no items. onRequestDone parses the binary reply into ItemDetails
 * and refreshes the header. Tapping a row or a row button plays the video with an external viewer,
 * unless the upgrade threshold applies. The launchedBrowser flag links playback to
 * onWindowFocusChanged, which may show an ad when the user comes back.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.adapter.VideoListAdapter;
import fan.app.hungry.shark.free.android.ads.AdManager;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.ItemDetails;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.util.DateUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class wiki_YouTubeVideos extends _wiki_BonfireListActivity implements View.OnClickListener, ProgressCallback {

	VideoListAdapter videoAdapter;
	HttpRequestThread youtubeRequest;
	public String searchQuery = null;
	
	@Override protected void onListItemClick(ListView listView, View view, int position, long id) 
	{
		super.onListItemClick(listView, view, position, id);
		playVideo(position);
	}

	private void playVideo(int position)
	{
		// Saves the scroll position first so onResume can restore it when the user returns.
		videoAdapter.saveScrollPosition();
		
		// When shouldShowAds() is false, positions at or past upgradeThreshold start the upgrade
		// flow instead of playback.
		if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold)
		{
			wikiApplication.analyticsTracker.trackEvent("Billing", "Started upgrade flow in Videos tab", wikiApplication.packageName, wikiApplication.language);
			wikiApplication.billingHelper.startUpgradeFlow(this);
		}
		else
		{
			final ItemDetails video = (ItemDetails)videoAdapter.getItem(position);
			try {
				// Tries the YouTube player activity by its explicit class name. If starting it
				// throws, the catch opens the same URL with a plain view intent, and the last
				// analytics value (1 or 0) records which path ran.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(video.link));
				i.setClassName("com.google.android.youtube", "com.google.android.youtube.PlayerActivity");
				startActivityForResult(i, 8);
				wikiApplication.analyticsTracker.trackEvent("wiki_YouTubeVideos", "wiki_YouTubeVideos - Play video", video.link, 1);
			} catch (Throwable t) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(video.link)), 8);
				wikiApplication.analyticsTracker.trackEvent("wiki_YouTubeVideos", "wiki_YouTubeVideos - Play video", video.link, 0);
			}
			// Makes the next focus gain, on return from the player, consider showing an ad.
			launchedBrowser = true;
			wikiApplication.analyticsTracker.dispatch();
		}
	}

	/**
	 *	Called when a returning activity supplies results.
	 */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
	        data.getExtras();
        }
    }
    
    /**
     * Called when user clicks a menu.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.compact_options_menu, menu);
        return true;
    }
    
    /**
     * Called when this activity exits permanently.
     */
    @Override protected void onDestroy()
    {
    	if (videoAdapter != null)
    		videoAdapter.detach();
    	
    	super.onDestroy();
    }
    
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	// The adapter's loading flag follows window focus, so it is true only while this activity
    	// has focus.
    	if (videoAdapter != null) videoAdapter.loading = hasFocus; 
    	if (hasFocus && launchedBrowser)
    	{
    		launchedBrowser = false;
    		// Uses the clock's last two decimal digits as a rough 0 to 99 roll: with
    		// adChancePercent at 30, the values 0 to 29 show an ad, about three returns in ten.
    		if (System.currentTimeMillis() % 100 < AdManager.adChancePercent)
            	adManager.showInterstitial(true);
    	}
    }
    
	
	/**
	 * Called when user clicks a menu item.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
		if (item.getItemId() == R.id.refresh)
		{
			// Emptying the adapter makes the onResume call below see zero videos and send a fresh
			// request.
			videoAdapter.items.clear();
			onResume();
		}
		else
			wikiApplication.handleMenuItem(this, item);
		
	    return super.onOptionsItemSelected(item);
	}
	
	/**
     * Called when an activity resumes.
     */
    @Override protected void onResume()
    {
    	super.onResume();

    	if (wikiApplication.getGlobalQuery() == null)
    	{
	    	Log.e("fanapp",getLocalClassName() +  ".onResume() - getGlobalQuery()==null so calling finish().");
			finish();
    	}
    	else
    	{
	    	// On a large site the query comes from dataSource rather than the global query; either
	    	// way it is also the cache key.
	    	searchQuery = wikiApplication.isLargeSite ? dataSource : wikiApplication.getGlobalQuery();
    	
    		// Cache this adapter for later
    		VideoListAdapter staleAdapter = wikiApplication.videoAdapters.get(searchQuery);
    		// One adapter is kept per query in videoAdapters, so returning to a query reuses its items
    		// and scroll state; a reused adapter is attached to this activity instance.
    		if (staleAdapter == null)
    		{
    			videoAdapter = new VideoListAdapter(this);
    			listView.setAdapter(videoAdapter);
    			wikiApplication.videoAdapters.put(searchQuery, videoAdapter);
    		}
    		else
    		{
    			listView.setAdapter(staleAdapter);
    			videoAdapter = staleAdapter;
    			videoAdapter.attach(this);
    		}
    		listView.setOnScrollListener(videoAdapter);
    		
    		int numVideos = videoAdapter.items.size();
    		if (numVideos == 0)
    		{
    			emptyView.setVisibility(View.VISIBLE);
    			// A new request is sent only if none exists or the current one no longer has
    			// status 0. The last argument 1 is the id onProgress checks, and usecache=1
    			// is added on large sites.
    			if (youtubeRequest == null || youtubeRequest.getStatus() != 0)
    				youtubeRequest = HttpRequestThread.fetch(this, this, wikiApplication.baseUrlWithQuery, "Command=Wiki2_GetYouTubeSearchResults&num=100&q=" + URLEncoder.encode(searchQuery) + (wikiApplication.isLargeSite ? "&usecache=1" : ""), true, false, 45000, 1);
    		}
    		else
    		{
    			updateHeaderText();
    			// Restores the position that playVideo saved through saveScrollPosition.
    			listView.setSelectionFromTop(videoAdapter.firstVisiblePosition, videoAdapter.firstVisibleOffset);
    		}
    		
			if (wikiApplication.pendingCounter == 0 && wikiApplication.pendingFlagJ)
				wikiApplication.billingHelper.checkBilling(this);
    	}
    }
    
    
    /**
     * Called when a network request starts processing.
     */
    @Override public final void onProgress(HttpRequestThread request, int progress)
    {
    	// Show the progress bar (Only important requests)
		if (request.getRequestId() == 1)
			setProgress(100 * progress);
    }
    
    /**
     * Called when a network request returns from the server.
     */
    @Override public final void onRequestDone(HttpRequestThread request)
    {
    	emptyView.setVisibility(View.INVISIBLE);		//// HIDE THE "LOADING..."
    	
    	DataInputStream input = request.getResultStream();
    	// A null result stream is mapped to 2, which matches no case, so only status 4 with a
    	// stream is parsed.
    	switch (input == null ? 2 : request.getStatus())
    	{
    		case 4:
    	    	if (videoAdapter != null)
				{
	    	    	try {
	    				// The reply starts with one status byte: 0 carries a video list, 9 goes to
	    				// handleServerMessage, and any other value is shown in a toast.
	    				byte statusCode = input.readByte();
	    				switch(statusCode)
	    				{
	    					case 0:
			    				// Marks that a fetch succeeded, so an empty result now shows
			    				// no_videos_found in the header.
			    				triedFetching = true;
	    						videoAdapter.items.clear();
	    						// Each record is read in a fixed order: six UTF strings, then int
	    						// rating, long views, double score and long id. A trailing long
	    						// update time follows the list. The reads must match the server's
	    						// write order, or every later field is misread.
	    						int numItems = input.readInt();
	    						for (int i = 0; i < numItems; i++)
	    						{
	        						ItemDetails newItem = new ItemDetails();
	        						newItem.link = input.readUTF();
	        						newItem.description = input.readUTF();
	        						newItem.title = input.readUTF();
	        						newItem.author = input.readUTF();
	        						newItem.source = input.readUTF();
	        						newItem.thumbnailUrl = input.readUTF();
	        						newItem.durationSeconds = input.readInt();
	        						newItem.views = input.readLong();
	        						newItem.score = input.readDouble();
	        						newItem.publishedTime = input.readLong();
	        						
	        						// Additional formatting
	        						newItem.itemId = DateUtil.toLong(newItem.link);
	        						newItem.videoId = newItem.link;
	        						// Sets note to the value of the v parameter. For
	        						// ".../watch?v=abc123&t=5", pos points at "v=", pos2 at "&",
	        						// and note becomes "abc123". With no "&" the value runs to the
	        						// end, and with no "v=" note keeps the whole URL.
	        						int pos = newItem.videoId.indexOf("v=");
			    				    if (pos != -1)
			    				    {
			    				    	int pos2 = newItem.videoId.indexOf('&', pos);
			    					    if (pos2 == -1)
			    					    	pos2 = newItem.videoId.length();

			    					    newItem.videoId = newItem.videoId.substring(pos + 2, pos2);
			    				    }
	        						videoAdapter.items.add(newItem);
	    						}
                                videoAdapter.lastUpdateTime = input.readLong();
                                videoAdapter.lastRequestId = System.currentTimeMillis();
	    						
	    						// Update header to reflect # videos found.
	    						updateHeaderText();
	    						break;
		    					
		    				case 9:
		    					((wikiApplication)getApplication()).handleServerMessage(input);
		    					break;
		    					
		    				default:
		    					Toast.makeText(this, "Failed with status=" + statusCode, Toast.LENGTH_LONG).show();
		    					break;
	    				}
	    			} catch (IOException e) {
	    				// An IOException, such as a reply cut short, leaves the items already
	    				// added in place and shows the exception text.
	    				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
	    			}
				}
		    	break;
    	}
    }


    /**
     * Updates the header text to reflect the current number of videos.
     */
	private void updateHeaderText() {
		// With no items, the header shows no_videos_found only once triedFetching is set, and the
		// empty view's text is cleared once no request threads remain.
		if (videoAdapter == null || videoAdapter.items.size() <= 0)
		{
			if (triedFetching)
				headerView.setText(R.string.no_videos_found);
			if (HttpRequestThread.getThreads().size() == 0)
				emptyView.setText("");
		}
		else
		{
			String text = getString(R.string.video_count_format);
			// Every "XX" in video_count_format is replaced by the locale-formatted item count, so
			// 42 items puts "42" where XX stood.
			text = text.replace("XX", LocaleInfo.numberFormat.format(videoAdapter.items.size()));
			headerView.setText(text);		//// UPDATE THE TOP TEXT.
			videoAdapter.notifyDataSetChanged();
		}
	}
	
	@Override final String getTitleText() {
		// Large sites use a fixed title; other sites show the query itself.
		return wikiApplication.isLargeSite ? getString(R.string.videos_title) : wikiApplication.getGlobalQuery();
	}

	@Override public final int getLayoutResId() { return R.layout.list_screen; }
	
	@Override public final void setStatusText(String text) { headerView.setText(text); }
	
	public void shareButtonClickHandler(View view)
	{
		// Row buttons carry their list position as an Integer tag, the same index that getItem
		// takes.
		int position = (Integer)view.getTag();
		final ItemDetails item = (ItemDetails)videoAdapter.getItem(position);
		
		// Builds the shared link from the video id that onRequestDone took from the v
		// parameter.
		wikiApplication.facebookClient.shareVideoInstantly(this, item.description, item.thumbnailUrl, "http://www.youtube.com/e/" + item.videoId);
	}
	
    public void videoClickHandler(View view) {
    	int position = (Integer)view.getTag();
    	playVideo(position);
    }
}
