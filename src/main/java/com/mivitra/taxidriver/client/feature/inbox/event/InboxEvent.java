package com.mivitra.taxidriver.client.feature.inbox.event;

/**
 * Bus event: the number of unread inbox messages changed; read it again from RVSSettingDB.
 */
public class InboxEvent {
}
