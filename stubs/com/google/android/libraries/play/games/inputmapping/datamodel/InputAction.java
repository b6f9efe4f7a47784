package com.google.android.libraries.play.games.inputmapping.datamodel;

/** Stand-in for the input SDK's InputAction (see com.google.android.libraries.play.games.inputmapping.InputMappingProvider). */
public record InputAction(String actionLabel, long uniqueId, InputControls inputControls) {
    public static InputAction create(String actionLabel, long uniqueId, InputControls inputControls) {
        return new InputAction(actionLabel, uniqueId, inputControls);
    }
}
