package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for Play Games Services v2's PlayGamesSdk (see {@link PlayGames}): nothing to start here. */
public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
