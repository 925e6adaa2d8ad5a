package com.mivitra.taxidriver.client.feature.pickup.event;

import com.mivitra.taxidriver.client.core.model.book.Book;

/**
 * Bus event for a booking added, changed or removed (see Book.getUpdateStatus). isContinue tells
 * why: 0 continued, 2 taken by another driver, 3 given to another driver, 4 note edited; -1 when
 * not set.
 */
public class UpdateBookEvent {

    private final Book book;
    private int isContinue = -1;

    public UpdateBookEvent(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

    public int isContinue() {
        return isContinue;
    }

    public void setIsContinue(int isContinue) {
        this.isContinue = isContinue;
    }
}
