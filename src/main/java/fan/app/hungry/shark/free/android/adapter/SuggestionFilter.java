/*
 * Fills SuggestionAdapter from a wiki title search. performFiltering, which Filter runs on its
 * worker thread, lowercases the typed text, searches in the configured language and gathers the
 * result titles. publishResults, on the UI thread, installs that list and notifies the adapter.
 * When autocomplete is off or the input is null, the results stay empty, so the adapter keeps its
 * list but is told its data is invalid.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.widget.Filter;

import fan.app.hungry.shark.free.android.locale.LanguageUtil;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.ScoredItem;
import fan.app.hungry.shark.free.android.search.WikiSearchHandler;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class SuggestionFilter extends Filter {
    final SuggestionAdapter adapter;
    
    SuggestionFilter(SuggestionAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    protected final FilterResults performFiltering(CharSequence input) {
        FilterResults results = new FilterResults();
        if (wikiApplication.autocompleteEnabled && input != null) {
            // Built off the UI thread in a list of its own; publishResults hands it to the adapter.
            ArrayList<String> suggestions = adapter.suggestions;
            // An IOException from the search is swallowed, which leaves the adapter's current list
            // as the result.
            try {
                String lowerCase = input.toString().toLowerCase();
                WikiSearchHandler handler = new WikiSearchHandler(lowerCase, wikiApplication.language);
                // The old suggestions are replaced only on a search returning 0; otherwise the
                // previous list is kept.
                if (handler.search() == 0) {
                    suggestions = new ArrayList<String>();
                    // The results are read through a raw iterator, and each element is cast to
                    // ScoredItem.
                    Iterator iterator = handler.getResults().iterator();
                    while (iterator.hasNext()) {
                        ScoredItem result = (ScoredItem) iterator.next();
                        // Language id 10 routes each name through LanguageUtil.translate when
                        // conversion is enabled.
                        if (wikiApplication.language == 10 && LocaleInfo.isTraditionalChineseRegion()) {
                            suggestions.add(LanguageUtil.translate(result.title));
                        } else {
                            suggestions.add(result.title);
                        }
                    }
                }
            } catch (IOException e) {}
            // Unless a new list was built, values is the adapter's own list, so publishing it
            // reassigns the same instance and count reflects that list's current size.
            results.values = suggestions;
            results.count = suggestions.size();
        }
        return results;
    }
    
    @Override
    protected final void publishResults(CharSequence input, FilterResults results) {
        if (results != null && results.values != null) {
            // A null values field, as in the disabled or null-input case, leaves the adapter's
            // list untouched.
            adapter.suggestions = (ArrayList<String>) results.values;
        }
        // A count of 0, including the empty results from the disabled or null-input case, calls
        // notifyDataSetInvalidated; any positive count calls notifyDataSetChanged.
        if (results == null || results.count <= 0) {
            adapter.notifyDataSetInvalidated();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
