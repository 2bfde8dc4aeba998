package com.selnodex.mehdi.leitner.Pages;

import data.BookItem;
import data.CategoryIdSource;

/**
 * After the sign-in import: fetches the covers of the books that are not on the phone yet, so the
 * book screens show them without waiting.
 */
public final class LoginFinishTask implements Runnable {

    @Override
    public final void run() {
        for (BookItem book : CategoryIdSource.getBooks())
            if (book.imageName.endsWith(".jpg"))
                BaseActivity.downloadWordImage(book.imageName.substring(0, book.imageName.length() - 4));
    }
}
