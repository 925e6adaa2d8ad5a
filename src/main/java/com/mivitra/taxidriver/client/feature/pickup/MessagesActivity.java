package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chat with the passenger of the current booking. Messages are kept in BookDB; QUPService stores
 * the incoming ones and the delivery state of the sent ones, then posts a Message on the bus, and
 * this screen reloads the list from BookDB.
 */
public class MessagesActivity extends DriverActivity {

    private Book book;
    private ListView lvMessages;
    private EditText etMessage;
    private MessageAdapter adapter;
    /**
     * Ids sent from this screen that are neither acked nor timed out yet.
     */
    private final Set<String> pendingIds = new HashSet<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.messages_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // QUPService opens this screen for a new message while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        book = BookDB.getInstance(this).getBooking();
        if (book == null) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(book.getPsgName());
        }
        lvMessages = findById(R.id.lvMessages);
        etMessage = findById(R.id.etMessage);
        adapter = new MessageAdapter(this);
        lvMessages.setAdapter(adapter);
        findById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });
        loadMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadMessages() {
        List<Message> messages = BookDB.getInstance(this).getMessages(book.getBookId());
        adapter.clear();
        if (messages != null) {
            adapter.addAll(messages);
        }
        lvMessages.setSelection(adapter.getCount() - 1);
    }

    private void onSendClick() {
        String body = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        QUPService service = QUPService.getInstance();
        if (service == null) {
            Messages.showToast(this, R.string.error_connection, false);
            return;
        }
        // The server acks with {id}; the part before the first "-" names the action acked.
        String id = QUPService.ACTION_SEND_MESSAGE + "-" + System.currentTimeMillis();
        String time = DateUtils.formatDate(DateUtils.formatDatePickUpTime(new Date()), this);
        BookDB.getInstance(this).addMessageSend(new Message(id, true, body, time, 0), book.getBookId());
        pendingIds.add(id);
        // Waiting starts before the emit, so an early ack finds the id.
        service.saveWaitingAckForChat(id);
        RequestEvent event = new RequestEvent(ServiceUtils.getJSONSendMessage(book.getPsgUserId(), book.getPsgFleetId(),
                book.getBookId(), book.getPsgPhone(), body, id, book.getBookFrom()), QUPService.ACTION_SEND_MESSAGE, this);
        // Delivery is told by a separate "ack" push, not by a "chat" reply.
        event.setMode(RequestEvent.WITH_OUT_ON);
        callSocket(event);
        etMessage.setText("");
        loadMessages();
    }

    /**
     * A received message, or the ack or timeout of a sent one; BookDB is already up to date.
     */
    @Subscribe
    public void onMessage(Message message) {
        if (book == null) {
            return;
        }
        if (message.isSender()) {
            pendingIds.remove(message.getId());
        }
        loadMessages();
    }

    private class MessageAdapter extends ArrayAdapter<Message> {

        MessageAdapter(Context context) {
            super(context, R.layout.messages_item, new ArrayList<Message>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.messages_item, parent, false);
            }
            Message message = getItem(position);
            // Sent messages sit on the right, received ones on the left.
            ((LinearLayout) convertView).setGravity(message.isSender() ? Gravity.END : Gravity.START);
            ((TextView) convertView.findViewById(R.id.tvMessage)).setText(message.getMessage());
            ((TextView) convertView.findViewById(R.id.tvMessageTime)).setText(message.getTime());
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tvMessageStatus);
            if (message.isSender()) {
                tvStatus.setVisibility(View.VISIBLE);
                if (pendingIds.contains(message.getId())) {
                    tvStatus.setText(R.string.chat_sending);
                } else {
                    tvStatus.setText(message.getStatus() == 1 ? R.string.chat_delivered : R.string.chat_not_delivered);
                }
            } else {
                tvStatus.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
