package com.galvano.platform.idp.google.play

import android.app.Activity
import com.google.android.libraries.play.games.inputmapping.Input
import com.galvano.platform.playgame.GoogleInputGroup

/**
 * Hands the game's key map to the Play Games on PC input SDK: one provider, registered with the
 * SDK's client, that answers the map set last.
 */
class GoogleInputMapManager private constructor() {
    private val _provider = GoogleInputMapProvider()

    fun setInputKeyMapping(activity: Activity, googleInputGroups: List<GoogleInputGroup>) {
        _provider.setInputKeyMapping(googleInputGroups)
        Input.getInputMappingClient(activity).setInputMappingProvider(_provider)
    }

    companion object {
        private val sInstance = GoogleInputMapManager()

        @JvmStatic
        fun getInstance(): GoogleInputMapManager = sInstance
    }
}
