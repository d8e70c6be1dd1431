/*
 * Maps integer language indices to two-letter codes and converts text to traditional Chinese.
 * deviceLanguageIndex walks indices 0 to 35 through languageCode and stops at the first code found
 * in the default locale string. translate builds one shared converter on its first non-null call
 * and reuses it after that.
 */
package fan.app.hungry.shark.free.android.locale;

import com.github.houbb.opencc4j.core.impl.ZhConvertBootstrap;

import java.util.Locale;

public final class LanguageUtil {
	
	public static ZhConvertBootstrap translator = null;

	/**
	 * Returns the index of the first known language code contained in
	 * the device's current locale. Returns 0 if not found.
	 */
	public static final int deviceLanguageIndex() {
		final String locale = Locale.getDefault().toString();
		// The match is a substring test on the whole locale string and the first hit wins, so
		// "fr_FR" returns 1. The bound of 36 equals the number of cases in languageCode, and any
		// index past it would only yield the "en" default.
		for (int i = 0; i < 36; i++) {
			if (locale.contains(languageCode(i))) {
				return i;
			}
		}
		return 0;
	}	
	
	
	public static String languageCode(int index) {
		String languageCode;
		switch (index) {
		case 0:
			languageCode = "en";
			break;
		case 1:
			languageCode = "fr";
			break;
		case 2:
			languageCode = "it";
			break;
		case 3:
			languageCode = "de";
			break;
		case 4:
			languageCode = "es";
			break;
		case 5:
			languageCode = "nl";
			break;
		case 6:
			languageCode = "pt";
			break;
		case 7:
			languageCode = "pl";
			break;
		case 8:
			languageCode = "ko";
			break;
		case 9:
			languageCode = "ja";
			break;
		case 10:
			languageCode = "zh";
			break;
		case 11:
			languageCode = "ru";
			break;
		case 12:
			languageCode = "ar";
			break;
		case 13:
			languageCode = "bg";
			break;
		case 14:
			languageCode = "ca";
			break;
		case 15:
			languageCode = "cs";
			break;
		case 16:
			languageCode = "da";
			break;
		case 17:
			languageCode = "eu";
			break;
		case 18:
			languageCode = "fa";
			break;
		case 19:
			languageCode = "hr";
			break;
		case 20:
			languageCode = "id";
			break;
		case 21:
			languageCode = "he";
			break;
		case 22:
			languageCode = "lt";
			break;
		case 23:
			languageCode = "hu";
			break;
		case 24:
			languageCode = "ms";
			break;
		case 25:
			languageCode = "no";
			break;
		case 26:
			languageCode = "ro";
			break;
		case 27:
			languageCode = "sk";
			break;
		case 28:
			languageCode = "sl";
			break;
		case 29:
			languageCode = "sr";
			break;
		case 30:
			languageCode = "fi";
			break;
		case 31:
			languageCode = "sv";
			break;
		case 32:
			languageCode = "tr";
			break;
		case 33:
			languageCode = "uk";
			break;
		case 34:
			languageCode = "vi";
			break;
		case 35:
			languageCode = "vo";
			break;
		// Any index outside 0 to 35, including a negative one, falls back to "en", which is the
		// same code as index 0.
		default:
			languageCode = "en";
			break;
		}
		return languageCode;
	}


	/** Converts the given text with the shared translator, created on first use. */
	public static String translate(String input) {
		if (input == null) {
			return null;
		}
		if (translator == null) {
			translator = ZhConvertBootstrap.newInstance();
		}
		// A null input has already returned null without creating the converter. Any other input
		// comes back rewritten in traditional Chinese characters.
		return translator.toTraditional(input);
	}


}
