package fan.app.hungry.shark.free.android.facebook;

import com.idmmqune.viinacfl.lwbjdxty;
import com.idmmqune.viinacfl.ovmceweg;
import com.idmmqune.viinacfl.ptqzkzjf;

/**
 * Skeleton base class for listeners, providing default error 
 * handling. Applications should handle these error conditions.
 *
 */
public abstract class BaseRequestListener implements ptqzkzjf {

	/**
	 * Default error handling only prints the stack trace. Subclasses may override this.
	 */
	@Override
	public void viinacfl(lwbjdxty e) {
		e.printStackTrace();
	}

	/**
	 * Final, so every listener handles this error type the same way.
	 */
	@Override
	public final void viinacfl(ovmceweg e) {
		e.printStackTrace();
	}

	@Override
	public void viinacfl() {
		;
	}

}
