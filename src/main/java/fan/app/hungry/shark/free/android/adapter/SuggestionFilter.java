package fan.app.hungry.shark.free.android.adapter;

import android.widget.Filter;

import fan.app.hungry.shark.free.android.locale.LanguageUtil;
import fan.app.hungry.shark.free.android.locale.LocaleSettings;
import fan.app.hungry.shark.free.android.model.SearchResult;
import fan.app.hungry.shark.free.android.search.WikiSearchHandler;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.io.IOException;
import java.util.Iterator;

final class SuggestionFilter extends Filter {
    final SuggestionAdapter adapter;
    
    SuggestionFilter(SuggestionAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    protected final FilterResults performFiltering(CharSequence input) {
        FilterResults results = new FilterResults();
        // When autocomplete is off or the input is null, results stay empty with count 0.
        if (wikiApplication.autocompleteEnabled && input != null) {
            try {
                String lowerCase = input.toString().toLowerCase();
                WikiSearchHandler handler = new WikiSearchHandler(lowerCase, wikiApplication.languageId);
                // The old suggestions are cleared only on a search returning 0; otherwise the
                // previous list is kept.
                if (handler.search() == 0) {
                    adapter.suggestions.clear();
                    Iterator iterator = handler.getResults().iterator();
                    while (iterator.hasNext()) {
                        SearchResult result = (SearchResult) iterator.next();
                        // Language id 10 routes each name through LanguageUtil.convert when
                        // conversion is enabled.
                        if (wikiApplication.languageId == 10 && LocaleSettings.isConversionEnabled()) {
                            adapter.suggestions.add(LanguageUtil.convert(result.name));
                        } else {
                            adapter.suggestions.add(result.name);
                        }
                    }
                }
            } catch (IOException e) {}
            results.values = adapter.suggestions;
            results.count = adapter.suggestions.size();
        }
        return results;
    }
    
    @Override
    protected final void publishResults(CharSequence input, FilterResults results) {
        // With no results the list is invalidated instead of merely refreshed.
        if (results == null || results.count <= 0) {
            adapter.notifyDataSetInvalidated();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
