/*
 * Describes each action button of a bottom bar by a numeric code, a localized label and a tinted
 * icon. A static table built once at class load maps codes back to constants for valueOf(int).
 * getTitle resolves a string resource for the constant and upper-cases some of them. setButton
 * puts a drawable and an SRC_IN colour filter on a supplied ImageView. Both dispatch through
 * valueOf on the constant's own code, which always returns the same constant because the table
 * holds every value.
 */
package app.landenor.syncrogest.entities.enums;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;

import java.util.HashMap;
import java.util.Map;

public enum BottomBarButton {
    NONE(0),
    BACK(1),
    OTHER(2),
    UPDATE(3),
    DELETE(4),
    ADD(5),
    CALL(6),
    DIRECTIONS(7),
    SAVE(8),
    SIGN(9),
    EMAIL(10),
    PREVIEWPDF(11),
    SCAN(12),
    CALENDAR(13),
    CONVERTI_INTERVENTO(14),
    NEW_COMMENT(15),
    ALLEGATI(16),
    ADD_CONTACT(17),
    SAVE_RESPONSE(18),
    CHECKLIST(19),
    ASSIGN(20);

    /**
     * Raw map from Integer code to constant. It is declared after the constants, so its
     * initializer runs before the static block fills it. Codes are unique, 0 to 20, so no entry
     * overwrites another.
     */
    private static Map map = new HashMap<>();

    /**
     * Numeric code handed out by getValue and used as the map key; for every constant as listed it
     * equals the ordinal.
     */
    private int value;

    private BottomBarButton(int value) {
        this.value = value;
    }

    static {
        // Runs once when the class loads, after all constants exist, and registers each one under
        // its code.
        for (BottomBarButton f : values()) {
            map.put(f.value, f);
        }
    }

    /**
     * Overloads the generated valueOf(String) with an integer lookup. A code with no constant,
     * such as 21 or -1, yields null. The cast is needed because the map is untyped.
     */
    public static BottomBarButton valueOf(int pageType) {
        return (BottomBarButton) map.get(pageType);
    }

    /**
     * Returns the label text from the context's string resources. NEW_COMMENT, ALLEGATI, CHECKLIST
     * and ASSIGN are upper-cased with the default locale, while the others come back as stored in
     * resources. NONE falls to the default and gets the literal NONE.
     */
    public String getTitle(Context context) {
        BottomBarButton block = BottomBarButton.valueOf(this.value);

        // block is never null here because the map holds every constant; a null switch target
        // would throw NullPointerException.
        switch (block) {
            case BACK:
                return context.getResources().getString(R.string.bottom_bar_back);
            case OTHER:
                return context.getResources().getString(R.string.bottom_bar_other);
            case UPDATE:
                return context.getResources().getString(R.string.bottom_bar_update);
            case DELETE:
                return context.getResources().getString(R.string.bottom_bar_delete);
            case ADD:
                return context.getResources().getString(R.string.bottom_bar_add);
            case CALL:
                return context.getResources().getString(R.string.bottom_bar_call);
            case SAVE:
                return context.getResources().getString(R.string.bottom_bar_save);
            case DIRECTIONS:
                return context.getResources().getString(R.string.bottom_bar_directions);
            case SIGN:
                return context.getResources().getString(R.string.bottom_bar_sign);
            case EMAIL:
                return context.getResources().getString(R.string.bottom_bar_send);
            case PREVIEWPDF:
                return context.getResources().getString(R.string.bottom_bar_preview_pdf);
            case SCAN:
                return context.getString(R.string.Scan);
            case CALENDAR:
                return context.getString(R.string.calendar);
            case CONVERTI_INTERVENTO:
                return context.getString(R.string.converti_intervento);
            case NEW_COMMENT:
                return context.getString(R.string.nuovo_commento).toUpperCase();
            case ALLEGATI:
                return context.getString(R.string.allegati).toUpperCase();
            case ADD_CONTACT:
                return context.getString(R.string.esporta);
            case SAVE_RESPONSE:
                return context.getString(R.string.save_response);
            case CHECKLIST:
                return context.getString(R.string.checklist).toUpperCase();
            case ASSIGN:
                return context.getString(R.string.assign).toUpperCase();
            default:
                return "NONE";
        }
    }

    /**
     * Sets the icon and an SRC_IN tint, which replaces the drawable's colours with the chosen
     * colour while keeping its alpha. The button must be non-null, and each case replaces any
     * previous tint.
     */
    public void setButton(Context context, ImageView button) {
        BottomBarButton block = BottomBarButton.valueOf(this.value);
        switch (block) {
            case BACK:
                button.setImageResource(R.drawable.icons8_back_50);
                // BACK is tinted yellowDark and most other actions white, while UPDATE, ADD and
                // SAVE use green and DELETE uses red.
                button.setColorFilter(ContextCompat.getColor(context, R.color.yellowDark), PorterDuff.Mode.SRC_IN);
                break;
            case OTHER:
                button.setImageResource(R.drawable.icons8_ellipsis_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case UPDATE:
                button.setImageResource(R.drawable.icons8_edit_file_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_IN);
                break;
            case DELETE:
                button.setImageResource(R.drawable.icons8_delete_bin_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN);
                break;
            case ADD:
                button.setImageResource(R.drawable.icons8_add_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_IN);
                break;
            case CALL:
                button.setImageResource(R.drawable.icons8_phone_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case SAVE:
                button.setImageResource(R.drawable.icons8_checkmark_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_IN);
                break;
            case DIRECTIONS:
                button.setImageResource(R.drawable.icons8_route_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case SIGN:
                button.setImageResource(R.drawable.icons8_pencil_drawing_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case EMAIL:
                button.setImageResource(R.drawable.icons8_mailing_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case PREVIEWPDF:
                button.setImageResource(R.drawable.icons8_pdf_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case SCAN:
                button.setImageResource(R.drawable.ic_icons8_barcode_scanner_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.blue), PorterDuff.Mode.SRC_IN);
                break;
            case CALENDAR:
                button.setImageResource(R.drawable.icons8_calendar_3_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case CONVERTI_INTERVENTO:
                button.setImageResource(R.drawable.icons8_maintenance_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case NEW_COMMENT:
                button.setImageResource(R.drawable.icons8_add_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case ALLEGATI:
                button.setImageResource(R.drawable.icons8_attach_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case ADD_CONTACT:
                button.setImageResource(R.drawable.icons8_contact_50);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case SAVE_RESPONSE:
                button.setImageResource(R.drawable.ic_arrow_right);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case CHECKLIST:
                button.setImageResource(R.drawable.icons_checklist);
                button.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            // ASSIGN uses the same drawable as CHECKLIST; only the yellowDark tint tells them
            // apart.
            case ASSIGN:
                button.setImageResource(R.drawable.icons_checklist);
                button.setColorFilter(ContextCompat.getColor(context, R.color.yellowDark), PorterDuff.Mode.SRC_IN);
                break;
            default:
                // NONE reaches here: only the yellowDark tint is applied, and whatever image is
                // already on the view is left unchanged.
                button.setColorFilter(ContextCompat.getColor(context, R.color.yellowDark), PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * This is the code stored in the map, so passing it to valueOf(int) returns this constant.
     */
    public int getValue() {
        return value;
    }
}
