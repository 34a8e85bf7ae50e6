/*
 * Shows the modules the user may read as a checkable list that controls which of them send push
 * notifications. On creation it fetches the server settings, reads the keys of modules whose
 * notifications are disabled, builds one row per permitted module, and checks every row whose key
 * is not in that list. Saving sends back the keys of all unchecked rows. `arrayPushSetting` and
 * the ListView share positions: row i of the list is position i in the view, and both loading and
 * saving rely on this. The host activity must be a `MenuActivity` that also implements
 * `OnFinishListener`, which receives the save or cancel outcome.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.PushNotificationSettingAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.PushNotificationSetting;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsFragment extends GenericFragment {

    private View vf;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;
    private ListView push_notifications;

    /**
     * Rows in list order; index i is also ListView position i. It is replaced with a new list on
     * every load, so positions always match the current adapter.
     */
    private ArrayList<PushNotificationSetting> arrayPushSetting = new ArrayList<>();
    private PushNotificationSettingAdapter adapter;

    /**
     * Host activity, cast in onCreateView; it is told when the user cancels or when a save
     * succeeds.
     */
    private OnFinishListener mListener;

    public interface OnFinishListener {
        void onPushNotificationSave();

        void onPushNotificationCancel();
    }

    /**
     * The three arguments are string resource ids; a value of 0 or less hides the matching
     * TextView instead of showing text.
     */
    public static PushNotificationsFragment newInstance(int title_id, int subtitle_id, int info_id) {

        PushNotificationsFragment contentFragment = new PushNotificationsFragment();

        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        contentFragment.setArguments(args);

        return contentFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.vf = inflater.inflate(R.layout.frag_push_notifications, container, false);

        activity = getActivity();
        // Both casts throw ClassCastException if the host activity does not implement
        // OnFinishListener or is not a MenuActivity.
        mListener = (OnFinishListener) activity;
        MenuActivity mActivity = (MenuActivity) activity;
        mActivity.initGlobalSearchView(mActivity, false);

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        push_notifications = this.vf.findViewById(R.id.push_notifications);

        BottomBarView bottomBar = this.vf.findViewById(R.id.bottom_bar);
        // Back only notifies the host; no settings are sent to the server.
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null)
                mListener.onPushNotificationCancel();
        });
        bottomBar.addButton(BottomBarButton.SAVE, v -> salva());

        TextView dialog_title = this.vf.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            dialog_title.setText(title_id);
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        TextView dialog_subtitle = this.vf.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        TextView dialog_info = this.vf.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            dialog_info.setText(info_id);
        } else {
            dialog_info.setVisibility(View.GONE);
        }

        // Runs after push_notifications is bound, because the response callback fills that view.
        loadData();

        return this.vf;
    }

    /**
     * Shows a loading dialog and requests the settings. On HTTP 200 with status_code 1 it reads
     * data.disabled_notifications_modules as strings and hands them to loadPushNotification. Any
     * other status_code is passed to Ws.checkWsStatusCode; a non-200 response or malformed JSON
     * shows a generic error toast.
     */
    public void loadData() {

        LoadingDialog.getLoadingDialog(activity).show();

        WsCommon.getSettings(getActivity(), new ApiCallback() {
            @Override
            public void onResponse(int httpresponse, JSONObject jsonResponse) {

                // Dismissed first so the dialog closes on every branch below, including the error
                // ones.
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (httpresponse == 200) {
                    try {
                        // getInt, getString, getJSONObject and getJSONArray throw JSONException
                        // when a key is missing; the catch below turns that into the generic
                        // toast.
                        int status_code = jsonResponse.getInt("status_code");
                        String message = jsonResponse.getString("message");
                        if (status_code == 1) {
                            // parse data
                            JSONObject data = jsonResponse.getJSONObject("data");
                            JSONArray disabled_modules = data.getJSONArray("disabled_notifications_modules");
                            // parse arrays
                            ArrayList<String> arrayServer = new ArrayList<>();
                            for (int i = 0; i < disabled_modules.length(); i++) {
                                arrayServer.add(disabled_modules.getString(i));
                            }
                            // merge data
                            loadPushNotification(arrayServer);
                        } else {
                            // show error reason
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException je) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {

                LoadingDialog.getLoadingDialog(activity).dismiss();

                // Failures whose code is 999 only close the dialog and show no toast.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Rebuilds the rows from the permission checks in a fixed order, attaches a new adapter, and
     * then sets each row's check state. For example, if arrayServer holds only the key of the
     * first row, position 0 is unchecked and every other position is checked. An empty arrayServer
     * leaves all rows checked.
     */
    public void loadPushNotification(ArrayList<String> arrayServer) {
        // reset list
        arrayPushSetting = new ArrayList<>();

        // read permissions
        PermessiUtil permessiUtil = new PermessiUtil(getActivity());
        // A row is added only when its permission check passes. Modules without a row are never
        // part of the disabled list that salva sends.
        if (permessiUtil.canReadOnTicket()) {
            arrayPushSetting.add(new PushNotificationSetting(getString(R.string.ticket), ModuleType.MOD_TICKET.toString()));
        }
        if (permessiUtil.canReadOnInterventi()) {
            arrayPushSetting.add(new PushNotificationSetting(getString(R.string.interventi), ModuleType.MOD_INTERVENTI.toString()));
        }
        if (permessiUtil.canReadOnCommesse()) {
            arrayPushSetting.add(new PushNotificationSetting(getString(R.string.commesse), ModuleType.MOD_COMMESSE.toString()));
        }
        if (permessiUtil.canReadOnProdotti()) {
            arrayPushSetting.add(new PushNotificationSetting(getString(R.string.prodotti), ModuleType.MOD_PRODOTTI.toString()));
        }
        if (permessiUtil.canReadOnClienti()) {
            arrayPushSetting.add(new PushNotificationSetting(getString(R.string.anagrafiche), ModuleType.MOD_CLIENTI.toString()));
        }
        if (permessiUtil.canReadOnImpianti()) {
            arrayPushSetting.add(new PushNotificationSetting(getString(R.string.impianti), ModuleType.MOD_IMPIANTI.toString()));
        }
        if (permessiUtil.canReadOnCrm()) {
            arrayPushSetting.add(new PushNotificationSetting(getString(R.string.crm), ModuleType.MOD_OPPORTUNITA.toString()));
        }
        if (permessiUtil.canReadOnCrm()) {
            arrayPushSetting.add(new PushNotificationSetting(getString(R.string.mezzi), ModuleType.MOD_MEZZI.toString()));
        }

        // create adapter
        adapter = new PushNotificationSettingAdapter(getActivity(), arrayPushSetting);
        // The adapter must be set before setItemChecked, so the positions exist in the view.
        push_notifications.setAdapter(adapter);

        // uncheck modules disabled at server, check all others
        for (PushNotificationSetting setting : arrayPushSetting) {
            // Position of this row in the list, used directly as the ListView position.
            int index = arrayPushSetting.indexOf(setting);
            boolean setNotification = true;
            // Linear scan of the server keys using exact, case-sensitive String.equals.
            for (String server : arrayServer) {
                if (server.equals(setting.getKey())) {
                    setNotification = false;
                    break;
                }
            }
            if (!setNotification) {
                push_notifications.setItemChecked(index, false);
            } else {
                push_notifications.setItemChecked(index, true);
            }
        }
    }

    /**
     * Rebuilds the disabled list from the current check state. Every row whose position is not
     * checked is included, since SparseBooleanArray.get returns false for positions never set. For
     * example, with three rows and only position 1 checked, the keys of rows 0 and 2 are sent.
     * getCheckedItemPositions returns null unless the list uses a choice mode.
     */
    private void salva() {
        SparseBooleanArray checked = push_notifications.getCheckedItemPositions();

        ArrayList<String> disabled_modules = new ArrayList<>();
        for (int i = 0; i < arrayPushSetting.size(); i++) {
            if (!checked.get(i)) {
                disabled_modules.add(arrayPushSetting.get(i).getKey());
            }
        }
        LoadingDialog.getLoadingDialog(activity).show();

        // On HTTP 200 with status_code 1 the host is told the save succeeded. Other outcomes get
        // the same error handling as loadData.
        WsCommon.saveSettings(getActivity(), disabled_modules, new ApiCallback() {
            @Override
            public void onResponse(int httpresponse, JSONObject jsonResponse) {

                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (httpresponse == 200) {
                    try {
                        int status_code = jsonResponse.getInt("status_code");
                        String message = jsonResponse.getString("message");
                        if (status_code == 1) {
                            mListener.onPushNotificationSave();
                        } else {
                            // show error reason
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException je) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {

                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
}
