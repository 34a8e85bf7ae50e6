/*
 * Exposes the checklist endpoints as static calls that send their fields by POST through ApiUtil
 * and deliver results to the ApiCallback. Most calls send name/value form fields, but saving an
 * answer builds a JSON body. The answers, compile, report and email calls are all keyed by a
 * container id, which links them to one filled-in instance. Questions are keyed by the checklist
 * id instead. Several id parameters treat "-1", or numbers of 0 or below, as "not set" and then
 * leave the field out of the request.
 */
package app.landenor.syncrogest.webservice;

import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Question;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsCheckList {
    /**
     * Prefix joined to each action name, e.g. "ws_checklist/" + "answers".
     */
    public static String baseEndpoint = "ws_checklist/";

    public static void relations(String refType, String refId, String subRefId, ApiCallback cb) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("ref_id", refId));
        parameters.add(new NameValue("type", refType));
        // subRefId must be null or an integer string, because Integer.parseInt throws
        // NumberFormatException before any request otherwise. Values of 0 or below are not sent:
        // "0" omits sub_ref_id, while "12" sends it.
        if (subRefId != null && Integer.parseInt(subRefId) > 0)
            parameters.add(new NameValue("sub_ref_id", subRefId));

        ApiUtil.makeRequest(true, baseEndpoint + "relations", parameters, HttpMethod.POST, cb);
    }

    public static void compiled(String num, String offset, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("offset", offset));
        parameters.add(new NameValue("num", num));

        ApiUtil.makeRequest(true, baseEndpoint + "compiled", parameters, HttpMethod.POST, callback);
    }

    public static void deleteContainer(String containerId, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("container_id", containerId));

        ApiUtil.makeRequest(true, baseEndpoint + "delete_container", parameters, HttpMethod.POST, callback);
    }

    public static void resumeContainer(String containerId, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("container_id", containerId));

        ApiUtil.makeRequest(true, baseEndpoint + "resume_container", parameters, HttpMethod.POST, callback);
    }

    public static void createContainer(String checklistId, String assignedUid, String mandatory,
                                       ModuleType module , String refId, String subRefId, String anagraficaId, String parentContainerId, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("checklist_id", checklistId));
        // "-1" is treated like null for the assignee, client, ref and sub-ref ids, so those fields
        // are left out instead of being sent as -1.
        if(assignedUid != null && !assignedUid.equalsIgnoreCase("-1"))
            parameters.add(new NameValue("checklist_container_assigned_uid", assignedUid));

        if(anagraficaId != null && !anagraficaId.equalsIgnoreCase("-1"))
            parameters.add(new NameValue("anagrafica_id", anagraficaId));

        if(mandatory != null)
            parameters.add(new NameValue("checklist_container_mandatory", mandatory));

        // The checklist module itself sends no module field; any other module is converted with
        // ModuleType.toCheckListType before sending.
        if(module != null && module != ModuleType.MOD_CHECKLIST)
            parameters.add(new NameValue("module", ModuleType.toCheckListType(module)));

        if(refId != null && !refId.equalsIgnoreCase("-1"))
            parameters.add(new NameValue("ref_id", refId));

        if(subRefId != null && !subRefId.equalsIgnoreCase("-1"))
            parameters.add(new NameValue("sub_ref_id", subRefId));

        // parentContainerId has no -1 check, so any non-null value, including "-1", is sent.
        if(parentContainerId != null)
            parameters.add(new NameValue("parent_container_id", parentContainerId));

        ApiUtil.makeRequest(true, baseEndpoint + "create_container", parameters, HttpMethod.POST, callback);
    }

    public static void checklists(String type, String refId, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();

        // Unlike relations, a non-numeric refId is caught here: the stack trace is printed and the
        // request goes out without filters. Ids of 0 or below also send no filters. Re-sending
        // String.valueOf(refIdInt) normalises the id, e.g. "007" becomes "7".
        if(refId != null && type != null){
            try {
                int refIdInt = Integer.parseInt(refId);
                if(refIdInt > 0){
                    parameters.add(new NameValue("filter_ref_id", String.valueOf(refIdInt)));
                    parameters.add(new NameValue("filter_ref_type", type));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        ApiUtil.makeRequest(true, baseEndpoint + "checklists", parameters, HttpMethod.POST, callback);
    }

    public static void questions(String checklist_id, ApiCallback cb) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        if (checklist_id != null)
            parameters.add(new NameValue("checklist_id", checklist_id));

        ApiUtil.makeRequest(true, baseEndpoint + "questions", parameters, HttpMethod.POST, cb);
    }

    public static void answers(String containerId, ApiCallback cb) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("container_id", containerId));

        ApiUtil.makeRequest(true, baseEndpoint + "answers", parameters, HttpMethod.POST, cb);
    }

    @Deprecated
    public static void compile(String containerId, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("container_id", containerId));

        ApiUtil.makeRequest(true, baseEndpoint + "compile", parameters, HttpMethod.POST, callback);
    }

    /**
     * The body is JSON, which lets a MULTI value be sent as an array. A JSONException reports a
     * local 500 through onFail and sends nothing.
     */
    public static void saveAnswer(String checklistId, String questionId, String containerId, String answerNote, String answerId, String value, Question.QuestionType type, LatLng latLng, ApiCallback callback) {
        JSONObject body = new JSONObject();

        try {
            body.put("checklist_id", checklistId);
            body.put("question_id", questionId);
            body.put("container_id", containerId);

            if (answerNote != null)
                body.put("answer_note", answerNote);

            if (latLng != null){
                // org.json rejects NaN or infinite doubles with a JSONException, which lands in
                // the catch below.
                body.put("checklist_container_latitudine", latLng.latitude);
                body.put("checklist_container_longitudine", latLng.longitude);
            }

            body.put("answer_id", answerId);

            if(type == Question.QuestionType.MULTI) {
                // A MULTI value is a comma-separated id list, e.g. "3,7" becomes ["3","7"], so
                // value must be non-null here. Other types send value as a plain string.
                String[] ids = value.split(",");
                JSONArray jsonArray = new JSONArray();

                for(String id: ids)
                    jsonArray.put(id);

                body.put("value", jsonArray);
            }else
                body.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(new ApiError(500, "Json malformed local", null));
            return;
        }

        ApiUtil.makeRequestJSON(true, baseEndpoint + "save_answer", body, HttpMethod.POST, callback);
    }

    public static void rapportinoPdf(String containerId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("container_id", containerId));

        ApiUtil.makeRequest(true, baseEndpoint + "rapportino_pdf", parameters, HttpMethod.POST, callback);
    }

    public static void emailDefaultData(String containerId, ModuleType module, String refId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("container_id", containerId));
        // The id field name depends on the module: it is formed from
        // ModuleType.getNameModuleSingularLowercase plus "_id".
        parameters.add(new NameValue(ModuleType.getNameModuleSingularLowercase(module) + "_id", refId));

        ApiUtil.makeRequest(true, baseEndpoint + "email_default_data", parameters, HttpMethod.POST, callback);
    }

    public static void sendRapportino(String containerId, String to, String cc, String bcc, String subject, String body, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        // All six fields are always added, with no null checks here.
        parameters.add(new NameValue("container_id", containerId));
        parameters.add(new NameValue("to", to));
        parameters.add(new NameValue("cc", cc));
        parameters.add(new NameValue("bcc", bcc));
        parameters.add(new NameValue("subject", subject));
        parameters.add(new NameValue("body", body));

        ApiUtil.makeRequest(true, baseEndpoint + "send_rapportino_email", parameters, HttpMethod.POST, callback);
    }

}
