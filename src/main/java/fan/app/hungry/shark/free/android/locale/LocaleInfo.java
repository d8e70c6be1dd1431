package fan.app.hungry.shark.free.android.locale;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Handles locale-specific information: deduces the country and language
 * from the default locale and holds pre-configured number formats.
 */

public final class LocaleInfo {
	

	/** Returns true if the country is a traditional Chinese region (Hong Kong, Taiwan, Macau). */
	public static boolean isTraditionalChineseRegion() {
		// These codes are checked first, so they return false even if a later code also appears.
		// The checks use contains, not equality, so any string that includes the code matches.
		if (country.contains("CN") || country.contains("SG") || country.contains("SY")) {
			return false;
		} else if (country.contains("HK")) {
			return true;
		} else if (country.contains("TW")) {
			return true;
		} else if (country.contains("MO")) {
			return true;
		} else {
			return false;
		}
	}
		
	public static boolean isUnitedStates() {
		// Requires country to be set, for example by deduceLocale, before the call.
		return country.equalsIgnoreCase("US");
	}
	
	public static boolean isEuropeanStyleRegion() {
		// Exact, case-insensitive match against a fixed list. "us" and "US" both return true.
		// Requires country to be set first.
		if (country.equalsIgnoreCase("AD") || country.equalsIgnoreCase("AR") || 
			country.equalsIgnoreCase("AS") || country.equalsIgnoreCase("AT") || 
			country.equalsIgnoreCase("AU") || country.equalsIgnoreCase("BD") ||
			country.equalsIgnoreCase("BE") || country.equalsIgnoreCase("BG") ||
			country.equalsIgnoreCase("BR") || country.equalsIgnoreCase("CZ") ||
			country.equalsIgnoreCase("DE") || country.equalsIgnoreCase("DK") || 
			country.equalsIgnoreCase("DO") || country.equalsIgnoreCase("ES") || 
			country.equalsIgnoreCase("FI") || country.equalsIgnoreCase("FO") || 
			country.equalsIgnoreCase("FR") || country.equalsIgnoreCase("GB") || 
			country.equalsIgnoreCase("GF") || country.equalsIgnoreCase("GG") || 
			country.equalsIgnoreCase("GL") || country.equalsIgnoreCase("GP") ||
			country.equalsIgnoreCase("GR") || country.equalsIgnoreCase("GT") || 
			country.equalsIgnoreCase("GU") || country.equalsIgnoreCase("GY") || 
			country.equalsIgnoreCase("HR") || country.equalsIgnoreCase("HU") || 
			country.equalsIgnoreCase("IM") || country.equalsIgnoreCase("IN") || 
			country.equalsIgnoreCase("IS") || country.equalsIgnoreCase("IT") || 
			country.equalsIgnoreCase("JE") || country.equalsIgnoreCase("JP") || 
			country.equalsIgnoreCase("LI") || country.equalsIgnoreCase("LK") || 
			country.equalsIgnoreCase("LT") || country.equalsIgnoreCase("LU") || 
			country.equalsIgnoreCase("MC") || country.equalsIgnoreCase("MD") || 
			country.equalsIgnoreCase("MH") || country.equalsIgnoreCase("MK") || 
			country.equalsIgnoreCase("MP") || country.equalsIgnoreCase("MQ") || 
			country.equalsIgnoreCase("MX") || country.equalsIgnoreCase("MY") || 
			country.equalsIgnoreCase("NL") || country.equalsIgnoreCase("NO") || 
			country.equalsIgnoreCase("NZ") || country.equalsIgnoreCase("PH") || 
			country.equalsIgnoreCase("PK") || country.equalsIgnoreCase("PL") || 
			country.equalsIgnoreCase("PM") || country.equalsIgnoreCase("PR") ||
			country.equalsIgnoreCase("PT") || country.equalsIgnoreCase("RE") || 
			country.equalsIgnoreCase("RU") || country.equalsIgnoreCase("SE") || 
			country.equalsIgnoreCase("SI") || country.equalsIgnoreCase("SK") || 
			country.equalsIgnoreCase("SM") || country.equalsIgnoreCase("TH") ||
			country.equalsIgnoreCase("TR") || country.equalsIgnoreCase("US") ||
			country.equalsIgnoreCase("VA") || country.equalsIgnoreCase("VI") || 
			country.equalsIgnoreCase("YT") || country.equalsIgnoreCase("ZA")) {
					return true;
		}
		return false;
	}
	
	/**
	 * All three formats follow the default locale at the time of this call. Call it again after
	 * the locale changes.
	 */
	public static void initFormats() {
		numberFormat = NumberFormat.getInstance(Locale.getDefault());
		percentFormat = DecimalFormat.getPercentInstance(Locale.getDefault());
		decimalFormat = DecimalFormat.getNumberInstance(Locale.getDefault());
		
		// 0.125 formats as "12.5%" and 0.5 as "50%" in an en_US locale.
		percentFormat.setMinimumFractionDigits(0);
		percentFormat.setMaximumFractionDigits(1);
		
		// Always two decimals. 3 formats as "3.00" and 1.005 rounds to two places.
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMaximumFractionDigits(2);
	}
	
	/** 
	 * Deduces the language and country codes from the default locale string,
	 * falling back to the US when no country can be deduced.
	 */
	public static void deduceLocale() {
		final String locale = Locale.getDefault().toString();
		// A locale string shorter than five characters, such as "en", carries no country, so
		// country falls back to "US".
		if (locale == null || locale.length() < 5) {
			Log.e("fanapp", "deduceStuffBasedOnLocale could not deduce country or handset language - " + locale);
			country = "US";
		}
		// Takes the first two characters. "en_GB" gives language "en".
		language = locale.substring(0, 2);
		// The locale's own country: "en_GB" gives "GB", and "zh_TW_#Hant" gives "TW".
		if (locale.length() >= 5) {
			country = Locale.getDefault().getCountry();
		}
	}		

	/** The two-letter country code taken from the default locale. */
	public static String country;
	
	/** The two-letter language code taken from the default locale. */
	public static String language;
	
	/** A pre-configured NumberFormat, ready for use. */
	public static NumberFormat numberFormat;
	
	/** A pre-configured percent format showing at most one decimal place. */
	public static NumberFormat percentFormat;
	
	/** A pre-configured NumberFormat with exactly two decimal places. */
	public static NumberFormat decimalFormat;
	

}
