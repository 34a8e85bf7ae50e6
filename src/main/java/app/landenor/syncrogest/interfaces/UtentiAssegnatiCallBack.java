/*
 * Reports a click on the responsabile control for the Utente at a list position.
 */
package app.landenor.syncrogest.interfaces;

import app.landenor.syncrogest.entities.Utente;

public interface UtentiAssegnatiCallBack {

    void onClickResponsabile(int position, Utente u);

}
