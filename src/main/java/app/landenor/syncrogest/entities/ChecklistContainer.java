/*
 * Holds one checklist container and the link that ties it to another record, built from a flat
 * JSON row whose keys carry checklist_link_ and checklist_container_ prefixes. The constructor
 * fills each field once. Missing ids become -1 and most missing strings become null, so callers
 * should test for -1 rather than zero. canEdit and canDelete combine PermessiUtil permissions with
 * the current Utente. For an unassigned container in the interventi module, canEdit also reads the
 * shared static UpdateIntervento.intervento. Getters and setters expose the fields without checks.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.PermessiUtil;

import java.io.Serializable;

public class ChecklistContainer implements Serializable {
    /**
     * A fixed serialVersionUID keeps older serialized instances readable while the fields stay
     * compatible; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -8615168467176862552L;

    /**
     * Fields prefixed link_ describe the link row; -1 marks an id that was absent from the JSON.
     */
    long link_id = -1;
    long link_container_id = -1;
    long link_ref_id = -1;
    long link_sub_ref_id = -1;
    String link_tipologia;
    long link_uid = -1;
    long link_azienda_id = -1;
    String link_created;

    /**
     * Container fields; the numeric ids stay -1 until the constructor or a setter gives them a
     * value.
     */
    private long id = -1;
    private int contatore = -1;
    private long checklist_id = -1;
    private long azienda_id = -1;
    private double latitudine;
    private double longitudine;
    private boolean mandatory;
    private long assigned_uid = -1;
    private long compiler_uid = -1;
    String created_at;
    private int anagrafica_id;
    private String anagrafica_ragione_sociale;
    String full_name;
    String checklist_nome;
    private String completed_at;
    private State status;

    /**
     * canEdit falls back to the task's assigned users only when this is ModuleType.MOD_INTERVENTI
     * and the container has no assignee.
     */
    ModuleType moduleType;

    /**
     * Every value is read through opt* calls, so a missing key never throws and falls back to the
     * default passed in.
     */
    public ChecklistContainer(JSONUtil jsonUtil, ModuleType moduleType) {
        //link
        link_id = jsonUtil.getJSONObject().optLong("checklist_link_id", -1);
        link_container_id = jsonUtil.getJSONObject().optLong("checklist_link_container_id", -1);
        link_ref_id = jsonUtil.getJSONObject().optLong("checklist_link_ref_id", -1);
        link_sub_ref_id = jsonUtil.getJSONObject().optLong("checklist_link_sub_ref_id", -1);
        link_tipologia = jsonUtil.optString("checklist_link_tipologia", null);
        link_uid = jsonUtil.getJSONObject().optLong("checklist_link_uid", -1);
        link_azienda_id = jsonUtil.getJSONObject().optLong("checklist_link_azienda_id", -1);
        link_created = jsonUtil.optString("checklist_link_created", null);

        //container
        id = jsonUtil.getJSONObject().optLong("checklist_container_id", -1);
        contatore = jsonUtil.getJSONObject().optInt("checklist_container_contatore", -1);
        // checklist_id and azienda_id are read with optInt and widened to long; a missing key
        // still gives -1.
        checklist_id = jsonUtil.getJSONObject().optInt("checklist_container_checklist_id", -1);
        completed_at = jsonUtil.optString("checklist_container_completed_at", null);
        azienda_id = jsonUtil.getJSONObject().optInt("checklist_container_azienda_id", -1);
        // A missing coordinate becomes -1.0 rather than 0.
        latitudine = jsonUtil.getJSONObject().optDouble("checklist_container_latitudine", -1);
        longitudine = jsonUtil.getJSONObject().optDouble("checklist_container_longitudine", -1);
        // Only the integer 1 means mandatory; 0, any other number, or a missing key gives false.
        mandatory = jsonUtil.getJSONObject().optInt("checklist_container_mandatory", 0) == 1;
        assigned_uid = jsonUtil.getJSONObject().optLong("checklist_container_assigned_uid", -1);
        compiler_uid = jsonUtil.getJSONObject().optLong("checklist_container_compiler_uid", -1);
        created_at = jsonUtil.optString("checklist_container_created_at", null);
        // No default is passed here, so a missing anagrafica id becomes 0 (the org.json optInt
        // default) rather than -1.
        anagrafica_id = jsonUtil.getJSONObject().optInt("checklist_container_anagrafica_id");
        anagrafica_ragione_sociale = jsonUtil.optString("anagrafica_ragione_sociale", null);
        full_name = jsonUtil.optString("full_name", null);
        checklist_nome = jsonUtil.optString("checklist_nome", null);
        // fromString returns null for a missing or unrecognised status, so status may be null.
        status = State.fromString(jsonUtil.optString("checklist_container_status", null));
        this.moduleType = moduleType;
    }

    public String getCreatedAtFormmated() {
        return new MyDate(created_at).toString();
    }

    /**
     * Returns true only when the user may write on interventi and is also a superuser, the
     * container's assignee, or one of the task's assigned users when the container has no assignee
     * and belongs to MOD_INTERVENTI. Example: with assigned_uid 42, user 42 passes; with
     * assigned_uid -1 in another module, a non-superuser fails.
     */
    public boolean canEdit(Context context) {
        Utente utente = Utente.getCurrentUser(context);
        PermessiUtil permessiUtil = new PermessiUtil(context);
        if (!permessiUtil.canWriteOnInterventi())
            return false;

        if (!permessiUtil.isSuperUser()) {
            //check if user is assignee of a Checklist.Container or one of the assignee of the link to the task
            if (!(this.assigned_uid != -1 && this.assigned_uid == utente.getUtenteID()) && !(this.assigned_uid == -1 && this.moduleType == ModuleType.MOD_INTERVENTI && isAssignedToTask(utente))){
                return false;
            }
        }

        return true;
    }

    /**
     * Scans the assigned-user ids of the static UpdateIntervento.intervento rather than any field
     * of this container, so the result reflects whichever intervento is held there at call time.
     */
    public boolean isAssignedToTask(Utente utente){
        for (Integer interventoUtente : UpdateIntervento.intervento.getInterventoUtentiAssegnati()){
            if (interventoUtente == utente.getUtenteID()){
                return true;
            }
        }
        return false;
    }

    /**
     * Deletion needs both checklist write permission and superuser status; unlike canEdit,
     * assignment plays no part.
     */
    public boolean canDelete(Context context) {
        PermessiUtil permessiUtil = new PermessiUtil(context);
        if (!permessiUtil.canWriteOnChecklist())
            return false;

        if (!permessiUtil.isSuperUser())
            return false;

        return true;
    }

    /**
     * Each constant carries the status string used in the JSON. COMPLETED maps to "COMPILED" and
     * TO_COMPILE to "DA_COMPILARE", so constant names and wire values differ.
     */
    public enum State {
        TO_COMPILE("DA_COMPILARE"),
        STARTED("STARTED"),
        CHILD("CHILD"),
        COMPLETED("COMPILED");

        private final String value;

        State(String value) {
            this.value = value;
        }

        /**
         * Maps each constant to its string resource; the empty string is returned only for a
         * constant that has no case here.
         */
        public String getLocalizedName(Context context) {

            switch (this) {
                case CHILD:
                    return context.getString(R.string.child);

                case TO_COMPILE:
                    return context.getString(R.string.key_stato_container_da_compilare);
                case STARTED:
                    return context.getString(R.string.key_stato_container_iniziato);
                case COMPLETED:
                    return context.getString(R.string.key_stato_container_completato);
            }

            return "";
        }

        /**
         * Matches against the wire values, not the constant names: fromString("COMPILED") gives
         * COMPLETED, while fromString("COMPLETED") or fromString(null) gives null.
         */
        public static State fromString(String text) {
            for (State state : State.values()) {
                if (state.value.equals(text)) {
                    return state;
                }
            }
            return null;
        }
    }

    public State getStatus() {
        return status;
    }

    public void setStatus(State status) {
        this.status = status;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public int getContatore() {
        return contatore;
    }

    public void setContatore(int contatore) {
        this.contatore = contatore;
    }

    public long getId() {
        return id;
    }

    /**
     * Sets the container id (id), not checklist_id.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getChecklist_nome() {
        return checklist_nome;
    }

    public void setChecklist_nome(String checklist_nome) {
        this.checklist_nome = checklist_nome;
    }

    public long getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(long checklist_id) {
        this.checklist_id = checklist_id;
    }

    public long getAzienda_id() {
        return azienda_id;
    }

    public void setAzienda_id(long azienda_id) {
        this.azienda_id = azienda_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getAnagrafica_id() {
        return anagrafica_id;
    }

    public void setAnagrafica_id(int anagrafica_id) {
        this.anagrafica_id = anagrafica_id;
    }

    public String getAnagrafica_ragione_sociale() {
        return anagrafica_ragione_sociale;
    }

    public void setAnagrafica_ragione_sociale(String anagrafica_ragione_sociale) {
        this.anagrafica_ragione_sociale = anagrafica_ragione_sociale;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public long getLink_container_id() {
        return link_container_id;
    }

    public void setLink_container_id(long link_container_id) {
        this.link_container_id = link_container_id;
    }

    public String getLink_tipologia() {
        return link_tipologia;
    }

    public void setLink_tipologia(String link_tipologia) {
        this.link_tipologia = link_tipologia;
    }

    public long getLink_ref_id() {
        return link_ref_id;
    }

    public void setLink_ref_id(long link_ref_id) {
        this.link_ref_id = link_ref_id;
    }

    public long getLink_sub_ref_id() {
        return link_sub_ref_id;
    }

    public void setLink_sub_ref_id(long link_sub_ref_id) {
        this.link_sub_ref_id = link_sub_ref_id;
    }

    public long getLink_id() {
        return link_id;
    }

    public void setLink_id(long link_id) {
        this.link_id = link_id;
    }

    public long getLink_azienda_id() {
        return link_azienda_id;
    }

    public void setLink_azienda_id(long link_azienda_id) {
        this.link_azienda_id = link_azienda_id;
    }

    public String getLink_created() {
        return link_created;
    }

    public void setLink_created(String link_created) {
        this.link_created = link_created;
    }

    public long getLink_uid() {
        return link_uid;
    }

    public void setLink_uid(long link_uid) {
        this.link_uid = link_uid;
    }

    public long getAssigned_uid() {
        return assigned_uid;
    }

    public void setAssigned_uid(long assigned_uid) {
        this.assigned_uid = assigned_uid;
    }

    public long getCompiler_uid() {
        return compiler_uid;
    }

    public void setCompiler_uid(long compiler_uid) {
        this.compiler_uid = compiler_uid;
    }

    public String getCompleted_at() {
        return completed_at;
    }

    public void setCompleted_at(String completed_at) {
        this.completed_at = completed_at;
    }

    public double getLatitudine() {
        return latitudine;
    }

    public void setLatitudine(double latitudine) {
        this.latitudine = latitudine;
    }

    public double getLongitudine() {
        return longitudine;
    }

    public void setLongitudine(double longitudine) {
        this.longitudine = longitudine;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }
}
