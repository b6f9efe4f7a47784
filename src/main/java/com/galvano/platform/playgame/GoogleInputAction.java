package com.galvano.platform.playgame;

import java.util.List;

/**
 * One action of a {@link GoogleInputGroup}: its label, an id unique in the game, and the keys
 * (android.view.KeyEvent codes) and mouse actions that do it.
 */
public class GoogleInputAction {
    private final String actionLabel;
    private final long uniqueId;
    private final List<Integer> keyEvents;
    private final List<Integer> mouseEvents;

    public GoogleInputAction(String actionLabel, long uniqueId, List<Integer> keyEvents, List<Integer> mouseEvents) {
        this.actionLabel = actionLabel;
        this.uniqueId = uniqueId;
        this.keyEvents = keyEvents;
        this.mouseEvents = mouseEvents;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public List<Integer> getKeyEvents() {
        return keyEvents;
    }

    public List<Integer> getMouseEvents() {
        return mouseEvents;
    }
}
