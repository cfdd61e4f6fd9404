/*
 * Drives the billing service as a game would: each test initializes it against a PlatformServer,
 * lists products in PlayStore, starts a purchase, restore or query, and then checks the result
 * code along with what the server and PlayStore recorded. setUp resets shared singletons (session,
 * user country, service, custom picker and PlayStore) so that no test inherits another's state.
 * start and settle split a call into launching it and waiting for its answer, so a test can act on
 * the screens the SDK opens in between. show and tap drive those Compose screens through the proxy
 * activity that opened them.
 */
package com.galvano.platform.billing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.android.billingclient.api.PlayStore
import com.galvano.platform.Joyple
import com.galvano.platform.SdkHost
import com.galvano.platform.SdkHost.await
import com.galvano.platform.account.JoypleSession
import com.galvano.platform.billing.model.AItemInfo
import com.galvano.platform.billing.model.LoungePointInfo
import com.galvano.platform.billing.model.RestoreItemInfo
import com.galvano.platform.billing.model.SubscriptionInfo
import com.galvano.platform.billing.ui.select.PaymentSelectActivity
import com.galvano.platform.billing.ui.select.event.PaymentUIController
import com.galvano.platform.billing.ui.select.event.PaymentUIEvent
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSchemeActivity
import com.galvano.platform.common.webview.model.MarketWebViewActivity
import com.galvano.platform.stub.PlatformServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.util.concurrent.CompletableFuture

/** Billing as the game calls it, with Play's side played by the Play Billing stand-in and the pay server's by the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class BillingTest {
    /**
     * No activity is launched by this rule; it attaches to the Compose content the SDK shows, so
     * tap can find text on it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Each test gets a new server built with the same client secret that SdkHost initializes with,
     * and tearDown stops it.
     */
    private val server = PlatformServer(SdkHost.CLIENT_SECRET)
    private lateinit var game: Activity
    /**
     * This is a getter, not a stored value, so every use calls GetInstance again, including after
     * stopService.
     */
    private val billing get() = JoypleBillingService.GetInstance()

    @Before
    fun setUp() {
        game = SdkHost.activity()
        SdkHost.initialize(game, server)
        // Expires the shared session, so a test that logs in as a guest starts with no session
        // left from an earlier test.
        JoypleSession.instance.expires()
        // Blanks the stored user country, so the test that expects the country picker before the
        // limit screen gets it.
        JoypleGameInfoManager.GetInstance().userCountryCode = ""
        // Stops the service so every test must call init itself; the code-15 checks made before
        // init depend on this.
        billing.stopService()
        // Drops any custom payment picker an earlier test installed, so buyItem falls back to the
        // built-in screen.
        billing.setCustomPaymentUIProvider(null)
        // PlayStore's products, queued payments, consumed and acknowledged sets, and country are
        // shared, so they are cleared here.
        PlayStore.reset()
    }

    @After
    fun tearDown() = server.stop()

    /** A product in the Play store: one-time for ₩1,200, or a subscription for ₩9,900. */
    private fun product(id: String, subs: Boolean = false) = PlayStore.addProduct(
        if (subs) """{"productId":"$id","type":"subs","name":"Pass","description":"A monthly pass","subscriptionOfferDetails":[{"offerToken":"offer-1",
            "pricingPhases":[{"priceAmountMicros":9900000000,"priceCurrencyCode":"KRW","formattedPrice":"₩9,900"}]}]}"""
        else """{"productId":"$id","type":"inapp","name":"100 Gems","description":"A pile of gems",
            "oneTimePurchaseOfferDetails":{"priceAmountMicros":1200000000,"priceCurrencyCode":"KRW","formattedPrice":"₩1,200"}}""")

    /**
     * Blocks on billing.init with market "KR" and the given user key; only tests that put values
     * in server.sdkSettings pass payServerConfig true.
     */
    private fun init(user: String = "user-1", payServerConfig: Boolean = false) =
        await<Void> { billing.init(game, BillingConfig("KR", user, payServerConfig), it) }

    /**
     * Every request carries the product name "100 Gems" whatever its id; only productId and
     * isSubscription vary.
     */
    private fun request(id: String, subs: Boolean = false) = PurchaseRequest.builder().productId(id).isSubscription(subs).productName("100 Gems").build()

    /** Starts [call] and waits for its answer while the main thread runs, where Play's purchase screen reports. */
    private fun <T> start(call: (IJoypleResultCallback<T>) -> Unit): CompletableFuture<JoypleResult<T>> =
        CompletableFuture<JoypleResult<T>>().also { answer -> call(IJoypleResultCallback { answer.complete(it) }) }

    /**
     * Polls up to 2000 times, sleeping 10 ms each round, so it waits about 20 s plus idle time
     * before failing with "no answer".
     */
    private fun <T> settle(answer: CompletableFuture<JoypleResult<T>>): JoypleResult<T> {
        // SdkHost.idle runs pending main-thread work, which is where the purchase flow reports, so
        // sleeping alone would never complete the future.
        repeat(2000) { if (!answer.isDone) { Thread.sleep(10); SdkHost.idle() } }
        return answer.getNow(null) ?: throw AssertionError("no answer")
    }

    /**
     * Use this only for buys that need no taps, because start and settle run back to back.
     */
    private fun buy(id: String, subs: Boolean = false) = settle(start<String> { billing.buyItem(game, request(id, subs), it) })

    private fun restore() = settle(start<RestoreItemInfo> { billing.restoreItems(game, it) })

    /**
     * Hands the proxy activity and intent the SDK opened to SdkHost.show, which runs play against
     * that screen.
     */
    private fun show(opened: Pair<JoypleProxyActivity, Intent>, play: () -> Unit) = SdkHost.show(game, opened, play)

    private fun tap(text: String) = SdkHost.tap(compose, text)

    @Test
    fun initNeedsABillingUserAndLetsOneOperationRunAtATime() {
        // Before init, requestMarketCountryCode answers code 15; a buy after stopService gets the
        // same code at the end of this test.
        assertEquals(15, await<String> { billing.requestMarketCountryCode(it) }.errorCode)
        // An empty billing user key is refused with -3600.
        assertEquals(-3600, init(user = "").errorCode)
        assertTrue(init().isSuccess)
        product("gem_gate")

        // The buy is started but not settled, so the service is still inside buyItem when the next
        // init arrives.
        val buying = start<String> { billing.buyItem(game, request("gem_gate"), it) }
        val refused = init()
        // The second init is refused with code 3, and its message names both the refused "(init)"
        // and the running "(buyItem)".
        assertEquals(3, refused.errorCode)
        assertTrue(refused.errorMessage!!, refused.errorMessage!!.contains("(init)") && refused.errorMessage!!.contains("(buyItem)"))
        // without a test-set purchase Play's flow ends unpaid, and the gate opens again
        assertEquals(-501, settle(buying).errorCode)
        // Once the buy has answered, init succeeds, which shows the one-operation gate was
        // released.
        assertTrue(init().isSuccess)

        // A stray activity result with request code 1 and null data must not throw.
        billing.handleActivityResult(1, Activity.RESULT_OK, null)
        billing.stopService()
        assertEquals(15, buy("gem_gate").errorCode)
    }

    @Test
    fun productDetailsComeFromThePlayStore() {
        init()
        product("gem_q")
        product("pass_q", subs = true)
        // single() fails if the unsold id produces an entry or if gem_q is missing.
        val item: AItemInfo = await<List<AItemInfo>> { billing.queryInventory(false, listOf("gem_q", "not_sold"), it) }.content!!.single()
        // price is priceAmountMicros divided by one million: 1,200,000,000 gives 1200.0, and for
        // the pass 9,900,000,000 gives 9900.0.
        assertEquals(listOf("100 Gems", "₩1,200", "₩", "KRW", 1200.0), listOf(item.title, item.displayPrice, item.currencySymbol, item.currency, item.price))
        assertEquals("gem_q", item.itemInfo.getString("product_id"))
        // The PurchaseRequest overload queries the subscription type because isSubscription is
        // true.
        val pass = await<List<AItemInfo>> { billing.queryInventory(request("pass_q", subs = true), it) }.content!!.single()
        assertEquals(listOf("subs", 9900.0), listOf(pass.itemType, pass.price))

        // a restarted service asks the store again, so a buy after it finds the product
        billing.stopService()
        init()
        PlayStore.payNextPurchase(1)
        // payNextPurchase(1) lets the next Play purchase be paid; the buy's content is a payment
        // key that indexes server.billing.payments.
        assertEquals("gem_q", server.billing.payments.getValue(buy("gem_q").content!!).getString("product_id"))
    }

    @Test
    fun aStorePurchaseIsUnpaidUntilPaidThenItsReceiptIsSavedAndItIsConsumed() {
        init()
        product("gem_buy")
        // With no payment queued, Play's flow ends unpaid (-501) and the server holds no paid
        // payment.
        assertEquals(-501, buy("gem_buy").errorCode)
        assertTrue(server.billing.payments.values.none { it.getBoolean("paid") })

        PlayStore.payNextPurchase(1)
        // A successful buy returns the server's payment key, not the Play token.
        val key = buy("gem_buy").content!!
        val payment = server.billing.payments.getValue(key)
        assertTrue(payment.getBoolean("paid"))
        assertEquals(listOf("user-1", "gem_buy"), listOf(payment.getString("userkey"), payment.getString("product_id")))
        // The receipt saved on the server is the single token PlayStore consumed.
        assertEquals(setOf(payment.getString("receipt")), PlayStore.consumed)

        // With argument 2 the buy answers -3522 instead of succeeding; the pending test shows such
        // a purchase being paid later by payPendingPurchases.
        PlayStore.payNextPurchase(2)
        assertEquals(-3522, buy("gem_buy").errorCode)
        // An id PlayStore does not sell answers -3501.
        assertEquals(-3501, buy("not_sold").errorCode)
    }

    @Test
    fun anUnsavedReceiptFailsTheBuyAndARestoreSavesItLaterWithWhatIsOwed() {
        init()
        product("gem_r")
        // Restoring with nothing owed still returns content, with both lists empty.
        val nothing = restore().content!!
        assertTrue(nothing.paymentKeys.isEmpty() && nothing.externalPurchases.isEmpty())

        // a busy pay server is asked three times
        server.billing.receiptOutages = 2
        PlayStore.payNextPurchase(1)
        assertTrue(buy("gem_r").isSuccess)
        // Two outages still succeed because the third try saves the receipt, while three outages
        // exhaust the tries and the buy answers -500.
        server.billing.receiptOutages = 3
        PlayStore.payNextPurchase(1)
        assertEquals(-500, buy("gem_r").errorCode)
        // If the server does not confirm the receipt, the buy answers -106.
        server.billing.storeConfirmsReceipts = false
        PlayStore.payNextPurchase(1)
        assertEquals(-106, buy("gem_r").errorCode)
        // Only the purchase whose receipt was saved is consumed; the -500 and -106 purchases stay
        // in PlayStore for restore to find.
        assertEquals(1, PlayStore.consumed.size)

        server.billing.storeConfirmsReceipts = true
        // owe adds a payment for user-1 on the server, and restore returns only that key in
        // paymentKeys.
        val owed = server.billing.owe("user-1", "gem_owed")
        assertEquals(listOf(owed), restore().content!!.paymentKeys)
        // Restore also saves the two leftover receipts and consumes them: 1 + 2 = 3 consumed.
        assertEquals(3, PlayStore.consumed.size)
        // Four paid payments: the receipt from the first buy, the two saved by restore, and the
        // owed one.
        assertEquals(4, server.billing.payments.values.count { it.getBoolean("paid") })
    }

    @Test
    fun aPurchaseMadeOutsideTheGameIsRedeemedOnce() {
        init()
        product("gem_ext")
        // redeem blocks on buyItemWithExternalPurchase for gem_ext.
        fun redeem() = await<String> { billing.buyItemWithExternalPurchase(game, request("gem_ext"), it) }
        // With no outside purchase owned, redeeming answers -3524.
        assertEquals(-3524, redeem().errorCode)

        // ownOutsideTheGame returns the purchase token; restore lists the purchase under
        // externalPurchases, not paymentKeys.
        val token = PlayStore.ownOutsideTheGame("gem_ext")
        assertEquals("gem_ext", restore().content!!.externalPurchases.single().productId)
        // Redeeming saves a server payment whose receipt is that token.
        val key = redeem().content!!
        assertEquals(token, server.billing.payments.getValue(key).getString("receipt"))
        // A second redeem straight after the first also answers -3524.
        assertEquals(-3524, redeem().errorCode)

        // the redeemed purchase is consumed, so the store no longer offers it
        SdkHost.idle()
        assertEquals(setOf(token), PlayStore.consumed)
        assertTrue(restore().content!!.externalPurchases.isEmpty())
        assertEquals(-3524, redeem().errorCode)
    }

    @Test
    fun aPendingPurchaseHoldsUpNoOtherAndItsLaterPaymentIsHeard() {
        init()
        product("gem_wait")
        product("gem_next")
        // Every status is recorded; the callback is removed in finally so it cannot hear later
        // tests.
        val heard = mutableListOf<JoypleStatusManager.Status>()
        val status = JoypleStatusManager.IStatusCallback { heard += it }
        Joyple.Common.AddStatusCallback(status)
        try {
            PlayStore.payNextPurchase(2)
            // The held gem_wait purchase does not stop gem_next from being bought next.
            assertEquals(-3522, buy("gem_wait").errorCode)
            PlayStore.payNextPurchase(1)
            val key = buy("gem_next").content!!
            assertEquals("gem_next", server.billing.payments.getValue(key).getString("product_id"))

            // Paying the held purchase is heard only as one BILLING_GOOGLE_PENDING_SUCCESS status
            // after the main thread idles.
            PlayStore.payPendingPurchases()
            SdkHost.idle()
            assertEquals(listOf(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS), heard)
            PlayStore.payNextPurchase(1)
            // gem_next can be bought again afterwards.
            assertTrue(buy("gem_next").isSuccess)
        } finally {
            Joyple.Common.RemoveStatusCallback(status)
        }
    }

    @Test
    fun thePickerBuysInTheStoreOrOnThePaymentPageOrIsClosed() {
        // With IN_APP_AND_EXTERNAL, buyItem opens the payment picker through the proxy activity;
        // init must pass payServerConfig true for this setting to apply.
        server.sdkSettings.put("payment_method_mode_type", "IN_APP_AND_EXTERNAL")
        init(payServerConfig = true)
        product("gem_sel")

        var buying = start<String> { billing.buyItem(game, request("gem_sel"), it) }
        // "스토어 결제" (store payment) goes to Play, and with no payment queued the buy ends with
        // -501.
        show(SdkHost.proxied(game)) { tap("스토어 결제") }
        assertEquals(-501, settle(buying).errorCode)

        buying = start { billing.buyItem(game, request("gem_sel"), it) }
        // "외부 결제" (external payment) opens the payment page through a second proxied intent.
        show(SdkHost.proxied(game)) { tap("외부 결제") }
        val (proxy, page) = SdkHost.proxied(game)
        // The page URL is fetched from the server, and its JSON result.payment_key is the key the
        // page will report.
        val paid = JSONObject(URL(page.getStringExtra("joyple_webview_url")).readText()).getJSONObject("result").getString("payment_key")
        val web = Robolectric.buildActivity(MarketWebViewActivity::class.java, page).setup().get()
        // The page's JoypleData JavaScript interface is called by reflection, as the page would
        // call it, with a successful payment_result carrying that key.
        val bridge = shadowOf(SdkHost.webView(web)).getJavascriptInterface("JoypleData")
        bridge.javaClass.getMethod("joypleResponse", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"action":"payment_result","data":{"success":true,"payment_key":"$paid"}}""")
        SdkHost.idle()
        // The web activity's result goes to the proxy that started it, which completes the buy
        // with the page's key.
        shadowOf(proxy).receiveResult(page, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertEquals(paid, settle(buying).content)

        buying = start { billing.buyItem(game, request("gem_sel"), it) }
        val (selectProxy, select) = SdkHost.proxied(game)
        // The picker activity itself is launched and closed with back, and its result is relayed
        // to the proxy; a closed picker answers -501.
        ActivityScenario.launchActivityForResult<PaymentSelectActivity>(select).use { scenario ->
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            SdkHost.idle()
            shadowOf(selectProxy).receiveResult(select, scenario.result.resultCode, scenario.result.resultData)
        }
        assertEquals(-501, settle(buying).errorCode)
    }

    @Test
    fun anExternalOnlyPurchaseReturnsThroughTheAppScheme() {
        // EXTERNAL_ONLY with EXTERNAL_BROWSER skips the picker and opens the page with an
        // ACTION_VIEW intent.
        server.sdkSettings.put("payment_method_mode_type", "EXTERNAL_ONLY").put("external_payment_launch_type", "EXTERNAL_BROWSER")
        init(payServerConfig = true)
        product("gem_web")
        val buying = start<String> { billing.buyItem(game, request("gem_web"), it) }
        val browser = SdkHost.proxied(game).second
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // the player pays on the page, which sends the browser back to the game
        val page = JSONObject(URL(browser.dataString).readText()).getJSONObject("result")
        // Opening the scheme activity with the page's return_url is how the browser comes back,
        // and the buy then completes with the page's payment_key.
        Robolectric.buildActivity(JoypleSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(page.getString("return_url")))).create()
        assertEquals(page.getString("payment_key"), settle(buying).content)
    }

    @Test
    fun throughPlaysExternalLinksTheBrowserPaymentIsLeftToConfirmOrWithoutTheProgramPlaySells() {
        // With use_market_api and EXTERNAL_PAYMENT_LINKS, the same EXTERNAL_ONLY settings make the
        // buy answer -3123.
        server.sdkSettings.put("use_market_api", true).put("external_exposure_type", "EXTERNAL_PAYMENT_LINKS")
            .put("payment_method_mode_type", "EXTERNAL_ONLY").put("external_payment_launch_type", "EXTERNAL_BROWSER")
        init(payServerConfig = true)
        product("gem_link")
        assertEquals(-3123, buy("gem_link").errorCode)

        // init runs again so the service reads the changed setting; with exposure NONE the buy
        // goes through Play and succeeds.
        server.sdkSettings.put("external_exposure_type", "NONE")
        init(payServerConfig = true)
        PlayStore.payNextPurchase(1)
        assertTrue(buy("gem_link").isSuccess)
    }

    @Test
    fun aCustomPickerGetsThePurchaseAndItsChoiceIsFollowed() {
        server.sdkSettings.put("payment_method_mode_type", "IN_APP_AND_EXTERNAL")
        init(payServerConfig = true)
        product("gem_custom")
        var choice = PaymentUIEvent.MARKET
        var asked: PaymentUIController? = null
        // The provider receives the controller in place of the built-in picker and answers at once
        // with select; asked keeps the controller so the test can check requestItem.
        billing.setCustomPaymentUIProvider { asked = it; it.select(choice) }
        PlayStore.payNextPurchase(1)
        assertTrue(server.billing.payments.getValue(buy("gem_custom").content!!).getBoolean("paid"))
        assertEquals("gem_custom", asked!!.requestItem.productId)
        // With the choice switched to CANCEL, the buy ends with -501.
        choice = PaymentUIEvent.CANCEL
        assertEquals(-501, buy("gem_custom").errorCode)
    }

    @Test
    fun subscriptionsAreListedAndRestoredFromThePayServer() {
        init()
        product("pass_s", subs = true)
        // Before any purchase, restoreSubscriptionItems returns no keys.
        assertTrue(await<RestoreItemInfo> { billing.restoreSubscriptionItems(it) }.content!!.paymentKeys.isEmpty())
        PlayStore.payNextPurchase(1)
        val key = buy("pass_s", subs = true).content!!
        // The subscription is acknowledged rather than consumed, exactly once.
        assertEquals(1, PlayStore.acknowledged.size)
        assertEquals(listOf(key), await<RestoreItemInfo> { billing.restoreSubscriptionItems(it) }.content!!.paymentKeys)
        // requestSubscriptions lists the held pass, whose JSON carries product_id.
        val held = await<List<SubscriptionInfo>> { billing.requestSubscriptions(it) }.content!!.single()
        assertEquals("pass_s", held.subscriptionInfo.getString("product_id"))
    }

    @Test
    fun loungePointsAndTheStoreCountry() {
        init()
        // With no points stored for user-1, the request answers -100.
        assertEquals(-100, await<LoungePointInfo> { billing.requestLoungePoint(it) }.errorCode)
        // The array holds total then pending points, and service_user_id comes back as "lounge-"
        // followed by the user key.
        server.billing.loungePoints["user-1"] = doubleArrayOf(120.0, 30.0)
        val points = await<LoungePointInfo> { billing.requestLoungePoint(it) }.content!!.loungePointInfo
        assertEquals(listOf("lounge-user-1", 120.0, 30.0), listOf(points.getString("service_user_id"), points.getDouble("total_point"), points.getDouble("pending_point")))

        // The market country comes from PlayStore, not from the "KR" given to BillingConfig.
        PlayStore.setCountry("JP")
        assertEquals("JP", await<String> { billing.requestMarketCountryCode(it) }.content)
    }

    @Test
    fun thePaymentLimitScreenSetsTheChosenLimitOrIsClosed() {
        // This screen is shown without calling init first.
        var shown = start<Void> { billing.showPaymentLimitUI(game, "unit-1", it) }
        show(SdkHost.proxied(game)) {
            // Tapping 50 and then 200 before OK keeps the last choice, stored as 200 under
            // "unit-1/USD".
            tap("50 USD")
            tap("200 USD")
            tap("OK")
        }
        assertTrue(settle(shown).isSuccess)
        assertEquals(200.0, server.billing.limits.getValue("unit-1/USD"), 0.0)

        shown = start { billing.showPaymentLimitUI(game, "unit-1", it) }
        show(SdkHost.proxied(game)) {
            tap("200 USD")
            // Closing the screen after a choice answers -501 instead of success.
            SdkHost.close(compose)
        }
        assertEquals(-501, settle(shown).errorCode)
    }

    @Test
    fun aPlayerWithoutACountryPicksOneBeforeTheLimitScreen() {
        // A guest login gives the player a session without a country.
        assertTrue(await<Void> { Joyple.Auth.LoginWithType(game, AuthType.GUEST, it) }.isSuccess)
        // SDK settings are read at initialize, so the SDK is initialized again after
        // country_select and policy_on_signup are set.
        server.sdkSettings.put("country_select", true).put("policy_on_signup", true)
        SdkHost.initialize(game, server)
        val shown = start<Void> { billing.showPaymentLimitUI(game, "unit-2", it) }
        show(SdkHost.proxied(game)) { tap("Japan") }
        show(SdkHost.proxied(game)) { tap("OK") }
        assertTrue(settle(shown).isSuccess)
        // After picking Japan and tapping OK with no amount chosen, the limit is stored under JPY
        // as 5000.
        assertEquals(5000.0, server.billing.limits.getValue("unit-2/JPY"), 0.0)
    }

    @Test
    fun aCountryChosenOnTheLimitScreenChangesItsCurrency() {
        val shown = start<Void> { billing.showPaymentLimitUI(game, "unit-3", it) }
        show(SdkHost.proxied(game)) {
            // "결제 한도 통화가 다르신가요?" (limit currency differs?) and "국가·지역 설정" (country/region
            // settings) open the country picker inside the same show.
            tap("결제 한도 통화가 다르신가요?")
            tap("국가·지역 설정")
            tap("Japan")
            tap("OK")
        }
        assertTrue(settle(shown).isSuccess)
        assertEquals(5000.0, server.billing.limits.getValue("unit-3/JPY"), 0.0)
    }
}
