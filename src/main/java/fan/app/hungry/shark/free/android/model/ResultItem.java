package fan.app.hungry.shark.free.android.model;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.StyleSpan;

public final class ResultItem {
	public long timestamp;	
	public String title = "*";
	public String link = "*";
	public String author = "*";
	public String imageUrl = "*";
	public String source = "*";
	public String text = "*";
	public Bitmap image = null;
	public boolean imageFailed = false; 
	public boolean imageRequested = false;
	public long id = -98;

	private static void highlightFirst(Spannable text, ResultItem item, String word) {
		// The match is searched in the item's text, the text the spans are set on.
		String lcStanza = item.text.toLowerCase(); 
		int start = lcStanza.indexOf(word.toLowerCase());
		if (start != -1) {
			// Only the first occurrence is bolded, and a found word must fit within text's length.
			text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	

	// Highlight query in result
	public static void highlight(Spannable text, ResultItem item, String query) {
		// In addition to the query, we also highlight terms of at least 4 letters.
		query = query.replace(",", "");
		highlightFirst(text, item, query);
        String[] words = query.split(" ");
        for (String word : words) {
			if (word.length() >= 4)
				highlightFirst(text, item, word);
        }
	}
}
