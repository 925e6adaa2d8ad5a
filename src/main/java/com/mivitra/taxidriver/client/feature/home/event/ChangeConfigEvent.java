package com.mivitra.taxidriver.client.feature.home.event;

/**
 * Bus event: the fleet's driver settings changed; read them again from FleetInfoDB.
 */
public class ChangeConfigEvent {
}
