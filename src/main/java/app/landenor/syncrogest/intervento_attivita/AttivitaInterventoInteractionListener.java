/*
 * Callbacks that the task fragments use to close, save, delete or reopen a task and to read the
 * parent Intervento, implemented by the hosting activity.
 */
package app.landenor.syncrogest.intervento_attivita;

import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.Intervento;

public interface AttivitaInterventoInteractionListener {
    void close();
    void update(AttivitaIntervento attivitaIntervento, int position);
    void delete(int position);
    void goToUpdate(int position);
    Intervento getIntervento();
}
