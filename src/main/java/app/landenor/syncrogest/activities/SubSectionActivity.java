/*
 * Hosts a single fragment picked by the int extra "flag_fragment" and returns that fragment's
 * choice to whichever activity started it. onCreate first reads the extras shared by all screens
 * (title, subtitle, info, module and menu ids). A switch then reads the extras specific to the
 * flag and builds the fragment through its newInstance factory. On a fresh start the fragment is
 * added to content_frame, while after recreation the restored one is kept, and the side menu is
 * inflated last. The fragment field is the only state the methods share: onActivityResult either
 * relays a child activity's RESULT_OK straight back to this activity's caller or hands listed
 * request codes to that fragment. Most Save callbacks pack the selection into a new Intent, set
 * RESULT_OK and finish; every Cancel callback finishes without a result, so the caller sees
 * RESULT_CANCELED.
 */
package app.landenor.syncrogest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ChecklistContainer;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.Email;
import app.landenor.syncrogest.entities.Evento;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.Pacchetto;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.Tariffa;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.Timbratura;
import app.landenor.syncrogest.entities.enums.Language;
import app.landenor.syncrogest.fragments.AddNoteTicketFragment;
import app.landenor.syncrogest.fragments.AddPacchettoFragment;
import app.landenor.syncrogest.fragments.AddRelazioneTicketFragment;
import app.landenor.syncrogest.fragments.AddettiFragment;
import app.landenor.syncrogest.fragments.AnagraficheFragment;
import app.landenor.syncrogest.fragments.AnniFragment;
import app.landenor.syncrogest.fragments.CategoriaProdottoFragment;
import app.landenor.syncrogest.fragments.CategorieFragment;
import app.landenor.syncrogest.fragments.CategorieProdottoFragment;
import app.landenor.syncrogest.fragments.ChecklistFragment;
import app.landenor.syncrogest.fragments.CommesseFragment;
import app.landenor.syncrogest.fragments.ContattoFragment;
import app.landenor.syncrogest.fragments.CountriesFragment;
import app.landenor.syncrogest.fragments.CustomFieldProdottoFragment;
import app.landenor.syncrogest.fragments.CustomersFragment;
import app.landenor.syncrogest.fragments.DetailEventoFragment;
import app.landenor.syncrogest.fragments.DetailPacchettoFragment;
import app.landenor.syncrogest.fragments.DetailProdottoAssociatedFragment;
import app.landenor.syncrogest.fragments.DirectionsFragment;
import app.landenor.syncrogest.fragments.DoingAnswerChecklistFragment;
import app.landenor.syncrogest.fragments.FatturatoFragment;
import app.landenor.syncrogest.fragments.FontiFragment;
import app.landenor.syncrogest.fragments.ImpiantiFragment;
import app.landenor.syncrogest.fragments.LanguageFragment;
import app.landenor.syncrogest.fragments.ListAllegatiFragment;
import app.landenor.syncrogest.fragments.ListCheckListFragment;
import app.landenor.syncrogest.fragments.LocationFragment;
import app.landenor.syncrogest.fragments.MagazzinoFragment;
import app.landenor.syncrogest.fragments.MappaFragment;
import app.landenor.syncrogest.fragments.MarcheFragment;
import app.landenor.syncrogest.fragments.MezziFragment;
import app.landenor.syncrogest.fragments.NuovaTimbrataFragment;
import app.landenor.syncrogest.fragments.PaginazioniFragment;
import app.landenor.syncrogest.fragments.PreSelectChecklistFragment;
import app.landenor.syncrogest.fragments.PriceListFragment;
import app.landenor.syncrogest.fragments.PrioritaFragment;
import app.landenor.syncrogest.fragments.ProdottoQtaFragment;
import app.landenor.syncrogest.fragments.PushNotificationsFragment;
import app.landenor.syncrogest.fragments.SedeDettaglioFragment;
import app.landenor.syncrogest.fragments.SedeFragment;
import app.landenor.syncrogest.fragments.SediFragment;
import app.landenor.syncrogest.fragments.SelectProductFragment;
import app.landenor.syncrogest.fragments.SendEmailFragment;
import app.landenor.syncrogest.fragments.StatiFragment;
import app.landenor.syncrogest.fragments.TariffaFragment;
import app.landenor.syncrogest.fragments.TicketRelazioneFragment;
import app.landenor.syncrogest.fragments.TipologiaRelazioneFragment;
import app.landenor.syncrogest.fragments.TipologiaSedeFragment;
import app.landenor.syncrogest.fragments.TipologiaTrasfertaFragment;
import app.landenor.syncrogest.fragments.TipologieEventoFragment;
import app.landenor.syncrogest.fragments.UnitaDiMisuraFragment;
import app.landenor.syncrogest.fragments.UpdateAllegatiFragment;
import app.landenor.syncrogest.fragments.UtentiFragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * The hosted fragments report back through these interfaces, so this one activity can host every
 * screen built in the switch below; each callback method further down implements one of them.
 * ListAllegatiFragment appears twice because the activity answers both its email-attachment
 * listener and its list listener.
 */
public class SubSectionActivity extends MenuActivity implements AnagraficheFragment.OnFinishListener, AnniFragment.OnFinishListener,
        CategorieFragment.OnFinishListener, CommesseFragment.OnFinishListener, DirectionsFragment.OnFinishListener, LocationFragment.OnFinishListener,
        MarcheFragment.OnFinishListener, PaginazioniFragment.OnFinishListener, PrioritaFragment.OnFinishListener,
        SedeFragment.OnFinishListener, SendEmailFragment.OnFinishListener, StatiFragment.OnFinishListener, UnitaDiMisuraFragment.OnFinishListener,
        FatturatoFragment.OnFinishListener, ImpiantiFragment.OnFinishListener, CategorieProdottoFragment.OnFinishListener, MezziFragment.OnFinishListener,
        CategoriaProdottoFragment.OnFinishListener, UtentiFragment.OnFinishListener, AddettiFragment.OnFinishListener,
        SediFragment.OnFinishListener, CountriesFragment.OnFinishListener, TipologiaSedeFragment.OnFinishListener, ListAllegatiFragment.OnFinishAllegatoEmailListener,
        SelectProductFragment.OnFinishListener, ProdottoQtaFragment.OnFinishListener, PriceListFragment.OnFinishListener, ContattoFragment.OnFinishListener,
        FontiFragment.OnFinishListener, TipologieEventoFragment.OnFinishListener, CustomersFragment.OnFinishListener, AddRelazioneTicketFragment.OnFinishListener,
        TipologiaRelazioneFragment.OnFinishListener, TicketRelazioneFragment.OnFinishListener, AddNoteTicketFragment.OnFinishListener, PushNotificationsFragment.OnFinishListener,
        TariffaFragment.OnFinishListener, CustomFieldProdottoFragment.OnFinishListener, MappaFragment.OnFinishListener, ListAllegatiFragment.OnFinishListAllegatiListener,
        UpdateAllegatiFragment.OnFinishUpdateAllegatiListener, AddPacchettoFragment.OnFinishListener, MagazzinoFragment.OnFinishListener,
        LanguageFragment.OnFinishListener, PreSelectChecklistFragment.OnFinishListener, ChecklistFragment.OnFinishListener,
        DoingAnswerChecklistFragment.OnFinishListener, NuovaTimbrataFragment.OnFinishListener, TipologiaTrasfertaFragment.OnFinishListener {

    // Request codes checked in onActivityResult. Codes 1, 2, 3 and 5 make a successful child
    // result pass straight through to this activity's own caller, while code 4 is handed to the
    // hosted fragment instead. They are public so any code starting a child activity from this
    // screen can use the same values.
    public static final int REQUEST_CODE_ADD_CLIENT = 1;
    public static final int REQUEST_CODE_ADD_PROJECT = 2;
    public static final int REQUEST_CODE_ADD_IMPIANTO = 3;
    public static final int REQUEST_CODE_ADD_PRODUCT = 4;
    public static final int REQUEST_CODE_ADD_CONTATTO = 5;

    // Values of the "flag_fragment" extra that pick which fragment onCreate builds. A missing
    // extra reads as 0, which matches no constant, and no constant uses 5 or 31, so those values
    // also reach the default branch and leave the screen empty. Java requires switch labels to be
    // distinct, so a new flag needs an unused number.
    public static final int FLAG_ANAGRAFICHE = 1;
    public static final int FLAG_ANNI = 2;
    public static final int FLAG_CATEGORIE = 3;
    public static final int FLAG_COMMESSE = 4;
    public static final int FLAG_DIRECTIONS = 6;
    public static final int FLAG_LOCATION = 7;
    public static final int FLAG_MARCHE = 8;
    public static final int FLAG_SEDE_DETTAGLIO = 9;
    public static final int FLAG_PAGINAZIONI = 10;
    public static final int FLAG_PRIORITA = 11;
    public static final int FLAG_SEDE = 12;
    public static final int FLAG_SENDEMAIL = 13;
    public static final int FLAG_STATI = 14;
    public static final int FLAG_UNITADIMISURA = 15;
    public static final int FLAG_FATTURATO = 16;
    public static final int FLAG_IMPIANTI = 17;
    public static final int FLAG_CATEGORIE_PRODOTTO = 18;
    public static final int FLAG_MEZZI = 19;
    public static final int FLAG_CATEGORIA_PRODOTTO = 20;
    public static final int FLAG_UTENTI = 21;
    public static final int FLAG_ADDETTI = 22;
    public static final int FLAG_SEDI = 23;
    public static final int FLAG_COUNTRY = 24;
    public static final int FLAG_TIPOLOGIA_SEDE = 25;
    public static final int FLAG_ATTACHMENT_ALLEGATI = 26;
    public static final int FLAG_SELECT_PRODUCT = 27;
    public static final int FLAG_QTA_PRODOTTO = 28;
    public static final int FLAG_PRICE_LIST = 29;
    public static final int FLAG_DETAIL_PRODUCT_ASSOCIATED = 30;
    public static final int FLAG_CONTATTI = 32;
    public static final int FLAG_FONTE = 33;
    public static final int FLAG_DETAIL_EVENTO = 34;
    public static final int FLAG_TIPOLOGIA_EVENTO = 35;
    public static final int FLAG_CUSTOMER = 36;
    public static final int FLAG_ADD_RELAZIONE = 37;
    public static final int FLAG_TIPOLOGIA_RELAZIONE = 38;
    public static final int FLAG_TICKET_RELAZIONE = 39;
    public static final int FLAG_ADD_NOTA_TICKET = 40;
    public static final int FLAG_PUSH_NOTIFICATION = 41;
    public static final int FLAG_TARIFFA = 42;
    public static final int FLAG_MAP_PICK_LOCATION = 43;
    public static final int FLAG_EDIT_CUSTOM_FIELD_PRODOTTO = 44;
    public static final int FLAG_GESTIONE_ALLEGATI = 45;
    public static final int FLAG_UPDATE_ALLEGATI = 46;
    public static final int FLAG_MAGAZZINO = 47;
    public static final int FLAG_LANGUAGE = 48;
    public static final int FLAG_DETAIL_PACCHETTO = 49;
    public static final int FLAG_ADD_PACCHETTO = 50;
    public static final int FLAG_PRE_SELECT_CHECKLIST = 51;
    public static final int FLAG_SELECT_CHECKLIST = 52;
    public static final int FLAG_DOING_ANSWER_CHECKLIST = 53;
    public static final int FLAG_LIST_CHECKLIST = 54;
    public static final int FLAG_NUOVA_TIMBRATA = 55;
    public static final int FLAG_TIPOLOGIA_TRASFERTA = 56;

    // The fragment shown in content_frame, set in onCreate and read by onActivityResult to forward
    // request codes. After recreation it points at the restored instance, not the one the switch
    // built; it stays null when the flag matched no case.
    Fragment fragment = null;

    // Builds the whole screen from the launching Intent in one pass: common extras first, then
    // flag-specific extras inside the switch, then the fragment transaction, then the side menu.
    // Apart from the fragment lookup nothing reads saved state, so every argument comes from the
    // Intent, which getIntent returns again after recreation.
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);

        final Intent intent = getIntent();
        // Defaults to 0 when the caller omits it; 0 matches no FLAG constant, so the switch falls
        // through to default and no fragment is added.
        final int flag = intent.getIntExtra("flag_fragment", 0);

        // These six extras are read for every flag even when the chosen fragment ignores some of
        // them. Each int falls back to 0 when missing, and hide_add_client falls back to false.
        final boolean hide_add_client = intent.getBooleanExtra("hide_add_client", false);
        final int title_id = intent.getIntExtra("title_id", 0);
        final int subtitle_id = intent.getIntExtra("subtitle_id", 0);
        final int info_id = intent.getIntExtra("info_id", 0);
        // Read here with default 0, but several cases read "module_id" again with default -1. For
        // a caller that sends no module_id, FLAG_CATEGORIE gets 0 while FLAG_SELECT_PRODUCT gets
        // -1; when the extra is present both readings are equal.
        final int module_id = intent.getIntExtra("module_id", 0);
        // Besides marking the active side-menu button at the end of onCreate, this value is passed
        // to the pre-select, doing-answer and list checklist fragments.
        final int menu_fragment_id = intent.getIntExtra("menu_fragment_id", 0);

        switch (flag) {
            case FLAG_ANAGRAFICHE:
                // Only the selected id comes from the Intent here; the list handed to the fragment
                // starts empty.
                final ArrayList<Anagrafica> anagrafiche = new ArrayList<>();
                final int anagrafica_selected_id = intent.getIntExtra("anagrafica_id", 0);
                fragment = AnagraficheFragment.newInstance(title_id, subtitle_id, info_id, anagrafiche, anagrafica_selected_id, hide_add_client, module_id);
                break;
            case FLAG_ANNI:
                fragment = AnniFragment.newInstance(title_id, subtitle_id, info_id);
                break;
            case FLAG_CATEGORIE:
                // The raw cast accepts any ArrayList the sender stored under "categorie". If the
                // extra is missing, getSerializableExtra returns null and null is passed on; a
                // stored value that is not an ArrayList throws ClassCastException here. The same
                // holds for every list read this way below.
                final ArrayList categorie = (ArrayList) intent.getSerializableExtra("categorie");
                final int categoria_id = intent.getIntExtra("categoria_id", 0);
                fragment = CategorieFragment.newInstance(title_id, subtitle_id, info_id, categorie, categoria_id, module_id);
                break;
            case FLAG_COMMESSE:
                final int commessa_id = intent.getIntExtra("commessa_id", 0);
                final int impianto_id_commessa = intent.getIntExtra("impianto_id", 0);
                // The ternary yields an Integer, so String.valueOf(Object) runs: impianto_id 12
                // gives "12", while a missing or zero impianto_id gives the four-character text
                // "null" rather than a null reference.
                final String impianto_id_str = String.valueOf(impianto_id_commessa != 0 ? Integer.valueOf(impianto_id_commessa) : null);
                fragment = CommesseFragment.newInstance(title_id, subtitle_id, info_id, commessa_id, impianto_id_str, module_id);
                break;
            case FLAG_DIRECTIONS:
                // Both addresses are null when the caller leaves them out, and are passed on as
                // they are.
                final String saddr = intent.getStringExtra("saddr");
                final String daddr = intent.getStringExtra("daddr");
                final ArrayList<Sede> sedi = (ArrayList<Sede>) intent.getSerializableExtra("sedi");
                fragment = DirectionsFragment.newInstance(title_id, subtitle_id, info_id, saddr, daddr, sedi, module_id);
                break;
            case FLAG_LOCATION:
                final String address = intent.getStringExtra("address");
                // The key "intervento" is shared with FLAG_SENDEMAIL and FLAG_ATTACHMENT_ALLEGATI,
                // so one caller bundle can serve those screens.
                final Intervento intervento = (Intervento) intent.getSerializableExtra("intervento");
                final ArrayList<Sede> sedi2 = (ArrayList<Sede>) intent.getSerializableExtra("sedi");
                fragment = LocationFragment.newInstance(title_id, subtitle_id, info_id, address, sedi2, intervento);
                break;
            case FLAG_MARCHE:
                final ArrayList marche = (ArrayList) intent.getSerializableExtra("marche");
                final int marca_id = intent.getIntExtra("marca_id", 0);
                fragment = MarcheFragment.newInstance(title_id, subtitle_id, info_id, marche, marca_id, module_id);
                break;
            case FLAG_SEDE_DETTAGLIO:
                final Sede sede = (Sede) intent.getSerializableExtra("sede");
                // -1 when absent, unlike the 0 default used for ids; onSedeSave sends back the
                // position the fragment reports under this same key.
                final int position = intent.getIntExtra("position", -1);
                fragment = SedeDettaglioFragment.newInstance(title_id, subtitle_id, info_id, sede, position, module_id);
                break;
            case FLAG_PAGINAZIONI:
                fragment = PaginazioniFragment.newInstance(title_id, subtitle_id, info_id);
                break;
            case FLAG_PRIORITA:
                final ArrayList arrayPriorita = (ArrayList) intent.getSerializableExtra("priorita");
                final int priorita_id = intent.getIntExtra("priorita_id", 0);
                fragment = PrioritaFragment.newInstance(title_id, subtitle_id, info_id, arrayPriorita, priorita_id, module_id);
                break;
            case FLAG_SEDE:
                final Sede sede2 = (Sede) intent.getSerializableExtra("sede");
                final int position2 = intent.getIntExtra("position", -1);
                fragment = SedeFragment.newInstance(title_id, subtitle_id, info_id, sede2, position2, module_id);
                break;
            case FLAG_SENDEMAIL:
                final Intervento intervento2 = (Intervento) intent.getSerializableExtra("intervento");
                // SendEmailFragment receives the intervento, default email, PDF link and checklist
                // container straight from the Intent; any of them is null if not sent.
                final Email email_default = (Email) intent.getSerializableExtra("email_default");
                final ChecklistContainer checklistContainer = (ChecklistContainer) intent.getSerializableExtra("checklistContainer");
                final String pdfLink = intent.getStringExtra("pdfLink");

                fragment = SendEmailFragment.newInstance(title_id, subtitle_id, info_id, intervento2, email_default, pdfLink, checklistContainer);
                break;
            case FLAG_STATI:
                final ArrayList stati = (ArrayList) intent.getSerializableExtra("stati");
                final int stato_id = intent.getIntExtra("stato_id", 0);
                fragment = StatiFragment.newInstance(title_id, subtitle_id, info_id, stati, stato_id, module_id);
                break;

            case FLAG_UNITADIMISURA:
                final ArrayList udms = (ArrayList) intent.getSerializableExtra("udms");
                final int udm_id = intent.getIntExtra("udm_id", 0);
                final Prodotto prodotto = (Prodotto) intent.getSerializableExtra("prodotto");
                fragment = UnitaDiMisuraFragment.newInstance(title_id, subtitle_id, info_id, udms, udm_id, prodotto);
                break;

            case FLAG_FATTURATO:
                // A plain String array rather than a list; the selected index passed with it is 0
                // when "fatturato_pos" is missing.
                final String[] fatturato_array = intent.getStringArrayExtra("fatturato_array");
                final int fatturato_pos_selected = intent.getIntExtra("fatturato_pos", 0);
                fragment = FatturatoFragment.newInstance(title_id, subtitle_id, info_id, fatturato_array, fatturato_pos_selected, module_id);
                break;

            case FLAG_IMPIANTI:
                final ArrayList<Impianto> arrImpianti = (ArrayList<Impianto>) intent.getSerializableExtra("impianti");
                final int impianto_id = intent.getIntExtra("impianto_id", 0);
                // "anagrafica_id" and "anagrafica_ragione_sociale" are the same keys
                // onAnagraficheSave writes its result under.
                final int id_anagrafica = intent.getIntExtra("anagrafica_id", 0);
                final String ragione_sociale_anagrafica = intent.getStringExtra("anagrafica_ragione_sociale");
                fragment = ImpiantiFragment.newInstance(title_id, subtitle_id, info_id, arrImpianti, impianto_id, id_anagrafica, ragione_sociale_anagrafica, module_id);
                break;

            case FLAG_CATEGORIE_PRODOTTO:
                final ArrayList arrCategorieProdotto = (ArrayList) intent.getSerializableExtra("categorie");
                // getIntegerArrayListExtra returns null when "categorie_ids" is absent; it is the
                // same key onCategorieProdottoSave uses for its result.
                final ArrayList<Integer> arrCategorieIds = intent.getIntegerArrayListExtra("categorie_ids");
                final Prodotto prodotto2 = (Prodotto) intent.getSerializableExtra("prodotto");
                // The key is spelled "singleChoiche"; a sender using any other spelling gets the
                // false default.
                final boolean isSingleChoice = intent.getBooleanExtra("singleChoiche", false);
                fragment = CategorieProdottoFragment.newInstance(title_id, subtitle_id, info_id, arrCategorieProdotto, arrCategorieIds, prodotto2, isSingleChoice);
                break;

            case FLAG_MEZZI:
                final ArrayList arrMezzi = (ArrayList) intent.getSerializableExtra("mezzi");
                final ArrayList<Integer> arrMezziIds = intent.getIntegerArrayListExtra("mezzi_ids");
                fragment = MezziFragment.newInstance(title_id, subtitle_id, info_id, arrMezzi, arrMezziIds, module_id);
                break;

            case FLAG_CATEGORIA_PRODOTTO:
                final ArrayList arrCategoriaProdotto = (ArrayList) intent.getSerializableExtra("categorie");
                final int categoria_id_p = intent.getIntExtra("categoria_id", 0);
                fragment = CategoriaProdottoFragment.newInstance(title_id, subtitle_id, info_id, arrCategoriaProdotto, categoria_id_p, module_id);
                break;

            case FLAG_UTENTI:
                final ArrayList arrUtenti = (ArrayList) intent.getSerializableExtra("utenti");
                final int utente_id = intent.getIntExtra("utente_id", 0);
                fragment = UtentiFragment.newInstance(title_id, subtitle_id, info_id, arrUtenti, utente_id, module_id);
                break;

            case FLAG_ADDETTI:
                final ArrayList arrAddetti = (ArrayList) intent.getSerializableExtra("addetti");
                // Addetti use the key "addetto_uid" rather than an id key, both here and in
                // onAddettiSave.
                final int addetto_uid = intent.getIntExtra("addetto_uid", 0);
                fragment = AddettiFragment.newInstance(title_id, subtitle_id, info_id, arrAddetti, addetto_uid);
                break;

            case FLAG_SEDI:
                final ArrayList<Sede> arrSedi = (ArrayList<Sede>) intent.getSerializableExtra("sedi");
                // SediFragment.newInstance takes no info_id, unlike most factories in this switch.
                fragment = SediFragment.newInstance(title_id, subtitle_id, arrSedi, module_id);
                break;

            case FLAG_COUNTRY:
                final ArrayList arrCountries = (ArrayList) intent.getSerializableExtra("countries");
                final int country_id = intent.getIntExtra("country_id", 0);
                fragment = CountriesFragment.newInstance(title_id, subtitle_id, info_id, arrCountries, country_id, module_id);
                break;

            case FLAG_TIPOLOGIA_SEDE:
                final int tipologia_id = intent.getIntExtra("tipologia_id", 0);
                fragment = TipologiaSedeFragment.newInstance(title_id, subtitle_id, info_id, tipologia_id);
                break;

            case FLAG_ATTACHMENT_ALLEGATI:
                // Like the other attachment, checklist-list and timbratura cases, this one reads
                // its title and subtitle as strings under "title" and "subtitle" instead of
                // relying on title_id and subtitle_id.
                final String title = intent.getStringExtra("title");
                final String subtitle = intent.getStringExtra("subtitle");
                final Intervento intervento1 = (Intervento) intent.getSerializableExtra("intervento");
                // "arrChecked" holds strings here; onAllegatoSave returns a string list under the
                // same key.
                final ArrayList<String> arrChecked = intent.getStringArrayListExtra("arrChecked");
                fragment = ListAllegatiFragment.newInstance(title, subtitle, arrChecked, intervento1);
                break;

            case FLAG_SELECT_PRODUCT:
                final ArrayList<String> arrChecked1 = intent.getStringArrayListExtra("arrChecked");
                // The default -1 differs from the 0 that module_id got at the top of onCreate.
                final int module_id_modal = intent.getIntExtra("module_id", -1);
                // "contatore" defaults to -1 in every case that reads it.
                final int review_contatore = intent.getIntExtra("contatore", -1);
                fragment = SelectProductFragment.newInstance(title_id, subtitle_id, module_id_modal, arrChecked1, review_contatore);
                break;

            case FLAG_QTA_PRODOTTO:
                final int module_id_qta = intent.getIntExtra("module_id", -1);
                final Prodotto prodotto3 = (Prodotto) intent.getSerializableExtra("prodotto");
                final int contatore_qta = intent.getIntExtra("contatore", -1);
                // show_price is true unless the caller explicitly sends false; the same default
                // applies to show_price and showEdit in FLAG_DETAIL_PRODUCT_ASSOCIATED.
                final boolean show_price = intent.getBooleanExtra("show_price", true);
                fragment = ProdottoQtaFragment.newInstance(title_id, subtitle_id, module_id_qta, prodotto3, contatore_qta, show_price);
                break;

            case FLAG_PRICE_LIST:
                final ArrayList arrListini = (ArrayList) intent.getSerializableExtra("listinoProdotti");
                // Read from "price_list_id", while onPriceListSave returns the choice under
                // "listino_id", so callers deal with two different keys.
                final int checked_id = intent.getIntExtra("price_list_id", 0);
                fragment = PriceListFragment.newInstance(title_id, subtitle_id, info_id, arrListini, checked_id);
                break;

            case FLAG_DETAIL_PRODUCT_ASSOCIATED:
                final int module_id_product = intent.getIntExtra("module_id", -1);
                final Prodotto prodotto4 = (Prodotto) intent.getSerializableExtra("prodotto");
                final int contatore_product = intent.getIntExtra("contatore", -1);
                final boolean show_price_2 = intent.getBooleanExtra("show_price", true);
                final boolean showEdit = intent.getBooleanExtra("showEdit", true);
                fragment = DetailProdottoAssociatedFragment.newInstance(title_id, subtitle_id, module_id_product, prodotto4, contatore_product, show_price_2, showEdit);
                break;

            case FLAG_CONTATTI:
                final int contatto_id = intent.getIntExtra("contatto_id", 0);
                final int anagrafica_id = intent.getIntExtra("anagrafica_id", 0);
                final String default_ragione_sociale = intent.getStringExtra("anagrafica_ragione_sociale");
                // hide_add_client, read once at the top, reaches this fragment as well as
                // AnagraficheFragment.
                fragment = ContattoFragment.newInstance(title_id, subtitle_id, info_id, contatto_id, hide_add_client, anagrafica_id, default_ragione_sociale,  module_id);
                break;

            case FLAG_FONTE:
                final ArrayList arrFonti = (ArrayList) intent.getSerializableExtra("fonti");
                final int fonte_id = intent.getIntExtra("fonte_id", 0);
                fragment = FontiFragment.newInstance(title_id, subtitle_id, info_id, arrFonti, fonte_id, module_id);
                break;

            case FLAG_DETAIL_EVENTO:
                final int module_id_evento = intent.getIntExtra("module_id", -1);
                final Evento evento = (Evento) intent.getSerializableExtra("evento");
                final int contatore_evento = intent.getIntExtra("contatore", -1);
                // Both evento and opportunita are null when not supplied.
                final Opportunita opportunita = (Opportunita) intent.getSerializableExtra("opportunita");
                fragment = DetailEventoFragment.newInstance(title_id, subtitle_id, module_id_evento, evento, contatore_evento, opportunita);
                break;

            case FLAG_TIPOLOGIA_EVENTO:
                final ArrayList arrTipologiaEvento = (ArrayList) intent.getSerializableExtra("tipologie_evento");
                // tipologia_id defaults to -1 here but to 0 in FLAG_TIPOLOGIA_SEDE and
                // FLAG_TIPOLOGIA_TRASFERTA, so an absent id reaches these fragments as different
                // values.
                final int tipologia_id_evento = intent.getIntExtra("tipologia_id", -1);
                fragment = TipologieEventoFragment.newInstance(title_id, subtitle_id, info_id, arrTipologiaEvento, tipologia_id_evento, module_id);
                break;

            case FLAG_CUSTOMER:
                final ArrayList arrayCustomers = (ArrayList) intent.getSerializableExtra("customers");
                final int customer_id = intent.getIntExtra("customer_id", 0);
                fragment = CustomersFragment.newInstance(title_id, subtitle_id, info_id, arrayCustomers, customer_id, module_id);
                break;

            case FLAG_ADD_RELAZIONE:
                final int module_id_relazione = intent.getIntExtra("module_id", -1);
                final Ticket ticket = (Ticket) intent.getSerializableExtra("ticket");
                fragment = AddRelazioneTicketFragment.newInstance(title_id, subtitle_id, module_id_relazione, ticket);
                break;

            case FLAG_TIPOLOGIA_RELAZIONE:
                final ArrayList arrTipologieRelazione = (ArrayList) intent.getSerializableExtra("tipologia_relazione");
                final int tipologia_id_relazione = intent.getIntExtra("tipologia_relazione_id", 0);
                fragment = TipologiaRelazioneFragment.newInstance(title_id, subtitle_id, info_id, arrTipologieRelazione, tipologia_id_relazione, module_id);
                break;

            case FLAG_TICKET_RELAZIONE:
                // "ticket_id" is read as an int here and as a String in FLAG_ADD_NOTA_TICKET.
                // Bundle typed getters return the default on a type mismatch, so a String sent for
                // this flag arrives as 0, and an int sent for the note flag arrives as null.
                final int ticket_module_id = intent.getIntExtra("ticket_id", 0);
                fragment = TicketRelazioneFragment.newInstance(title_id, subtitle_id, info_id, ticket_module_id, module_id);
                break;

            case FLAG_ADD_NOTA_TICKET:
                final String ticket_id = intent.getStringExtra("ticket_id");
                final boolean commento = intent.getBooleanExtra("commento", false);
                final int reply_id = intent.getIntExtra("reply_id", 0);
                fragment = AddNoteTicketFragment.newInstance(title_id, subtitle_id, info_id, ticket_id, commento, reply_id, module_id);
                break;

            case FLAG_PUSH_NOTIFICATION:
                fragment = PushNotificationsFragment.newInstance(title_id, subtitle_id, info_id);
                break;

            case FLAG_TARIFFA:
                // The factory takes module_id before tariffa_id, the reverse of the read order
                // here; tariffa_id is -1 when absent.
                final int tariffa_id = intent.getIntExtra("tariffa_id", -1);
                final ArrayList<Tariffa> arrTariffe = (ArrayList<Tariffa>) intent.getSerializableExtra("tariffe");
                fragment = TariffaFragment.newInstance(title_id, subtitle_id, info_id, arrTariffe, module_id, tariffa_id);
                break;

            case FLAG_MAP_PICK_LOCATION:
                // Only the impianto object is specific to this flag; onMappaSave returns just the
                // picked coordinates.
                final Impianto impianto = (Impianto) intent.getSerializableExtra("impianto");
                fragment = MappaFragment.newInstance(title_id, subtitle_id, info_id, module_id, impianto);
                break;

            case FLAG_EDIT_CUSTOM_FIELD_PRODOTTO:
                final int module_id_custom_field = intent.getIntExtra("module_id", -1);
                final Prodotto prodotto5 = (Prodotto) intent.getSerializableExtra("prodotto");
                final int contatore_custom_field = intent.getIntExtra("contatore", -1);
                fragment = CustomFieldProdottoFragment.newInstance(title_id, subtitle_id, module_id_custom_field, prodotto5, contatore_custom_field);
                break;

            case FLAG_GESTIONE_ALLEGATI:
                // Uses the six-argument ListAllegatiFragment factory, unlike
                // FLAG_ATTACHMENT_ALLEGATI, which builds the same fragment type from an intervento
                // and a checked list.
                final String allegati_section_type = intent.getStringExtra("allegati_section_type");
                final String module_type = intent.getStringExtra("module_type");
                final String section_id = intent.getStringExtra("section_id");
                final String ref_id = intent.getStringExtra("ref_id");
                fragment = ListAllegatiFragment.newInstance(intent.getStringExtra("title"), intent.getStringExtra("subtitle"), allegati_section_type, module_type, section_id, ref_id);
                break;

            // Reads exactly the same keys as FLAG_GESTIONE_ALLEGATI, so one caller bundle can open
            // either the list or the update screen by changing only the flag.
            case FLAG_UPDATE_ALLEGATI:
                final String allegati_section_type2 = intent.getStringExtra("allegati_section_type");
                final String module_type2 = intent.getStringExtra("module_type");
                final String section_id2 = intent.getStringExtra("section_id");
                final String ref_id2 = intent.getStringExtra("ref_id");
                fragment = UpdateAllegatiFragment.newInstance(intent.getStringExtra("title"), intent.getStringExtra("subtitle"), allegati_section_type2, module_type2, section_id2, ref_id2);
                break;

            case FLAG_MAGAZZINO:
                final ArrayList arrMagazzino = (ArrayList) intent.getSerializableExtra("magazzino");
                final int magazzino_id = intent.getIntExtra("magazzino_id", 0);
                fragment = MagazzinoFragment.newInstance(title_id, subtitle_id, info_id, arrMagazzino, magazzino_id, module_id);
                break;

            case FLAG_LANGUAGE:
                // lingua_id is read as a String here, while onLanguageSave returns "lingua_id" as
                // an int and "lingua" as a String rather than this list; the caller must read each
                // key with the matching type.
                final ArrayList<Language> arrLanguage = (ArrayList<Language>) intent.getSerializableExtra("lingua");
                final String language_id = intent.getStringExtra("lingua_id");
                fragment = LanguageFragment.newInstance(title_id, subtitle_id, info_id, arrLanguage, language_id, module_id);
                break;

            case FLAG_DETAIL_PACCHETTO:
                final int module_id_pacchetto = intent.getIntExtra("module_id", -1);
                // "pacchetto" is read as a Pacchetto object here and in FLAG_ADD_PACCHETTO,
                // whereas onPacchettoSave writes an int under the same key.
                final Pacchetto pacchetto = (Pacchetto) intent.getSerializableExtra("pacchetto");
                final int contatore_pacchetto = intent.getIntExtra("contatore", -1);
                fragment = DetailPacchettoFragment.newInstance(title_id, subtitle_id, module_id_pacchetto, pacchetto, contatore_pacchetto);
                break;

            case FLAG_ADD_PACCHETTO:
                final int module_id_add_pacchetto = intent.getIntExtra("module_id", -1);
                final Commessa commessa = (Commessa) intent.getSerializableExtra("commessa");
                final Pacchetto pacchetto2 = (Pacchetto) intent.getSerializableExtra("pacchetto");
                fragment = AddPacchettoFragment.newInstance(title_id, subtitle_id, module_id_add_pacchetto, commessa, pacchetto2);
                break;

            case FLAG_PRE_SELECT_CHECKLIST:
                final int module_id_preselect_checklist = intent.getIntExtra("module_id", -1);
                final int contatore_preselect_checklist = intent.getIntExtra("contatore", -1);
                final String module_type_preselect_checklist = intent.getStringExtra("module_type");
                // getLongExtra only returns a stored long; an int put under "assigned_uid" or
                // "sub_ref_id" reads as the -1 default. The same applies to the long reads in the
                // doing-answer and list checklist cases.
                final long assigned_uid_preselect_checklist = intent.getLongExtra("assigned_uid", -1);
                final long sub_ref_id_preselect_checklist = intent.getLongExtra("sub_ref_id", -1);
                final String filterRefType = intent.getStringExtra("filter_ref_type");
                final String filterRefId = intent.getStringExtra("filter_ref_id");
                // menu_fragment_id goes to the fragment as well as to changeActiveMenuButton.
                fragment = PreSelectChecklistFragment.newInstance(title_id, subtitle_id, module_id_preselect_checklist, contatore_preselect_checklist, module_type_preselect_checklist,
                        assigned_uid_preselect_checklist, sub_ref_id_preselect_checklist, menu_fragment_id, filterRefType, filterRefId);
                break;

            case FLAG_SELECT_CHECKLIST:
                final int checklist_id = intent.getIntExtra("checklist_id", 0);
                final int contatore_select_checklist = intent.getIntExtra("contatore", -1);
                fragment = ChecklistFragment.newInstance(title_id, subtitle_id, info_id, checklist_id, contatore_select_checklist);
                break;

            case FLAG_DOING_ANSWER_CHECKLIST:
                final int module_id_doing_checklist = intent.getIntExtra("module_id", -1);
                final int contatore_doing_checklist = intent.getIntExtra("contatore", -1);
                final String module_type_doing_checklist = intent.getStringExtra("module_type");
                final long assigned_uid_doing_checklist = intent.getLongExtra("assigned_uid", -1);
                final long sub_ref_id_doing_checklist = intent.getLongExtra("sub_ref_id", -1);
                // The container is read under the same key that onPreSelectChecklistSave and
                // onDoingAnswerOpeningChild write, so a returned container can be sent back in to
                // open this screen.
                final ChecklistContainer checklistContainer2 = (ChecklistContainer) intent.getSerializableExtra("checklistContainer");
                fragment = DoingAnswerChecklistFragment.newInstance(title_id, subtitle_id, module_id_doing_checklist, contatore_doing_checklist, module_type_doing_checklist,
                        assigned_uid_doing_checklist, sub_ref_id_doing_checklist, menu_fragment_id, checklistContainer2);
                break;

            case FLAG_LIST_CHECKLIST:
                // This factory takes both the string title and title_id.
                final String title_list_checklist = intent.getStringExtra("title");
                final String subtitle_list_checklist = intent.getStringExtra("subtitle");
                final String module_type_list_checklist = intent.getStringExtra("module_type");
                final int module_id_list_checklist = intent.getIntExtra("module_id", -1);
                final int contatore_list_checklist = intent.getIntExtra("contatore", -1);
                final long sub_ref_id_list_checklist = intent.getLongExtra("sub_ref_id", -1);
                final boolean editMode = intent.getBooleanExtra("editMode",false);
                final String filterRefType2 = intent.getStringExtra("filter_ref_type");
                final String filterRefId2 = intent.getStringExtra("filter_ref_id");
                // Here assigned_uid defaults to 0L, while the pre-select and doing-answer cases
                // default to -1.
                final long assignedUid = intent.getLongExtra("assigned_uid",0L);
                fragment = ListCheckListFragment.newInstance(title_list_checklist, title_id, subtitle_list_checklist, module_id_list_checklist, contatore_list_checklist,
                        module_type_list_checklist, sub_ref_id_list_checklist, menu_fragment_id,editMode,filterRefType2,filterRefId2,assignedUid);
                break;

            case FLAG_NUOVA_TIMBRATA:
                final String title_timbrata = intent.getStringExtra("title");
                final String subtitle_timbrata = intent.getStringExtra("subtitle");
                final Timbratura timbratura = (Timbratura) intent.getSerializableExtra("timbratura");
                fragment = NuovaTimbrataFragment.newInstance(title_timbrata, subtitle_timbrata, timbratura);
                break;

            case FLAG_TIPOLOGIA_TRASFERTA:
                final ArrayList arrTipologiaTrasferta = (ArrayList) intent.getSerializableExtra("tipologiaTrasferta");
                // Read from "tipologia_id", yet onTipologiaTrasfertaSaved answers under
                // "tipologia_trasferta_id".
                final int tipologiaTrasferta_id =  intent.getIntExtra("tipologia_id", 0);
                fragment = TipologiaTrasfertaFragment.newInstance(title_id, subtitle_id, info_id, arrTipologiaTrasferta, tipologiaTrasferta_id, module_id);
                break;

            // An unknown flag leaves fragment null, so the code after the switch adds nothing.
            default:
                break;
        }

        // Nothing is added when no case matched, leaving content_frame empty. commit() is
        // asynchronous, so the fragment attaches after onCreate returns.
        // On recreation the restored fragment is kept and used instead of the new one.
        if (savedInstanceState != null) {
            // The switch above still ran and built a new instance; it is dropped in favour of what
            // the FragmentManager restored, because adding it as well would put a second fragment
            // into content_frame.
            fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        } else if (fragment != null) getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();

        // Lateral Navbar
        FrameLayout contentMenu = (FrameLayout) findViewById(R.id.content_menu);
        // attachToRoot is true, so the sidebar views become children of content_menu at once.
        getLayoutInflater().inflate(R.layout.sidebar_menu, contentMenu, true);

        // These three menu calls are not declared in this class and run only after the sidebar is
        // inflated; menu_fragment_id is 0 when the caller did not send it.
        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(menu_fragment_id);
    }

    /**
     * qui vengono gestite le interfacce dei fragments
     */

    @Override
    public void onUDMSave(int id, String nome) {
        // Pattern shared by the selection callbacks: build a fresh result Intent, set RESULT_OK,
        // then finish. setResult comes before finish because the result is handed to the caller as
        // the activity finishes.
        Intent intent = new Intent();
        // "udm_id" is also the key onCreate reads for the current selection, so a returned id can
        // be passed back in unchanged.
        intent.putExtra("udm_id", id);
        intent.putExtra("udm_nome", nome);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onUDMCancel() {
        // Finishing without setResult leaves the default RESULT_CANCELED with no data, which is
        // how every cancel callback here reports back.
        finish();
    }

    @Override
    public void onStatiSave(int id, String nome) {
        Intent intent = new Intent();
        intent.putExtra("stato_id", id);
        intent.putExtra("stato_nome", nome);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onStatiCancel() {
        finish();
    }

    @Override
    public void onSendEmailSave() {
        // No result is set, so the caller cannot tell this save from onSendEmailCancel; the same
        // holds for the Paginazioni, Directions, Anni and PushNotification save callbacks.
        finish();
    }

    @Override
    public void onSendEmailCancel() {
        finish();
    }

    @Override
    public void onSediSave(Sede sede) {
        Intent intent = new Intent();
        // The Sede goes back as an object under "sede", the key onCreate reads for FLAG_SEDE and
        // FLAG_SEDE_DETTAGLIO.
        intent.putExtra("sede", sede);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onSediCancel() {
        finish();
    }

    @Override
    public void onSedeSave(Sede sede, int position) {
        Intent intent = new Intent();
        intent.putExtra("sede", sede);
        // The position reported by the fragment returns with the edited sede; onCreate reads
        // "position" with a default of -1.
        intent.putExtra("position", position);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onSedeCancel() {
        finish();
    }

    @Override
    public void onPrioritaSave(int id, String nome, String colore) {
        Intent intent = new Intent();
        intent.putExtra("priorita_id", id);
        intent.putExtra("priorita_nome", nome);
        // The colour is sent as "priorita_color", while id and name follow the "priorita_" keys
        // that match the inbound "priorita_id".
        intent.putExtra("priorita_color",colore);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onPrioritaCancel() {
        finish();
    }

    @Override
    public void onPaginazioniSave() {
        finish();
    }

    @Override
    public void onPaginazioniCancel() {
        finish();
    }

    @Override
    public void onMarcheSave(int id, String nome) {
        Intent intent = new Intent();
        intent.putExtra("marca_id", id);
        intent.putExtra("marca_nome", nome);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onMarcheCancel() {
        finish();
    }

    @Override
    public void onLocationSave(String address, LatLng latLng) {
        Intent intent = new Intent();
        intent.putExtra("address", address);
        // LatLng is Parcelable, so it travels as a parcelable extra that the caller reads with
        // getParcelableExtra.
        intent.putExtra("latLng", latLng);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onLocationCancel() {
        finish();
    }

    @Override
    public void onDirectionsSave() {
        finish();
    }

    @Override
    public void onDirectionsCancel() {
        finish();
    }

    @Override
    public void onCommesseSave(int id, String titolo) {
        Intent intent = new Intent();
        intent.putExtra("commessa_id", id);
        intent.putExtra("commessa_titolo",titolo);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onCommesseCancel() {
        finish();
    }

    @Override
    public void onCategorieSave(int id, String nome) {
        Intent intent = new Intent();
        intent.putExtra("categoria_id", id);
        intent.putExtra("categoria_nome", nome);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onCategorieCancel() {
        finish();
    }

    @Override
    public void onAnniSave() {
        finish();
    }

    @Override
    public void onAnniCancel() {
        finish();
    }

    @Override
    public void onAnagraficheSave(int id, String ragioneSociale, Anagrafica anagrafica) {
        Intent intent = new Intent();

        // The full Anagrafica object travels alongside its id and ragione sociale, so the caller
        // can use either form.
        intent.putExtra("anagrafica_item", anagrafica);
        intent.putExtra("anagrafica_id", id);
        intent.putExtra("anagrafica_ragione_sociale", ragioneSociale);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onAnagraficheCancel() {
        finish();
    }

    @Override
    public void onFatturatoSave(int position, String nome) {
        Intent intent = new Intent();
        // The position goes back under the same "fatturato_pos" key onCreate reads for the initial
        // selection.
        intent.putExtra("fatturato_pos", position);
        intent.putExtra("fatturato_nome", nome);

        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onFatturatoCancel() {
        finish();
    }

    @Override
    public void onImpiantiSave(int id, String ragioneSociale, boolean isInGaranzia, String location) {
        Intent intent = new Intent();
        // Four values return for a plant; isInGaranzia is a boolean and is read with
        // getBooleanExtra.
        intent.putExtra("impianto_id", id);
        intent.putExtra("impianto_nome", ragioneSociale);
        intent.putExtra("isInGaranzia", isInGaranzia);
        intent.putExtra("impianto_location", location);

        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onImpiantiCancel() {
        finish();
    }

    @Override
    public void onCategorieProdottoSave(ArrayList<Integer> categorie_ids) {
        Intent intent = new Intent();
        // The list goes back under "categorie_ids", the same key onCreate reads with
        // getIntegerArrayListExtra.
        intent.putExtra("categorie_ids", categorie_ids);

        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onCategorieProdottoCancel() {
        finish();
    }

    @Override
    public void onMezziSave(ArrayList<Integer> mezziIds) {
        Intent intent = new Intent();
        // Uses "mezzi_ids", the same key onCreate reads for the preselected vehicles list.
        intent.putExtra("mezzi_ids", mezziIds);

        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onMezziCancel() {
        finish();
    }

    @Override
    public void onCategoriaProdottoSave(int id, String nome) {
        Intent intent = new Intent();
        // Same keys as onCategorieSave, so a caller can read either category picker's result the
        // same way.
        intent.putExtra("categoria_id", id);
        intent.putExtra("categoria_nome", nome);

        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onCategoriaProdottoCancel() {
        finish();
    }

    @Override
    public void onUtentiSave(int id, String nome) {
        Intent intent = new Intent();
        intent.putExtra("utente_id", id);
        intent.putExtra("utente_nome", nome);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onUtentiCancel() {
        finish();
    }

    @Override
    public void onAddettiSave(int uid, String nome) {
        Intent intent = new Intent();
        // Same "addetto_uid" key that onCreate reads for the current selection.
        intent.putExtra("addetto_uid", uid);
        intent.putExtra("addetto_nome", nome);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onAddettiCancel() {
        finish();
    }

    @Override
    public void onCountrySave(int id, String nome, String iso) {
        Intent intent = new Intent();
        intent.putExtra("country_id", id);
        intent.putExtra("country_nome", nome);
        // Besides id and name, the country's iso code is returned.
        intent.putExtra("country_iso", iso);

        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onCountryCancel() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sendScreen is not declared in this class; calling it in onResume runs it on first
        // display and again every time this screen returns to the foreground.
        sendScreen();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // super runs first so FragmentActivity's own result handling happens before the branches
        // below.
        super.onActivityResult(requestCode, resultCode, intent);

        // For codes 1, 2, 3 and 5 a successful child result ends this screen too, with the child's
        // Intent passed on unchanged. Example: a child started with REQUEST_CODE_ADD_CLIENT
        // returns RESULT_OK, so this activity sets RESULT_OK with that same Intent and finishes;
        // any other result code leaves this screen open.
        if (requestCode == REQUEST_CODE_ADD_CLIENT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_ADD_PROJECT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_ADD_IMPIANTO) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_ADD_CONTATTO) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_ADD_PRODUCT) {
            // The add-product result goes to the hosted fragment only on RESULT_OK; a cancelled
            // child is dropped here.
            if (resultCode == RESULT_OK) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        } else if (requestCode == 2341) {
            // This code and those in the two branches below reach the fragment whatever the result
            // code, RESULT_CANCELED included, so the fragment checks resultCode itself. Any code
            // not listed gets no handling beyond super.
            fragment.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 351 || requestCode == 350 ||
                requestCode == 71 || requestCode == 72) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 19821 || requestCode == 19820 || requestCode == 352) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onTipologiaSave(int id, String name) {
        Intent intent = new Intent();
        // "tipologia_id" is also the key onTipologiaEventoSave writes, but the name key differs:
        // "tipologia_name" here, "tipologia_nome" there.
        intent.putExtra("tipologia_id", id);
        intent.putExtra("tipologia_name",name);

        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onTipologiaCancel() {
        finish();
    }

    @Override
    public void onAllegatoSave(int id, ArrayList<String> arrChecked) {
        Intent intent = new Intent();
        // The id goes out under the generic key "id", and the string list under "arrChecked", the
        // key onCreate reads for FLAG_ATTACHMENT_ALLEGATI.
        intent.putExtra("id", id);
        intent.putStringArrayListExtra("arrChecked", arrChecked);

        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onAllegatoCancel() {
        finish();
    }

    @Override
    public void onSelectedProduct(long id, ArrayList<Prodotto> arrChecked) {
        Intent intent = new Intent();
        // id is a long, so the caller must read it with getLongExtra; "arrChecked" here holds
        // Prodotto objects, although onCreate reads the same key as a string list for
        // FLAG_SELECT_PRODUCT.
        intent.putExtra("id", id);
        intent.putExtra("arrChecked", arrChecked);

        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onSelectedCanceled() {
        finish();
    }

    @Override
    public void onProdottoQtaUpdate(Prodotto prodotto, int qta) {
        Intent intent = new Intent();
        intent.putExtra("prodotto", prodotto);

        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onProdottoQtaCancel() {
        finish();
    }

    @Override
    public void onPriceListSave(int listino_id, String listino_nome) {
        Intent intent = new Intent();
        // Answers under "listino_id" and "listino_nome", while the current choice came in under
        // "price_list_id".
        intent.putExtra("listino_id", listino_id);
        intent.putExtra("listino_nome",listino_nome);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void onPriceListCancel() {
        finish();
    }

    @Override
    public void onContattoSaved(int contatto_id, String ragione_sociale, Contatto contatto) {
        Intent intent = new Intent();

        // As in onAnagraficheSave, the object is returned with its id and name.
        intent.putExtra("contatto_item", contatto);
        intent.putExtra("contatto_id", contatto_id);
        intent.putExtra("contatto_ragione_sociale", ragione_sociale);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onContattoCancel() {
        finish();
    }

    @Override
    public void onFonteSave(int fonte_id, String fonte_nome, int fonte_azienda_id) {
        Intent intent = new Intent();
        // The source's company id is returned along with its id and name.
        intent.putExtra("fonte_id",fonte_id);
        intent.putExtra("fonte_nome",fonte_nome);
        intent.putExtra("fonte_azienda_id", fonte_azienda_id);

        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onFonteCancel() {
        finish();
    }

    @Override
    public void onTipologiaEventoSave(int tipologia_id, String tipologia_nome, int tipologia_azienda_id) {
        Intent intent = new Intent();
        // Same three-value shape as onFonteSave, with "tipologia_" keys.
        intent.putExtra("tipologia_id",tipologia_id);
        intent.putExtra("tipologia_nome", tipologia_nome);
        intent.putExtra("tipologia_azienda_id", tipologia_azienda_id);

        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onTipologiaEventoCancel() {
        finish();
    }

    @Override
    public void onCustomerSave(int customer_id, String customer_nome) {
        Intent intent = new Intent();
        // "customer_id" is also the key onCreate reads for the preselected customer.
        intent.putExtra("customer_id", customer_id);
        intent.putExtra("customer_nome",customer_nome);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCustomerCancel() {
        finish();
    }

    @Override
    public void onRelazioneSave(Ticket ticket, int inserted_id) {
        Intent intent = new Intent();
        // "inserted_id" is also the key onNoteTicketSaved writes its new id under.
        intent.putExtra("inserted_id",inserted_id);
        intent.putExtra("relazione_ticket", ticket);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRelazioneCancel() {
        finish();
    }

    @Override
    public void onTipologiaRelazioneSave(int tiplogia_relazione_id, String tipologia_nome) {
        Intent intent = new Intent();
        // Returned under the same "tipologia_relazione_id" key onCreate reads for the preselected
        // value.
        intent.putExtra("tipologia_relazione_id", tiplogia_relazione_id);
        intent.putExtra("tipologia_nome", tipologia_nome);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTipologiaRelazioneCancel() {
        finish();
    }

    @Override
    public void onTicketRelazioneSave(Ticket ticketObj) {
        Intent intent = new Intent();
        // The ticket object goes out under "ticket", the key onCreate reads as a Ticket for
        // FLAG_ADD_RELAZIONE.
        intent.putExtra("ticket", ticketObj);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTicketRelazioneCancel() {
        finish();
    }

    @Override
    public void onNoteTicketSaved(int inserted_id, boolean chiudiTicket) {
        Intent intent = new Intent();
        // chiudi_ticket carries the fragment's close-ticket flag next to the inserted note id,
        // read with getBooleanExtra.
        intent.putExtra("inserted_id", inserted_id);
        intent.putExtra("chiudi_ticket", chiudiTicket);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNoteTicketCancel() {
        finish();
    }

    @Override
    public void onPushNotificationSave() {
        finish();
    }

    @Override
    public void onPushNotificationCancel() {
        finish();
    }

    @Override
    public void onMagazzinoSave(int magazzino_id, String magazzino_nome) {
        Intent intent = new Intent();
        // Keys match the "magazzino_id" read in onCreate, with the name added.
        intent.putExtra("magazzino_id", magazzino_id);
        intent.putExtra("magazzino_nome", magazzino_nome);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onMagazzinoCancel() {
        finish();
    }

    @Override
    public void onTariffaSave(Tariffa tariffa) {
        Intent intent = new Intent();
        // Only the id and title are taken from the Tariffa, and tariffa is dereferenced here, so
        // the fragment has to pass a non-null object; the title goes out as "tariffa_nome".
        intent.putExtra("tariffa_id", tariffa.getId());
        intent.putExtra("tariffa_nome", tariffa.getTitolo());
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onTariffaCancel() {
        finish();
    }

    @Override
    public void onFinishListAllegatiCancel() {
        finish();
    }

    @Override
    public void onFinishUpdateAllegatiCancel() {
        finish();
    }

    @Override
    public void onMappaSave(LatLng latLng) {
        Intent intent = new Intent();
        // Unlike onLocationSave, only the coordinates are returned, with no address.
        intent.putExtra("latLng", latLng);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onMappaCancel() {
        finish();
    }

    @Override
    public void onEditCustomFieldsCompleted() {
        // RESULT_OK is set with no data Intent, so the caller gets null data and can read no
        // extras from it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onEditCustomFieldsCancel() {
        finish();
    }

    @Override
    public void onPacchettoSave(int pacchetto) {
        Intent intent = new Intent();
        // An int under "pacchetto": onCreate reads this key as a Pacchetto object, so the caller
        // reading this result needs getIntExtra.
        intent.putExtra("pacchetto", pacchetto);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onPacchettoCancel() {
        finish();
    }

    @Override
    public void onLanguageSave(int id, Language language) {
        Intent intent = new Intent();
        intent.putExtra("lingua_id", id);
        // The Language goes back as its toString text, not as the object, so the caller reads it
        // with getStringExtra.
        intent.putExtra("lingua", language.toString());
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onLanguageCancel() {
        finish();
    }

    @Override
    public void onPreSelectChecklistSave(ChecklistContainer checklistContainer) {
        Intent intent = new Intent();
        // The chosen container goes back under the key FLAG_DOING_ANSWER_CHECKLIST reads, so the
        // caller can start that screen with it.
        intent.putExtra("checklistContainer", checklistContainer);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onPreSelectChecklistCancel() {
        finish();
    }

    @Override
    public void onChecklistSave(int id, String name) {
        Intent intent = new Intent();
        // "checklist_id" matches the key onCreate reads for FLAG_SELECT_CHECKLIST.
        intent.putExtra("checklist_id", id);
        intent.putExtra("checklist_name",name);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onChecklistCancel() {
        finish();
    }

    @Override
    public void onDoingAnswerCheckListDone(String container) {
        final Intent intent = new Intent();
        // Both this and onDoingAnswerOpeningChild finish with RESULT_OK, so the caller tells them
        // apart by "action": "returnParent" carries a String under "return_parent_container", and
        // "openChild" carries a ChecklistContainer under "checklistContainer".
        intent.putExtra("action", "returnParent");
        intent.putExtra("return_parent_container",container);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onDoingAnswerCheckListCancel() {
        finish();
    }

    @Override
    public void onDoingAnswerOpeningChild(ChecklistContainer checklistContainer) {
        final Intent intent = new Intent();
        // The child container is returned rather than opened here; opening it is left to whoever
        // reads the "openChild" action.
        intent.putExtra("action", "openChild");
        intent.putExtra("checklistContainer",checklistContainer);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onTimbraturaSave() {
        final Intent intent = new Intent();
        // An empty Intent is still sent, so data is non-null but has no extras; only RESULT_OK
        // carries meaning.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTimbraturaCancel() {
        finish();
    }

    @Override
    public void onTipologiaTrasfertaSaved(int id, String tipologiaTrasferta) {
        Intent intent = new Intent();
        // The result keys "tipologia_trasferta_id" and "tipologia_trasferta" differ from the
        // "tipologia_id" key onCreate reads for this flag.
        intent.putExtra("tipologia_trasferta_id", id);
        intent.putExtra("tipologia_trasferta", tipologiaTrasferta);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTipologiaTrasfertaCancel() {
        finish();
    }
}
