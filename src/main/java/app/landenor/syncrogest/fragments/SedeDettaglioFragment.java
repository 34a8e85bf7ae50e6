/*
 * Shows the details of one site (`Sede`) passed in the arguments. The header has an optional title
 * (with an optional module number), a subtitle and an info line. Below it are the site type, a
 * formatted full address, and separate rows for phone, fax, email, website, stair, floor and
 * internal unit. Each optional row is hidden as a whole when its value is null or empty. The back
 * button finishes the host activity, which must be a `MenuActivity`.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.common.ViewUtil;
import app.landenor.syncrogest.utils.views.BottomBarView;

public class SedeDettaglioFragment extends GenericFragment {

    private View vf;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int position;
    private int module_id;

    private Sede sede;

    ViewGroup sede_details, sede_subdetails;

    TextView dialog_title;
    TextView dialog_subtitle;
    TextView dialog_info;

    TextView sede_tipologia;
    TextView sede_fulladdress;

    ViewGroup sede_telefono_container;
    TextView sede_telefono;

    ViewGroup sede_fax_container;
    TextView sede_fax;

    ViewGroup sede_email_container;
    TextView sede_email;

    ViewGroup sede_www_container;
    TextView sede_www;

    ViewGroup sede_scala_container;
    TextView sede_scala;

    ViewGroup sede_piano_container;
    TextView sede_piano;

    ViewGroup sede_interno_container;
    TextView sede_interno;

    /**
     * The Sede is stored with putSerializable, so it must be Serializable. title_id, subtitle_id
     * and info_id are string resource ids where 0 or less means hidden, and a module_id above 0 is
     * appended to the title.
     */
    public static SedeDettaglioFragment newInstance(int title_id, int subtitle_id, int info_id, Sede sede, int position, int module_id) {

        SedeDettaglioFragment contentFragment = new SedeDettaglioFragment();

        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("sede", sede);
        args.putInt("position", position);
        args.putInt("module_id", module_id);
        contentFragment.setArguments(args);

        return contentFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.vf = inflater.inflate(R.layout.frag_anagrafica_sede_dettaglio, container, false);

        activity = getActivity();
        // The cast throws ClassCastException if the host activity is not a MenuActivity.
        MenuActivity mActivity = (MenuActivity) activity;
        mActivity.initGlobalSearchView(mActivity, false);

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        sede = (Sede) getArguments().getSerializable("sede");
        position = getArguments().getInt("position");
        module_id = getArguments().getInt("module_id", 0);

        BottomBarView bottomBar = this.vf.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, v -> getActivity().finish());

        dialog_title = this.vf.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            // Only applies when a title is present. For example, module_id 42 shows the title
            // resource text followed by " n°42"; module_id 0 shows the title text alone.
            if (module_id > 0) {
                dialog_title.setText(getString(title_id) + " n°" + module_id);
            } else dialog_title.setText(getString(title_id));
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        dialog_subtitle = this.vf.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        dialog_info = this.vf.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            dialog_info.setText(info_id);
        } else {
            dialog_info.setVisibility(View.GONE);
        }

        sede_details = this.vf.findViewById(R.id.sede_details);
        sede_subdetails = this.vf.findViewById(R.id.sede_subdetails);

        sede_tipologia = this.vf.findViewById(R.id.sede_tipologia);
        sede_fulladdress = this.vf.findViewById(R.id.sede_fulladdress);

        sede_telefono_container = this.vf.findViewById(R.id.sede_telefono_container);
        sede_telefono = this.vf.findViewById(R.id.sede_telefono);

        sede_fax_container = this.vf.findViewById(R.id.sede_fax_container);
        sede_fax = this.vf.findViewById(R.id.sede_fax);

        sede_email_container = this.vf.findViewById(R.id.sede_email_container);
        sede_email = this.vf.findViewById(R.id.sede_email);

        sede_www_container = this.vf.findViewById(R.id.sede_www_container);
        sede_www = this.vf.findViewById(R.id.sede_www);

        sede_scala_container = this.vf.findViewById(R.id.sede_scala_container);
        sede_scala = this.vf.findViewById(R.id.sede_scala);

        sede_piano_container = this.vf.findViewById(R.id.sede_piano_container);
        sede_piano = this.vf.findViewById(R.id.sede_piano);

        sede_interno_container = this.vf.findViewById(R.id.sede_interno_container);
        sede_interno = this.vf.findViewById(R.id.sede_interno);

        // If no Sede was passed, the detail views keep their layout defaults and every optional
        // row stays visible.
        if (sede != null) {

            // Same rule for each optional field: non-empty text fills the value view, while null
            // or "" hides the whole container, including its label.
            String tmpValue = sede.getSede_interno();
            if (tmpValue != null && tmpValue.length() > 0) {
                sede_interno.setText(tmpValue);
            } else {
                sede_interno_container.setVisibility(View.GONE);
            }
            tmpValue = sede.getSede_piano();
            if (tmpValue != null && tmpValue.length() > 0) {
                sede_piano.setText(tmpValue);
            } else {
                sede_piano_container.setVisibility(View.GONE);
            }
            tmpValue = sede.getSede_scala();
            if (tmpValue != null && tmpValue.length() > 0) {
                sede_scala.setText(tmpValue);
            } else {
                sede_scala_container.setVisibility(View.GONE);
            }
            tmpValue = sede.getSedeTelefono();
            if (tmpValue != null && tmpValue.length() > 0) {
                sede_telefono.setText(tmpValue);
            } else {
                sede_telefono_container.setVisibility(View.GONE);
            }
            tmpValue = sede.getSedeFax();
            if (tmpValue != null && tmpValue.length() > 0) {
                sede_fax.setText(tmpValue);
            } else {
                sede_fax_container.setVisibility(View.GONE);
            }
            tmpValue = sede.getSedeEmail();
            if (tmpValue != null && tmpValue.length() > 0) {
                sede_email.setText(tmpValue);
            } else {
                sede_email_container.setVisibility(View.GONE);
            }
            tmpValue = sede.getSedeWWW();
            if (tmpValue != null && tmpValue.length() > 0) {
                sede_www.setText(tmpValue);
            } else {
                sede_www_container.setVisibility(View.GONE);
            }

            // formatAddress receives the raw getter values, including null or empty ones. Stair,
            // floor and unit therefore feed the address as well as their own rows.
            String fullAddress = ViewUtil.formatAddress(sede.getSedeIndirizzo(), sede.getSede_scala(),
                    sede.getSede_piano(), sede.getSede_interno(),
                    sede.getSedeCap(), sede.getSedeCitta(),
                    sede.getSedeProvinciaSigla(), sede.getSedeStato());

            String tipologia;
            // The type label is chosen by precedence. A non-empty description wins. Otherwise an
            // id equal to Sede.SEDE_LEGALE gives the legal-site string, and every other id,
            // including unknown ones, gives the operational-site string.
            if (sede.getSedeTipologiaDescrizione() != null && sede.getSedeTipologiaDescrizione().length() > 0)
                tipologia = sede.getSedeTipologiaDescrizione();
            else if (sede.getSedeTipologiaId() == Sede.SEDE_LEGALE)
                tipologia = activity.getResources().getString(R.string.sede_legale);
            else
                tipologia = activity.getResources().getString(R.string.sede_operativa);
            sede_tipologia.setText(tipologia);
            sede_fulladdress.setText(fullAddress);
        }

        return this.vf;
    }
}
