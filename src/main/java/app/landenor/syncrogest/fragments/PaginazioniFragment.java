/*
 * Lets the user pick a page size for eight lists and stores the choices in the "SYNCROGEST" shared
 * preferences. onCreateView reads each "*_pagination" value, defaulting to 20, and moves the
 * matching SeekBar to its step through setElementView. Save reads every SeekBar back through
 * getElementView, writes all eight values in salva, then calls OnFinishListener.onPaginazioniSave.
 * Each SeekBar has four steps that map to 10, 20, 50 and Integer.MAX_VALUE, and any other value
 * falls back to 20. Client users see only the ticket row, though all eight values are still saved.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.views.BottomBarView;

public class PaginazioniFragment extends GenericFragment
{
    /**
     * Implemented by the host activity, which onCreateView casts to this type as well as to
     * MenuActivity.
     */
    public interface OnFinishListener
    {
        void onPaginazioniSave();
        void onPaginazioniCancel();
    }

    private int title_id;
    private int subtitle_id;
    private int info_id;
    private OnFinishListener mListener;
    private Activity activity;
    /**
     * The inflated layout; every SeekBar lookup goes through it, so the set and get helpers only
     * work after onCreateView has assigned it.
     */
    private View view;

    public static PaginazioniFragment newInstance(int title_id, int subtitle_id, int info_id)
    {
        PaginazioniFragment fragment = new PaginazioniFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        fragment.setArguments(args);
        return fragment;
    }

    public PaginazioniFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.frag_paginazioni, container, false);

        activity = getActivity();
        mListener = (OnFinishListener) activity;

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        // A zero id, the default when a key is missing, hides the matching text view further down.
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        // The same preferences file and keys that salva writes, so the values read here are the
        // last ones saved.
        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Activity.MODE_PRIVATE);

        // Row containers for each list; they are only shown or hidden, while the chosen values
        // live in the SeekBars.
        LinearLayout llPaginazioneTicket = (LinearLayout) view.findViewById(R.id.layout_paginazione_ticket);
        LinearLayout llPaginazioneOpportunity = (LinearLayout) view.findViewById(R.id.layout_paginazione_opportunity);
        LinearLayout llPaginazioneContatti = (LinearLayout) view.findViewById(R.id.layout_paginazione_contatti);
        LinearLayout llPaginazioneClienti = (LinearLayout) view.findViewById(R.id.layout_paginazione_clienti);
        LinearLayout llPaginazioneProdotti = (LinearLayout) view.findViewById(R.id.layout_paginazione_prodotti);
        LinearLayout llPaginazioneCommesse = (LinearLayout) view.findViewById(R.id.layout_paginazione_project);
        LinearLayout llPaginazioneInterventi = (LinearLayout) view.findViewById(R.id.layout_paginazione_interventi);
        LinearLayout llPaginazioneChecklist = (LinearLayout) view.findViewById(R.id.layout_paginazione_checklist);

        //Nasconde le opzioni inutili al cliente
        if(new PermessiUtil(getActivity()).isClient())
        {
            // For a client only the ticket row stays visible; the other rows are hidden, but their
            // SeekBars are still set here and saved by salva.
            llPaginazioneTicket.setVisibility(View.VISIBLE);
            llPaginazioneOpportunity.setVisibility(View.GONE);
            llPaginazioneContatti.setVisibility(View.GONE);
            llPaginazioneClienti.setVisibility(View.GONE);
            llPaginazioneProdotti.setVisibility(View.GONE);
            llPaginazioneCommesse.setVisibility(View.GONE);
            llPaginazioneInterventi.setVisibility(View.GONE);
            llPaginazioneChecklist.setVisibility(View.GONE);
        }
        else
        {
            llPaginazioneTicket.setVisibility(View.VISIBLE);
            llPaginazioneOpportunity.setVisibility(View.VISIBLE);
            llPaginazioneContatti.setVisibility(View.VISIBLE);
            llPaginazioneClienti.setVisibility(View.VISIBLE);
            llPaginazioneProdotti.setVisibility(View.VISIBLE);
            llPaginazioneCommesse.setVisibility(View.VISIBLE);
            llPaginazioneInterventi.setVisibility(View.VISIBLE);
            llPaginazioneChecklist.setVisibility(View.VISIBLE);
        }

        // Each value defaults to 20 when it was never saved, which is also the fallback step of
        // setElementView.
        int interventi = prefs.getInt("interventi_pagination", 20);
        int commesse = prefs.getInt("commesse_pagination", 20);
        int prodotti = prefs.getInt("prodotti_pagination", 20);
        int anagrafiche = prefs.getInt("anagrafiche_pagination", 20);
        int contatti = prefs.getInt("contatti_pagination", 20);
        int opportunita = prefs.getInt("opportunita_pagination", 20);
        int ticket = prefs.getInt("ticket_pagination", 20);
        int checklist = prefs.getInt("checklist_pagination", 20);

        // A stored value other than 10, 20, 50 or Integer.MAX_VALUE lands on the 20 step, so a
        // stored 30 shows as 20 and is rewritten as 20 on the next save.
        setInterventiNum(interventi);
        setCommesseNum(commesse);
        setProdottiNum(prodotti);
        setAnagraficheNum(anagrafiche);
        setContattiNum(contatti);
        setOpportunitaNum(opportunita);
        setTicketNum(ticket);
        setCheckListNum(checklist);

        BottomBarView bbv_top_menu = (BottomBarView) view.findViewById(R.id.bottom_bar);
        // Back notifies cancel without calling salva, so any SeekBar changes are discarded.
        bbv_top_menu.addButton(BottomBarButton.BACK, ( v-> { if(mListener != null) mListener.onPaginazioniCancel(); } ));
        // salva runs before the callback, so the preferences already hold the new sizes when the
        // listener reacts; commit writes them synchronously.
        bbv_top_menu.addButton(BottomBarButton.SAVE, v ->
        {
            salva();
            if(mListener != null) mListener.onPaginazioniSave();
        });

        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        if(title_id > 0)
            tv_title.setText(title_id);
        else
            tv_title.setVisibility(View.GONE);

        TextView tv_subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0)
            tv_subtitle.setText(subtitle_id);
        else
            tv_subtitle.setVisibility(View.GONE);

        TextView tv_info = (TextView) view.findViewById(R.id.dialog_info);
        if(info_id > 0)
            tv_info.setText(info_id);
        else
            tv_info.setVisibility(View.GONE);

        return view;
    }

    /**
     * Reads all eight SeekBars, hidden ones included, and writes their mapped values through one
     * editor. commit blocks until the write finishes, unlike apply.
     */
    private void salva()
    {
        int interventi = getInterventiNum();
        int commesse = getCommesseNum();
        int prodotti = getProdottiNum();
        int anagrafiche = getAnagraficheNum();
        int contatti = getContattiNum();
        int opportunita = getOpportunitaNum();
        int ticket = getTicketNum();
        int checklist = getChecklistNum();

        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("interventi_pagination", interventi);
        ed.putInt("commesse_pagination", commesse);
        ed.putInt("prodotti_pagination", prodotti);
        ed.putInt("anagrafiche_pagination", anagrafiche);
        ed.putInt("contatti_pagination", contatti);
        ed.putInt("opportunita_pagination", opportunita);
        ed.putInt("ticket_pagination", ticket);
        ed.putInt("checklist_pagination", checklist);
        ed.commit();
    }

    /**
     * Each set and get helper looks up its SeekBar by id on every call instead of caching it, and
     * delegates the value-to-step mapping to setElementView or getElementView.
     */
    private void setInterventiNum(int num)
    {
        SeekBar pag_interventi = (SeekBar) view.findViewById(R.id.paginazione_interventi);
        setElementView(pag_interventi, num);
    }

    private int getInterventiNum()
    {
        SeekBar pag_interventi = (SeekBar) view.findViewById(R.id.paginazione_interventi);
        return getElementView(pag_interventi);
    }

    private void setCommesseNum(int num)
    {
        SeekBar pag_commesse = (SeekBar) view.findViewById(R.id.paginazione_commesse);
        setElementView(pag_commesse, num);
    }

    private int getCommesseNum()
    {
        SeekBar pag_commesse = (SeekBar) view.findViewById(R.id.paginazione_commesse);
        return getElementView(pag_commesse);
    }

    private void setProdottiNum(int num)
    {
        SeekBar pag_prodotti = (SeekBar) view.findViewById(R.id.paginazione_prodotti);
        setElementView(pag_prodotti, num);
    }

    private int getProdottiNum()
    {
        SeekBar pag_prodotti = (SeekBar) view.findViewById(R.id.paginazione_prodotti);
        return getElementView(pag_prodotti);
    }

    private void setAnagraficheNum(int num)
    {
        SeekBar pag_anagrafiche = (SeekBar) view.findViewById(R.id.paginazione_anagrafiche);
        setElementView(pag_anagrafiche, num);
    }

    private int getAnagraficheNum()
    {
        SeekBar pag_anagrafiche = (SeekBar) view.findViewById(R.id.paginazione_anagrafiche);
        return getElementView(pag_anagrafiche);
    }

    private void setContattiNum(int num)
    {
        SeekBar pag_contatti = (SeekBar) view.findViewById(R.id.paginazione_contatti);
        setElementView(pag_contatti, num);
    }

    private void setOpportunitaNum(int num)
    {
        SeekBar pag_opportunita = (SeekBar) view.findViewById(R.id.paginazione_opportunita);
        setElementView(pag_opportunita, num);
    }

    private int getOpportunitaNum()
    {
        SeekBar pag_opportunita = (SeekBar) view.findViewById(R.id.paginazione_opportunita);
        return getElementView(pag_opportunita);
    }

    private void setTicketNum(int num)
    {
        SeekBar pag_ticket = (SeekBar) view.findViewById(R.id.paginazione_ticket);
        setElementView(pag_ticket, num);
    }

    private int getContattiNum()
    {
        SeekBar pag_contatti = (SeekBar) view.findViewById(R.id.paginazione_contatti);
        return getElementView(pag_contatti);
    }

    private int getTicketNum()
    {
        SeekBar pag_ticket = (SeekBar) view.findViewById(R.id.paginazione_ticket);
        return getElementView(pag_ticket);
    }

    private void setCheckListNum(int num)
    {
        SeekBar pag_checklist = (SeekBar) view.findViewById(R.id.paginazione_checklist);
        setElementView(pag_checklist, num);
    }

    private int getChecklistNum()
    {
        SeekBar pag_checklist = (SeekBar) view.findViewById(R.id.paginazione_checklist);
        return getElementView(pag_checklist);
    }

    /**
     * Maps a page size to a SeekBar step: 10 to step 0, 20 to 1, 50 to 2 and Integer.MAX_VALUE to
     * 3. Any other size, such as 100, goes to step 1. Only steps 0 to 3 are mapped back by
     * getElementView.
     */
    private void setElementView(SeekBar seekBar, int num)
    {
        switch(num)
        {
            case 10:
                seekBar.setProgress(0);
                break;

            case 20:
                seekBar.setProgress(1);
                break;

            case 50:
                seekBar.setProgress(2);
                break;

            // The top step stores the largest int rather than a bounded page size.
            case Integer.MAX_VALUE:
                seekBar.setProgress(3);
                break;

            default:
                seekBar.setProgress(1);
                break;
        }
    }

    /**
     * Inverse of setElementView: steps 0 to 3 give 10, 20, 50 and Integer.MAX_VALUE, and any other
     * progress gives 20. A round trip through setElementView and this method therefore returns
     * each of the four sizes unchanged.
     */
    private int getElementView(SeekBar seekBar)
    {
        switch(seekBar.getProgress())
        {
            case 0:
                return 10;

            case 1:
                return 20;

            case 2:
                return 50;

            case 3:
                return Integer.MAX_VALUE;

            default:
                return 20;
        }
    }
}
