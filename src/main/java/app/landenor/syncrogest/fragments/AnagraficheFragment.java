/*
 * Shows a searchable single-choice list of anagrafiche, parsed from JSON cached in the
 * AppPreferences section "anagrafiche_list", and returns the tapped one to the host. Without
 * cached data an OK dialog finishes the host activity, and the view is returned with no adapter or
 * bottom bar. Otherwise Gson builds the list, the earlier choice is pre-checked, and a tap runs
 * salva(), which calls onAnagraficheSave with id, ragione sociale and the object. An optional ADD
 * button opens UpdateAnagrafica for a result, which the host activity receives.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.FilterAnagraficheAdapter;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AnagraficheFragment extends GenericFragment {

    private Activity activity;
    private OnFinishListener mListener;
    private View view;
    /**
     * module_id only changes the title text; checked_id selects the row to pre-check.
     */
    private int title_id,subtitle_id, info_id, checked_id,module_id;
    private ArrayList<Anagrafica> anagrafiche;
    private LinearLayout layout_placeholder;
    private ImageView img_icona;
    private CapsTextView subTitlePlaceholder;

    /**
     * The checked id goes under "anagrafica_id"; hide_add_client and module_id are read back in
     * onCreateView.
     */
    public static AnagraficheFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Anagrafica> anagrafiche, int checked_id,boolean hide_add_client,int module_id){
        AnagraficheFragment dialog = new AnagraficheFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title_id", title_id);
        bundle.putInt("subtitle_id", subtitle_id);
        bundle.putInt("info_id", info_id);
        bundle.putInt("anagrafica_id",checked_id);
        bundle.putBoolean("hide_add_client",hide_add_client);
        bundle.putInt("module_id",module_id);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container,false);
        activity = getActivity();
        mListener = (OnFinishListener) activity;
        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_anagrafiche, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                ListView list = view.findViewById(R.id.list);
                ((FilterAnagraficheAdapter)list.getAdapter()).getFilter().filter(query);

            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        checked_id = getArguments().getInt("anagrafica_id",0);
        module_id = getArguments().getInt("module_id",0);

        String strJson = AppPreferences.getDataFromSection(activity, "anagrafiche_list");
        // With no cached list the method returns early, so the list has no adapter and no BACK or
        // ADD button is added.
        if(strJson == null){
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.errore_caricamento_info_retry), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    // Confirming the dialog closes the whole host activity, not just this
                    // fragment.
                    activity.finish();
                }
            });
            return view;
        }

        // The anonymous TypeToken subclass keeps the generic type, so Gson creates an ArrayList of
        // Anagrafica rather than of untyped maps.
        Type type = new TypeToken<ArrayList<Anagrafica>>() {}.getType();
        this.anagrafiche = new Gson().fromJson(strJson, type);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new FilterAnagraficheAdapter(activity, anagrafiche, list ));
        if (checked_id > 0){
            int pos = ((FilterAnagraficheAdapter)list.getAdapter()).getPositionById(checked_id);
            if (pos > -1){
                list.setItemChecked(pos, true);
                list.setSelectionFromTop(pos, 0);
            }
        }
        // Each tap saves at once; salva() reads the checked position, so it depends on the list's
        // choice mode recording the tap.
        list.setOnItemClickListener((parent, view, position, id) -> salva());
        toggleEmptyList();

        BottomBarView bottom_bar = view.findViewById(R.id.bottom_bar);
        bottom_bar.addButton(BottomBarButton.BACK, view -> {
            if(mListener != null)
                mListener.onAnagraficheCancel();
        });

        // The ADD button appears only for users allowed to write clienti, unless the caller hides it.
        if(!getArguments().getBoolean("hide_add_client", false) && new PermessiUtil(activity).canWriteOnClienti()){
            bottom_bar.addButton(BottomBarButton.ADD, view -> onAddClienteClicked());
        }

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        if(title_id > 0){
            // A positive module_id is appended to the title, so 15 gives "<title> n°15"; otherwise
            // the plain title is shown.
            if(module_id > 0){
                dialog_title.setText(getString(title_id) + " n°" + module_id);
            }
            else{
                dialog_title.setText(getString(title_id));
            }
        }
        else{
            dialog_title.setVisibility(View.GONE);
        }

        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0)
            dialog_subtitle.setText(getString(subtitle_id));
        else
            dialog_subtitle.setVisibility(View.GONE);

        TextView dialog_info = view.findViewById(R.id.dialog_info);
        // setText(int) resolves info_id as a string resource.
        if(info_id > 0)
            dialog_info.setText(info_id);
        else
            dialog_info.setVisibility(View.GONE);
        return view;
    }

    private void salva(){
        ListView list = view.findViewById(R.id.list);
        int pos = list.getCheckedItemPosition();
        Anagrafica anagrafica = null;
        int cliente_uid = 0;
        String cliente_username = null;
        if(pos != -1){
            // Takes the Anagrafica straight from the adapter; when nothing is checked the host
            // receives 0, null and null.
            anagrafica = (Anagrafica)list.getItemAtPosition(pos);
            cliente_uid = anagrafica.getAnagraficaId();
            cliente_username = anagrafica.getAnagraficaRagioneSociale();
        }

        if (mListener != null)
            mListener.onAnagraficheSave(cliente_uid, cliente_username, anagrafica);
    }

    private void toggleEmptyList(){
        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = view.findViewById(R.id.img_icona);
        CapsTextView subTitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView list = view.findViewById(R.id.list);
        // A null list and an empty list both show the placeholder and hide the list.
        if (anagrafiche == null || anagrafiche.size() == 0){
            layout_placeholder.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.icons8_user_account_50);
            subTitlePlaceholder.setText(getString(R.string.gli_utenti_verranno_visualizzati_qui));
            list.setVisibility(View.GONE);
        }
        else{
            layout_placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the anagrafica editor to create a new record for the current flow.
     */
    private void onAddClienteClicked() {
        Intent intent = new Intent(activity, UpdateAnagrafica.class);
        // The title resource tells the editor which flow created the new anagrafica. Any other
        // title sends no flag.
        if(title_id == R.string.intervento){
            intent.putExtra("new_anagrafica_from_task",true);
        }
        else if(title_id == R.string.opportunita_allcaps){
            intent.putExtra("new_anagrafica_from_opportunity",true);
        }
        // Started on the activity, so the result goes to the activity's onActivityResult under
        // REQUEST_CODE_ADD_CLIENT and not to this fragment.
        activity.startActivityForResult(intent, SubSectionActivity.REQUEST_CODE_ADD_CLIENT);
    }

    /**
     * Implemented by the host activity; onAnagraficheSave gets both the id and name and the full
     * Anagrafica, which is null when nothing was checked.
     */
    public interface OnFinishListener{
        void onAnagraficheSave(int anagrafica_id, String anagrafica_ragione_sociale, Anagrafica anagrafica);
        void onAnagraficheCancel();
    }

}
