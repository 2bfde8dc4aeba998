package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

import java.util.ArrayList;

/**
 * One page per word of the pronunciation test: the text to say (PronunciationTestActivity
 * phraseHtml, words already said in green) in a WebView tagged "web_phrase_" + position, where a
 * selected word opens its word card, and what was last heard in a TextView tagged
 * "txt_lastPronounced_" + position.
 */
public class PronunciationPagerAdapter extends PagerAdapter {
    public ArrayList words;
    public PronunciationTestActivity activity;

    public PronunciationPagerAdapter(ArrayList words, PronunciationTestActivity activity) {
        this.words = words;
        this.activity = activity;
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
        View page = LayoutInflater.from(activity).inflate(R.layout.item_pronunciation_page, container, false);
        WebView webView = page.findViewById(R.id.web_phrase);
        webView.setTag("web_phrase_" + position);
        page.findViewById(R.id.txt_lastPronounced).setTag("txt_lastPronounced_" + position);
        String html = ((String) activity.phraseHtml.get(position)).replaceAll("&nbsp;", " ");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(activity.new WordLookupBridge(), "Android");
        // a selected word is reported once, then the selection is cleared
        webView.loadDataWithBaseURL(null, "<body style='color:#0000ff;font-size:18px;'>" + html + "</body>"
                + "<script>var text='';setInterval(function(){var s=window.getSelection().toString();"
                + "if(s&&text==''){text=s;Android.showWordPopUp(s);setTimeout(function(){"
                + "window.getSelection().removeAllRanges();text='';},200);}},100);</script>", "text/html", "utf-8", null);
        container.addView(page);
        return page;
    }
}
