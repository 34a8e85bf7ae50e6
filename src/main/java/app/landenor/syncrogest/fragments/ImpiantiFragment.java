/*
 * Lists Impianto objects from the fragment arguments in a filterable single-choice list and
 * preselects one by id. It reports the chosen id, name, guarantee flag and address to the hosting
 * activity, which must be a MenuActivity and implement OnFinishListener. When PermessiUtil grants
 * write rights, an ADD button opens UpdateImpianto for a new Impianto linked to the anagrafica
 * from the arguments. salva maps the checked row to an item id, so the choice stays correct after
 * the search filter reorders rows, then looks that id up in the full impianti list.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.FilterImpiantiAdapter;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class ImpiantiFragment extends GenericFragment {

    private OnFinishListener mListener;
    private ArrayList<Impianto> impianti;
    private View view;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int checked_id;
    private int anagrafica_id;
    private String anagrafica_ragione_sociale;
    private int module_id;

    /**
     * anagrafica_id and anagrafica_ragione_sociale are used only to prefill the new Impianto
     * created from the ADD button.
     */
    public static ImpiantiFragment newInstance(int title_id, int subtitle_id,
                                               int info_id,
                                               ArrayList<Impianto> impianti,
                                               int impianto_id,
                                               int anagrafica_id,
                                               String anagrafica_ragione_sociale,
                                               int module_id){
        ImpiantiFragment fragment = new ImpiantiFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("impianti", impianti);
        args.putInt("impianto_id", impianto_id);
        args.putInt("anagrafica_id", anagrafica_id);
        args.putString("anagrafica_ragione_sociale", anagrafica_ragione_sociale);

        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    public ImpiantiFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        //listener che passa i dati all'activity
        mListener = (OnFinishListener) activity;

        //inizializzo il local search view con una funzione che filtra la lista sul termine di ricerca
        (( MenuActivity )activity ).initLocalSearchViewWithQr(R.string.cerca_in_impianti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                final ListView list = (ListView) view.findViewById(R.id.list);
                FilterImpiantiAdapter adapter = (FilterImpiantiAdapter) list.getAdapter();
                adapter.getFilter().filter(query);
            }

            @Override
            public void onCancel() {
            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        impianti = (ArrayList<Impianto>) getArguments().getSerializable("impianti");
        checked_id = getArguments().getInt("impianto_id", 0);
        anagrafica_id = getArguments().getInt("anagrafica_id", 0);
        anagrafica_ragione_sociale = getArguments().getString("anagrafica_ragione_sociale", null);
        // Both the default -1 and 0 fail the module_id>0 check below, so the title then gets no
        // number.
        module_id = getArguments().getInt("module_id", -1);

        final ListView list = (ListView) view.findViewById(R.id.list);
        FilterImpiantiAdapter adapter = new FilterImpiantiAdapter(activity, impianti, list);
        list.setAdapter(adapter);

        // se c'era una selezione, evidenzio l'oggetto
        // nella lista e in genere appare selezionato
        // in cima alla lista (soprattutto se è un nome)
        if(checked_id>0) {
            final int pos = ((FilterImpiantiAdapter) list.getAdapter()).getPositionById(checked_id);
            if(pos>-1) {
                list.setItemChecked(pos, true);
                list.setSelectionFromTop(pos, 0);
            }
        }

        // The click position is ignored; salva reads the checked row back from the list.
        list.setOnItemClickListener((parent, view, position, id) -> salva());

        // This must run after impianti has been read from the arguments, because visibility
        // depends on that field.
        toggleEmptyList();

        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, v -> {
                if (mListener != null)
                    mListener.onImpiantiCancel();
                });
        // BACK is always added, while ADD depends on the write permission for impianti checked
        // against the activity.
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        if (permessiUtil.canWriteOnImpianti()) {
            bottomBarView.addButton(BottomBarButton.ADD, v -> onAddImpiantoClicked());
        }

        //titolo del pannello
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        // The first else pairs with the module_id check and the second with title_id. So title_id
        // 0 hides the title whatever module_id is.
        if(title_id>0)
            if(module_id>0){
                dialog_title.setText(getString(title_id)+" n°"+module_id);
            }else{
                dialog_title.setText(getString(title_id));
            }
        else
            dialog_title.setVisibility(View.GONE);
        //descrizione
        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        // getString and setText(int) here show the same resource text.
        if(subtitle_id>0)
            dialog_subtitle.setText(getString(subtitle_id));
        else
            dialog_subtitle.setVisibility(View.GONE);
        //note aggiuntive
        TextView dialog_info = view.findViewById(R.id.dialog_info);
        if(info_id>0)
            dialog_info.setText(info_id);
        else
            dialog_info.setVisibility(View.GONE);

        return view;
    }

    //permette di aggiungere un impianto

    private void onAddImpiantoClicked(){
        // creo un nuovo impianto
        Impianto impianto = new Impianto();
        //associo l'impianto all'anagrafica corrente
        impianto.setImpiantoClienteId(anagrafica_id);
        // The new Impianto carries only the client id and company name from the arguments. Every
        // other field is left at the constructor's defaults.
        impianto.setImpiantoAnagraficaRagioneSociale(anagrafica_ragione_sociale);
        //creo l'intent per l'acitivity che scrive l'impianto
        Intent intent = new Intent(activity, UpdateImpianto.class);
        // passo l'impianto e l'informazione che viene da task quindi deve essere restituito
        intent.putExtra("new_impianto_from_task", true);
        intent.putExtra("impianto", impianto);
        // The request is started on the activity, not the fragment, so the result arrives in the
        // activity's onActivityResult with REQUEST_CODE_ADD_IMPIANTO.
        activity.startActivityForResult(intent, SubSectionActivity.REQUEST_CODE_ADD_IMPIANTO);
    }

    /**
     * With nothing checked, or with an item id of 0 or less, the listener gets 0, null, false and
     * null. An id with no match in impianti keeps that id but sends the same null and false
     * values.
     */
    private void salva(){
        final ListView list = (ListView) view.findViewById(R.id.list);
        int impianto_id = 0;
        String impianto_nome = null;
        String indirizzo = null;
        boolean garanzia = false;
        int pos = list.getCheckedItemPosition();
        if(pos!=-1) {
            impianto_id = (int) list.getItemIdAtPosition(pos);
            // The loop has no break, so if ids repeat, the last matching entry in impianti decides
            // the values sent.
            if (impianto_id > 0) {
                for (Impianto impianto : impianti) {
                    if (impianto.getImpiantoId() == impianto_id) {
                        impianto_nome = impianto.getImpiantoNome();
                        garanzia = impianto.isInGaranzia();
                        // Address and city are joined by a space; for example "Via Roma 1" and
                        // "Milano" give "Via Roma 1 Milano". A null part is concatenated as the
                        // text "null".
                        indirizzo = impianto.getImpiantoIndirizzo() + " " + impianto.getImpiantoCitta();
                    }
                }
            }
        }
        if(mListener!=null)
            mListener.onImpiantiSave(impianto_id, impianto_nome, garanzia, indirizzo);
    }

    /**
     * Visibility depends on the unfiltered impianti, so a search with no hits leaves the empty
     * list showing instead of the placeholder.
     */
    private void toggleEmptyList(){
//get ui elements
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = (ImageView) view.findViewById(R.id.img_icona);
        CapsTextView subtitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView list = (ListView) view.findViewById(R.id.list);
        if(impianti==null || impianti.size()==0){
            layout.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.icons8_empty_flag_50);
            subtitlePlaceholder.setText(R.string.gli_impianti_verranno_visualizzati_qui);
            list.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Callbacks the hosting activity must implement. The address is passed already joined from
     * street and city.
     */
    public interface OnFinishListener {
        void onImpiantiSave(int impianto_id, String nome, boolean garanzia, String indirizzo);
        void onImpiantiCancel();
    }

}
