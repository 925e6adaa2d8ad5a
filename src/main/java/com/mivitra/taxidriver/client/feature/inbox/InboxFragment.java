/*
 * Pages the user's inbox in from the server over the socket, 20 rows per request, and asks for the
 * next page only when the last row scrolls into view and the previous page came back full. Every
 * reply comes back through onSocketResponse by action name; list changes are posted to the UI
 * thread. Reading or deleting stores the message id in a field, sends the request, and on a
 * success reply updates the matching row. If that message was unread, it also calls
 * RVSSettingDB.updateInboxNumber(false) and posts InboxEvent.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.RVSSettingDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fleet's messages to the driver, a page at a time. A tap opens a message and marks it read
 * on the server; a long tap deletes it. Each change of the unread count is posted as an
 * InboxEvent so the menu count follows. The argument "NewInbox" (an Inbox) opens a pushed message
 * at once.
 */
public class InboxFragment extends DriverFragment implements AbsListView.OnScrollListener {

    /**
     * Argument key; only a value that is an Inbox is opened, anything else or nothing is ignored.
     */
    private static final String NEW_INBOX = "NewInbox";

    private ListView lvInbox;
    private TextView tvNoInbox;
    private View pbInbox;
    private InboxAdapter mAdapter;

    /**
     * Offset of the last page asked for; a full page (start + number rows) lets the next one load.
     */
    private int start = 0;
    /**
     * Page size; each request asks for rows start to start + number, so the first page asks 0 and
     * 20 and the third asks 40 and 60.
     */
    private final int number = 20;
    /**
     * True from loadPage until the list reply or a network error; onScroll checks it so the same
     * page is not requested twice while a reply is pending.
     */
    private boolean mIsLoading;
    /**
     * Ids sent with readInbox and deleteListInbox, kept until their replies arrive.
     */
    private String mReadingId;
    /**
     * Set just before its request is sent, so the reply handler can find the row by id even if
     * rows moved meanwhile.
     */
    private String mDeletingId;

    @Override
    protected int getLayoutResource() {
        return R.layout.inbox_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_inbox);
        lvInbox = (ListView) view.findViewById(R.id.lvInbox);
        tvNoInbox = (TextView) view.findViewById(R.id.tvNoInbox);
        pbInbox = view.findViewById(R.id.pbInbox);
        mAdapter = new InboxAdapter(getActivity());
        lvInbox.setAdapter(mAdapter);
        lvInbox.setOnScrollListener(this);
        lvInbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openInbox(mAdapter.getItem(position));
            }
        });
        lvInbox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                confirmDelete(mAdapter.getItem(position));
                return true;
            }
        });
        // Back to the first page each time the view is built, because the adapter here is new and
        // empty.
        start = 0;
        loadPage();
        Bundle args = getArguments();
        if (args != null && args.getSerializable(NEW_INBOX) instanceof Inbox) {
            openInbox((Inbox) args.getSerializable(NEW_INBOX));
            // Opened once; a later view of this fragment shows the list only.
            args.remove(NEW_INBOX);
        }
    }

    private void loadPage() {
        // With no stored user no request goes out and mIsLoading stays false, so the spinner never
        // shows.
        HashMap<String, String> user = UserInfoDB.getInstance(getActivity()).getUserIdAndFleetId();
        if (user == null) {
            return;
        }
        mIsLoading = true;
        pbInbox.setVisibility(View.VISIBLE);
        tvNoInbox.setVisibility(View.GONE);
        callSocket(new RequestEvent(ServiceUtils.getJSONGetListInbox(user.get("fleetId"), user.get("userId"),
                start, start + number), "getListInbox", this));
    }

    private void openInbox(Inbox inbox) {
        if (inbox == null) {
            return;
        }
        // The dialog opens at once; marking the message read waits for the server's reply.
        Messages.getBuilder(getActivity())
                .setTitle(inbox.getTitle())
                .setMessage(inbox.getBody())
                .setPositiveButton(R.string.close, null)
                .create()
                .show();
        // Messages already read send no request, so the count update and InboxEvent in onInboxRead
        // happen only for unread ones.
        if (!inbox.isRead()) {
            mReadingId = inbox.getId();
            callSocket(new RequestEvent(ServiceUtils.getJSONReadInbox(inbox.getId(),
                    UserInfoDB.getInstance(getActivity()).getUserId()), "readInbox", this));
        }
    }

    private void confirmDelete(final Inbox inbox) {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_delete_inbox, new Messages.Listener() {
            @Override
            public void onClick() {
                mDeletingId = inbox.getId();
                ArrayList<String> ids = new ArrayList<>();
                ids.add(inbox.getId());
                // The progress dialog is closed by Messages.closeMessage, either in the
                // deleteListInbox reply or in onRequestNetworkError.
                Messages.showProgress(getActivity());
                callSocket(new RequestEvent(ServiceUtils.getJSONDeleteInbox(ids), "deleteListInbox", InboxFragment.this));
            }
        });
    }

    @Override
    public void onSocketResponse(String action, final Object data) {
        // Action names match those given to the RequestEvents this fragment sends; any other
        // action is ignored.
        switch (action) {
            case "getListInbox":
                onListInboxResponse(data);
                break;
            case "readInbox":
                // A failed read changes nothing: the row stays unread and no message is shown.
                if (isSuccess(data)) {
                    onInboxRead(mReadingId);
                }
                break;
            case "deleteListInbox":
                Messages.closeMessage();
                if (isSuccess(data)) {
                    onInboxDeleted(mDeletingId);
                } else {
                    Messages.showToast(getActivity(), R.string.delete_inbox_fail, false);
                }
                break;
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // Closes the progress dialog of a pending delete, if any, and clears the loading state so
        // the spinner stops.
        Messages.closeMessage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
                pbInbox.setVisibility(View.GONE);
            }
        });
    }

    private boolean isSuccess(Object data) {
        try {
            // Success means returnCode is the string "200"; a reply that is not a JSONObject or
            // has no returnCode counts as failure instead of throwing.
            return "200".equals(((JSONObject) data).getString("returnCode"));
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reply {returnCode, response: [Inbox]}.
     */
    private void onListInboxResponse(Object data) {
        List<Inbox> list = null;
        if (isSuccess(data)) {
            try {
                // Gson maps the response array to Inbox objects; if the array is missing, list
                // stays null and nothing is added.
                list = new Gson().fromJson(((JSONObject) data).getJSONArray("response").toString(),
                        new TypeToken<List<Inbox>>(){}.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final List<Inbox> page = list;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
                pbInbox.setVisibility(View.GONE);
                // A failed page adds nothing, but the rows already shown stay.
                if (page != null) {
                    mAdapter.addAll(page);
                }
                // The empty note shows only when the list has no rows at all, for example when the
                // first page comes back empty.
                tvNoInbox.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void onInboxRead(final String id) {
        // The stored count and the bus event are handled in the reply handler itself; only the row
        // change is posted to the UI thread.
        RVSSettingDB.getInstance(getActivity()).updateInboxNumber(false);
        mBus.post(new InboxEvent());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Found by id rather than position, as rows may have been removed since; if the
                // row is gone nothing is redrawn.
                Inbox inbox = mAdapter.findById(id);
                if (inbox != null) {
                    inbox.setRead(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void onInboxDeleted(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Inbox inbox = mAdapter.findById(id);
                if (inbox == null) {
                    return;
                }
                // Deleting an unread message updates the count and posts InboxEvent the same way
                // reading one does.
                if (!inbox.isRead()) {
                    RVSSettingDB.getInstance(getActivity()).updateInboxNumber(false);
                    mBus.post(new InboxEvent());
                }
                mAdapter.remove(inbox);
                // The next page starts one row earlier now.
                if (start > 0) {
                    // Example: after two pages start is 20 and there are 40 rows; one delete
                    // leaves 39 rows and start 19, so 39 still equals start + number and the next
                    // scroll asks from row 39, the first row not yet shown.
                    start--;
                }
                tvNoInbox.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with start 20, a count of 40 means the last page was full, so start becomes 40
        // and rows 40 to 60 are asked; a count of 35 means no more rows and nothing is sent.
        // totalItemCount > 0 keeps an empty list from triggering a load.
        if (mAdapter != null && !mIsLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount == totalItemCount
                && mAdapter.getCount() == start + number) {
            start += number;
            loadPage();
        }
    }

    private static class InboxAdapter extends ArrayAdapter<Inbox> {

        /**
         * Resource 0 is passed because getView inflates its own row layout.
         */
        InboxAdapter(Context context) {
            super(context, 0);
        }

        Inbox findById(String id) {
            for (int i = 0; i < getCount(); i++) {
                Inbox inbox = getItem(i);
                // Matches with equals on the stored id; a null id argument matches no row.
                if (inbox != null && inbox.getId() != null && inbox.getId().equals(id)) {
                    return inbox;
                }
            }
            return null;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.item_inbox, parent, false);
            }
            Inbox inbox = getItem(position);
            if (inbox != null) {
                ((TextView) row.findViewById(R.id.tvTitleInbox)).setText(inbox.getTitle());
                ((TextView) row.findViewById(R.id.tvContentInbox)).setText(inbox.getBody());
                ((TextView) row.findViewById(R.id.tvDateInbox)).setText(
                        inbox.getCreatedDate() != null ? DateUtils.formatDate(inbox.getCreatedDate(), getContext()) : "");
                // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line
                // up.
                row.findViewById(R.id.viewUnreadInbox).setVisibility(inbox.isRead() ? View.INVISIBLE : View.VISIBLE);
            }
            return row;
        }
    }
}
