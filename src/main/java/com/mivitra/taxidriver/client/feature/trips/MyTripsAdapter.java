/*
 * Renders each Book as a list row showing its id, pickup time, pickup address and status text, and
 * reuses inflated rows through a ViewHolder kept in the row's tag. getView fills one row from the
 * item at a position. updateBook replaces a book in place by removing it and inserting it again at
 * its old position, or leaves it out, depending on its update status. The context passed in must
 * be an Activity, since rows are inflated through that Activity's layout inflater.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.utils.DateUtils;

/**
 * This class is used to return view My Book
 */
public class MyTripsAdapter extends ArrayAdapter<Book>
{
	private Context mContext;
	public MyTripsAdapter(Context context)
	{
		super(context, 0);
		this.mContext = context;
	}
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent)
	{
		ViewHolder viewHolder;
		View row = convertView;
		// A null convertView means there is no recycled row, so one is inflated and its four
		// TextViews are cached in a holder stored as the tag; later reuse of the row then skips
		// findViewById.
		if (row == null)
		{
			viewHolder = new ViewHolder();
			row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_trips_item, parent, false);
			viewHolder.mTimeBook = (TextView) row.findViewById(R.id.tvTimeBook);
			viewHolder.mPickUpLocation = (TextView) row.findViewById(R.id.tvPickUp);
			viewHolder.mBookId = (TextView) row.findViewById(R.id.bookId);
			viewHolder.mStatus = (TextView) row.findViewById(R.id.tvStatusBook);
			row.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) row.getTag();
		}
		final Book book = getItem(position);
		assert book != null;
		viewHolder.mBookId.setText(book.getBookId());
		// Rank 1 puts a star drawable at the right of the id. Other ranks clear it explicitly,
		// because a recycled row may still carry the star from an earlier book.
		if(book.getRank() == 1)
		{
			viewHolder.mBookId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
		}
		else
		{
			viewHolder.mBookId.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
        // A null or empty pickup time shows the "now" string; otherwise the time is formatted in
        // the pickup's timezone.
        if(!TextUtils.isEmpty((book.getPickUpTime())))
        {
            viewHolder.mTimeBook.setText( DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), mContext));
        }
        else
        {
            viewHolder.mTimeBook.setText(R.string.now);
        }
		viewHolder.mPickUpLocation.setText(book.getPickup().getAddress());
		viewHolder.mStatus.setText(book.getStatusString());
		return row;
	}

	// update Booking to ListView
	public void updateBook(Book book)
	{
		// The old position is read before removal, and getPosition gives -1 when the book is not
		// in the adapter. Update status -1 leaves the book removed. Status 1 and any other value
		// put it back at its old slot only when it was there before, so a book that was not in the
		// list is never added here.
		int bookPosition = this.getPosition(book);
		remove(book);
		switch(book.getUpdateStatus())
		{
            case 1:
            	if(bookPosition != -1)
    			    insert(book, bookPosition);
                break;
            case -1:
                break;
            default:
            	if(bookPosition > -1)
				    insert(book, bookPosition);
                break;
		}
	}

	private class ViewHolder
	{
		private TextView mTimeBook;
		private TextView mPickUpLocation;
		private TextView mBookId;
		private TextView mStatus;
	}

}
