package fan.app.hungry.shark.free.android.facebook;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Skeleton base class for listeners, providing default error 
 * handling. Applications should handle these error conditions.
 *
 */
public abstract class BaseRequestListener implements DialogListener {

	/**
	 * Default error handling only prints the stack trace. Subclasses may override this.
	 */
	@Override
	public void onFacebookError(FacebookError e) {
		e.printStackTrace();
	}

	/**
	 * Final, so every listener handles this error type the same way.
	 */
	@Override
	public final void onError(DialogError e) {
		e.printStackTrace();
	}

	@Override
	public void onCancel() {
		;
	}

}
