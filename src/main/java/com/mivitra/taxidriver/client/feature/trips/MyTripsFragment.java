/*
 * Shows the driver's trips as a paged, sectioned list. Each page of 20 is read first from the
 * local BookDB; when that page is empty, it is requested from the server over the socket, and the
 * JSON reply is parsed, saved to BookDB and appended. Scrolling to the end of a full list advances
 * skip and loads the next page, while isProgressLoad blocks overlapping loads and a network error
 * rolls the offset back. Update events from the bus append, replace or drop single books, and
 * every list change runs on the UI thread under mLock.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.selection.SectionListView;
import com.mivitra.taxidriver.client.core.selection.SelectionAdapter;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.library.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This fragment is used to show view list your booking
 */
public class MyTripsFragment extends DriverFragment implements AbsListView.OnScrollListener
{
    /**
     * Page size. Both the database query and the server request ask for this many books, and
     * onScroll treats the list as full when it holds exactly skip + limit books.
     */
    final int limit = 20;
    /**
     * Every book shown so far, in load order. It stays null until the first page arrives, and
     * refreshAdapter uses that null to build a fresh SelectionAdapter.
     */
    private List<Book> mBooks;
    @InjectView(R.id.tvEmpty)
    View tvEmpty;
    @InjectView(R.id.lvMyBook)
    SectionListView mListViewBook;
    private MyTripsAdapter mBookAdapter;
    private SelectionAdapter mSelectionAdapter;
    private final Object mLock = new Object();
    private int skip = 0;
    /**
     * Set while a scroll-triggered page is pending; cleared by refreshAdapter or by a network
     * error.
     */
    private boolean isProgressLoad;
    @Override
    protected int getLayoutResource()
    {
        return R.layout.my_trips_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_my_trip);
        setHasOptionsMenu(true);
        // A view made again for the same fragment starts with an empty adapter: the pages are
        // loaded again from the first.
        mBooks = null;
        skip = 0;
        initAdapter();
        getListBook();
    }

    private void initAdapter()
    {
        mBookAdapter = new MyTripsAdapter(getActivity());
        // The list's item clicks go to SelectionAdapter, which calls the listener set below;
        // onBookClick then looks the position up in mBookAdapter.
        mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mBookAdapter);
        mSelectionAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onBookClick(position);
            }
        });
        mListViewBook.setOnScrollListener(this);
        mListViewBook.setOnItemClickListener(mSelectionAdapter);
        mListViewBook.setAdapter(mSelectionAdapter);
        mSelectionAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.actionMyJob:
                addQueueEvent(new FragmentEvent(1));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // event click item listview
    private void onBookClick(int position)
    {
        final Book book = mBookAdapter.getItem(position);
        // Books with status 0 do not open. For any other book, the notification posted under this
        // tag with the book id parsed as an int is cancelled, and then the book is sent on in a
        // fragment event. An id that is not numeric makes parseInt throw here.
        if (book != null && book.getStatus() != 0)
        {
            NotificationManager notificationManager =
                    (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("direct_tag",Integer.parseInt(book.getBookId()));
            addQueueEvent(new FragmentEvent(3, book));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.action_my_job, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRequestNetworkError()
    {
        super.onRequestNetworkError();
        // A page asked for on scrolling was not added: its offset is taken back, and the loading
        // flag cleared, so that scrolling to the end asks for it again.
        if (isProgressLoad)
            skip -= limit;
        isProgressLoad = false;
    }

    @Subscribe
    public void onUpdateBook(final UpdateBookEvent event)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (mLock)
                {
                    Book book = event.getBook();
                    // Update status 2 appends the book as a new entry. Any other status goes
                    // through the adapter's updateBook, which changes mBookAdapter alone, while
                    // mBooks, the list that the paging check counts, stays as it was.
                    if (book.getUpdateStatus() == 2)
                        refreshAdapter(event.getBook());
                    else
                        mBookAdapter.updateBook(book);
                    mSelectionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSocketResponse(String requestName, Object response)
    {
        // Only replies to the getMyTrips request are handled; replies with other request names are
        // ignored.
        if (requestName.equals("getMyTrips"))
        {
            updateView(response);
        }
    }

    // send request to server get list book
    private void getListBook()
    {
        // Reads the page at the current skip from BookDB. A null or empty result means that page
        // is not stored, so it is requested from the server, and the reply arrives through
        // onSocketResponse.
        List<Book> books = BookDB.getInstance(getActivity()).getListBooking(skip, limit);
        if (books == null || books.isEmpty())
        {
            getListBook(limit,skip);
        }
        else
        {
            updateView(books);
        }
    }

    private void getListBook(int limit,int skip)
    {
        // A NullPointerException while building or sending the request is only logged, so no page
        // is added and isProgressLoad keeps its value.
        try
        {
            JSONObject requestContent = ServiceUtils.getJSONGetListTrip(limit,skip);
            callSocket(new RequestEvent(requestContent, "getMyTrips", this));
        }
        catch (NullPointerException e)
        {
            Log.e("getListBook", "NullPointerException : " + e.getMessage());
        }
    }

    // update view
    private void updateView(Object response)
    {
        // Book fields are read with Book.BookTypeAdapter. The reply's string form is parsed as a
        // JSON array of books, stored in BookDB so that a later load finds the page locally, and
        // then shown.
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
        final List<Book> books = gson.fromJson(response.toString(), new TypeToken<List<Book>>()
        {
        }.getType());
        BookDB.getInstance(getActivity()).addListBooking(books);
        updateView(books);
    }

    /**
     * Called both with database pages and with parsed replies, possibly off the UI thread. The
     * list is changed only on the UI thread and under mLock, the same lock that onUpdateBook
     * holds.
     */
    public synchronized void updateView(final List<Book> books)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (mLock)
                {
                    refreshAdapter(books);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        final int lastItem = firstVisibleItem + visibleItemCount;
        // Loads the next page when the last visible row is the last row, no load is pending, and
        // the list holds exactly skip + limit books, meaning the previous page came back full. For
        // example, after a first page of 20, skip 0 and 20 books match, so skip becomes 20. A
        // second page of 12 then leaves 32 books instead of 40, and paging stops.
        if(mBooks != null && lastItem == totalItemCount && !isProgressLoad && mBooks.size() == (skip + limit))
        {
            skip += limit;
            isProgressLoad = true;
            getListBook();
        }
        if (mSelectionAdapter != null)
            mSelectionAdapter.makeSectionInvisibleIfFirstInList(firstVisibleItem);
    }

    // refresh ListView
    private void refreshAdapter(List<Book> books)
    {
        // The first page creates mBooks and a fresh SelectionAdapter over mBookAdapter and sets it
        // on the list; later pages append to both lists. Either way, the empty view shows only
        // when no books are held, and the loading flag is cleared.
        if(this.mBooks == null)
        {
            this.mBooks = new ArrayList<>(books);
            mBookAdapter.addAll(books);
            mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mBookAdapter);
            mListViewBook.setAdapter(mSelectionAdapter);
        }
        else
        {
            this.mBooks.addAll(books);
            mBookAdapter.addAll(books);
        }
        mSelectionAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(this.mBooks.isEmpty() ? View.VISIBLE : View.GONE);
        isProgressLoad = false;
    }

    private void refreshAdapter(Book book)
    {
        // Single-book form used for update status 2. It mirrors the list form, so a book that
        // arrives before any page also sets up a new SelectionAdapter.
        if(mBooks == null)
        {
            this.mBooks = new ArrayList<>();
            this.mBooks.add(book);
            mBookAdapter.add(book);
            mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mBookAdapter);
            mListViewBook.setAdapter(mSelectionAdapter);
        }
        else
        {
            this.mBooks.add(book);
            mBookAdapter.add(book);
        }

        mSelectionAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(this.mBooks.isEmpty() ? View.VISIBLE : View.GONE);
        isProgressLoad = false;
    }
}
