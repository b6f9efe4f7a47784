package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/** Stand-in for the input SDK's InputControls (see com.google.android.libraries.play.games.inputmapping.InputMappingProvider). */
public record InputControls(List<Integer> keycodes, List<Integer> mouseActions) {
    public static InputControls create(List<Integer> keycodes, List<Integer> mouseActions) {
        return new InputControls(keycodes, mouseActions);
    }
}
