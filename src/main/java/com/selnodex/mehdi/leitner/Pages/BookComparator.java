package com.selnodex.mehdi.leitner.Pages;

import java.util.Comparator;

import data.BookItem;

/**
 * Orders books as the server orders them (their order field).
 */
public class BookComparator implements Comparator<BookItem> {

    @Override
    public int compare(BookItem book1, BookItem book2) {
        return book1.order - book2.order;
    }
}
