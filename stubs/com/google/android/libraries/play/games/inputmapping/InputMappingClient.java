package com.google.android.libraries.play.games.inputmapping;

/** Stand-in for the input SDK's InputMappingClient (see {@link InputMappingProvider}). */
public final class InputMappingClient {
    private volatile InputMappingProvider provider;

    InputMappingClient() {
    }

    public void setInputMappingProvider(InputMappingProvider provider) {
        this.provider = provider;
    }

    /** The provider the PC overlay asks for the key map, or null. */
    public InputMappingProvider getInputMappingProvider() {
        return provider;
    }
}
