/*
 * Bottom sheet that shows one stored word with its Leitner level, meaning, phonetic text and
 * review, speak and add-to-Leitner buttons; the word is chosen by the static
 * WordStore.selectedWordId before the sheet is created. onCreateView opens a realm instance that
 * the view listeners use and onDestroyView closes. When the word has no plain meaning, its HTML
 * description is shown in a WebView. That page's script reports tapped or selected words to the
 * inner bridge class, which looks each word up, also trying suffix-stripped forms, and opens the
 * review screen for it. The add button either moves an available word into Leitner level 0 or asks
 * about buying the book.
 */
package d7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import data.BookItem;
import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import io.realm.RealmQuery;

public class WordCardBottomSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    /**
     * Value written to WordStore.selectedWordId before a lookup; only a stored id above it counts
     * as a match at the check after the search.
     */
    public static final int NO_WORD_SELECTED = 0;
    public ImageView addToLeitnerIcon;
    /**
     * Set in onCreateView from WordStore.isWordAvailable and read by the add button's listener to
     * choose between the Leitner path and the purchase dialog.
     */
    public boolean inLeitner = false;
    public ImageView plusIcon;
    public WebView englishMeaningWebView;
    public WebView phoneticWebView;
    public TextView leitnerLevelText;
    public TextView meaningText;
    public ImageView checkMarkIcon;
    public TextView wordText;
    /**
     * Opened in onCreateView and closed in onDestroyView; the word shown and changed by the
     * listeners belongs to this instance, so level writes go through its transactions.
     */
    public io.realm.Realm realm;

    /** Called by the meaning page's script with the selected or tapped word. */
    public final class WordPopupBridge {

        /**
         * Called on a WebView background thread, it hands the work to the main thread, which opens
         * its own realm instance instead of using the fragment's.
         */
        @JavascriptInterface
        public void showWordPopUp(String selectedText) {
            // The posted lambda calls this method again on the main thread, where this check
            // passes and the rest runs; the background call returns at once.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final String selection = selectedText;
                new Handler(Looper.getMainLooper()).post(() -> showWordPopUp(selection));
                return;
            }
            // Cleared first so a failed search leaves no earlier selection behind.
            WordStore.selectedWordId = NO_WORD_SELECTED;
            // Lowercases the text and removes digits and the marks : ; . ? !; for example
            // "Cities2." becomes "cities", which then takes the "ies" path below.
            selectedText = selectedText.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
            // Closed after the try block; the catch takes every Exception, so a failed search
            // still reaches the close call.
            io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
            try {
                RealmQuery realmQuery = realm.where(Word.class);
                realmQuery.equalTo("word", selectedText);
                Word loadedWord = (Word) realmQuery.findFirst();
                if (loadedWord != null) {
                    // An exact match ends the search here.
                    WordStore.selectedWordId = loadedWord.getId();
                } else if (!selectedText.endsWith("ies")) {
                    // Try again with each known suffix cut off
                    for (int j = 0; j < BaseActivity.wordSuffixes.length; j++) {
                        // A suffix the word ends with is cut off; the first suffix that yields a
                        // stored word wins.
                        if (selectedText.endsWith(BaseActivity.wordSuffixes[j])) {
                            // The stem is the text minus the suffix's length; if the suffix is
                            // "ed", "walked" gives "walk".
                            String stem = selectedText.substring(0, selectedText.length() - BaseActivity.wordSuffixes[j].length());
                            RealmQuery suffixQuery = realm.where(Word.class);
                            suffixQuery.equalTo("word", stem);
                            loadedWord = (Word) suffixQuery.findFirst();
                            if (loadedWord != null) {
                                WordStore.selectedWordId = loadedWord.getId();
                                break;
                            }
                        }
                    }
                } else {
                    // Words ending in "ies" skip the suffix loop and are tried in their "y" form:
                    // "cities" becomes "city".
                    String singular = selectedText.substring(0, selectedText.length() - 3) + "y";
                    RealmQuery singularQuery = realm.where(Word.class);
                    singularQuery.equalTo("word", singular);
                    loadedWord = (Word) singularQuery.findFirst();
                    // With no match loadedWord is null, so this call throws and the catch below
                    // shows the no-match toast.
                    WordStore.selectedWordId = loadedWord.getId();
                }
                // Only a positive id opens the review screen; the id travels as a string extra
                // named "wordId".
                if (WordStore.selectedWordId > 0) {
                    Intent explicitIntent = new Intent(G.context, WordReviewActivity.class);
                    explicitIntent.putExtra("wordId", "" + WordStore.selectedWordId);
                    // Started through the fragment, so the sheet must still be attached when the
                    // script calls back.
                    WordCardBottomSheet.this.startActivity(explicitIntent);
                } else {
                    Toast.makeText(G.context, WordCardBottomSheet.this.requireContext().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(G.context, WordCardBottomSheet.this.requireContext().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            }
            realm.close();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Challenge mode is cleared only when the tag equals "wordSearchBottomSheet".
        if (getTag().equals("wordSearchBottomSheet")) {
            WordSearchActivity.isChallengeMode = false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // This instance must stay open while the sheet is shown, since currentWord comes from it
        // and is read again inside every click listener.
        this.realm = io.realm.Realm.getDefaultInstance();
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.word_card_bottom_sheet_dialog, viewGroup, false);
        this.wordText = (TextView) rootView.findViewById(R.id.txt_word);
        RealmQuery realmQuery = this.realm.where(Word.class);
        // WordStore.selectedWordId has to name a stored word before the sheet is created; with no
        // match currentWord is null and the next line throws.
        realmQuery.equalTo("id", WordStore.selectedWordId);
        Word currentWord = (Word) realmQuery.findFirst();
        this.wordText.setText(currentWord.getWord());
        this.leitnerLevelText = (TextView) rootView.findViewById(R.id.txt_leitnerLevelCurrent);
        this.leitnerLevelText.setTextSize(14.0f);
        this.plusIcon = (ImageView) rootView.findViewById(R.id.img_plus);
        this.checkMarkIcon = (ImageView) rootView.findViewById(R.id.img_checkMark);
        this.englishMeaningWebView = (WebView) rootView.findViewById(R.id.web_englishMeaning);
        // The level picks the marker: 0 to 7 shows the number, 8 shows the check mark and -1 shows
        // the plus icon; any other value leaves the layout's own visibility.
        int leitnerLevel = currentWord.getLevel();
        if (leitnerLevel > -1 && leitnerLevel < 8) {
            this.leitnerLevelText.setVisibility(View.VISIBLE);
            this.leitnerLevelText.setTextSize(14.0f);
            this.plusIcon.setVisibility(View.GONE);
            this.checkMarkIcon.setVisibility(View.GONE);
            this.leitnerLevelText.setText("" + leitnerLevel);
        }
        if (leitnerLevel == 8) {
            this.leitnerLevelText.setVisibility(View.GONE);
            this.plusIcon.setVisibility(View.GONE);
            this.checkMarkIcon.setVisibility(View.VISIBLE);
        }
        if (leitnerLevel == -1) {
            this.plusIcon.setVisibility(View.VISIBLE);
            this.leitnerLevelText.setVisibility(View.GONE);
            this.checkMarkIcon.setVisibility(View.GONE);
        }
        ((ImageView) rootView.findViewById(R.id.img_go_to_show_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the review screen already shows this word the sheet only closes; otherwise a
                // review screen is started for this word and the sheet closes.
                if (WordStore.currentWordId == WordStore.selectedWordId) {
                    WordCardBottomSheet.this.dismiss();
                } else {
                    Intent explicitIntent = new Intent(G.context, WordReviewActivity.class);
                    explicitIntent.putExtra("wordId", "" + currentWord.getId());
                    explicitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    WordCardBottomSheet.this.requireActivity().startActivity(explicitIntent);
                    WordCardBottomSheet.this.dismiss();
                }
            }
        });
        ((ImageView) rootView.findViewById(R.id.img_frontSpeak)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String word = currentWord.getWord();
                // The same call runs once when the sheet is built and again on each tap of the
                // speak icon.
                BaseActivity.scheduleDelayedAction(word);
            }
        });
        String word = currentWord.getWord();
        BaseActivity.scheduleDelayedAction(word);
        this.meaningText = (TextView) rootView.findViewById(R.id.txt_meaning);
        // A blank meaning, or the text "null" in any case, switches to the HTML description;
        // otherwise the plain meaning is shown and the WebView is hidden.
        if (currentWord.getMeaning().equals("") || currentWord.getMeaning().toLowerCase().equals("null")) {
            this.meaningText.setVisibility(View.GONE);
            this.englishMeaningWebView.setVisibility(View.VISIBLE);
            this.englishMeaningWebView.setVerticalScrollBarEnabled(false);
            this.englishMeaningWebView.setHorizontalScrollBarEnabled(false);
            // The description is treated as HTML and must not be null, since replaceAll is called
            // on it.
            String englishMeaning = currentWord.getDescription();
            // Two highlight colours get rounded padding, and &nbsp; becomes a space. The script
            // polls the selection every 100 ms, sends it once and clears it 200 ms later. A tap
            // sends the word under the pointer, lowercased, with spaces and . , ! ? removed.
            this.englishMeaningWebView.loadDataWithBaseURL(null, "<webView_container>" + englishMeaning.replaceAll("background-color:#2980b9", "background-color:#2980b9;border-radius:5px;padding:2px 5px;").replaceAll("background-color:#8e44ad", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;").replaceAll("&nbsp;", " ") + "</webView_container><script>\n    var text='';\n    setInterval(function(){\n        if(window.getSelection().toString() && text==''){\n            text=window.getSelection().toString();console.log(text);\n            Android.showWordPopUp(text);\n                setTimeout(function(){\n                    window.getSelection().removeAllRanges();\n                    text = '';\n                }, 200);\n            }\n        }, 100);\nfunction getWord1(e) {\n  var target = e.explicitOriginalTarget || e.target;\n  var rect;  var i;  var range = document.createRange();\n  if (target.nodeType !== 3) {\n    var children = target.childNodes;\n    i = 0;\n    while (i < children.length) {\n      range.selectNode(children[i]);\n      rect = range.getBoundingClientRect();\n      if (rect.left <= e.clientX && rect.right >= e.clientX &&\n        rect.top <= e.clientY && rect.bottom >= e.clientY) {\n        target = children[i];\n        break;\n      }\n      i++;\n    }\n  }  if (target.nodeType !== 3) {\n    return '';\n  }  var words = target.nodeValue.split(' ');\n  var textNode;  var newText;\n  var i = 0;  while (i < words.length) {\n    textNode = document.createTextNode((i ? ' ' : '') + words[i]);\n    newText = words.slice(i + 1);\n    target.nodeValue = newText.length ? (' ' + newText.join(' ')) : '';\n    target.parentNode.insertBefore(textNode, target);\n    range.selectNode(textNode);\n    rect = range.getBoundingClientRect();\n    if (rect.left <= e.clientX && rect.right >= e.clientX && rect.top <= e.clientY && rect.bottom >= e.clientY) {\n      return words[i];\n    }\n    i++;\n  };   }\ndocument.body.onclick = function(e){\n  var word = getWord1(e).toLowerCase();  word = word.replace(/&nbsp;/g,\"\");\n  word = word.replace(/\\s+/g,\"\");\n  word = word.replace(/\\./g, \"\");\n  word = word.replace(/\\,/g, \"\");\n  word = word.replace(/\\!/g, \"\");\n  word = word.replace(/\\?/g, \"\");\n  Android.showWordPopUp(word);\n  };\n</script>", "text/html", "utf-8", null);
            // The script's Android.showWordPopUp calls reach the bridge only with JavaScript on
            // and the bridge registered under the exact name "Android" that the script uses.
            this.englishMeaningWebView.getSettings().setJavaScriptEnabled(true);
            this.englishMeaningWebView.setWebChromeClient(new WebChromeClient());
            this.englishMeaningWebView.addJavascriptInterface(new WordPopupBridge(), "Android");
        } else {
            this.meaningText.setVisibility(View.VISIBLE);
            this.englishMeaningWebView.setVisibility(View.GONE);
            this.meaningText.setText(currentWord.getMeaning());
        }
        this.phoneticWebView = (WebView) rootView.findViewById(R.id.web_Phonetic);
        // Phonetic text equal to "null" or empty hides the phonetic view; any other text is shown
        // centered in a minimal HTML page.
        if (currentWord.getPhonetic().equals("null") || currentWord.getPhonetic() == "null" || currentWord.getPhonetic().equals("") || currentWord.getPhonetic() == "") {
            this.phoneticWebView.setVisibility(View.GONE);
        } else {
            StringBuilder phoneticHtml = new StringBuilder("<html><body  align='center'>");
            phoneticHtml.append(currentWord.getPhonetic());
            phoneticHtml.append("</body></html>");
            this.phoneticWebView.loadDataWithBaseURL(null, phoneticHtml.toString(), "text/html;", "utf-8", null);
            this.phoneticWebView.setVerticalScrollBarEnabled(false);
            this.phoneticWebView.setHorizontalScrollBarEnabled(false);
        }
        this.addToLeitnerIcon = (ImageView) rootView.findViewById(R.id.img_addToLeitner);
        // A word WordStore does not report as available gets the grey pressable background, and
        // its add button then leads to the purchase dialog.
        inLeitner = WordStore.isWordAvailable(currentWord.getId());
        if (!inLeitner) {
            this.addToLeitnerIcon.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);
        }
        this.addToLeitnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (inLeitner) {
                    // Only a word at level -1 is moved to level 0, inside a write
                    // transaction.
                    if (currentWord.getLevel() == -1) {
                        realm.beginTransaction();
                        currentWord.setLeitnerLevel(0);
                        // WordStore.wordLevels is given the stored level inside the same
                        // transaction, so the cache and the database agree once it commits.
                        WordStore.wordLevels.put(currentWord.getId(), currentWord.getLevel());
                        realm.commitTransaction();
                        plusIcon.setVisibility(View.GONE);
                        checkMarkIcon.setVisibility(View.GONE);
                        leitnerLevelText.setVisibility(View.VISIBLE);
                        leitnerLevelText.setText("" + currentWord.getLevel());
                        Toast.makeText(requireActivity(), R.string.toast_word_added_to_leitner_zero_level, Toast.LENGTH_SHORT).show();
                        // If the review screen shows this word, its static views are updated
                        // directly and shouldRefresh is set.
                        if (WordStore.selectedWordId == WordStore.currentWordId) {
                            int currentWordLevel = currentWord.getLevel();

                            BaseActivity.shouldRefresh = true;
                            WordReviewActivity.checkMarkImage.setVisibility(View.GONE);
                            WordReviewActivity.minusImage.setVisibility(View.GONE);
                            WordReviewActivity.levelTextView.setVisibility(View.VISIBLE);
                            WordReviewActivity.levelTextView.setText("" + currentWordLevel);
                        }
                    }
                    else if (currentWord.getLevel() >= 0) {
                        Toast.makeText(requireActivity(), R.string.toast_word_already_in_leitner, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // BuyBookConfirmListener receives this sheet and the book held in
                    // BookItem.current when the button is clicked.
                    final BookItem currentBookItem = BookItem.current;
                    String btnConfirm = requireActivity().getResources().getString(R.string.btn_confirm);
                    String no = requireActivity().getResources().getString(R.string.btn_no);
                    String title = requireActivity().getResources().getString(R.string.dialog_app_you_did_not_buy_the_book_title);
                    String desc = requireActivity().getResources().getString(R.string.dialog_app_you_did_not_buy_the_book_desc);
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext(), R.style.AlertDialogCustom);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setMessage(desc);
                    TextView titleText = new TextView(requireActivity());
                    titleText.setText(title);
                    titleText.setPadding(50, 50, 50, 50);
                    titleText.setTextColor(requireActivity().getResources().getColor(R.color.colorTextLight));
                    // The left_right_dir string resource is parsed as the integer gravity value,
                    // so it must hold a plain number.
                    titleText.setGravity(Integer.parseInt(requireActivity().getResources().getString(R.string.left_right_dir)));
                    titleText.setTextSize(20.0f);
                    alertDialog.setCustomTitle(titleText);
                    alertDialog.setTitle(title);
                    // -1 and -2 are the dialog's positive and negative button slots.
                    alertDialog.setButton(-1, btnConfirm, new BuyBookConfirmListener(WordCardBottomSheet.this, currentBookItem));
                    alertDialog.setButton(-2, no, new CancelClickListener());
                    alertDialog.show();
                    // The message view exists only after the dialog is shown, so its styling has
                    // to follow show().
                    TextView descriptionText = (TextView) alertDialog.findViewById(android.R.id.message);
                    descriptionText.setGravity(Integer.parseInt(requireActivity().getResources().getString(R.string.left_right_dir)));
                    descriptionText.setTextSize(12.0f);
                }
            }
        });
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Closes the realm opened in onCreateView, which currentWord and the view listeners depend
        // on.
        this.realm.close();
    }

}
