/*
 * Binds the search category cards. Each SearchMenu supplies an image resource, a category key
 * mapped to a localized title, and a result count capped at "20+". The cards are ImageCardView
 * subclasses. A selection change recolors the card, red when selected and gray otherwise, and
 * reports the item stored in the card's tag to the MenuSelectedListener. Pressing up on a card
 * moves focus to the view with id kb, and every unhandled move is consumed.
 */
package com.zenvofen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import androidx.appcompat.view.ContextThemeWrapper;

import com.model.SearchMenu;
import com.olatv.tv.R;

/*
 * Presenter for the search menu cards; each card is an ImageCardView
 * showing a result category and its result count.
 */
public class SearchMenuPresenter extends Presenter {

    private MenuSelectedListener listener;
    /**
     * Both colors start at -1 and are reloaded each time onCreateViewHolder runs.
     */
    private int focusedColor = -1;
    private int unfocusedColor = -1;
    private Drawable icon;
    private Context context;

    public interface MenuSelectedListener {
        void onMenuSelected(Object item);
    }

    public SearchMenuPresenter(Context context) {
        this.context = context;
    }

    /**
     * Unknown keys give an empty string, which yields a title like " ( 5 )". A null key throws
     * NullPointerException, as with any switch on a String.
     */
    private String getMenuTitle(String type){
        switch (type) {
            case "TV_SERIES":
                return context.getResources().getString(R.string.search_menu_tv_series);
            case "MOVIES":
                return context.getResources().getString(R.string.search_menu_movies);
            case "CHANNELS":
                return context.getResources().getString(R.string.search_menu_channel);
            case "EPG_EVENTS":
                return context.getResources().getString(R.string.search_menu_live_tv);

            default:
                return "";
        }
    }

    /**
     * Paints both the card and its info_field, so the text area matches the card background.
     */
    private void updateColors(ImageCardView view, boolean focused) {
        int color = focused ? focusedColor : unfocusedColor;
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        SearchMenu searchMenu = (SearchMenu) item;

        ImageCardView cardView = (ImageCardView)viewHolder.view;
        // setSelected reads this tag to report the bound item to the listener.
        cardView.setTag(item);

        // A bgImageRes of 0 skips image, title and padding setup, so a recycled card keeps what
        // it showed before.
        if (searchMenu.bgImageRes != 0) {
            Resources resource = cardView.getResources();

            int cardWidth = resource.getDimensionPixelSize(R.dimen.search_menu_card_width);
            int cardHeight = resource.getDimensionPixelSize(R.dimen.search_menu_card_height);

            SearchMenuViewHolder holder = (SearchMenuViewHolder) viewHolder;
            ViewGroup.LayoutParams layoutParams  = holder.imageView.getLayoutParams();
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
            holder.imageView.setLayoutParams(layoutParams);

            // For example, 25 results become "20+" and 7 stay "7", giving a title such as "<movies
            // title> ( 7 )".
            String size = searchMenu.videoItemSize > 20 ? "20+" : String.valueOf(searchMenu.videoItemSize);

            holder.imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, searchMenu.bgImageRes));
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.title.setText(getMenuTitle(searchMenu.title) + " ( "+size + " )");

            // Replaces the creation-time padding, which kept only the right value.
            cardView.setPadding(0, 10, 10, 10);
        }
        ((SearchMenuViewHolder)viewHolder).title.setMaxLines(1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        unfocusedColor = androidx.core.content.ContextCompat.getColor(parent.getContext(), R.color.gray_1);
        focusedColor = androidx.core.content.ContextCompat.getColor(parent.getContext(), R.color.red_1);
        icon = parent.getResources().getDrawable(R.drawable.ic_tv_shows, null);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.search_menu_item, parent, false);

        ImageCardView cardView = new ImageCardView(new ContextThemeWrapper(context, R.style.CustomImageCardTheme)) {
            @Override
            public boolean dispatchUnhandledMove(View focused, int direction) {
                // Only up is redirected. Returning true consumes every unhandled move, so other
                // directions leave focus where it is.
                if(direction == View.FOCUS_UP){
                    getRootView().findViewById(R.id.kb).requestFocus();
                }
                return true;
            }

            @Override
            public void setSelected(boolean selected) {
                // Fires on both selection and deselection, and passes the tagged item each time.
                updateColors(this, selected);
                if(listener != null){
                    listener.onMenuSelected(getTag());
                }
                super.setSelected(selected);
            }
        };

        // Clears top, bottom and left padding while keeping the theme's right padding.
        cardView.setPadding(0,0, cardView.getPaddingRight(),0);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Colors are loaded earlier in this method, so the initial gray is already set.
        updateColors(cardView, false);
        cardView.addView(root);

        return new SearchMenuViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Clears the ImageCardView's built-in badge and main images.
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

    private class SearchMenuViewHolder extends ViewHolder {
        public TextView title;
        public ImageView imageView;

        public SearchMenuViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            imageView = view.findViewById(R.id.image_view);
        }
    }

    /**
     * setSelected reads this field at call time, so a listener set after cards exist still
     * receives later selections.
     */
    public void setListener(MenuSelectedListener listener) {
        this.listener = listener;
    }
}
