/*
 * Builds a process-wide table of navigation entries, one MenuItem per screen, keyed by the
 * FRAGMENT_ integer constants. createMenuMap fills the shared static map once, creating every
 * fragment up front. It takes each entry's last flag from PermessiUtil, which reads the stored
 * role and module permissions. Later calls find the map non-empty and return without rereading
 * permissions. A change of user or rights therefore shows only after clear() has emptied and
 * nulled the map and createMenuMap runs again.
 */
package app.landenor.syncrogest.utils.common;

import android.content.Context;
import android.util.SparseArray;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.lists.Anagrafiche;
import app.landenor.syncrogest.bacheca.Bacheca;
import app.landenor.syncrogest.commessa.lists.Commesse;
import app.landenor.syncrogest.contatto.lists.Contatti;
import app.landenor.syncrogest.crm.lists.Crm;
import app.landenor.syncrogest.entities.MenuItem;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.ListCheckListFragment;
import app.landenor.syncrogest.impianto.lists.Impianti;
import app.landenor.syncrogest.intervento.lists.Interventi;
import app.landenor.syncrogest.lists.Impostazioni;
import app.landenor.syncrogest.lists.Info;
import app.landenor.syncrogest.prodotto.lists.Prodotti;
import app.landenor.syncrogest.ticket.list.TicketList;
import app.landenor.syncrogest.timbrature.lists.Timbrature;

public class MenuMap {
    /**
     * Public and mutable: after clear() it is null until the next createMenuMap, so readers cannot
     * assume it is present.
     */
    public static SparseArray<MenuItem> map = new SparseArray<>();

    /**
     * Keys run from 1 to 13, and SparseArray keeps its keys sorted. Index order therefore follows
     * these numbers rather than the order of the put calls, so settings (10) and info (11) come
     * before checklists (12) and timbrature (13).
     */
    public final static int FRAGMENT_BACHECA = 1;

    public final static int FRAGMENT_TICKET = 2;
    public final static int FRAGMENT_INTERVENTI = 3;
    public final static int FRAGMENT_COMMESSE = 4;
    public final static int FRAGMENT_ANAGRAFICHE = 5;
    public final static int FRAGMENT_PRODOTTI = 6;
    public final static int FRAGMENT_IMPIANTI = 7;
    public final static int FRAGMENT_CRM = 8;
    public final static int FRAGMENT_CONTATTI = 9;
    public final static int FRAGMENT_IMPOSTAZIONI = 10;
    public final static int FRAGMENT_INFO = 11;
    public final static int FRAGMENT_CHECKLISTS= 12;
    public final static int FRAGMENT_TIMBRATURE = 13;

    public static void createMenuMap(Context ctx) {

        // Any non-empty map is left untouched, even one filled by other code.
        if (map == null || map.size() == 0) {

            if(map == null)
                map = new SparseArray<>();

            PermessiUtil permessi = new PermessiUtil(ctx);

            // The dashboard's last flag is false only for the customer role; user, superuser or
            // any other stored role gets true.
            boolean isSuperuser = !permessi.isClient();

            //bacheca
            map.put(FRAGMENT_BACHECA,
                    new MenuItem(new Bacheca(), R.id.menu_bacheca_txt, R.string.bacheca, R.string.icon_dashboard,
                            R.id.iconView_bacheca,false,true, isSuperuser));

            // For customers canReadOnTicket returns true, whatever the stored MOD_TICKET string
            // says.
            boolean canRead = permessi.canReadOnTicket();
            map.put(FRAGMENT_TICKET, new MenuItem(new TicketList(), R.id.menu_ticket_txt, R.string.ticket, R.string.icon_ticket, R.id.iconView_ticket, true, true, canRead));

            canRead = permessi.canReadOnInterventi();
            map.put(FRAGMENT_INTERVENTI, new MenuItem(new Interventi(), R.id.menu_interventi_txt, R.string.interventi, R.string.icon_interventi, R.id.iconView_interventi, true, true, canRead));

            canRead = permessi.canReadOnCommesse();
            map.put(FRAGMENT_COMMESSE, new MenuItem(new Commesse(),  R.id.menu_commesse_txt, R.string.commesse, R.string.icon_commesse,  R.id.iconView_commesse, true,true, canRead));

            canRead = permessi.canReadOnClienti();
            map.put(FRAGMENT_ANAGRAFICHE, new MenuItem(new Anagrafiche(), R.id.menu_anagrafiche_txt, R.string.anagrafiche, R.string.icon_anagrafiche,  R.id.iconView_anagrafiche, true, true, canRead));

            canRead = permessi.canReadOnProdotti();
            map.put(FRAGMENT_PRODOTTI, new MenuItem(new Prodotti(), R.id.menu_prodotti_txt, R.string.prodotti, R.string.icon_prodotti,  R.id.iconView_prodotti, true, true, canRead));

            canRead = permessi.canReadOnContatti();
            // Contatti (9) is put before Impianti (7) and Crm (8), but the sorted SparseArray
            // still places it after them.
            map.put(FRAGMENT_CONTATTI, new MenuItem(new Contatti(), R.id.menu_contatti_txt, R.string.contatti, R.string.icon_contatti,  R.id.iconView_contatti, true, true, canRead));

            canRead = permessi.canReadOnImpianti();
            map.put(FRAGMENT_IMPIANTI, new MenuItem(new Impianti(), R.id.menu_impianti_txt, R.string.impianti, R.string.icon_impianti,  R.id.iconView_impianti, true, true, canRead));

            canRead = permessi.canReadOnCrm();
            map.put(FRAGMENT_CRM, new MenuItem(new Crm(), R.id.menu_crm_txt, R.string.crm, R.string.icon_crm,  R.id.iconView_crm, true, true, canRead));

            canRead = permessi.canReadOnChecklist();
            // The checklist list is built through its factory, with its title and the
            // MOD_CHECKLIST module name, rather than through a plain constructor.
            ListCheckListFragment fragList = ListCheckListFragment.newInstance(ctx.getString(R.string.checklists), R.string.checklists, null, -1, -1, ModuleType.MOD_CHECKLIST.toString(), -1L, FRAGMENT_CHECKLISTS, true, null, null, -1L);
            map.put(FRAGMENT_CHECKLISTS, new MenuItem(fragList, R.id.menu_checklist_txt, R.string.checklist, R.string.icon_checklist,  R.id.iconView_checklist, true, true, canRead));

            canRead = permessi.canReadOnTimbrature();
            Timbrature timbrature = new Timbrature();
            // Timbrature reuses the checklist icon string.
            map.put(FRAGMENT_TIMBRATURE, new MenuItem(timbrature, R.id.menu_timbrature_txt, R.string.timbrature, R.string.icon_checklist,  R.id.iconView_timbrature, true, true, canRead));

            // Settings and info pass 0 as the text view id and true as the last flag, so they
            // never depend on stored permissions.
            map.put(FRAGMENT_IMPOSTAZIONI, new MenuItem(new Impostazioni(), 0, R.string.impostazioni, R.string.icon_cog,  R.id.iconView_impostazioni, true, true, true));

            map.put(FRAGMENT_INFO, new MenuItem(new Info(), 0, R.string.info, R.string.icon_info,  R.id.iconView_info, true, true, true));
        }
    }

    /**
     * Empties and then nulls the shared map, forcing the next createMenuMap to build fresh entries
     * and fragments.
     */
    public static void clear()
    {
        if(map != null)
            map.clear();

        map = null;
    }
}
