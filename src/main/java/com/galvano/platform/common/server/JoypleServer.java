package com.galvano.platform.common.server;

/**
 * The backend's addresses. They come from the setting "joyple.server" (a system property holding
 * the backend's base URL, e.g. http://127.0.0.1:8080); with no setting there is no backend.
 */
public class JoypleServer {
    public static final String SETTING = "joyple.server";
    private static final JoypleServer INSTANCE = new JoypleServer();

    public static JoypleServer getInstance() {
        return INSTANCE;
    }

    public String getBranchUrl() {
        return System.getProperty(SETTING, "");
    }

    public String getCommonServerUrl() {
        return getBranchUrl() + "/common";
    }

    public String getBillServerUrl() {
        return getBranchUrl() + "/bill";
    }

    public String getAccountServerUrl() {
        return getBranchUrl() + "/account";
    }
}
