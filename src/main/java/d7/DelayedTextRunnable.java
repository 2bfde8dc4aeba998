package d7;

import android.text.Html;
import android.widget.TextView;

/**
 * Shows an HTML sentence in a TextView after a delay.
 */
public class DelayedTextRunnable implements Runnable {
    public TextView textView;
    public String html;

    public DelayedTextRunnable(TextView textView, String html) {
        this.textView = textView;
        this.html = html;
    }

    @Override
    public void run() {
        textView.setText(Html.fromHtml(html, null, null));
    }
}
