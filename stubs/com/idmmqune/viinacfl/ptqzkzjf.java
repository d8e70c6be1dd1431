/*
 * Stand-in for the outside Facebook library's dialog listener: a plain replacement so the app's
 * code runs. The four callbacks are: completed (with the reply values), service error, dialog
 * error, cancelled.
 */
package com.idmmqune.viinacfl;

import android.os.Bundle;

public interface ptqzkzjf {
	void viinacfl(Bundle values);
	void viinacfl(lwbjdxty e);
	void viinacfl(ovmceweg e);
	void viinacfl();
}
