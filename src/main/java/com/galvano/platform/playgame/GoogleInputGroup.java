package com.galvano.platform.playgame;

import java.util.List;

/** A group of the game's key bindings, as Play Games on PC lists them to the player. */
public class GoogleInputGroup {
    private final String groupLabel;
    private final List<GoogleInputAction> inputActions;

    public GoogleInputGroup(String groupLabel, List<GoogleInputAction> inputActions) {
        this.groupLabel = groupLabel;
        this.inputActions = inputActions;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public List<GoogleInputAction> getInputActions() {
        return inputActions;
    }
}
