/*
 * Answers role, subscription and per-module permission questions for the current user from the
 * SYNCROGEST shared preferences. The role is stored under ROLE, and each module's rights under its
 * MOD_ key as a letter string. R and W anywhere in that string grant read and write, while D and E
 * are looked for only after the first hyphen, as in "RW-DE". Every check rereads the preferences,
 * so new values apply to the next call; the subscription checks read the current Utente instead.
 */
package app.landenor.syncrogest.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.landenor.syncrogest.entities.Utente;

public class PermessiUtil {

    /**
     * Preference key holding the role string.
     */
    public static final String ROLE = "ROLE";

    /**
     * Preference keys for each module's permission string.
     */
    public static final String MOD_INTERVENTI = "MOD_INTERVENTI";
    public static final String MOD_TICKET = "MOD_TICKET";
    public static final String MOD_CLIENTI = "MOD_CLIENTI";
    public static final String MOD_CONTATTI = "MOD_CONTATTI";
    public static final String MOD_COMMESSE = "MOD_COMMESSE";
    public static final String MOD_PRODOTTI = "MOD_PRODOTTI";
    public static final String MOD_IMPIANTI = "MOD_IMPIANTI";
    public static final String MOD_CRM = "MOD_CRM";
    public static final String MOD_MEZZI = "MOD_MEZZI";
    public static final String MOD_CHECKLIST = "MOD_CHECKLIST";
    public static final String MOD_TIMBRATURE = "MOD_TIMBRATURE";

    /**
     * Roles are compared with equals, so the case must match exactly.
     */
    private final String USER_ROLE = "user";
    private final String SUPERUSER_ROLE = "superuser";
    private final String CUSTOMER_ROLE = "customer";

    /**
     * A module with no stored string gets "R": readable, but neither writable nor carrying any
     * hyphen flags.
     */
    private final String DEFAULT_PERMESSI = "R";
    private final String READ_PERMESSO = "R";
    private final String WRITE_PERMESSO = "W";
    private final String DELETE_PERMESSO = "D";
    private final String EMAIL_PERMESSO = "E";

    private Context ctx;

    /**
     * Holds the context only to reach the shared preferences and the current Utente.
     */
    public PermessiUtil(Context ctx) {
        this.ctx = ctx;
    }

    public  boolean isSuperUser() {
        return getRole().equals(SUPERUSER_ROLE);
    }

    public  boolean isUser() {
        return getRole().equals(USER_ROLE);
    }

    public  boolean isClient() {
        return getRole().equals(CUSTOMER_ROLE);
    }

    /**
     * Requires both the customer role and the Utente superclient flag.
     */
    public  boolean isSuperClient() {
        Utente utente = Utente.getCurrentUser(ctx);
        return isClient() && utente.isSuperClient();
    }


    public  boolean isProfessional() {
        Utente utente = Utente.getCurrentUser(ctx);
        if(utente.getAzienda_abbonamento().equalsIgnoreCase("PROFESSIONAL"))
            return true;
        else
            return false;
    }
    /**
     * The match is whole-string and case-insensitive: "business_plus" makes isBusinessPlus true
     * but this method false.
     */
    public  boolean isBusiness() {
        Utente utente = Utente.getCurrentUser(ctx);
        if(utente.getAzienda_abbonamento().equalsIgnoreCase("BUSINESS"))
            return true;
        else
            return false;
    }
    public  boolean isBusinessPlus() {
        Utente utente = Utente.getCurrentUser(ctx);
        if(utente.getAzienda_abbonamento().equalsIgnoreCase("BUSINESS_PLUS"))
            return true;
        else
            return false;
    }
    public  boolean isEnterprise() {
        Utente utente = Utente.getCurrentUser(ctx);
        if(utente.getAzienda_abbonamento().equalsIgnoreCase("ENTERPRISE"))
            return true;
        else
            return false;
    }



    //##################################################################################
    //
    //                                   INTERVENTI
    //
    //##################################################################################

    public  boolean canReadOnInterventi() {
        return canRead(MOD_INTERVENTI);
    }

    public  boolean canWriteOnInterventi() {
        return canWrite(MOD_INTERVENTI);
    }

    /**
     * Splits on hyphens and returns true when the segment after the first hyphen contains D.
     * "RW-D" gives true, while "RWD" or the default "R" give false because there is no second
     * segment.
     */
    public  boolean cantDeleteIntervento() {
        boolean toReturn = false;

        String permessi = getPermessiModulo(MOD_INTERVENTI);
        // String.split drops trailing empty strings, so "RW-" also yields a single part and false.
        String[] parts = permessi.split("-");
        if (parts.length > 1) {
            toReturn = parts[1].contains(DELETE_PERMESSO);
        }

        return toReturn;
    }


    //##################################################################################
    //
    //                                   CHECKLISTS
    //
    //##################################################################################

    //Controlla se l'utente ha permesso per scrivere sulle checklists
    public  boolean canWriteOnChecklist() {
        return canWrite(MOD_CHECKLIST);
    }

    public  boolean canWriteOnTimbrature() {
        return canWrite(MOD_TIMBRATURE);
    }

    /**
     * Same scheme as cantDeleteIntervento, but looking for E: "RW-E" gives true and "RW-D" gives
     * false.
     */
    public  boolean cantSendRapportinoIntervento() {
        boolean toReturn = false;

        String permessi = getPermessiModulo(MOD_INTERVENTI);
        String[] parts = permessi.split("-");
        if (parts.length > 1) {
            toReturn = parts[1].contains(EMAIL_PERMESSO);
        }

        return toReturn;
    }



    //##################################################################################
    //
    //                                      COMMESSE
    //
    //##################################################################################

    public  boolean canReadOnCommesse() {
        return canRead(MOD_COMMESSE);
    }

    public  boolean canWriteOnCommesse() {
        return canWrite(MOD_COMMESSE);
    }


    //##################################################################################
    //
    //                                      CLIENTI
    //
    //##################################################################################

    public  boolean canReadOnClienti() {
        return canRead(MOD_CLIENTI);
    }

    public  boolean canReadOnChecklist() {
        return canRead(MOD_CHECKLIST);
    }

    public  boolean canReadOnTimbrature() {
        return canRead(MOD_TIMBRATURE);
    }

    public  boolean canWriteOnClienti() {
        return canWrite(MOD_CLIENTI);
    }

    //##################################################################################
    //
    //                                      CONTATTI
    //
    //##################################################################################

    public  boolean canReadOnContatti() {
        return canRead(MOD_CONTATTI);
    }

    public  boolean canWriteOnContatti() {
        return canWrite(MOD_CONTATTI);
    }

    //##################################################################################
    //
    //                                      PRODOTTI
    //
    //##################################################################################

    public  boolean canReadOnProdotti() {
        return canRead(MOD_PRODOTTI);
    }

    public  boolean canWriteOnProdotti() {
        return canWrite(MOD_PRODOTTI);
    }


    //##################################################################################
    //
    //                                      IMPIANTI
    //
    //##################################################################################

    public  boolean canReadOnImpianti() {
        return canRead(MOD_IMPIANTI);
    }

    public  boolean canWriteOnImpianti() {
        return canWrite(MOD_IMPIANTI);
    }

    //##################################################################################
    //
    //                                      MEZZI
    //
    //##################################################################################

    public  boolean canReadOnMezzi() {
        return canRead(MOD_MEZZI);
    }

    public  boolean canWriteOnMezzi() {
        return canWrite(MOD_MEZZI);
    }

    //##################################################################################
    //
    //                                        CRM
    //
    //##################################################################################

    public  boolean canReadOnCrm() {
        return canRead(MOD_CRM);
    }

    public  boolean canWriteOnCrm() {
        return canWrite(MOD_CRM);
    }



    //##################################################################################
    //
    //                                        TICKET
    //
    //##################################################################################

    public  boolean canReadOnTicket() {
        // Customers always get ticket read access, bypassing the stored MOD_TICKET string.
        if(isClient()) {
            return true;
        }

        return canRead(MOD_TICKET);
    }

    public  boolean canWriteOnTicket() {
        return canWrite(MOD_TICKET);
    }



    //##################################################################################
    //
    //                                      GENERALIZZATI
    //
    //##################################################################################
    private  boolean canRead(String modulo) {
        // The letter may appear anywhere, including after the hyphen, so "W-R" still counts as
        // readable.
        String permessi = getPermessiModulo(modulo);
        return permessi.contains(READ_PERMESSO);
    }

    private  boolean canWrite(String modulo) {
        // Likewise any W grants write access, so "R-DW" is writable.
        String permessi = getPermessiModulo(modulo);
        return permessi.contains(WRITE_PERMESSO);
    }

    private  String getPermessiModulo(String modulo) {
        // Both lookups open the same private SYNCROGEST file on each call; nothing is cached in
        // this object.
        SharedPreferences pref = ctx.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        return pref.getString(modulo, DEFAULT_PERMESSI);
    }

    private  String getRole() {
        SharedPreferences pref = ctx.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        // With no stored role the user defaults to "user", so isUser is true and isClient is
        // false.
        return pref.getString(ROLE, USER_ROLE);
    }
}
