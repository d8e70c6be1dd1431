/*
 * Runs each HTTP request on its own thread and reports progress, status text and completion
 * through a handler attached to the caller's listener. fetch() creates or reuses a thread keyed in
 * the shared activeThreads table, attaches a fresh handler, and starts the thread only if it was
 * just created. run() schedules a timeout task, then connect() performs up to three attempts as
 * GET or POST and buffers the whole reply into responseBytes. The integer status is shared with
 * the timeout task, and connect() checks it between steps so a request already ended by the
 * timeout stops early. notifyDone() removes the table entry and posts the final "done" message.
 */
package fan.app.hungry.shark.free.android.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;

import fan.app.hungry.shark.free.android.R;

public final class HttpRequestThread extends Thread
{
	/**
	 * Holds the normalized query unless noCache is set, in which case fetch() passes the query
	 * through unchanged.
	 */
	public String query;
	private DataInputStream resultStream = null;
	public String key;
	private long requestId;
	public String url;
	public boolean encodeBody;
	public boolean noCache;
	/**
	 * Nothing in this class assigns it except the constructor, which sets it to null, so the
	 * form-style POST branch in connect() runs only if other code fills it.
	 */
	public Hashtable<String, String> postFields;
	/**
	 * -1 means not started, 0 running, 1 network skipped, 2 failed, 3 timed out, 4 finished
	 * successfully; volatile so a value written by markTimedOut from another thread is seen inside
	 * connect().
	 */
	volatile int status = -1;
	private long timeoutMillis;
	/**
	 * Either the length header of the reply or, when that is missing, the number of bytes actually
	 * read.
	 */
	private int contentLength;
	private byte[] responseBytes;
	/**
	 * Replaced by every fetch() call for the same key, so progress and results go to the most
	 * recent listener.
	 */
	private WeakHandler handler;
	
	// running requests, keyed by listener class, request id and query
    static Hashtable<String, HttpRequestThread> activeThreads = new Hashtable<String, HttpRequestThread>();
	

	/**
	 * True only while the gateway has not been marked failed, the carrier id matches, and the
	 * active network's description contains the gateway name; a null active network gives false.
	 */
	static private boolean isWapConnection() {
		if ( !wikiApplication.wapFailed && wikiApplication.carrierId == 131) {
			ConnectivityManager conman = (ConnectivityManager) wikiApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ninfo = conman.getActiveNetworkInfo();
			if ( ninfo != null && ninfo.toString().contains( "wap.cingular" )) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the live table itself, so callers see and can change the running requests.
	 */
	public static Hashtable<String, HttpRequestThread> getThreads()
	{
		return activeThreads;
	}
	private HttpRequestThread(
			final String key,
			final String url,
			final String query,
			final boolean encodeBody,
			final boolean noCache,
			final long timeout,
			final long requestId
	)
	{
		this.key = key;
		this.url = url;
		this.query = query;
		this.postFields = null;
		this.encodeBody = encodeBody;
		this.noCache = noCache;
		// Uncached requests never use the encoded POST body, whatever the caller asked for.
		if ( this.noCache ) {
			this.encodeBody = false;
		}
		this.status = -1;
		this.timeoutMillis = timeout;
		this.requestId = requestId;
	}

	// used by the timeout task to mark the request as timed out
	static void markTimedOut( HttpRequestThread thread )
	{
		thread.status = 3;
	}

	// used by the timeout task to post a status text
	static void postText( HttpRequestThread thread, String text )
	{
		thread.reportText( text );
	}
	
	public final long getRequestId() {
		return requestId;
	}
	
	/**
	 * Sets status to 2 on any failure it reports itself, but returns without touching status when
	 * it sees status already above 0, so a timeout value of 3 survives.
	 */
	private void connect() {
		int fallbackPos = 0;
		reportProgress(1);
		reportText(wikiApplication.appContext.getString(R.string.connecting) + "...");

		try {
			HttpURLConnection hnc = null;
			int rc = -1;
			// Attempts b = 0, 1, 2; the loop only repeats when getResponseCode() returns -1, which
			// is how HttpURLConnection signals a reply that is not valid HTTP.
			for ( int b = -1; ++b < 3; ) {
				// after the first attempt, stop routing through the WAP gateway
				if ( b > 0 ) {
					wikiApplication.wapFailed = true;
				}
				
				// uncached requests skip the WAP gateway as well
				if ( this.noCache ) {
					wikiApplication.wapFailed = true;
				}
				
				if(this.postFields != null){
					String body = "";
					boolean firstTime = true;
					Iterator<String> it = this.postFields.keySet().iterator();
					while(it.hasNext()){
						String key2 = it.next();
						String value = this.postFields.get(key2);
						// Builds "k1=v1&k2=v2" with values URL-encoded and keys left as they are;
						// Hashtable iteration order decides the field order.
						body += (firstTime?"":"&")+key2+"="+URLEncoder.encode(value);
						firstTime = false;
					}
					URL url1 = new URL(this.url);
					hnc = (HttpURLConnection) url1.openConnection();

					hnc.setInstanceFollowRedirects(true);
					hnc.setRequestMethod("POST");
					hnc.setRequestProperty("Content-Type", "plain/text");
					hnc.setRequestProperty("Content-Length", Integer.toString(body.length()));

					hnc.setUseCaches(false);

					hnc.setDoInput(true);
					hnc.setDoOutput(true);
					reportProgress(10);
					DataOutputStream wr = new DataOutputStream(hnc.getOutputStream());
					wr.writeBytes(body);
					wr.flush();
					wr.close();
					reportProgress(20);
				}else{
					if (!this.encodeBody) {
						URL url1;
						// the query is added to each attempt's address, not to the stored url
						if ( isWapConnection()) {
							url1 = new URL( "http", "wireless.cingular.com", -1, this.url + "?" + this.query);
						} else if ( this.query != null && this.query.length() > 0 ) {
							url1 = new URL(this.url + "?" + this.query);
						} else {
							url1 = new URL(this.url);
						}
						reportProgress(10);
						hnc = (HttpURLConnection) url1.openConnection();

						hnc.setInstanceFollowRedirects(true);
						hnc.setRequestMethod("GET");
						hnc.connect();
						reportProgress(20);
					} else {
						// The query is sent as the request body, and the address has its
						// controller path rewritten to "/CP", for example ".../Controller" becomes
						// ".../CP".
						String body = DateUtil.buildPostBody(this.query);
						String internalUrl = this.url.replace("/Ctrl", "/CP").replace("/Controller", "/CP");
						 URL url1;
						if ( isWapConnection()) {
							url1 = new URL( "http", "wireless.cingular.com", -1, internalUrl);
						} else {
							url1 = new URL(internalUrl);
						}
						
						hnc = (HttpURLConnection) url1.openConnection();

						hnc.setInstanceFollowRedirects(true);
						hnc.setRequestMethod("POST");
						hnc.setRequestProperty("Content-Type", "plain/text");
						hnc.setRequestProperty("Content-Length", Integer.toString(body.length()));

						hnc.setUseCaches(false);

						hnc.setDoInput(true);
						hnc.setDoOutput(true);
						reportProgress(10);
						DataOutputStream wr = new DataOutputStream(hnc.getOutputStream());
						wr.writeBytes(body);
						wr.flush();
						wr.close();
						reportProgress(20);
					}
				}
				// Checked before and after the blocking getResponseCode() call so a request that
				// timed out meanwhile stops without overwriting status.
				if(status>0){
					return;
				}
				rc = hnc.getResponseCode();
				reportProgress(50);
				if(status>0){
					return;
				}
				if ( rc != -1 ) {
					break;
				}
			}

			// Any code other than 200, including -1 after the third attempt, ends the request with
			// status 2 and the code in the status text.
			if ( rc != HttpURLConnection.HTTP_OK) {
				reportText("ERROR: rc="+rc);
				this.status = 2;
				return;
			}

			this.contentLength = hnc.getContentLength();

			if ( this.contentLength < 0 ) {
				// fall back to the server's own length header
				this.contentLength = hnc.getHeaderFieldInt("bonfire-content-length", -1);
			}

			if ( this.contentLength > 0 ) {

				reportText( wikiApplication.appContext.getString(R.string.downloading) + " " + LocaleInfo.numberFormat.format(this.contentLength) + " " + wikiApplication.appContext.getString(R.string.bytesUnit)  );
				// Replies over 10,000,000 bytes throw here, which the outer catch turns into
				// status 2.
				if(this.contentLength>(10*1000*1000)){
					throw new Exception();
				}
				this.responseBytes = new byte[ this.contentLength ];

				final DataInputStream d = new DataInputStream(hnc.getInputStream());

				int nread=0;
				int pos=0;
				try {
					while(pos<this.contentLength){
						nread = d.read(this.responseBytes,pos,this.contentLength-pos);
						if(nread==-1){
							break;
						}
						pos += nread;
						// Maps bytes read onto 50..100; for example 500 of 1000 bytes gives
						// 50+50*500/1000 = 75. At the size cap 50*pos is at most 500,000,000, so
						// the int does not overflow.
						reportProgress(50+50*pos/this.contentLength);
					}
				} catch(Exception e){
					reportText( wikiApplication.appContext.getString(R.string.readFailed) + " " + LocaleInfo.numberFormat.format(this.contentLength) + " " + wikiApplication.appContext.getString(R.string.bytesUnit) + " due to " + e.toString() );
					// the rest goes after the pos bytes already read, up to the length
					int nextRead = d.read();
					// Continues byte by byte after a failed bulk read, stopping at end of stream
					// or when the buffer is full, and gives up quietly if the request has
					// meanwhile timed out.
					while(nextRead!=-1 && pos+fallbackPos<this.contentLength){
						this.responseBytes[pos+fallbackPos++]=(byte) nextRead;
						nextRead = d.read();
						if(status>0){
							return;
						}
					}
				}
                if( status > 0 )
                {
                    return;
                }
                // a reply shorter than its length is a failed read
                if( pos + fallbackPos < this.contentLength )
                {
                    throw new java.io.EOFException("reply cut off at " + (pos + fallbackPos) + " of " + this.contentLength + " bytes");
                }

                // The result stream is only created once every byte promised by the length has
                // arrived.
                resultStream = new DataInputStream(new ByteArrayInputStream(this.responseBytes));

				d.close();
			} else {
				reportText(wikiApplication.appContext.getString(R.string.downloading));
				// Without a usable length the reply is read one byte at a time into a 300,000-byte
				// buffer that grows as needed, then copied into an array of exactly count bytes.
				byte[] bytes = new byte[300000];
				final DataInputStream inputStream = new DataInputStream(hnc.getInputStream());
				int nextByte=inputStream.read();
				int count=0;
				while(nextByte!=-1){
					// a reply longer than the buffer doubles it
					if(count==bytes.length){
						bytes=java.util.Arrays.copyOf(bytes, count*2);
					}
					bytes[count++]=(byte) nextByte;
					nextByte=inputStream.read();
					if(status>0){
						return;
					}
				}
				this.responseBytes = new byte[count];
				for(int i=0;i<count;i++){
					this.responseBytes[i]=bytes[i];
				}
				this.contentLength = count;

				resultStream = new DataInputStream(new ByteArrayInputStream(this.responseBytes));

				inputStream.close();
			}

			reportText( wikiApplication.appContext.getString(R.string.downloaded ) + " " + LocaleInfo.numberFormat.format(this.contentLength) + " " + wikiApplication.appContext.getString(R.string.bytesUnit)  );
		} catch (Exception ex) {
			// a request already timed out keeps status 3
			if(status>0){
				return;
			}
			reportText( wikiApplication.appContext.getString(R.string.connectionError) + " Exception: " + ex );
			Log.e("fanapp", "HTTPRequestThread.connect() " + ex );
			this.status = 2;
		}
	}

	/**
	 * Removes the table entry before any check, so even a request whose handler or listener is
	 * gone stops blocking a new fetch() with the same key.
	 */
	final void notifyDone()
    {
        // drop this request from activeThreads
		activeThreads.remove( this.key );

        if ( this.handler == null )
        {
            Log.e( "fanapp", "notifyDone() mHandler was null" );
			return;
        }

		reportProgress(100);

        if ( this.handler.listenerRef == null )
        {
            Log.e( "fanapp", "notifyDone() mHandler.mHTTPResultListener was null" );
			return;
        }

        if ( this.handler.listenerRef.get() == null )
        {
            Log.w( "fanapp", "notifyDone() mHandler.mHTTPResultListener.get() was null" );
            return;
        }

        // A request still at 0 completed connect() without failing, so it becomes 4; 1 and 2 are
        // left as they are.
        if( this.status == 0 )
        {
            this.status = 4;
        }

        // schedule a call to handler.handleMessage
        final Message msg = this.handler.obtainMessage();
        final Bundle data = new Bundle();
        data.putBoolean("done", true );
        msg.setData( data );
        this.handler.sendMessage( msg );
    }

	/**
	 * Starts a new request thread or joins one already running for the same listener class,
	 * request id and raw query, and returns it either way.
	 */
	public static HttpRequestThread fetch(
            final ProgressCallback listener,
            final Activity activityForProgressBar,
            final String url,
            final String query,
            final boolean encodeBody,
            final boolean noCache,
			final int timeout,
            long requestId
    ) {
        String requestQuery = query;
        if ( !noCache )
        {
            requestQuery = DateUtil.normalizeKey( query );
        }

		// The key uses the original query, not the normalized one, so two queries that normalize
		// alike still get separate threads.
		final String threadKey=listener.getClass().toString()+requestId+query;
        HttpRequestThread hrt = activeThreads.get( threadKey );

        // Status -1 or 0 means the earlier thread is not yet started or still running; any
        // finished, failed or timed out thread is replaced by a new one.
        boolean alreadyRunning = hrt != null && hrt.status <= 0;
        if ( !alreadyRunning )
        {
			hrt = new HttpRequestThread( threadKey, url, requestQuery, encodeBody, noCache, timeout, requestId );

            activeThreads.put( threadKey, hrt );
        }

        // always attach a fresh handler for the current listener, even to a running request
		hrt.handler = new ResultHandler( hrt, listener, activityForProgressBar);

        if ( activityForProgressBar != null )
        {
			activityForProgressBar.setProgressBarIndeterminateVisibility( true );
        }

        if ( ! alreadyRunning )
        {
            // WARNING: this kicks off the thread. and it can only be done once.
            hrt.start();
        }

		return hrt;
	}
	
	/**
	 * Both report methods drop the message silently when no handler is attached.
	 */
	private void reportProgress(int progress) {
		if ( this.handler != null ) {
			Message msg = handler.obtainMessage();
			final Bundle data = new Bundle();

			data.putInt("progress", progress);

			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	private void reportText(String text) {
		if ( this.handler != null ) {
			Message msg = handler.obtainMessage();
			final Bundle data = new Bundle();

			data.putString("text", text);

			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	public final byte[] getResponseBytes()
	{
		return this.responseBytes;
	}
	
	public final int getContentLength()
	{
		return this.contentLength;
	}
	
	public final int getStatus()
	{
		return this.status;
	}
	
	/**
	 * Takes the request from -1 to a final status; the table entry is removed either by
	 * notifyDone() or, when no handler is attached, directly here.
	 */
	@Override
	public final void run() {
		// when this flag is set, finish right away without connecting
		if(wikiApplication.skipNetwork){
			this.status=1;
			this.notifyDone();
			return;
		}

		// the timeout task gives up if the thread blocks on a http connection that doesn't
		// return any data or an error within timeoutMillis.
		final FinishRunnable timeoutTask = new FinishRunnable( this );
		

		
		if ( this.handler == null )
		{
			Log.w( "fanapp", "HTTPRequestThread.run(): hrt " + this.key + " had mHandler null before we even started connection" );
			// abort
			activeThreads.remove( this.key );
			
			return;
		}

		// Removing any earlier copy of the task first keeps a single timeout pending for this run.
		this.handler.removeCallbacks( timeoutTask );
		this.handler.postDelayed(timeoutTask, timeoutMillis );

                // Setting 0 before connecting marks the thread as running for fetch()'s reuse
                // check.
                this.status = 0;
                this.connect();

                // A timed out request (status 3) does not call notifyDone() here, so the final
                // message is not sent twice.
                if( this.status != 3 )
                {
                        this.notifyDone();
                }
	}
	
	public final DataInputStream getResultStream()
	{
		return this.resultStream;
	}
	
	/**
	 * Frees the reply buffer and stream after the caller has consumed them; contentLength keeps
	 * its last value.
	 */
	public final void clearData()
	{
		this.resultStream = null;
		this.responseBytes = null;
	}

}
