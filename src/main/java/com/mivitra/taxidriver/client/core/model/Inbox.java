package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

/**
 * A message of the driver's inbox (getListInbox, the newInbox push); field names are the JSON
 * keys.
 */
public class Inbox implements Serializable {
    private String id;
    private String title;
    private String body;
    private String createdDate;
    private boolean isRead;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
