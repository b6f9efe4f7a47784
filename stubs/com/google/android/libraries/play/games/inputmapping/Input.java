package com.google.android.libraries.play.games.inputmapping;

import android.app.Activity;

/** Stand-in for the input SDK's Input (see {@link InputMappingProvider}): one client on this device. */
public final class Input {
    private static final InputMappingClient CLIENT = new InputMappingClient();

    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Activity activity) {
        return CLIENT;
    }
}
