/*
 * Builds a Play Games input map from the platform's GoogleInputGroup descriptions and hands it to
 * the input mapping library when asked. setInputKeyMapping turns each group's actions into
 * InputActions, wraps them in InputGroups and stores the finished InputMap. onProvideInputMap
 * returns that stored map, so setInputKeyMapping must run before the library requests it.
 */
package com.galvano.platform.idp.google.play

import com.google.android.libraries.play.games.inputmapping.InputMappingProvider
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings
import com.galvano.platform.playgame.GoogleInputGroup

class GoogleInputMapProvider : InputMappingProvider() {
    /**
     * Replaced as a whole by each setInputKeyMapping call and null before the first one.
     */
    var mInputMap: InputMap? = null
    fun setInputKeyMapping(googleInputGroups: List<GoogleInputGroup>) {
        val inputGroupList: MutableList<InputGroup> = ArrayList()
        for (groupInfo in googleInputGroups) {
            val actionList: MutableList<InputAction> = ArrayList()
            for (actionInfo in groupInfo.getInputActions()) {
                // Each action keeps its label and unique id, and its key and mouse events together
                // become its InputControls.
                val inputAction = InputAction.create(
                    actionInfo.getActionLabel(),
                    actionInfo.getUniqueId(),
                    InputControls.create(actionInfo.getKeyEvents(), actionInfo.getMouseEvents())
                )
                actionList.add(inputAction)
            }
            val inputGroup = InputGroup.create(groupInfo.getGroupLabel(), actionList)
            inputGroupList.add(inputGroup)
        }
        // Groups and actions keep the order of the input list.
        mInputMap = InputMap.create(inputGroupList, MouseSettings.create(true, true))
    }

    override fun onProvideInputMap(): InputMap {
        // Throws NullPointerException if setInputKeyMapping has not stored a map yet.
        return mInputMap!!
    }
}
