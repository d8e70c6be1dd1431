package fan.app.hungry.shark.free.android.facebook;

import android.util.Log;

import com.idmmqune.viinacfl.lwbjdxty;
import com.idmmqune.viinacfl.mxddaydm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Default handling for every failure callback: each logs the message under the "Facebook" tag and
 * prints the stack trace. The state object is ignored.
 */
public abstract class FacebookErrorHandler implements mxddaydm {

	@Override
	public void viinacfl(lwbjdxty e, Object state) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}

	@Override
	public void viinacfl(FileNotFoundException e, Object state) {
		Log.e("Facebook", String.valueOf(e.getMessage())); 
		e.printStackTrace();
		
	}

	@Override
	public void viinacfl(IOException e, Object state) {
		Log.e("Facebook", String.valueOf(e.getMessage())); 
		e.printStackTrace();
	}

	@Override
	public void viinacfl(MalformedURLException e, Object state) {
		Log.e("Facebook", String.valueOf(e.getMessage())); 
		e.printStackTrace();
		
	}

}
