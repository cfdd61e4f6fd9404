/*
 * The surveys part of the platform server stand-in: the surveys a test or the start example adds,
 * which characters may still answer them, and the answers they sent. A survey JSON is what the SDK
 * reads (survey_id, description, reward, questions, theme_type, orientation_type,
 * question_display_type, …), plus "ended": true for a survey that is over.
 */
package com.galvano.platform.stub;

import com.galvano.platform.stub.PlatformServer.Refusal;
import com.galvano.platform.stub.PlatformServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformSurveys {
    private final PlatformServer server;
    private final Map<String, JSONObject> surveys = new ConcurrentHashMap<>();

    /** The choices each character sent, by survey id, then character id. */
    public final Map<String, Map<String, JSONArray>> answers = new ConcurrentHashMap<>();

    PlatformSurveys(PlatformServer server) {
        this.server = server;
        server.route("POST /surveys/info/available-list", this::availableList);
        server.route("POST /surveys/info/detail", this::detail);
        server.route("GET /surveys/*", this::survey);
        server.route("POST /surveys/*", this::submit);
    }

    public void add(JSONObject survey) throws JSONException {
        surveys.put(survey.getString("survey_id"), survey);
    }

    private static String characterOf(Request request) {
        String info = request.headers.getOrDefault("game-user-info", "");
        return info.replaceFirst("^character_id=", "").replaceFirst(";$", "");
    }

    private boolean answered(String surveyId, String characterId) {
        return answers.getOrDefault(surveyId, Map.of()).containsKey(characterId);
    }

    /** The surveys that are open and that this character has not answered. */
    private JSONObject availableList(Request request) throws JSONException {
        server.checkClient(request);
        String characterId = new JSONObject(request.body).optString("character_id");
        JSONArray ids = new JSONArray();
        for (JSONObject survey : surveys.values()) {
            String id = survey.getString("survey_id");
            if (!survey.optBoolean("ended") && !answered(id, characterId)) ids.put(id);
        }
        return new JSONObject().put("surveyIdList", ids);
    }

    private JSONObject known(String surveyId) {
        JSONObject survey = surveys.get(surveyId);
        if (survey == null) throw new Refusal(-700, "SURVEY_NOT_FOUND");
        return survey;
    }

    private JSONObject detail(Request request) throws JSONException {
        server.checkClient(request);
        JSONObject survey = known(new JSONObject(request.body).optString("survey_id"));
        return new JSONObject().put("Description", survey.optString("description"))
                .put("EndDate", survey.optString("end_date")).put("reward", survey.optJSONObject("reward"));
    }

    /** The survey for this character: -5 once it has ended, -8 once the character answered it. */
    private JSONObject open(Request request) {
        server.checkClient(request);
        String surveyId = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONObject survey = known(surveyId);
        if (survey.optBoolean("ended")) throw new Refusal(-5, "SURVEY_ENDED");
        if (answered(surveyId, characterOf(request))) throw new Refusal(-8, "SURVEY_ALREADY_ANSWERED");
        return survey;
    }

    private JSONObject survey(Request request) {
        return open(request);
    }

    /** Keeps the choices when every required question has an option or a text. */
    private JSONObject submit(Request request) throws JSONException {
        JSONObject survey = open(request);
        JSONArray choices = new JSONObject(request.body).getJSONArray("choices");
        JSONArray questions = survey.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            if (!question.optBoolean("is_required")) continue;
            boolean given = false;
            for (int j = 0; j < choices.length(); j++) {
                JSONObject choice = choices.getJSONObject(j);
                if (String.valueOf(choice.opt("question_id")).equals(question.optString("question_id"))
                        && (choice.has("option_ids") || !choice.optString("option_text").isEmpty())) given = true;
            }
            if (!given) throw new Refusal(-400, "REQUIRED_ANSWER_MISSING");
        }
        answers.computeIfAbsent(survey.getString("survey_id"), id -> new ConcurrentHashMap<>()).put(characterOf(request), choices);
        return new JSONObject();
    }
}
