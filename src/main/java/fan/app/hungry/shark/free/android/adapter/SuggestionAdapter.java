/*
 * Autocomplete adapter that answers its count and items from its own suggestions list instead of
 * ArrayAdapter's storage. Whatever list SuggestionFilter publishes into that field is what the
 * view shows.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public final class SuggestionAdapter extends ArrayAdapter implements Filterable {
    /**
     * Package-private so SuggestionFilter can read it and swap in a new list.
     */
    ArrayList<String> suggestions;
    
    public SuggestionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        suggestions = new ArrayList<String>();
    }
    
    @Override
    public final int getCount() {
        return suggestions.size();
    }
    
    @Override
    public final Filter getFilter() {
        // A new filter is created on each call, and each one writes back to this adapter.
        return new SuggestionFilter(this);
    }
    
    @Override
    public final Object getItem(int position) {
        // Positions past the end give an empty string rather than throwing.
        return position >= suggestions.size()? "" : suggestions.get(position);
    }
}
