/*
 * Single-method callback that signals completion, passing no data.
 */
package app.landenor.syncrogest.entities.interfaces;

public interface DirectionListener {
    void onCompletion();
}
