/*
 * Turns the caller's GoogleInputGroup list into a Play Games InputMap and returns that map when
 * Play Games asks for it. setInputKeyMapping builds the map and stores it in mInputMap.
 * onProvideInputMap only returns the stored map, so setInputKeyMapping must run first.
 */
package com.galvano.platform.idp.google.play

import com.google.android.libraries.play.games.inputmapping.InputMappingProvider
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings
import com.galvano.platform.playgame.GoogleInputAction
import com.galvano.platform.playgame.GoogleInputGroup

import java.util.ArrayList

class GoogleInputMapProvider : InputMappingProvider() {

    var mInputMap: InputMap? = null

    override fun onProvideInputMap(): InputMap {
        // The !! throws a NullPointerException if no map has been set yet.
        return mInputMap!!
    }

    fun setInputKeyMapping(googleInputGroups: List<GoogleInputGroup>) {

        val inputGroups: ArrayList<InputGroup> = ArrayList()
        for (inputGroup in googleInputGroups) {

            val inputActions = ArrayList<InputAction>()

            for (action: GoogleInputAction in inputGroup.inputActions) {
                // Each action keeps its label and uniqueId, and its key events and mouse events
                // are bound together in one InputControls.
                val deviceAndMouseInputAction = InputAction.create(
                    action.actionLabel,
                    action.uniqueId,
                    InputControls.create(action.keyEvents, action.mouseEvents)
                )
                inputActions.add(deviceAndMouseInputAction)
            }
            val group = InputGroup.create(inputGroup.groupLabel, inputActions)
            inputGroups.add(group)
        }

        // Both MouseSettings flags are passed as true. Each call builds a whole new map that
        // replaces any earlier one.
        val inputMap = InputMap.create(inputGroups, MouseSettings.create(true, true))
        mInputMap = inputMap
    }
}
