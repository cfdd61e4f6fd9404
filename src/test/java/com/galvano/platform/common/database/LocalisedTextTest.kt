/*
 * Checks that LanguageDataAdapter texts and CountryDataAdapter country names follow the locale in
 * force when setGameInfo runs, and checks what each returns for unknown keys. tearDown restores
 * the device locale.
 */
package com.galvano.platform.common.database

import com.galvano.platform.SdkHost
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.Market
import com.galvano.platform.common.server.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalisedTextTest {
    /**
     * Captured when the test instance is built, before the test changes the default.
     */
    private val deviceLocale = Locale.getDefault()

    @After
    fun tearDown() = Locale.setDefault(deviceLocale)

    @Test
    fun textsAndCountryNamesFollowTheDeviceLanguageWithTheirFallbacks() {
        // the SDK takes the device's language when the game starts it
        fun startOn(locale: Locale) {
            Locale.setDefault(locale)
            JoypleGameInfoManager.GetInstance().setGameInfo(SdkHost.activity(), SdkHost.GAME_CODE, SdkHost.CLIENT_SECRET, "1.0.0", Market.GOOGLE, Server("http://127.0.0.1"))
        }
        val texts = LanguageDataAdapter.GetInstance()
        val countries = CountryDataAdapter.GetInstance()

        startOn(Locale.KOREA)
        assertEquals("플레이", texts.getString("country_region_play_title", "Play"))
        assertEquals("일본", countries.getString("JP", "KR"))
        startOn(Locale.FRANCE)
        assertEquals("Play", texts.getLocalizeString("country_region_play_title"))
        // Country names switch with the locale: Japan is "일본" in Korean and "Japon" in French.
        assertEquals("Japon", countries.getString("JP", "KR"))

        // For an unknown key, getString returns the given fallback and getLocalizeString returns
        // the key itself; an unknown country code returns the second argument.
        assertEquals("fallback", texts.getString("no_such_text", "fallback"))
        assertEquals("no_such_text", texts.getLocalizeString("no_such_text"))
        assertEquals("KR", countries.getString("XX", "KR"))
    }
}
