package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/** Stand-in for the input SDK's InputMap (see com.google.android.libraries.play.games.inputmapping.InputMappingProvider). */
public record InputMap(List<InputGroup> inputGroups, MouseSettings mouseSettings) {
    public static InputMap create(List<InputGroup> inputGroups, MouseSettings mouseSettings) {
        return new InputMap(inputGroups, mouseSettings);
    }
}
