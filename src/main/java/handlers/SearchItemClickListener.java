package handlers;

import android.view.View;
import android.widget.AdapterView;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import d7.WordCardBottomSheet;

import data.Word;
import data.WordStore;

/**
 * A word chosen from the toolbar's search suggestions: the search box is cleared and the word's
 * card sheet opens.
 */
public final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    public final BaseActivity activity;

    public SearchItemClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Word word = (Word) parent.getItemAtPosition(position);
        WordStore.selectedWordId = word.getId();
        this.activity.searchWordInput.setText("");
        BaseActivity.hideKeyboard(this.activity);
        new WordCardBottomSheet().show(this.activity.getSupportFragmentManager(), "addToCartBottomSheet");
    }
}
