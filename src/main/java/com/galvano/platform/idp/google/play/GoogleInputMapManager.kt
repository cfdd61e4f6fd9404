package com.galvano.platform.idp.google.play

import android.app.Activity

import com.google.android.libraries.play.games.inputmapping.Input
import com.google.android.libraries.play.games.inputmapping.InputMappingClient
import com.galvano.platform.playgame.GoogleInputGroup


/**
 * Google Input Mapping 관련 설정을 담당하는 클래스
 */
class GoogleInputMapManager {

    companion object {
        @JvmStatic
        val instance: GoogleInputMapManager by lazy {
            GoogleInputMapManager()
        }
    }

    private var _isRegistered: Boolean = false
    private var _googleInputMapProvider = GoogleInputMapProvider()

    /**
     * The provider is registered with the input mapping client only on the first call, using that
     * call's activity. Later calls just replace the map the provider returns.
     */
    fun setInputKeyMapping(activity: Activity, googleInputGroups: List<GoogleInputGroup>) {
        // The map is set before the provider is registered, so Play Games never asks for a map
        // that is not there yet.
        _googleInputMapProvider.setInputKeyMapping(googleInputGroups)

        if (!_isRegistered) {
            val inputMappingClient: InputMappingClient = Input.getInputMappingClient(activity)
            inputMappingClient.registerInputMappingProvider(_googleInputMapProvider)
            _isRegistered = true
        }
    }
}
