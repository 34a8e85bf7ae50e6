/*
 * Reports a click on the Utente at a given list position.
 */
package app.landenor.syncrogest.interfaces;

import app.landenor.syncrogest.entities.Utente;

public interface UtentiAssegnatiTicketCallBack {

    void onClickUtente(int position, Utente u);

}
