package app.landenor.syncrogest.entities;

import androidx.fragment.app.Fragment;

/**
 * Classe che definisce un oggetto relativo ad
 * un singolo elemento del menu.
 */
public class MenuItem {

    /**
     * These fields are public and mutable. Any holder of the item can change its visibility or
     * enablement directly.
     */
    public Fragment frag;
    public int btn_res_id;
    public int text_res_id;
    public int icon_res_id;
    public boolean isPresentInBacheca;
    public boolean isEnabled;
    public boolean isPresentInMenu;
    public int iconview_res_id;

    /**
     * Costruttore di classe
     *
     * @param frag Framgent corrispondente al menuItem
     * @param btn_res_id ID del button nella view
     * @param text_res_id Testo del bottone
     * @param icon_res_id Icona che rappresenta il bottone
     * @param iconview_res_id ID della ImageView nella view
     * @param isPresentInBacheca Visualizzato nella bacheca sotto forma di bottone
     * @param isPresentInMenu Visualizzato nel menu laterale
     * @param isEnabled L'utente loggato ha l'abilitazione al modulo
     */
    public MenuItem(
            Fragment frag,
            int btn_res_id,
            int text_res_id,
            int icon_res_id,
            int iconview_res_id,
            boolean isPresentInBacheca,
            boolean isPresentInMenu,
            boolean isEnabled) {
        this.frag = frag;
        this.btn_res_id = btn_res_id;
        this.text_res_id = text_res_id;
        this.icon_res_id = icon_res_id;
        this.isPresentInBacheca = isPresentInBacheca;
        this.isPresentInMenu = isPresentInMenu;
        this.isEnabled = isEnabled;
        this.iconview_res_id = iconview_res_id;
    }
}
