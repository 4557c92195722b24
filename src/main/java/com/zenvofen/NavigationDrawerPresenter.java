/*
 * Binds the items of a navigation drawer and animates a focus highlight that slides between them.
 * When an item gains focus, its position is compared with the previously selected position to
 * choose the slide direction. The newly focused row then slides in and the previously focused row
 * slides out, after which the new position is recorded; focusedView and selectedPosition are the
 * state these calls share. Each row gets its own lazily created FocusAnimator, cached in the row's
 * tag, which animates two child views' margins over 150 ms. itemViews lets restoreFocus focus the
 * live TV item, and clicks go to MainActivity.openSelectedMenuItem.
 */
package com.zenvofen;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.ApiConfig;
import com.utils.ImageLoader;
import com.model.NavigationDrawerItem;
import com.olatv.tv.R;
import com.view.activities.MainActivity;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

public class NavigationDrawerPresenter extends Presenter {

    private int selectedPosition;
    private ViewGroup focusedView = null;
    private Dictionary<View, Drawable> viewDrawables = new Hashtable<>();
    /**
     * Filled on each bind and keyed by the item's index in items, which is the index that
     * restoreFocus looks up.
     */
    private Dictionary<Integer, View> itemViews = new Hashtable<>();

    /**
     * Moves currentOffset from startOffset to startOffset plus offsetDistance on TimeAnimator
     * ticks, and applies each value as opposing left and right margins.
     */
    static class FocusAnimator implements TimeAnimator.TimeListener {
        private final ViewGroup container;
        private final int durationMs;
        private final TimeAnimator animator = new TimeAnimator();
        private float width;
        private float startOffset;
        private float offsetDistance;
        private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        private boolean movesRight = false;
        private float currentOffset = 0;
        private boolean selected  = false;

        FocusAnimator(ViewGroup container, int animDurationMs) {
            this.container = container;
            durationMs = animDurationMs;
            animator.setTimeListener(this);
        }

        /**
         * Shifts selectedLayout and selectedContainer by the same offset in opposite directions.
         * For example, when selected and moving right, the layout gets rightMargin +offset and
         * leftMargin -offset, while the container gets the reverse. Both views are pinned to
         * width, so only their position changes.
         */
        private void applyMargins(){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.findViewById(R.id.selectedLayout).getLayoutParams();
            RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) container.findViewById(R.id.selectedContainer).getLayoutParams();
            if (selected) {
                if (movesRight) {
                    layoutParams.rightMargin = (int)currentOffset;
                    layoutParams.leftMargin = -(int)currentOffset;
                }else {
                    layoutParams.leftMargin = (int)currentOffset;
                    layoutParams.rightMargin = -(int)currentOffset;
                }
            } else {
                if (movesRight) {
                    layoutParams.leftMargin = (int)currentOffset;
                    layoutParams.rightMargin = -(int)currentOffset;
                }else {
                    layoutParams.rightMargin = (int)currentOffset;
                    layoutParams.leftMargin = -(int)currentOffset;
                }
            }

            // The container's margins mirror the layout's for each combination of selected and
            // movesRight.
            if (selected) {
                if (!movesRight) {
                    containerLayoutParams.rightMargin = (int) currentOffset;
                    containerLayoutParams.leftMargin = -(int) currentOffset;
                } else {
                    containerLayoutParams.leftMargin = (int) currentOffset;
                    containerLayoutParams.rightMargin = -(int) currentOffset;
                }
            } else {
                if (!movesRight) {
                    containerLayoutParams.leftMargin = (int) currentOffset;
                    containerLayoutParams.rightMargin = -(int) currentOffset;
                } else {
                    containerLayoutParams.rightMargin = (int) currentOffset;
                    containerLayoutParams.leftMargin = -(int) currentOffset;
                }
            }
            layoutParams.width = (int)width;
            containerLayoutParams.width = (int)width;
            container.findViewById(R.id.selectedLayout).setLayoutParams(layoutParams);
            container.findViewById(R.id.selectedContainer).setLayoutParams(containerLayoutParams);
            container.requestLayout();
        }

        void slide(boolean selected, boolean movesRight) {
            slideTo(selected, movesRight, true);
        }

        /**
         * Cancels any running slide first, so the direction and offsets are not changed under an
         * animation that is still ticking.
         */
        void slideTo(boolean selected, boolean movesRight, boolean anim) {

            cancel();
            this.movesRight = movesRight;
            this.selected = selected;

            // Non-RelativeLayout containers only record the flags and skip the animation.
            if(!(container instanceof RelativeLayout)) return;

            // Converts 140dp to pixels; for example, a density of 2.0 gives 280.
            int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, container.getContext().getResources().getDisplayMetrics());

            this.width = w;
            // Selected rows slide from offset w to 0, and deselected rows slide from 0 to w. With
            // w = 280, a selected row starts at 280 and moves by -280.
            currentOffset = startOffset = (selected? w: 0);
            offsetDistance = selected? -w:w;

            if (anim) {
                applyMargins();
                animator.start();
            } else {
                // Without animation the offset jumps straight to the end value, so a first focus
                // appears in place.
                currentOffset = startOffset + offsetDistance;
                applyMargins();
            }
        }

        void cancel() {
            animator.end();
        }

        @Override
        public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
            float fraction;
            // At or past the duration the fraction is clamped to 1 and the animator ends, so the
            // last frame lands exactly on the target.
            if (totalTime >= durationMs) {
                fraction = 1;
                animation.end();
            } else {
                // For example, 75 ms of 150 gives 0.5, which AccelerateDecelerate maps to 0.5, so
                // a selected row with w = 280 sits at offset 140.
                fraction = (float) ((double) totalTime / durationMs);
            }
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            currentOffset = startOffset + (offsetDistance * fraction);
            applyMargins();
        }
    }

    private Context context;
    private final ArrayList<NavigationDrawerItem> items;

    public NavigationDrawerPresenter(Context context, ArrayList<NavigationDrawerItem> items) {
        this.context = context;
        this.items = items;

    }

    /**
     * Uses a keyed tag, so each row keeps one animator across binds and slideTo can cancel that
     * row's own running slide.
     */
    private FocusAnimator getFocusAnimator(ViewGroup row) {
        FocusAnimator focusAnimator =
                (FocusAnimator) row.getTag(R.id.custom_focus_animator);
        if (focusAnimator == null) {
            focusAnimator = new FocusAnimator(
                    row, 150);
            row.setTag(R.id.custom_focus_animator, focusAnimator);
        }
        return focusAnimator;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        NavigationDrawerItem menuItem = (NavigationDrawerItem) item;

        // Uses equals; an item missing from items gives -1, and for duplicates the first index is
        // used.
        final int position = items.indexOf(menuItem);

        viewHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    view.setSelected(true);
                    if(viewHolder.view instanceof ViewGroup) {

                        if (focusedView != null) {
                            // The direction flag is true when the newly focused item lies before
                            // the previously selected one. Both rows slide with the same flag, so
                            // one slides out as the other slides in.
                            getFocusAnimator((ViewGroup) viewHolder.view).slide(true, getSelectedPosition() > position);
                            getFocusAnimator(focusedView).slide(false, getSelectedPosition() > position);
                        }else {
                            getFocusAnimator((ViewGroup) viewHolder.view).slideTo(true, getSelectedPosition() > position, false);
                        }
                        focusedView = (ViewGroup) viewHolder.view;

                    }
                    // Recorded after the slides, so their direction was computed against the
                    // previous position.
                    setSelectedPosition(position);
                }
            }
        });

        if(menuItem.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.navigation_drawer_sports)) ||
                menuItem.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.navigation_drawer_exit)) ||
                menuItem.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.toolbar_search_hint))){
            viewHolder.view.findViewById(R.id.seeMoreImageViewSelected).setVisibility(View.INVISIBLE);
        } else {
            viewHolder.view.findViewById(R.id.seeMoreImageViewSelected).setVisibility(View.VISIBLE);
        }

        // Titles are matched case-insensitively against localized strings. This test runs last, so
        // it sets the final visibility of the see-more image.
        if(menuItem.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.navigation_drawer_exit)) ||
                menuItem.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.navigation_drawer_my_watchlist)) ||
                menuItem.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.navigation_drawer_settings)) ||
                menuItem.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.toolbar_search_hint))){
            viewHolder.view.findViewById(R.id.seeMoreImageViewSelected).setVisibility(View.INVISIBLE);
        } else {
            viewHolder.view.findViewById(R.id.seeMoreImageViewSelected).setVisibility(View.VISIBLE);
        }

        itemViews.put(position, viewHolder.view);
        // The plain tag and the keyed animator tag are stored separately, so neither overwrites
        // the other.
        viewHolder.view.setTag(viewHolder);
        ((TextView)viewHolder.view.findViewById(R.id.item_text_selected)).setText(menuItem.getTitle());
        ImageView menuImage = viewHolder.view.findViewById(R.id.item_image);

        if(menuItem.getImageUrl() != null && !menuItem.getImageUrl().isEmpty()){
            // replace rewrites every "sb" in the path, so "sb/a.png" becomes "sb/public/a.png".
            // The result is prefixed with the base URL and loaded at 400x225.
            ImageLoader.load(ApiConfig.BASE_URL + (menuItem.getImageUrl().replace("sb", "sb/public")), 400, 225, null).into(menuImage);
        }else {
            // A null or empty URL falls back to the item's local image resource.
            menuImage.setImageResource(menuItem.getImageResId());
        }

        ImageView menuImageSelected = viewHolder.view.findViewById(R.id.item_image_selected);

        if(menuItem.getImageUrl() != null && !menuItem.getImageUrl().isEmpty()) {
            ImageLoader.load(ApiConfig.BASE_URL + (menuItem.getImageUrl().replace("sb", "sb/public")), 400, 225, null).into(menuImageSelected);
        }else {
            menuImageSelected.setImageResource(menuItem.getImageResId());
        }

        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).openSelectedMenuItem();
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.list_item_navigation_drawer_new, parent, false);

        // The root is made focusable directly because no card wraps it.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);

        return new ViewHolder(root);
    }

    /**
     * Slides the focused row out and forgets it, so the next focus takes the no-animation path.
     */
    public void clearFocus() {
        if(focusedView == null)  return; //No need to clear

        FocusAnimator animator = getFocusAnimator(focusedView);
        animator.slide(false, true);

        focusedView = null;
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does nothing unless the context is MainActivity, or if the live TV index was never bound.
     */
    public void restoreFocus(){

        if(context instanceof MainActivity) {
            int liveTvIndex = ((MainActivity) context).getLiveTvIndex();
            if(itemViews.get(liveTvIndex) != null) {
                itemViews.get(liveTvIndex).requestFocus();
            }
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

}
