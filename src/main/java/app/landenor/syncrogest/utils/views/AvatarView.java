/*
 * Shows a round avatar either as a remote image or, when there is no URL or the download fails, as
 * one uppercase letter tinted with a hex colour. loadImage picks the path, and fallBackColor
 * serves both the no-URL case and Picasso's error callback; each path flips visibility between the
 * image and the letter container, so whichever ran last decides what is shown.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.LogUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class AvatarView extends RelativeLayout {


    /**
     * Child views looked up from the inflated avatar_view layout in init; every constructor calls
     * init, and the methods below depend on it.
     */
    ImageView image, borderAvatar;
    TextView imageText;
    FrameLayout imageContainer;
    OvalView imageShape;
    TextView utente_nome;


    public AvatarView(Context context) {
        super(context);
        init(null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // With this as the root, the layout's children are attached to this view, so the returned
        // view is this and the lookups search its children.
        View inflate = inflate(getContext(), R.layout.avatar_view, this);
        image = (ImageView) inflate.findViewById(R.id.image);
        imageText = (TextView) inflate.findViewById(R.id.imageText);
        imageShape = (OvalView) inflate.findViewById(R.id.ovalView);
        imageContainer = (FrameLayout) inflate.findViewById(R.id.image_container);
        utente_nome = (TextView) inflate.findViewById(R.id.li_utente_nome);
        borderAvatar = (ImageView) inflate.findViewById(R.id.borderAvatar);
    }

    public void loadImage(final String avatarText, final String imageUrl, final String avatarColor, String extraText) {
        if (imageUrl != null && !imageUrl.equals("")) {
            imageContainer.setVisibility(GONE);
            image.setVisibility(VISIBLE);
            // The oval goes transparent and the border is tinted gray by multiplying, so the photo
            // shows through; fallBackColor repaints both if the load fails.
            imageShape.setColor(getResources().getColor(android.R.color.transparent));
            borderAvatar.setColorFilter(ContextCompat.getColor(getContext(), R.color.dark_gray), PorterDuff.Mode.MULTIPLY);
            Picasso.with(getContext()).load(imageUrl).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    //Do nothing
                }

                @Override
                public void onError() {
                    fallBackColor(avatarText, avatarColor);
                }
            });
        } else {
            // Cancelling any pending load into image keeps a request from an earlier call from
            // finishing into the hidden image later.
            Picasso.with(getContext()).cancelRequest(image);
            fallBackColor(avatarText, avatarColor);
        }
    }

    public void fallBackColor(String avatarText,  String avatarColor) {
        imageContainer.setVisibility(VISIBLE);
        image.setVisibility(GONE);
        imageShape.setColor(getResources().getColor(R.color.full_white));
        if (avatarColor != null && !avatarColor.equals("")) {
            try {
                //Add hashtag if it is missing
                if (!avatarColor.startsWith("#")) {
                    avatarColor = "#" + avatarColor;
                }
                // Example: 'FF5722' becomes '#FF5722'. A string that Color.parseColor rejects
                // throws on the border call, is logged, and leaves both tints as they were; with
                // no colour at all they also keep their old tint.
                borderAvatar.setColorFilter(Color.parseColor(avatarColor), PorterDuff.Mode.SRC_IN);
                imageText.setTextColor(Color.parseColor(avatarColor));
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        // Only the first character is shown, uppercased: 'xyz' gives 'X'. Null or empty text
        // leaves the previous letter in place.
        if(avatarText != null) {
            if (avatarText.length() > 1) {
                imageText.setText(avatarText.substring(0, 1).toUpperCase(Locale.US));
            } else if (avatarText.length() == 1) {
                imageText.setText(avatarText.toUpperCase());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
