package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

/**
 * Stand-in for the Play Games on PC input SDK (com.google.android.libraries.play.games:inputmapping, not served
 * here): what the game's key map is asked from. The PC overlay it feeds is not here; {@link Input} keeps the
 * provider a game registers, and the overlay's question is {@code onProvideInputMap()}.
 */
public abstract class InputMappingProvider {
    public abstract InputMap onProvideInputMap();
}
