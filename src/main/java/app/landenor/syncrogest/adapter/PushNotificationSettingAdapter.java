/*
 * Backs a list of push notification types with a BaseAdapter, reusing each row's child views
 * through a holder stored in the view tag. Each row's text comes from the setting at that
 * position. The checkbox is looked up and stored but is not set by this adapter.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.PushNotificationSetting;

import java.util.ArrayList;

/**
 * PushNotificationSettingAdapter
 * Implementa BaseAdapter per la lista di tipologie PUSH notification abilitate
 */
public class PushNotificationSettingAdapter extends BaseAdapter {

    private Activity act;
    private ArrayList<PushNotificationSetting> arrayPushSettings;

    public PushNotificationSettingAdapter(Activity act, ArrayList<PushNotificationSetting> arrayPushSettings) {
        this.act = act;
        this.arrayPushSettings = arrayPushSettings;
    }

    @Override
    public int getCount() {
        return arrayPushSettings.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayPushSettings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Settings have no id of their own, so the position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem item;

        // A new row is inflated only when no view is offered for reuse; otherwise the holder saved
        // in the tag is reused.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_checkable_push_notification, parent, false);

            item = new ViewHolderItem();
            item.text = convertView.findViewById(R.id.text);
            item.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(item);

        } else {
            item = (ViewHolderItem) convertView.getTag();
        }

        // Only the text is set on each bind, so a reused row's checkbox keeps whatever state it
        // last had.
        item.text.setText(arrayPushSettings.get(position).getText());

        return convertView;
    }

    /**
     * ViewHolderItem Class
     * Holder per il BaseAdapter
     */
    static class ViewHolderItem {
        TextView text;
        CheckBox icon;
    }

}
