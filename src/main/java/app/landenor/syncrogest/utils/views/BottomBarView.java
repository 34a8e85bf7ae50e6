/*
 * Builds a horizontal bar of equal-width buttons from an ordered map of button type to click
 * listener. Every addButton or removeButton clears the bar and rebuilds it in reload, which also
 * recomputes the overflow set; the overflow entry opens a popup, and a chosen item is routed
 * through onOtherButtonClick to the listener in the main map.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.BottomBarButton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vista per la Bottom Bar
 * Ha limitNumberOfVisible slot nella barra (4 di default):
 * - La barra riempie gli slot nell'ordine in cui riceve i pulsanti
 * - Se i pulsanti superano gli slot, l'ultimo slot diventa "altro"
 * - Se si clicca su "altro" si ottiene la lista dei pulsanti nascosti
 */
public class BottomBarView extends LinearLayout {

    /**
     * Insertion order is the slot order. Putting a key that is already present swaps its listener
     * but keeps its original position.
     */
    private LinkedHashMap<BottomBarButton, OnClickListener> buttonArray;
    /**
     * Overflow buttons, cleared and refilled on every reload; the popup reads it at click time, so
     * it matches the latest rebuild.
     */
    private LinkedHashMap<BottomBarButton, OnClickListener> hiddenButtons;
    /**
     * Never added to the layout; it only carries a listener so onOtherButtonClick can fire it
     * through callOnClick.
     */
    private View hiddenView;
    private Context context;
    private AttributeSet attrs;

    private int limitNumberOfVisible = 4;

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        buttonArray = new LinkedHashMap<>();
        hiddenButtons = new LinkedHashMap<>();
        hiddenView = new View(context, attrs);
        hiddenView.setVisibility(GONE);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(context.getResources().getColor(R.color.dark_gray_background));
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addButton(BottomBarButton action, OnClickListener onClickListener) {
        buttonArray.put(action, onClickListener);
        reload();
    }

    public void removeButton(BottomBarButton action) {
        if (buttonArray.containsKey(action)) {
            buttonArray.remove(action);
            reload();
        }
    }

    /**
     * Trace with limit 4: three buttons show all three; four show all four, since the last slot
     * need not overflow; five show the first three plus an 'other' button, with the fourth and
     * fifth hidden. With a limit of 0 or less every button goes to the hidden map and no 'other'
     * button is drawn.
     */
    private void reload() {
        this.removeAllViews();
        hiddenButtons.clear();
        int counter = 0;
        for (Map.Entry<BottomBarButton, OnClickListener> item : buttonArray.entrySet()) {
            if (counter < limitNumberOfVisible - 1) {
                this.addView(createButton(item.getKey(), item.getValue()));
            } else if (counter == limitNumberOfVisible - 1 && buttonArray.entrySet().size() == limitNumberOfVisible) {
                this.addView(createButton(item.getKey(), item.getValue()));
            } else if (counter == limitNumberOfVisible - 1) {
                hiddenButtons.put(item.getKey(), item.getValue());
                // The popup is rebuilt on each click; every menu item uses the button's getValue
                // as both id and order, and onOtherButtonClick reads that id back.
                this.addView(createButton(BottomBarButton.OTHER, view -> {
                    PopupMenu popupMenu = new PopupMenu(context,view);
                    for (Map.Entry<BottomBarButton, OnClickListener> c: hiddenButtons.entrySet()){
                        popupMenu.getMenu().add(0, c.getKey().getValue(), c.getKey().getValue(), c.getKey().getTitle(context));
                    }
                    popupMenu.setOnMenuItemClickListener(menuItem -> {
                        onOtherButtonClick(menuItem);
                        return true;
                    });
                    popupMenu.show();
                }));
            } else {
                hiddenButtons.put(item.getKey(), item.getValue());
            }
            counter++;
        }
    }

    private LinearLayout createButton(BottomBarButton action, OnClickListener onClickListener) {
        // Inflating with a null parent drops the layout's root params, so width 0 with weight 1 is
        // set below to give every button an equal share of the bar.
        LinearLayout imageContainer = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.navbar_button, null, false);
        TextView textView = imageContainer.findViewById(R.id.navbar_button_title);
        textView.setText(action.getTitle(context));
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "TitilliumWeb-Regular.ttf"));
        textView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        ImageView imageView = imageContainer.findViewById(R.id.navbar_button_icon);
        action.setButton(context, imageView);
        imageContainer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        imageContainer.setOnClickListener(onClickListener);
        return imageContainer;
    }

    public void onOtherButtonClick(MenuItem item) {
        // The item id goes through BottomBarButton.valueOf, and the listener is taken from
        // buttonArray, not hiddenButtons; if none is found, callOnClick has nothing to run.
        hiddenView.setOnClickListener(buttonArray.get(BottomBarButton.valueOf(item.getItemId())));
        hiddenView.callOnClick();
    }

    public int getLimitNumberOfVisible() {
        return limitNumberOfVisible;
    }

    /**
     * Does not call reload; a new limit shows only after the next addButton or removeButton.
     */
    public void setLimitNumberOfVisible(int limitNumberOfVisible) {
        this.limitNumberOfVisible = limitNumberOfVisible;
    }

}
