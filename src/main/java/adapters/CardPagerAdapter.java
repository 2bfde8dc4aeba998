/*
 * Gives a ViewPager one flip card for each word. instantiateItem inflates a card and tags it with
 * its position. It fills the text fields through showText, gated by the AppConstants display
 * flags. The image is loaded only when allowed and present. The flip button toggles an
 * EasyFlipView, and the speak image passes the word to BaseActivity.dataManager.
 */
package adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import data.Word;

import io.realm.Realm;

import java.util.List;

import utils.AppConstants;

/**
 * Review cards, one page per word, tagged "cardView" + position. The front shows the word and its
 * phonetic; the flip button turns the card to its back, which shows the image, Persian meaning,
 * English meaning and example as the settings allow. The speak button says the word.
 */
public class CardPagerAdapter extends PagerAdapter {
    public List<Word> words;
    public WordReviewActivity activity;
    public Realm realm;

    public CardPagerAdapter(List<Word> words, WordReviewActivity activity, Realm realm) {
        this.words = words;
        this.activity = activity;
        this.realm = realm;
    }

    /** Sets an HTML or plain text, or hides the view when the text is absent ("null" or empty) or not wanted. */
    public static void showText(TextView view, String text, boolean wanted) {
        // "null" is matched in any case, so "NULL" also hides the view. This method only ever
        // hides views; each page inflates new views, so hiding carries over only within that page.
        if (!wanted || text == null || text.equals("") || text.equalsIgnoreCase("null")) {
            view.setVisibility(View.GONE);
            return;
        }
        // The text is parsed as HTML, so tags are rendered rather than shown.
        view.setText(Html.fromHtml(text));
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_word_card, container, false);
        // The tag, e.g. "cardView3" for the fourth card, lets code that holds the pager find a
        // card's view with findViewWithTag.
        page.setTag("cardView" + position);
        final Word word = words.get(position);

        ((TextView) page.findViewById(R.id.txt_word)).setText(word.getWord());
        showText((TextView) page.findViewById(R.id.txt_phonetic), word.getPhonetic(), true);
        showText((TextView) page.findViewById(R.id.txt_meaning), word.getMeaning(), AppConstants.showPersianMeaning);
        showText((TextView) page.findViewById(R.id.txt_englishMeaning), word.getDescription(), AppConstants.showEnglishMeaning);
        showText((TextView) page.findViewById(R.id.txt_example), word.getExample(), AppConstants.showExamples);
        // The example translation appears only when both examples and the Persian meaning are
        // enabled.
        showText((TextView) page.findViewById(R.id.txt_exampleTranslation), word.getExampleTranslation(), AppConstants.showExamples && AppConstants.showPersianMeaning);

        ImageView wordImage = page.findViewById(R.id.img_word);
        // Unlike showText, this check compares against "null" exactly, case-sensitively.
        if (AppConstants.showImage && !word.getImage().equals("null") && !word.getImage().equals(""))
            BaseActivity.loadImage(activity, word.getImage().replace(".jpg", ""), 1, wordImage);
        else
            wordImage.setVisibility(View.GONE);

        final EasyFlipView flipView = page.findViewById(R.id.easyFlip_card);
        ((Button) page.findViewById(R.id.btn_flipCard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the card between its front and back.
                flipView.flipTheView();
            }
        });
        ((ImageView) page.findViewById(R.id.img_backSpeak)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is spoken while BaseActivity.dataManager is null.
                if (BaseActivity.dataManager != null) BaseActivity.dataManager.speak(word.getWord());
            }
        });

        container.addView(page);
        return page;
    }
}
