/*
 * Drives surveys end to end: listing and detail through `JoypleSurveyService`, then
 * `SurveyActivity` opened from a deep link and answered by tapping views by their visible text.
 * `PlatformServer` holds the surveys and stores submitted answers keyed by survey id and then by
 * character id, and `setUp` makes "hero-1" the current character. The helpers `question` and
 * `survey` build the server's JSON, and `open` starts the activity and waits for its first dialog.
 * `views`, `shown`, `texts` and `tap` search the top showing dialog's view tree, and `answers`
 * flattens what the server stored into comparable strings. Statuses the SDK reports are collected
 * in order, so tests can check which survey events fired.
 */
package com.galvano.platform.survey

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.galvano.platform.Joyple
import com.galvano.platform.SdkHost
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.stub.PlatformServer
import com.galvano.platform.survey.model.SurveyDetail
import com.galvano.platform.survey.ui.SurveyActivity
import com.galvano.platform.user.JoypleGameCharacter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class SurveyTest {
    private val server = PlatformServer(SdkHost.CLIENT_SECRET)
    private lateinit var game: Activity
    private val statuses = mutableListOf<JoypleStatusManager.Status>()
    /**
     * Appends each reported status in order; it is removed in `tearDown` so other tests' statuses
     * never reach this list.
     */
    private val statusCallback = JoypleStatusManager.IStatusCallback { statuses += it }

    @Before
    fun setUp() {
        game = SdkHost.activity()
        SdkHost.initialize(game, server)
        // The server files answers under this character id, which `answers` reads back as
        // "hero-1".
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(JoypleGameCharacter("hero-1", "Hero"))
        Joyple.Common.AddStatusCallback(statusCallback)
    }

    @After
    fun tearDown() {
        Joyple.Common.RemoveStatusCallback(statusCallback)
        server.stop()
    }

    /**
     * Option ids are `id * 10 + index`, so question 2's second option is 21; the sort order equals
     * the question id.
     */
    private fun question(id: Int, type: String, required: Boolean = true, vararg options: String, max: Int = 0, other: Boolean = false) =
        JSONObject().put("question_id", "$id").put("question", "Question $id").put("question_type", type).put("sort_order_number", id)
            .put("is_required", required).put("is_user_input", other).put("max_choice_count", max)
            .put("options", JSONArray(options.mapIndexed { i, text -> JSONObject().put("option_id", id * 10 + i).put("option_text", text).put("sort_order_number", i) }))

    /**
     * The "ended" flag is not set here; tests that need an ended survey add it to the returned
     * object.
     */
    private fun survey(id: String, display: String, orientation: String, vararg questions: JSONObject) = JSONObject()
        .put("survey_id", id).put("description", "About the game").put("end_date", "2027-01-31")
        .put("reward", JSONObject().put("name", "100 gems").put("description", "Gems for your answers").put("usage_instructions", "Sent to your mailbox"))
        .put("questions", JSONArray(questions.toList())).put("language_code", "en").put("has_personal_data", false)
        .put("theme_type", "light").put("orientation_type", orientation).put("question_display_type", display)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 500 times at 10 ms, idling the main looper so callbacks posted there run; it
     * fails via `!!` if no result comes.
     */
    private fun <T> answer(call: ((JoypleResult<T>) -> Unit) -> Unit): JoypleResult<T> {
        var result: JoypleResult<T>? = null
        call { result = it }
        repeat(500) { if (result == null) { Thread.sleep(10); idle() } }
        return result!!
    }

    /** Opens the survey as its link does and waits until its first sheet or dialog shows. */
    private fun open(surveyId: String): Activity {
        // The survey id travels as a query parameter of the link, as when the survey is opened
        // from outside.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("galvanoplatform://survey?survey_id=$surveyId"))
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, link).setup().get()
        // `setup()` only creates and resumes the activity, but the first sheet shows after
        // loading, so the test waits until the latest dialog is showing.
        repeat(500) { if (ShadowDialog.getLatestDialog()?.isShowing != true) { Thread.sleep(10); idle() } }
        return activity
    }

    /**
     * Walks depth-first, listing each parent before its children, so `first` matches take the
     * earliest view in tree order.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
    /**
     * Takes the last dialog still showing as the one on top.
     */
    private fun sheet(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing }
    /**
     * `isShown` drops views that are hidden themselves or under a hidden ancestor, so taps and
     * texts only reach what the user sees.
     */
    private fun shown(dialog: Dialog = sheet()) = views(dialog.window!!.decorView).filter { it.isShown }
    private fun texts(dialog: Dialog = sheet()) = shown(dialog).filterIsInstance<TextView>().map { it.text.toString() }
    private fun tap(text: String, dialog: Dialog = sheet()) {
        // Clicks the first shown view with exactly this text, then idles so work the click posted
        // runs before the next step.
        shown(dialog).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()
        idle()
    }

    /** What the server keeps of the player's answers, one line per question. */
    private fun answers(surveyId: String) = server.surveys.answers[surveyId]!!["hero-1"]!!.let { sent ->
        (0 until sent.length()).map { sent.getJSONObject(it) }.map { o -> o.keys().asSequence().sorted().joinToString { "$it=${o.get(it)}" } }
    }

    /**
     * A sheet counts as full width when its decor view is exactly as wide as the display.
     */
    private fun assertSpansTheScreen() = assertEquals(game.resources.displayMetrics.widthPixels, sheet().window!!.decorView.width)

    private fun type(text: String) {
        // `single()` fails unless exactly one text field is shown on the current sheet.
        shown().filterIsInstance<EditText>().single().setText(text)
        idle()
    }

    @Test
    fun theGameListsAndDescribesItsSurveys() {
        server.surveys.add(survey("s1", "single", "vertical", question(1, "RADIO_BUTTON", true, "Yes", "No")))
        // s2 is marked ended, so only s1 is listed as available.
        server.surveys.add(survey("s2", "all", "vertical", question(1, "TEXT_SHORT")).put("ended", true))
        val service = JoypleSurveyService.instance
        assertEquals(listOf("s1"), answer<ArrayList<String>> { service.getSurveyAvailableList(game, it) }.content)
        val detail = answer<SurveyDetail> { service.getSurveyDetail(game, "s1", it) }.content!!
        assertEquals("About the game", detail.description)
        assertEquals("100 gems", detail.reward!!.name)
        // Throws if the detail or anything it holds cannot be serialized, so it can be passed in
        // an Intent or a Bundle.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(detail)
        // An unknown survey id gives -700.
        assertEquals(-700, answer<SurveyDetail> { service.getSurveyDetail(game, "nope", it) }.errorCode)
    }

    @Test
    fun aSingleQuestionSurveyStepsThroughEachKindOfQuestion() {
        server.surveys.add(survey("s1", "single", "vertical",
            question(1, "RADIO_BUTTON", true, "Yes", "No"),
            question(2, "CHECKBOX", true, "Red", "Green", "Blue", max = 2),
            question(3, "TEXT_SHORT"),
            question(4, "TEXT_LONG", false),
            question(5, "RADIO_BUTTON", true, "Phone", "Tablet", other = true)))
        val activity = open("s1")
        assertSpansTheScreen()
        assertTrue(texts().containsAll(listOf("About the game", "100 gems", "Gems for your answers")))
        tap("Start")
        // After Start, the intro text is gone, and a radio question without "other" shows no
        // prompt for free text.
        assertTrue(texts().none { it in listOf("Please write your answer", "About the game") })
        tap("Yes")
        tap("Next")
        // The step counter reads "2/5", and the hint reflects `max_choice_count` 2.
        assertTrue(texts().containsAll(listOf("2/5", "Choose up to 2")))
        tap("Red"); tap("Green"); tap("Blue")
        // The third tap is ignored once two boxes are checked, so Blue stays unchecked.
        assertEquals(listOf(true, true, false), shown().filterIsInstance<CheckBox>().map { it.isChecked })
        tap("Next")
        type("Fast")
        tap("Next")
        // Question 4 is not required, so Next passes with no text; its line below holds only
        // `question_id`.
        tap("Next")
        // `is_user_input` adds an "Other" choice whose text field appears once it is picked.
        tap("Other")
        assertTrue("Please write your answer" in texts())
        type("Console")
        tap("Submit")
        repeat(500) { if ("Your answers were sent." !in texts()) { Thread.sleep(10); idle() } }
        tap("OK")

        // Yes is option 10, and Red and Green are 20 and 21; the text of "Other" is sent as
        // `option_text` without an option id.
        assertEquals(listOf("option_ids=[10], question_id=1", "option_ids=[20,21], question_id=2", "option_text=Fast, question_id=3",
            "question_id=4", "option_text=Console, question_id=5"), answers("s1"))
        // Only the start and the end are reported, with nothing for the individual steps.
        assertEquals(listOf(JoypleStatusManager.Status.SURVEY_START, JoypleStatusManager.Status.SURVEY_END), statuses)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachQuestionTakesTheAnswersItAllowsAndIsSentOnce() {
        server.surveys.add(survey("s11", "single", "vertical", question(1, "CHECKBOX", true, "Red", "Green"), question(2, "TEXT_LONG", false)))
        val activity = open("s11")
        tap("Start")
        tap("Red"); tap("Green")
        assertEquals(listOf(true, true), shown().filterIsInstance<CheckBox>().map { it.isChecked })
        tap("Next")
        // The long-text field's input class is plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, shown().filterIsInstance<EditText>().single().inputType and InputType.TYPE_MASK_CLASS)
        type("Later")
        val submit = shown().filterIsInstance<Button>().single { it.text.toString() == "Submit" }
        assertTrue(submit.isEnabled)
        // Touches Submit twice in a row; the check below expects each question's answer only once.
        SdkHost.touch(submit)
        SdkHost.touch(submit)
        // The activity stays open until the player dismisses the confirmation.
        assertTrue(!activity.isFinishing)
        repeat(500) { if ("Your answers were sent." !in texts()) { Thread.sleep(10); idle() } }
        tap("OK")
        assertEquals(listOf("option_ids=[10,11], question_id=1", "option_text=Later, question_id=2"), answers("s11"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTabletTurnedUnderAPortraitSurveyKeepsOneSheet() {
        // Opens on a landscape tablet under a portrait survey, then turns to portrait; the
        // configuration change must not leave a second sheet showing.
        RuntimeEnvironment.setQualifiers("xlarge-land")
        server.surveys.add(survey("s12", "single", "vertical", question(1, "RADIO_BUTTON", true, "Yes", "No")))
        val activity = open("s12")
        RuntimeEnvironment.setQualifiers("+port")
        activity.onConfigurationChanged(activity.resources.configuration)
        idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun aLandscapeSurveyIsTakenInItsSheet() {
        RuntimeEnvironment.setQualifiers("+land")
        server.surveys.add(survey("s3", "single", "horizontal", question(1, "RADIO_BUTTON", true, "Yes", "No")))
        val activity = open("s3")
        // A horizontal survey shown in landscape uses its own dialog class.
        assertTrue(sheet().javaClass.simpleName == "SurveyDialogLandscape")
        assertSpansTheScreen()
        // On the intro, the navigation buttons and the step counter are hidden.
        assertTrue(texts().none { it in listOf("Next", "Back", "1/1") })
        tap("Start")
        // This sheet labels questions as "1. Question 1(Required)", with a space that the
        // all-questions page below does not have.
        assertTrue(texts().containsAll(listOf("1. Question 1(Required)", "1/1")))
        assertTrue(texts().none { it in listOf("Start", "About the game") })
        // No is option 11, and Next on the last question sends the answers.
        tap("No")
        tap("Next")
        repeat(500) { if ("Your answers were sent." !in texts()) { Thread.sleep(10); idle() } }
        tap("OK")
        assertEquals(listOf("option_ids=[11], question_id=1"), answers("s3"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingTheLandscapeSheetClosesIt() {
        RuntimeEnvironment.setQualifiers("+land")
        server.surveys.add(survey("s8", "single", "horizontal", question(1, "RADIO_BUTTON", true, "Yes", "No"), question(2, "TEXT_SHORT")))
        open("s8")
        val landscape = sheet()
        tap("Start")
        tap("Yes")
        // X asks for confirmation; Leave closes the sheet, keeps the answers in shared preferences
        // and reports a cancel.
        tap("X")
        tap("Leave")
        assertTrue(!landscape.isShowing)
        assertTrue(JoypleSharedPreferenceManager.getSurveyInfo(game, "s8") != null)
        assertEquals(JoypleStatusManager.Status.SURVEY_CANCEL, statuses.last())
    }

    @Test
    fun theIntroHidesTheQuestionBarAndButtonsUntilStart() {
        server.surveys.add(survey("s9", "single", "vertical", question(1, "RADIO_BUTTON", true, "Yes", "No"), question(2, "TEXT_SHORT")))
        open("s9")
        assertTrue(texts().none { it in listOf("Next", "Back", "X", "1/2") })
        tap("Start")
        assertTrue(texts().containsAll(listOf("Next", "1/2")))
    }

    @Test
    fun aSurveyAnsweredElsewhereWhileOpenEndsOnItsCompletion() {
        server.surveys.add(survey("s10", "single", "vertical", question(1, "RADIO_BUTTON", true, "Yes", "No")))
        val activity = open("s10")
        tap("Start")
        tap("Yes")
        // the same character answers it on another device meanwhile
        server.surveys.answers["s10"] = mutableMapOf("hero-1" to JSONArray())
        tap("Next")
        // Submitting still ends on the sent message and closes the activity.
        repeat(500) { if ("Your answers were sent." !in texts()) { Thread.sleep(10); idle() } }
        tap("OK")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAllQuestionsSurveyIsSentOnlyOnceTheRequiredAnswersAreGiven() {
        server.surveys.add(survey("s4", "all", "vertical", question(1, "RADIO_BUTTON", true, "Yes", "No"), question(2, "TEXT_SHORT", false)))
        val activity = open("s4")
        tap("Start")
        // The all-questions page is drawn in the activity's own window rather than a dialog, so
        // `tapOnPage` searches the decor view.
        repeat(50) { idle() }
        val page = activity.window.decorView
        fun tapOnPage(text: String) { views(page).filter { it.isShown }.filterIsInstance<TextView>().first { it.text.toString() == text }.performClick(); idle() }
        assertTrue(views(page).filterIsInstance<TextView>().any { it.text.toString() == "1.Question 1(Required)" })
        tapOnPage("Submit")
        // Submitting before the required question is answered sends nothing, so the server holds
        // no entry for s4.
        repeat(20) { Thread.sleep(10); idle() }
        assertTrue(server.surveys.answers["s4"] == null)
        tapOnPage("Yes")
        tapOnPage("Submit")
        // Each showing dialog is checked for the sent message, since the sheet on top may not be
        // the one holding it.
        repeat(500) { if (ShadowDialog.getShownDialogs().none { it.isShowing && "Your answers were sent." in texts(it) }) { Thread.sleep(10); idle() } }
        // The unanswered optional question is still sent, with only its id.
        assertEquals(listOf("option_ids=[10], question_id=1", "question_id=2"), answers("s4"))
        tap("OK")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingHalfWayKeepsTheAnswersToContinueLater() {
        server.surveys.add(survey("s5", "single", "vertical", question(1, "RADIO_BUTTON", true, "Yes", "No"), question(2, "TEXT_SHORT")))
        open("s5")
        tap("Start")
        tap("Yes")
        tap("X")
        tap("Leave")
        assertTrue(JoypleSharedPreferenceManager.getSurveyInfo(game, "s5") != null)
        assertEquals(JoypleStatusManager.Status.SURVEY_CANCEL, statuses.last())

        // Reopening finds the saved answers; Continue restores the choice of Yes and clears the
        // saved copy.
        open("s5")
        tap("Start")
        assertTrue("You have answers from before.\nDo you want to continue them?" in texts())
        tap("Continue")
        assertTrue(shown().filterIsInstance<RadioButton>().first { it.text == "Yes" }.isChecked)
        assertTrue(JoypleSharedPreferenceManager.getSurveyInfo(game, "s5") == null)
    }

    @Test
    fun anAnsweredOrEndedSurveySaysSoAndTellsTheGame() {
        server.surveys.add(survey("s6", "single", "vertical", question(1, "TEXT_SHORT")))
        // An existing entry for the character, even one with no answers, makes the survey count as
        // already answered.
        server.surveys.answers["s6"] = mutableMapOf("hero-1" to JSONArray())
        open("s6")
        assertTrue("Your answers were sent." in texts())
        server.surveys.add(survey("s7", "single", "vertical", question(1, "TEXT_SHORT")).put("ended", true))
        open("s7")
        assertTrue("This survey has ended." in texts())
        // Each refusal reports its own status, and no start is reported for either.
        assertEquals(listOf(JoypleStatusManager.Status.SURVEY_ALREADY_JOINED, JoypleStatusManager.Status.SURVEY_EXPIRED), statuses)
    }
}
