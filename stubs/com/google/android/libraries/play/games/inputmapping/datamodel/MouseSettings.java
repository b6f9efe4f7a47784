package com.google.android.libraries.play.games.inputmapping.datamodel;

/** Stand-in for the input SDK's MouseSettings (see com.google.android.libraries.play.games.inputmapping.InputMappingProvider). */
public record MouseSettings(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
    public static MouseSettings create(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        return new MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement);
    }
}
