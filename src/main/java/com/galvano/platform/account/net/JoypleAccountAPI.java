package com.galvano.platform.account.net;

import com.galvano.platform.common.server.JoypleServer;

/**
 * Addresses of the account server's calls.
 */
public class JoypleAccountAPI {
    public static final String ADVERTISINGID_COLLECT_URI = JoypleServer.getInstance().getAccountServerUrl() + "/advertising-id/collect";
}
