package d7;

import android.webkit.WebView;

/**
 * Loads a lesson page's HTML into its WebView again (the answered cloze sentence, without the
 * page's script).
 */
public class DelayedHtmlRunnable implements Runnable {
    public WebView webView;
    public String html;

    public DelayedHtmlRunnable(WebView webView, String html) {
        this.webView = webView;
        this.html = html;
    }

    @Override
    public void run() {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
