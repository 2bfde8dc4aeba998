/*
 * Serves Word suggestions to a filterable text box. getFilter's worker-side performFiltering
 * queries every Word from the default Realm and keeps those that start with the trimmed,
 * lowercased input. publishResults swaps that list into words before notifying. getView fills a
 * reused or new item_search_word row from words, and convertResultToString puts the picked word's
 * text into the box.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import data.Word;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions of the toolbar's search box: the stored words that begin with the typed text (case
 * ignored), each with its meaning.
 */
public class SearchWordAdapter extends BaseAdapter implements Filterable {
    public BaseActivity activity;
    /**
     * The list starts empty, so nothing is shown until the first filter result arrives.
     */
    public List<Word> words = new ArrayList<>();

    public SearchWordAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the Word's own id, not its position.
        return words.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_search_word, parent, false);
        Word word = words.get(position);
        ((TextView) view.findViewById(R.id.txt_word)).setText(word.getWord());
        TextView meaningText = view.findViewById(R.id.txt_meaning);
        // A meaning stored as the text "null" (in any case) is shown as empty.
        meaningText.setText(word.getMeaning().equalsIgnoreCase("null") ? "" : word.getMeaning());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Word> found = new ArrayList<>();
                // A null or blank entry gives no matches without opening Realm. For "Ap " the
                // search text is "ap", which matches "Apple" and "apply" alike.
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    String text = constraint.toString().trim().toLowerCase();
                    Realm realm = Realm.getDefaultInstance();
                    for (Word word : realm.where(Word.class).findAll())
                        if (word.getWord().toLowerCase().startsWith(text)) found.add(word);
                    realm.close();
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                words = (List<Word>) results.values;
                // An empty result invalidates the list instead of just refreshing it.
                if (results.count > 0) notifyDataSetChanged();
                else notifyDataSetInvalidated();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((Word) resultValue).getWord();
            }
        };
    }
}
