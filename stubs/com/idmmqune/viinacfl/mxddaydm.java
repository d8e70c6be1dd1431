/*
 * Stand-in for the outside Facebook library's request listener: a plain replacement so the app's
 * code runs. onComplete receives the reply text; the others report a failure with the request's
 * state object.
 */
package com.idmmqune.viinacfl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface mxddaydm {
	void onComplete(String response);
	void viinacfl(lwbjdxty e, Object state);
	void viinacfl(FileNotFoundException e, Object state);
	void viinacfl(IOException e, Object state);
	void viinacfl(MalformedURLException e, Object state);
}
