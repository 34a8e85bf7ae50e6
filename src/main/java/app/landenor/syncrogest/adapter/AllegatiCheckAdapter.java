/*
 * Lists attachments as rows with name, formatted size and extension icon, plus a checkmark shown
 * only for items whose isChecked flag is true. getView builds a row and its ViewHolderItem only
 * when no recycled view is passed, and otherwise takes the holder from the view's tag. Each bind
 * resets text and hides the checkmark, then sets them again from the Allegato at that position.
 * The list is held by reference and can be read or swapped through getAllegati and setAllegati, so
 * callers can read the checked state from the same objects the rows show.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Allegato;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class AllegatiCheckAdapter extends BaseAdapter {

    private Activity act;
    private ArrayList<Allegato> allegati;

    public AllegatiCheckAdapter(Activity act,
                                ArrayList<Allegato> allegati) {
        this.act = act;
        this.allegati = allegati;
    }

    @Override
    public int getCount() {
        return allegati.size();
    }

    @Override
    public Object getItem(int i) {
        return allegati.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The file id string is parsed as the row id, e.g. "42" gives 42; a non-numeric id throws
        // NumberFormatException.
        return Integer.parseInt(allegati.get(i).getFile_id());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // Inflation and the four view lookups happen only for new rows; recycled rows reuse the
        // cached holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.act
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.listitem_allegato_check, parent, false);
            viewHolder = new ViewHolderItem();

            viewHolder.allegato_nome = (TextView) convertView
                    .findViewById(R.id.allegato_nome);
            viewHolder.allegato_size = (TextView) convertView
                    .findViewById(R.id.allegato_size);
            viewHolder.allegato_image = (ImageView) convertView
                    .findViewById(R.id.allegato_image);
            // This view exists only in this row layout and drives the checked state.
            viewHolder.img_checkmark = (ImageView) convertView
                    .findViewById(R.id.img_checkmark);



            // Storing the holder as the tag lets the else branch recover it without searching the
            // view tree again.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        Allegato allegato = allegati.get(position);

        // A null entry leaves the row's previous content untouched.
        if(allegato != null) {

            // Clears the text and hides the checkmark, because a recycled row still shows the
            // previous item's values and the fields below are set only when present.
            resetViewElements(viewHolder);

            // Falls back to the original name only when the stored name is null.
            if(allegato.getFileName() != null) {
                viewHolder.allegato_nome.setText(allegato.getFileName());
            } else if (allegato.getFileOrigName() != null) {
                viewHolder.allegato_nome.setText(allegato.getFileOrigName());
            }

            // The checkmark is read from the item on every bind, so changing isChecked takes
            // effect once the list redraws.
            if(allegato.isChecked()) {
                viewHolder.img_checkmark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_checkmark.setVisibility(View.GONE);
            }


            if(allegato.getFileSize() != null) {

                double bytes = allegato.getFileSize();

                // E.g. 5.5 formats as "05.5" and 1234.5678 as "1234.568". The digits are padded to
                // two integer places, at most three decimals are kept, and locale separators are
                // used; the size is printed unscaled.
                NumberFormat formatter = new DecimalFormat("00.###");

                viewHolder.allegato_size.setText(formatter.format(bytes).toString() + " KB");
            }

            String ext = allegato.getFileExt();

            viewHolder.allegato_image.setVisibility(View.VISIBLE);

            // First matching substring wins, in this order: images, archives, xml, otf, pdf, txt,
            // html, mp3, gif. E.g. ".7z" gets the zip icon, and unmatched extensions get the
            // generic document icon.
            if((ext.contains("jpg")) || (ext.contains("jpeg")) ||
                    (ext.contains("png")) || (ext.contains("bmp"))) {
                viewHolder.allegato_image.setImageResource(R.drawable.icons8_image_file_50);
            } else if ((ext.contains("zip")) ||
                    (ext.contains("7z")) || (ext.contains("rar")) || (ext.contains("tgz"))){
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_zip_50);
            } else if (ext.contains("xml")) {
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_xml_50);
            } else if (ext.contains("otf")) {
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_otf_50);
            } else if (ext.contains("pdf")) {
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_pdf_50_2);
            } else if (ext.contains("txt")) {
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_document_50);
            } else if (ext.contains("html")) {
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_html_filetype_50);
            } else if (ext.contains("mp3")) {
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_audio_file_50);
            } else if (ext.contains("gif")) {
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_gif_50);
            } else {
                viewHolder.allegato_image.setImageResource(R.drawable.ic_icons8_document_50);
            }
        }


        return convertView;
    }

    /**
     * Cached child views for one row, including the checkmark image.
     */
    static class ViewHolderItem {
        TextView allegato_nome;
        TextView allegato_size;
        ImageView allegato_image;
        ImageView img_checkmark;
    }

    /**
     * The icon is left alone because every path of the extension chain sets it.
     */
    private void resetViewElements(final ViewHolderItem viewHolder) {
        viewHolder.allegato_nome.setText("");
        viewHolder.allegato_size.setText("");
        viewHolder.img_checkmark.setVisibility(View.GONE);
    }

    /**
     * Returns the held list itself, so edits to it affect what the rows show.
     */
    public ArrayList<Allegato> getAllegati() {
        return allegati;
    }

    /**
     * Only swaps the reference; the rows redraw once notifyDataSetChanged is called on this
     * adapter.
     */
    public void setAllegati(ArrayList<Allegato> allegati) {
        this.allegati = allegati;
    }

}
