package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/** Stand-in for the input SDK's InputGroup (see com.google.android.libraries.play.games.inputmapping.InputMappingProvider). */
public record InputGroup(String groupLabel, List<InputAction> inputActions) {
    public static InputGroup create(String groupLabel, List<InputAction> inputActions) {
        return new InputGroup(groupLabel, inputActions);
    }
}
