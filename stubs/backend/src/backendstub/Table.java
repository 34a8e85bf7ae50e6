// Part of the backend stand-in (stubs/backend): one in-memory table of JSON records.
package backendstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Records of one kind (e.g. "clienti"), kept as JSON objects with the field names the app reads.
 * idField names the record id (e.g. "anagrafica_id"); companyField, when not null, names the field
 * holding the company id (e.g. "anagrafica_azienda_id"), so lists can be limited to one company.
 * Lists and finds hand out the stored objects themselves: copy (Json.copy) before adding computed
 * fields to an answer.
 */
public final class Table {
    final String name;
    final String idField;
    final String companyField;
    private final List<JsonObject> rows = new ArrayList<>();
    private int nextId = 1;

    Table(String name, String idField, String companyField) {
        this.name = name;
        this.idField = idField;
        this.companyField = companyField;
    }

    public synchronized List<JsonObject> all() {
        return new ArrayList<>(rows);
    }

    /** The records of one company (all records when the table has no company field). */
    public synchronized List<JsonObject> of(int aziendaId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if (companyField == null || Json.num(r, companyField) == aziendaId) out.add(r);
        }
        return out;
    }

    /** Records whose field equals value, compared as text (so 3 matches "3"). */
    public synchronized List<JsonObject> where(String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if (Objects.equals(Json.str(r, field), value == null ? null : String.valueOf(value))) out.add(r);
        }
        return out;
    }

    public synchronized JsonObject find(Object id) {
        List<JsonObject> found = where(idField, id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The record, or null when it is missing or belongs to another company. */
    public synchronized JsonObject find(Object id, int aziendaId) {
        JsonObject r = find(id);
        return r != null && (companyField == null || Json.num(r, companyField) == aziendaId) ? r : null;
    }

    /** Stores the record; gives it the next id unless it has one. Returns the stored record. */
    public synchronized JsonObject insert(JsonObject row) {
        int id = Json.num(row, idField);
        if (id <= 0) {
            id = nextId;
            row.addProperty(idField, id);
        }
        nextId = Math.max(nextId, id + 1);
        rows.add(row);
        return row;
    }

    /** Stores the record as belonging to a company. */
    public synchronized JsonObject insert(JsonObject row, int aziendaId) {
        if (companyField != null) row.addProperty(companyField, aziendaId);
        return insert(row);
    }

    /** Copies the given fields into the record (the id is kept). Returns it, or null if missing. */
    public synchronized JsonObject update(Object id, JsonObject fields) {
        JsonObject r = find(id);
        if (r == null) return null;
        for (String k : fields.keySet()) {
            if (!k.equals(idField)) r.add(k, fields.get(k).deepCopy());
        }
        return r;
    }

    public synchronized boolean delete(Object id) {
        JsonObject r = find(id);
        return r != null && rows.remove(r);
    }
}
