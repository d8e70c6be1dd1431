package com.mxddaydm.viinacfl.viinacfl;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Stand-in for the outside Chinese-script converter used by LanguageUtil.translate: a plain
 * replacement so the app's code runs. It hands the text on to opencc4j (simplified to
 * traditional script).
 */
public final class viinacfl_2 {

	/** Returns a converter. */
	public static viinacfl_2 viinacfl() {
		return new viinacfl_2();
	}

	/** Returns the text in traditional Chinese script. */
	public String viinacfl(String input) {
		return ZhConverterUtil.toTraditional(input);
	}
}
