/*
 * Actions a list item can request: remove, previewRapportino or sendRapportino.
 */
package app.landenor.syncrogest.entities.enums;

public enum RecyclerViewOnActionEnum {
    remove,
    previewRapportino,
    sendRapportino;

    private RecyclerViewOnActionEnum(){}
}
