/*
 * Gives request listeners a shared default for their failure callbacks. Each of the four handlers
 * writes the exception message to the Android log under the "Facebook" tag, then prints the stack
 * trace, and leaves the remaining callbacks to subclasses.
 */
package fan.app.hungry.shark.free.android.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FacebookErrorHandler implements RequestListener {

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		// String.valueOf keeps a null message from reaching Log.e and logs the text "null"
		// instead.
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e("Facebook", String.valueOf(e.getMessage())); 
		e.printStackTrace();
		
	}

	@Override
	public void onIOException(IOException e, Object state) {
		Log.e("Facebook", String.valueOf(e.getMessage())); 
		e.printStackTrace();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e("Facebook", String.valueOf(e.getMessage())); 
		e.printStackTrace();
		
	}

}
