package com.mivitra.taxidriver.client.core.model;

/**
 * A queue the driver can join (an element of the getListQueue reply).
 */
public class QueueModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
