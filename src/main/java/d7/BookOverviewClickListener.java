package d7;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;

import data.BookItem;

/**
 * A card of the home screen's reviewed-books overview: opens that book the way the reviewed-books
 * list opens it.
 */
public final class BookOverviewClickListener implements View.OnClickListener {
    public final BookItem book;

    public BookOverviewClickListener(BookItem book) {
        this.book = book;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.currentGameId = this.book.gameType;
        BooksActivity.startCategoryActivity(this.book, BaseActivity.currentActivity, true);
    }
}
