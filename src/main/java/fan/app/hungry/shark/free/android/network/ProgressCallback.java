package fan.app.hungry.shark.free.android.network;

/**
 * Listener that ResultHandler calls with status text, progress and the finished request.
 */
public interface ProgressCallback {	
	void setStatusText(String str);
	void onRequestDone(HttpRequestThread request);
	void onProgress(HttpRequestThread request, int p);
}
