package com.galvano.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's survey server (the SDK's in-game survey service, which can't be had here).
 * It keeps each game's surveys, the answers sent to them and which characters sent them: a survey
 * past its end date answers -5, a character that has answered gets -8. Backend.start() points the
 * SDK's "joyple.survey.server" setting at its address, {backend}/api/surveys/.
 */
public final class SurveyApi {
    private static final class Survey {
        final int gameCode;
        final String endDate;
        final JSONObject data;
        /** The answers by character id. */
        final Map<String, JSONObject> answers = new ConcurrentHashMap<>();

        Survey(int gameCode, String endDate, JSONObject data) {
            this.gameCode = gameCode;
            this.endDate = endDate;
            this.data = data;
        }

        boolean ended() {
            return Instant.parse(endDate).isBefore(Instant.now());
        }
    }

    private static final Map<String, Survey> SURVEYS = Collections.synchronizedMap(new LinkedHashMap<>());

    private SurveyApi() {
    }

    /**
     * Adds a game's survey: its end as ISO-8601 (e.g. 2030-01-01T00:00:00Z) and the survey as the
     * SDK reads it (survey_id, description, reward, questions with their options, ...).
     */
    public static void addSurvey(int gameCode, String endDate, String survey) throws Exception {
        JSONObject data = new JSONObject(survey);
        SURVEYS.put(data.getString("survey_id"), new Survey(gameCode, endDate, data));
    }

    /** The answers sent to a survey, by character id. */
    public static Map<String, JSONObject> answers(String surveyId) {
        return SURVEYS.get(surveyId).answers;
    }

    static void register() {
        Backend.route("POST", "/api/surveys/info/available-list", request -> {
            JSONArray ids = new JSONArray();
            String character = request.params.optString("character_id");
            synchronized (SURVEYS) {
                for (Map.Entry<String, Survey> survey : SURVEYS.entrySet()) {
                    Survey s = survey.getValue();
                    if (s.gameCode == request.params.optInt("gamecode") && !s.ended() && !s.answers.containsKey(character)) {
                        ids.put(survey.getKey());
                    }
                }
            }
            return new JSONObject().put("survey_ids", ids);
        });
        Backend.route("POST", "/api/surveys/info/detail", request -> {
            Survey survey = find(request.require("survey_id"));
            return new JSONObject().put("Description", survey.data.optString("description")).put("EndDate", survey.endDate)
                    .putOpt("reward", survey.data.optJSONObject("reward"));
        });
        Backend.route("GET", "/api/surveys/*", request -> open(request).data);
        Backend.route("POST", "/api/surveys/*", request -> {
            Survey survey = open(request);
            Map<Integer, JSONObject> choices = new LinkedHashMap<>();
            JSONArray sent = request.params.optJSONArray("choices");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                choices.put(sent.getJSONObject(i).optInt("question_id"), sent.getJSONObject(i));
            }
            JSONArray questions = survey.data.optJSONArray("questions");
            for (int i = 0; questions != null && i < questions.length(); i++) {
                check(questions.getJSONObject(i), choices.get(questions.getJSONObject(i).optInt("question_id")));
            }
            if (survey.answers.putIfAbsent(character(request), request.params) != null) throw new Backend.ApiError(-8, "ALREADY_JOINED");
            return new JSONObject();
        });
    }

    private static Survey find(String surveyId) throws Backend.ApiError {
        Survey survey = SURVEYS.get(surveyId);
        if (survey == null) throw new Backend.ApiError(-404, "SURVEY_NOT_FOUND");
        return survey;
    }

    /** The survey of the path, when it is still open to the caller's character. */
    private static Survey open(Backend.Request request) throws Backend.ApiError {
        Survey survey = find(request.path.substring("/api/surveys/".length()));
        if (survey.ended()) throw new Backend.ApiError(-5, "SURVEY_ENDED");
        if (survey.answers.containsKey(character(request))) throw new Backend.ApiError(-8, "ALREADY_JOINED");
        return survey;
    }

    /** The character of the "Game-User-Info: character_id=...;" header. */
    private static String character(Backend.Request request) {
        String info = String.valueOf(request.header("Game-User-Info"));
        int start = info.indexOf("character_id=");
        int end = info.indexOf(';', start);
        return start < 0 ? "" : info.substring(start + 13, end < 0 ? info.length() : end);
    }

    /** A required question needs an answer; chosen options must be the question's, and within its choice count (0 or none: any). */
    private static void check(JSONObject question, JSONObject choice) throws Exception {
        JSONArray ids = choice == null ? null : choice.optJSONArray("option_ids");
        boolean answered = ids != null && ids.length() > 0 || choice != null && !choice.optString("option_text").trim().isEmpty();
        if (question.optBoolean("is_required") && !answered) throw new Backend.ApiError(-602, "MISSING_ANSWER");
        if (ids == null) return;
        List<Integer> options = new ArrayList<>();
        JSONArray given = question.optJSONArray("options");
        for (int i = 0; given != null && i < given.length(); i++) options.add(given.getJSONObject(i).optInt("option_id"));
        int max = "CHECKBOX".equalsIgnoreCase(question.optString("question_type")) ? question.optInt("max_choice_count") : 1;
        for (int i = 0; i < ids.length(); i++) {
            if (!options.contains(ids.getInt(i)) || max > 0 && i >= max) throw new Backend.ApiError(-602, "INVALID_ANSWER");
        }
    }
}
