// Part of the backend stand-in (stubs/backend): the ws_checklist endpoints (checklists, containers, answers, report).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * "checklists" holds the checklist models (checklist_filtri: [{ref_type, ref_id}] limits where a
 * model is offered; none = everywhere), "checklist_domande" their questions (a CONDITIONAL value
 * with open_checklist_id opens that child checklist). A compilation is a container in
 * "checklist_containers" (its link to a record in "checklist_links"), its answers are in
 * "checklist_risposte" (answer: array of strings, answer_extra: {note}). A container is complete
 * when every question has an answer; a completed container takes no more answers (status 10).
 */
final class ChecklistApi {
    private ChecklistApi() {
    }

    static void register(Router r) {
        r.post("ws_checklist/compiled", ChecklistApi::compiled);
        r.post("ws_checklist/relations", ChecklistApi::relations);
        r.post("ws_checklist/checklists", ChecklistApi::checklists);
        r.post("ws_checklist/create_container", ChecklistApi::createContainer);
        r.post("ws_checklist/resume_container", ChecklistApi::resumeContainer);
        r.post("ws_checklist/delete_container", ChecklistApi::deleteContainer);
        r.post("ws_checklist/questions", ChecklistApi::questions);
        r.post("ws_checklist/answers", ChecklistApi::answers);
        r.post("ws_checklist/save_answer", ChecklistApi::saveAnswer);
        r.post("ws_checklist/rapportino_pdf", ChecklistApi::rapportinoPdf);
        r.post("ws_checklist/email_default_data", ChecklistApi::emailDefaultData);
        r.post("ws_checklist/send_rapportino_email", ChecklistApi::sendRapportinoEmail);
    }

    // ---- reading ------------------------------------------------------------------------------

    private static List<JsonObject> questionsOf(Request q, Session s, int checklistId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : q.store.table("checklist_domande").of(s.aziendaId)) {
            if (Json.num(d, "question_checklist_id") == checklistId && Json.num(d, "question_disabled") != 1) list.add(d);
        }
        list.sort(Comparator.comparingInt(d -> Json.num(d, "question_rank")));
        return list;
    }

    private static List<JsonObject> answersOf(Request q, int containerId) {
        return q.store.table("checklist_risposte").where("answer_container_id", containerId);
    }

    private static JsonObject container(Request q, Session s) {
        JsonObject c = q.store.table("checklist_containers").find(q.getInt("container_id", 0), s.aziendaId);
        if (c == null) throw Reply.fail(404, -1, "Checklist container not found");
        return c;
    }

    /** The container as the app reads it: stored fields, its link, the status and the joined names. */
    private static JsonObject view(Request q, Session s, JsonObject c) {
        JsonObject v = Json.copy(c);
        int id = Json.num(c, "checklist_container_id");
        List<JsonObject> links = q.store.table("checklist_links").where("checklist_link_container_id", id);
        if (!links.isEmpty()) {
            for (String k : links.get(0).keySet()) v.add(k, links.get(0).get(k).deepCopy());
        }
        String status;
        if (Json.str(c, "checklist_container_completed_at") != null) status = "COMPILED";
        else if (Json.num(c, "parent_container_id") > 0) status = "CHILD";
        else status = answersOf(q, id).isEmpty() ? "DA_COMPILARE" : "STARTED";
        v.addProperty("checklist_container_status", status);
        JsonObject model = q.store.table("checklists").find(Json.num(c, "checklist_container_checklist_id"));
        v.addProperty("checklist_nome", Json.str(model, "checklist_nome"));
        JsonObject cliente = q.store.table("clienti").find(Json.num(c, "checklist_container_anagrafica_id"), s.aziendaId);
        v.addProperty("anagrafica_ragione_sociale", Json.str(cliente, "anagrafica_ragione_sociale"));
        JsonObject assignee = q.store.table("utenti").find(Json.num(c, "checklist_container_assigned_uid"));
        v.addProperty("full_name", assignee == null ? null
                : (Json.str(assignee, "fname") + " " + Json.str(assignee, "lname")).trim());
        return v;
    }

    private static boolean visible(Session s, JsonObject c) {
        int assigned = Json.num(c, "checklist_container_assigned_uid");
        return "superuser".equals(s.role()) || assigned <= 0 || assigned == s.userId
                || Json.num(c, "checklist_container_compiler_uid") == s.userId;
    }

    /** The containers the user may see, newest first, num from offset. */
    static JsonObject compiled(Request q) {
        Session s = q.session();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : q.store.table("checklist_containers").of(s.aziendaId)) {
            if (visible(s, c)) all.add(c);
        }
        all.sort(Comparator.comparingInt((JsonObject c) -> Json.num(c, "checklist_container_id")).reversed());
        int offset = Math.max(0, q.getInt("offset", 0)), num = q.getInt("num", 20);
        List<JsonObject> page = new ArrayList<>();
        for (int i = offset; i < all.size() && page.size() < num; i++) page.add(view(q, s, all.get(i)));
        return Reply.ok("list", Json.array(page));
    }

    /** The containers linked to a record (type, ref_id), and to one of its sub-records when sub_ref_id is sent. */
    static JsonObject relations(Request q) {
        Session s = q.session();
        String type = q.get("type", "");
        int refId = q.getInt("ref_id", 0), subRefId = q.getInt("sub_ref_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject link : q.store.table("checklist_links").of(s.aziendaId)) {
            if (!type.equals(Json.str(link, "checklist_link_tipologia")) || Json.num(link, "checklist_link_ref_id") != refId) continue;
            if (subRefId > 0 && Json.num(link, "checklist_link_sub_ref_id") != subRefId) continue;
            JsonObject c = q.store.table("checklist_containers").find(Json.num(link, "checklist_link_container_id"), s.aziendaId);
            if (c != null) list.add(view(q, s, c));
        }
        return Reply.ok("checklist", Json.array(list));
    }

    /** The models; with filter_ref_type/filter_ref_id only those offered there. */
    static JsonObject checklists(Request q) {
        Session s = q.session();
        String refType = q.get("filter_ref_type");
        int refId = q.getInt("filter_ref_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : q.store.table("checklists").of(s.aziendaId)) {
            JsonArray filtri = m.getAsJsonArray("checklist_filtri");
            boolean offered = refType == null || filtri == null || filtri.size() == 0;
            for (int i = 0; !offered && i < filtri.size(); i++) {
                JsonObject f = filtri.get(i).getAsJsonObject();
                offered = refType.equals(Json.str(f, "ref_type")) && Json.num(f, "ref_id") == refId;
            }
            if (offered) list.add(Json.obj("checklist_id", Json.num(m, "checklist_id"), "checklist_nome", Json.str(m, "checklist_nome")));
        }
        return Reply.ok("checklists", Json.array(list));
    }

    // ---- containers ---------------------------------------------------------------------------

    static JsonObject createContainer(Request q) {
        Session s = q.session();
        JsonObject model = q.store.table("checklists").find(q.getInt("checklist_id", 0), s.aziendaId);
        if (model == null) return Reply.status(-1, "Checklist not found");
        int assigned = q.getInt("checklist_container_assigned_uid", 0);
        if (assigned > 0 && q.store.membership(assigned, s.aziendaId) == null) return Reply.status(-1, "Assignee not found");
        int anagrafica = q.getInt("anagrafica_id", 0);
        if (anagrafica > 0 && q.store.table("clienti").find(anagrafica, s.aziendaId) == null) return Reply.status(-1, "Customer not found");
        int parent = q.getInt("parent_container_id", 0);
        if (parent > 0 && q.store.table("checklist_containers").find(parent, s.aziendaId) == null) return Reply.status(-1, "Parent checklist not found");
        String module = q.get("module");
        int refId = q.getInt("ref_id", 0);
        int subRefId = q.getInt("sub_ref_id", 0);
        if ("INTERVENTI".equals(module) && q.store.table("interventi").find(refId, s.aziendaId) == null) {
            return Reply.status(-1, "Work order not found");
        }
        JsonObject attivita = q.store.table("interventi_attivita").find(subRefId, s.aziendaId);
        if ("INTERVENTI".equals(module) && subRefId > 0 && (attivita == null || Json.num(attivita, "interventi_attivita_intervento_id") != refId)) {
            return Reply.status(-1, "Activity not found in this work order");
        }
        int contatore = 0;
        for (JsonObject c : q.store.table("checklist_containers").of(s.aziendaId)) {
            contatore = Math.max(contatore, Json.num(c, "checklist_container_contatore"));
        }
        JsonObject c = q.store.table("checklist_containers").insert(Json.obj(
                "checklist_container_contatore", contatore + 1,
                "checklist_container_checklist_id", Json.num(model, "checklist_id"),
                "checklist_container_completed_at", null,
                "checklist_container_latitudine", null, "checklist_container_longitudine", null,
                "checklist_container_mandatory", q.getInt("checklist_container_mandatory", 0),
                "checklist_container_assigned_uid", assigned > 0 ? assigned : null,
                "checklist_container_compiler_uid", null,
                "checklist_container_created_at", Store.now(),
                "checklist_container_anagrafica_id", anagrafica > 0 ? anagrafica : null,
                "parent_container_id", parent > 0 ? parent : null), s.aziendaId);
        if (module != null && refId > 0) {
            q.store.table("checklist_links").insert(Json.obj(
                    "checklist_link_container_id", Json.num(c, "checklist_container_id"),
                    "checklist_link_ref_id", refId, "checklist_link_sub_ref_id", subRefId > 0 ? subRefId : null,
                    "checklist_link_tipologia", module, "checklist_link_uid", s.userId,
                    "checklist_link_created", Store.now()), s.aziendaId);
        }
        return Reply.ok("container", view(q, s, c));
    }

    static JsonObject resumeContainer(Request q) {
        Session s = q.session();
        return Reply.ok("container", view(q, s, container(q, s)));
    }

    /** Removes the container with its answers, its link and its child containers. */
    static JsonObject deleteContainer(Request q) {
        Session s = q.session();
        delete(q, container(q, s));
        return Reply.ok();
    }

    private static void delete(Request q, JsonObject c) {
        int id = Json.num(c, "checklist_container_id");
        for (JsonObject child : q.store.table("checklist_containers").where("parent_container_id", id)) delete(q, child);
        for (JsonObject a : answersOf(q, id)) q.store.table("checklist_risposte").delete(Json.num(a, "answer_id"));
        for (JsonObject l : q.store.table("checklist_links").where("checklist_link_container_id", id)) {
            q.store.table("checklist_links").delete(Json.num(l, "checklist_link_id"));
        }
        q.store.table("checklist_containers").delete(id);
    }

    // ---- compiling ----------------------------------------------------------------------------

    static JsonObject questions(Request q) {
        Session s = q.session();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : questionsOf(q, s, q.getInt("checklist_id", 0))) list.add(Json.copy(d));
        return Reply.ok("questions", Json.array(list));
    }

    static JsonObject answers(Request q) {
        Session s = q.session();
        return Reply.ok("answers", Json.array(answersOf(q, Json.num(container(q, s), "checklist_container_id"))));
    }

    /**
     * JSON body: checklist_id, question_id, container_id, answer_note, answer_id, value (array for
     * MULTI), checklist_container_latitudine/longitudine. Stores (or replaces) the answer; answers
     * open_checklist_id when the chosen CONDITIONAL value opens a child checklist, and completes the
     * container when every question has an answer (return_parent_container: its parent, if any).
     */
    static JsonObject saveAnswer(Request q) {
        Session s = q.session();
        JsonObject c = container(q, s);
        int containerId = Json.num(c, "checklist_container_id");
        if (Json.str(c, "checklist_container_completed_at") != null) {
            return Json.obj("status_code", 10, "message", "La checklist è già stata compilata: non si possono più modificare le risposte.",
                    "data", Json.obj("esito", false));
        }
        int checklistId = Json.num(c, "checklist_container_checklist_id");
        JsonObject question = q.store.table("checklist_domande").find(q.getInt("question_id", 0), s.aziendaId);
        if (question == null || Json.num(question, "question_checklist_id") != checklistId) {
            return Reply.status(-1, "Question not found in this checklist");
        }
        JsonArray value = new JsonArray();
        JsonElement sent = q.json().get("value");
        if (sent != null && sent.isJsonArray()) sent.getAsJsonArray().forEach(e -> value.add(e.getAsString()));
        else if (sent != null && !sent.isJsonNull()) value.add(sent.getAsString());
        Table risposte = q.store.table("checklist_risposte");
        JsonObject answer = null;
        for (JsonObject a : answersOf(q, containerId)) {
            if (Json.num(a, "answer_question_id") == Json.num(question, "question_id")) answer = a;
        }
        JsonObject fields = Json.obj("answer", value, "answer_extra", Json.obj("note", q.get("answer_note")),
                "answer_uid", s.userId, "answer_created", Store.now());
        if (answer == null) {
            fields.addProperty("answer_container_id", containerId);
            fields.addProperty("answer_question_id", Json.num(question, "question_id"));
            answer = risposte.insert(fields, s.aziendaId);
        } else {
            risposte.update(Json.num(answer, "answer_id"), fields);
        }
        c.addProperty("checklist_container_compiler_uid", s.userId);
        Double lat = Json.dbl(q.json(), "checklist_container_latitudine"), lng = Json.dbl(q.json(), "checklist_container_longitudine");
        if (lat != null && lng != null) {
            c.addProperty("checklist_container_latitudine", lat);
            c.addProperty("checklist_container_longitudine", lng);
        }
        Integer openChecklist = null;
        if ("CONDITIONAL".equals(Json.str(question, "question_type")) && value.size() == 1) {
            for (JsonElement e : question.getAsJsonArray("question_values")) {
                JsonObject option = e.getAsJsonObject();
                if (value.get(0).getAsString().equalsIgnoreCase(Json.str(option, "value")) && Json.num(option, "open_checklist_id") > 0) {
                    openChecklist = Json.num(option, "open_checklist_id");
                }
            }
        }
        Integer returnParent = null;
        if (answersOf(q, containerId).size() >= questionsOf(q, s, checklistId).size()) {
            c.addProperty("checklist_container_completed_at", Store.now());
            if (Json.num(c, "parent_container_id") > 0) returnParent = Json.num(c, "parent_container_id");
        }
        return Reply.ok(Json.obj("esito", true, "answer_id", Json.num(answer, "answer_id"),
                "open_checklist_id", openChecklist, "return_parent_container", returnParent));
    }

    // ---- report -------------------------------------------------------------------------------

    /** An answer as a reader sees it: MULTI and DROPDOWN indices as labels, CHECK as Sì/No. */
    private static String readable(JsonObject question, JsonObject answer) {
        List<String> labels = new ArrayList<>();
        JsonArray values = question.getAsJsonArray("question_values");
        for (JsonElement e : values) labels.add(Json.str(e.getAsJsonObject(), "value"));
        List<String> out = new ArrayList<>();
        String type = Json.str(question, "question_type");
        for (JsonElement e : answer.getAsJsonArray("answer")) {
            String v = e.getAsString();
            if (("MULTI".equals(type) || "DROPDOWN".equals(type)) && v.matches("\\d+") && Integer.parseInt(v) < labels.size()) {
                v = labels.get(Integer.parseInt(v));
            } else if ("CHECK".equals(type)) {
                v = "1".equals(v) ? "Sì" : "No";
            } else if ("RATING".equals(type)) {
                v = v + "/5";
            }
            out.add(v);
        }
        String note = Json.str(answer.getAsJsonObject("answer_extra"), "note");
        return String.join(", ", out) + (note == null || note.isEmpty() ? "" : " (nota: " + note + ")");
    }

    private static String title(Request q, JsonObject c) {
        JsonObject model = q.store.table("checklists").find(Json.num(c, "checklist_container_checklist_id"));
        return "Checklist " + Json.str(model, "checklist_nome") + " n°" + Json.num(c, "checklist_container_contatore");
    }

    private static String pdf(Request q, Session s, JsonObject c) throws Exception {
        List<String[]> rows = new ArrayList<>();
        JsonObject v = view(q, s, c);
        rows.add(new String[]{"Cliente", Json.str(v, "anagrafica_ragione_sociale")});
        rows.add(new String[]{"Compilata il", Json.str(c, "checklist_container_completed_at")});
        List<JsonObject> answers = answersOf(q, Json.num(c, "checklist_container_id"));
        for (JsonObject question : questionsOf(q, s, Json.num(c, "checklist_container_checklist_id"))) {
            String text = null;
            for (JsonObject a : answers) {
                if (Json.num(a, "answer_question_id") == Json.num(question, "question_id")) text = readable(question, a);
            }
            rows.add(new String[]{Json.str(question, "question"), text});
        }
        return Documents.pdf(q, title(q, c), rows);
    }

    static JsonObject rapportinoPdf(Request q) throws Exception {
        Session s = q.session();
        return Reply.ok("rapportino_pdf", pdf(q, s, container(q, s)));
    }

    /**
     * To: the e-mail of the container's customer, else of the customer of the work order sent as
     * intervento_id or linked to the container.
     */
    static JsonObject emailDefaultData(Request q) {
        Session s = q.session();
        JsonObject c = container(q, s);
        JsonObject v = view(q, s, c);
        int clienteId = Json.num(c, "checklist_container_anagrafica_id");
        if (clienteId <= 0) {
            int interventoId = q.getInt("intervento_id", 0);
            if (interventoId <= 0 && "INTERVENTI".equals(Json.str(v, "checklist_link_tipologia"))) interventoId = Json.num(v, "checklist_link_ref_id");
            clienteId = Json.num(q.store.table("interventi").find(interventoId, s.aziendaId), "intervento_cliente_id");
        }
        JsonObject cliente = q.store.table("clienti").find(clienteId, s.aziendaId);
        JsonObject email = Json.obj("email_subject", title(q, c) + " - ",
                "email_body", "Buongiorno,\nin allegato la " + title(q, c) + ".\n\n" + Json.str(s.azienda, "azienda_ragione_sociale"));
        String to = Json.str(cliente, "anagrafica_email");
        if (to != null && !to.isEmpty()) email.addProperty("to", to);
        return Reply.ok("email", email);
    }

    /** Puts the mail with the checklist report attached into the outbox. */
    static JsonObject sendRapportinoEmail(Request q) throws Exception {
        Session s = q.session();
        JsonObject c = container(q, s);
        String to = q.get("to", "");
        if (to.isEmpty()) return Reply.status(-1, "No recipient");
        String pdf = pdf(q, s, c);
        Documents.mail(q.store, to, q.get("cc"), q.get("bcc"), q.get("subject", ""), q.get("body"), List.of(pdf));
        q.store.table("checklist_email").insert(Json.obj("container_id", Json.num(c, "checklist_container_id"),
                "to", to, "subject", q.get("subject"), "rapportino_pdf", pdf, "sent_by", s.userId, "sent_at", Store.now()));
        return Reply.ok();
    }
}
