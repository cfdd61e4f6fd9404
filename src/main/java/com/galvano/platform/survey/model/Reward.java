/*
 * Carries one survey reward as four text fields read from a server JSON object. toJson writes them
 * back under the same keys, so fromJson(reward.toJson()) rebuilds the same values. Every field is
 * final, so a Reward never changes once it is made.
 */
package com.galvano.platform.survey.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** What a player gets for answering a survey. */
public class Reward implements Serializable {
    private final String name;
    private final String description;
    private final String usageInstructions;
    private final String imageURL;

    private Reward(JSONObject json) {
        // optString gives "" for a missing key, so a field the server leaves out is "" rather than
        // null.
        name = json.optString("name");
        description = json.optString("description");
        usageInstructions = json.optString("usage_instructions");
        imageURL = json.optString("image_url");
    }

    public static Reward fromJson(JSONObject json) {
        return new Reward(json);
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("name", name).put("description", description)
                    .put("usage_instructions", usageInstructions).put("image_url", imageURL);
        } catch (JSONException e) {
            // put fails only for a null key or a non-finite number, and neither can occur here, so
            // the checked exception is rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUsageInstructions() {
        return usageInstructions;
    }

    public String getImageURL() {
        return imageURL;
    }

    @Override
    public String toString() {
        // The image address is left out of this text.
        return "Reward{name=" + name + ", description=" + description + ", usageInstructions=" + usageInstructions + "}";
    }
}
