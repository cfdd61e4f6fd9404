/*
 * Carries one survey question through JSON both ways. fromJson reads the question, its options
 * sorted by Option's own order, and any earlier answer (option_ids and option_text); toJson writes
 * the same keys back, so a question keeps its answer across a round trip. Text and option ids
 * change through the setters and the live lists, while type, order and limits are fixed at
 * construction.
 */
package com.galvano.platform.survey.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One survey question with its options, and the player's answer so far: the chosen option ids and
 * the typed text. Questions sort by their sort order number.
 */
public class Question implements Serializable, Comparable<Question> {

    public enum QuestionType { RADIO_BUTTON, CHECKBOX, TEXT_SHORT, TEXT_LONG }

    private final String questionID;
    private String question;
    private final QuestionType questionType;
    private final int sortOrderNumber;
    private final boolean isRequired;
    private final boolean isUserInput;
    private final int maxChoiceCount;
    private final String userInputPlaceHolder;
    private final List<Option> options = new ArrayList<>();
    private final List<Integer> optionIds = new ArrayList<>();
    private String optionText = "";
    private boolean spanningText;

    /**
     * Missing keys fall back to the org.json defaults: empty text, 0 and false.
     */
    private Question(JSONObject json) {
        questionID = json.optString("question_id");
        question = json.optString("question");
        // A missing or unrecognized question_type makes valueOf throw IllegalArgumentException, so
        // the whole question fails to load.
        questionType = QuestionType.valueOf(json.optString("question_type"));
        sortOrderNumber = json.optInt("sort_order_number");
        isRequired = json.optBoolean("is_required");
        isUserInput = json.optBoolean("is_user_input");
        maxChoiceCount = json.optInt("max_choice_count");
        // isNull is true both for an absent key and for a JSON null, and either one leaves the
        // placeholder null. toJson's put with null then drops the key, so the round trip keeps it
        // null.
        userInputPlaceHolder = json.isNull("user_input_placeholder") ? null : json.optString("user_input_placeholder");
        JSONArray optionList = json.optJSONArray("options");
        // A missing options array leaves the list empty.
        for (int i = 0; optionList != null && i < optionList.length(); i++) {
            options.add(Option.Companion.fromJson(optionList.optJSONObject(i)));
        }
        // Options are sorted once here by Option's compareTo; Collections.sort is stable, so
        // options that compare equal keep their JSON order.
        Collections.sort(options);
        JSONArray chosen = json.optJSONArray("option_ids");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            // optInt gives 0 for an entry that isn't a number.
            optionIds.add(chosen.optInt(i));
        }
        optionText = json.optString("option_text");
    }

    public static Question fromJson(JSONObject json) {
        return new Question(json);
    }

    public JSONObject toJson() {
        try {
            JSONArray optionList = new JSONArray();
            for (Option option : options) {
                optionList.put(option.toJson());
            }
            return new JSONObject()
                    .put("question_id", questionID)
                    .put("question", question)
                    .put("question_type", questionType.name())
                    .put("sort_order_number", sortOrderNumber)
                    .put("is_required", isRequired)
                    .put("is_user_input", isUserInput)
                    .put("max_choice_count", maxChoiceCount)
                    .put("user_input_placeholder", userInputPlaceHolder)
                    .put("options", optionList)
                    .put("option_ids", new JSONArray(optionIds))
                    .put("option_text", optionText);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither can occur here,
            // so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int compareTo(Question other) {
        // Integer.compare avoids the overflow a subtraction could give; sort orders 3 and 1
        // compare positive, so 1 comes first.
        return Integer.compare(sortOrderNumber, other.sortOrderNumber);
    }

    public String getQuestionID() {
        return questionID;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public int getSortOrderNumber() {
        return sortOrderNumber;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isUserInput() {
        return isUserInput;
    }

    public int getMaxChoiceCount() {
        return maxChoiceCount;
    }

    public String getUserInputPlaceHolder() {
        return userInputPlaceHolder;
    }

    /**
     * Returns the list itself, so callers that change it change the question and what toJson
     * writes; the same holds for getOptionIds.
     */
    public List<Option> getOptions() {
        return options;
    }

    public List<Integer> getOptionIds() {
        return optionIds;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    /** Whether the question is marked as still to answer. */
    public boolean getSpanningText() {
        return spanningText;
    }

    public void setSpanningText(boolean spanningText) {
        this.spanningText = spanningText;
    }
}
