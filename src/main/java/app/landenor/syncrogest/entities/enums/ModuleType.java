/*
 * Identifies the application's modules and links each one to per-module data: Italian singular and
 * plural names, the base endpoint of its web-service class, and a check-list type code. A stored
 * string drives findModule and toString, while Gson uses the SerializedName values; the two agree
 * for every constant except MOD_CLIENTI. The static helpers all switch on a non-null ModuleType,
 * and a null argument throws NullPointerException. Each helper covers all eleven constants, so its
 * default branch is not reached.
 */
package app.landenor.syncrogest.entities.enums;

import app.landenor.syncrogest.webservice.WsCheckList;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsCommesse;
import app.landenor.syncrogest.webservice.WsContatti;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsProdotti;
import app.landenor.syncrogest.webservice.WsTicket;
import app.landenor.syncrogest.webservice.WsTimbrature;

import com.google.gson.annotations.SerializedName;

public enum ModuleType {
    @SerializedName("MOD_INTERVENTI") MOD_INTERVENTI("MOD_INTERVENTI"),
    @SerializedName("MOD_COMMESSE") MOD_COMMESSE("MOD_COMMESSE"),
    @SerializedName("MOD_PRODOTTI") MOD_PRODOTTI("MOD_PRODOTTI"),
    /**
     * Gson reads and writes MOD_CLIENTI, but findModule and toString use MOD_ANAGRAFICHE. So
     * findModule("MOD_ANAGRAFICHE") returns this constant, while findModule("MOD_CLIENTI") returns
     * null.
     */
    @SerializedName("MOD_CLIENTI") MOD_CLIENTI("MOD_ANAGRAFICHE"),
    @SerializedName("MOD_CONTATTI") MOD_CONTATTI("MOD_CONTATTI"),
    @SerializedName("MOD_IMPIANTI") MOD_IMPIANTI("MOD_IMPIANTI"),
    @SerializedName("MOD_OPPORTUNITA") MOD_OPPORTUNITA("MOD_OPPORTUNITA"),
    @SerializedName("MOD_TICKET") MOD_TICKET("MOD_TICKET"),
    @SerializedName("MOD_MEZZI") MOD_MEZZI("MOD_MEZZI"),
    @SerializedName("MOD_CHECKLIST") MOD_CHECKLIST("MOD_CHECKLIST"),
    @SerializedName("MOD_TIMBRATURE") MOD_TIMBRATURE("MOD_TIMBRATURE");

    /**
     * This is the lookup text compared by findModule and returned by toString; for every constant
     * but MOD_CLIENTI it equals the constant name.
     */
    private String stringValue;

    ModuleType(String toString){
        stringValue = toString;
    }

    /**
     * Exact, case-sensitive match on the stored string, not on the constant name or the Gson name;
     * null or no match returns null.
     */
    public static ModuleType findModule(String value){
        if(value!=null) {
            for (ModuleType f : values()) {
                if (f.stringValue.equals(value))
                    return f;
            }
        }
        return null;
    }

    /**
     * Returns the lowercase Italian singular for the module, for instance commessa for
     * MOD_COMMESSE.
     */
    public static String getNameModuleSingularLowercase(ModuleType moduleType){
        switch (moduleType){
            case MOD_CLIENTI:
                return "anagrafica";
            case MOD_COMMESSE:
                return "commessa";
            case MOD_CONTATTI:
                return "contatto";
            case MOD_IMPIANTI:
                return "impianto";
            case MOD_INTERVENTI:
                return "intervento";
            case MOD_OPPORTUNITA:
                return "opportunita";
            case MOD_TICKET:
                return "ticket";
            case MOD_MEZZI:
                return "mezzi";
            case MOD_CHECKLIST:
                return "checklist";
            case MOD_TIMBRATURE:
                return "timbrature";
            case MOD_PRODOTTI:
                return "prodotto";
            default:
                return "";
        }
    }

    /**
     * Lowercase plural counterpart; several modules return the same word as in the singular
     * method, such as ticket, mezzi and timbrature.
     */
    public static String getNameModulePluralLowercase(ModuleType moduleType){
        switch (moduleType){
            case MOD_CLIENTI:
                return "anagrafiche";
            case MOD_COMMESSE:
                return "commesse";
            case MOD_CONTATTI:
                return "contatti";
            case MOD_IMPIANTI:
                return "impianti";
            case MOD_PRODOTTI:
                return "prodotto";
            case MOD_INTERVENTI:
                return "interventi";
            case MOD_OPPORTUNITA:
                return "opportunita";
            case MOD_TICKET:
                return "ticket";
            case MOD_MEZZI:
                return "mezzi";
            case MOD_CHECKLIST:
                return "checklists";
            case MOD_TIMBRATURE:
                return "timbrature";
            default:
                return "";
        }
    }

    /**
     * True only for MOD_INTERVENTI; every other module gives false.
     */
    public static boolean isIntervento(ModuleType moduleType){
        switch (moduleType){
            case MOD_INTERVENTI:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for MOD_PRODOTTI; every other module gives false.
     */
    public static boolean isProdotti(ModuleType moduleType){
        switch (moduleType){
            case MOD_PRODOTTI:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the static baseEndpoint of the matching web-service class, so MOD_OPPORTUNITA maps to
     * WsCrm. MOD_MEZZI returns an empty string literal instead of a class field.
     */
    public static String getBaseEndpoint(ModuleType moduleType){
        switch (moduleType){
            case MOD_CLIENTI:
                return WsClienti.baseEndpoint;
            case MOD_COMMESSE:
                return WsCommesse.baseEndpoint;
            case MOD_CONTATTI:
                return WsContatti.baseEndpoint;
            case MOD_IMPIANTI:
                return WsImpianti.baseEndpoint;
            case MOD_PRODOTTI:
                return WsProdotti.baseEndpoint;
            case MOD_INTERVENTI:
                return WsInterventi.baseEndpoint;
            case MOD_OPPORTUNITA:
                return WsCrm.baseEndpoint;
            case MOD_TICKET:
                return WsTicket.baseEndpoint;
            case MOD_MEZZI:
                return "";
            case MOD_CHECKLIST:
                return WsCheckList.baseEndpoint;
            case MOD_TIMBRATURE:
                return WsTimbrature.baseEndpoint;
            default:
                return null;
        }
    }

    /**
     * Returns an uppercase code without the MOD_ prefix for check lists. MOD_OPPORTUNITA gives
     * CRM, and MOD_CLIENTI gives CLIENTI rather than its stored ANAGRAFICHE text.
     */
    public static String toCheckListType(ModuleType moduleType){
        switch (moduleType){
            case MOD_CLIENTI:
                return "CLIENTI";
            case MOD_COMMESSE:
                return "COMMESSE";
            case MOD_CONTATTI:
                return "CONTATTI";
            case MOD_IMPIANTI:
                return "IMPIANTI";
            case MOD_INTERVENTI:
                return "INTERVENTI";
            case MOD_OPPORTUNITA:
                return "CRM";
            case MOD_TICKET:
                return "TICKET";
            case MOD_MEZZI:
                return "MEZZI";
            case MOD_CHECKLIST:
                return "CHECKLIST";
            case MOD_TIMBRATURE:
                return "TIMBRATURE";
            case MOD_PRODOTTI:
                return "PRODOTTI";
            default:
                return null;
        }
    }

    /**
     * Returns the stored string, so MOD_CLIENTI prints MOD_ANAGRAFICHE and round-trips through
     * findModule, unlike name().
     */
    @Override
    public String toString() {
        return stringValue;
    }
}
