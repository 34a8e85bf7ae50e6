/*
 * Collects the answers of a checklist in three parallel maps keyed by question id as text: the
 * answer value, the answer id and the extra data. The constructor fills them from a JSON array of
 * answer records, and completeQuestion overwrites one question's entries. The lookup methods read
 * them back using String.valueOf of the question's id, so stored keys must match that form.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistCompile implements Serializable {

    private static final long serialVersionUID = 6124591657079563822L;

    private HashMap<String, String> order_answers = new HashMap<>();
    private HashMap<String, String> order_answers_id = new HashMap<>();
    private HashMap<String, AnswerExtra> order_answer_extra = new HashMap<>();
    private int resume_count;

    public ChecklistCompile(JSONArray json) {
        // An empty array still yields a count of 1; otherwise the count is the number of records,
        // including any that fail to parse below.
        if (json.length() == 0) resume_count = 1;
        else resume_count = json.length();
        for (int a = 0; a < json.length(); a++) {
            try {
                JSONObject obj = json.getJSONObject(a);
                String answer_id = obj.getString("answer_id");
                String answer_question_id = obj.getString("answer_question_id");

                String answer = "";
                JSONArray answerEach = obj.getJSONArray("answer");
                // Joins the answer values with commas: ["a", "b"] becomes "a,b", and an empty
                // array leaves "".
                for (int b = 0; b < answerEach.length(); b++) {
                    String aux = answerEach.getString(b);
                    if(answer.isEmpty()) answer = aux;
                    else answer += "," + aux;
                }

                order_answers_id.put(answer_question_id, answer_id);
                order_answers.put(answer_question_id, answer);

                // A missing answer_extra is caught here, so the value and id already stored for
                // the question are kept.
                try {
                    JSONObject extra = obj.getJSONObject("answer_extra");
                    order_answer_extra.put(answer_question_id, new AnswerExtra(new JSONUtil(extra)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                // A record missing answer_id, answer_question_id or the answer array fails before
                // anything is stored, so it is skipped entirely.
                e.printStackTrace();
            }
        }
    }

    public AnswerExtra getAnswerExtraFromQuestion(Question question) {
        return order_answer_extra.get(String.valueOf(question.id));
    }

    public String getValueFromQuestion(Question question) {
        return order_answers.get(String.valueOf(question.id));
    }

    public String getAnswerIdFromQuestion(Question question) {
        return order_answers_id.get(String.valueOf(question.id));
    }

    /**
     * Replaces all three entries for the question, so any earlier extra data is lost and only the
     * new note remains.
     */
    public void completeQuestion(Question question, String answer_id, String answer_value, String note) {
        AnswerExtra extra = new AnswerExtra();
        extra.setNote(note);

        order_answer_extra.put(String.valueOf(question.getId()), extra);
        order_answers.put(String.valueOf(question.getId()), answer_value);
        order_answers_id.put(String.valueOf(question.getId()), answer_id);
    }

    /**
     * Returns the live map, so changes made by the caller affect later lookups.
     */
    public HashMap<String, String> getOrder_answers() {
        return order_answers;
    }

    public int getResume_count() {
        return resume_count;
    }

    public void setOrder_answers(HashMap<String, String> order_answers) {
        this.order_answers = order_answers;
    }

    public void setResume_count(int resume_count) {
        this.resume_count = resume_count;
    }
}
