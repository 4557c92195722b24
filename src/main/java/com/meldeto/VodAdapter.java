/*
 * Shows video-on-demand cards from an inflated layout chosen by the caller. Card image size comes
 * from screen width through overridable ratio and padding hooks. Binding loads the image, shows
 * watch progress on continue-watching images, sets a badge and picks titles for the current
 * language. Clicking a card opens the video in MainActivity, or posts an event when the video
 * screen is already showing. Because clicks cast the context to MainActivity, clicks only work
 * when the adapter is built with that activity.
 */
package com.meldeto;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ApiConfig;
import com.events.ChannelChangeEvent;
import com.events.ContinueWatchingEvent;
import com.events.OpenVodEvent;
import com.utils.DisplayUtils;
import com.utils.ImageLoader;
import com.utils.LocaleHelper;
import com.utils.ScreenUtils;
import com.model.AssetVod;
import com.olatv.tv.R;
import com.view.activities.MainActivity;
import com.view.fragments.OpenVideoFragment;
import com.view.fragments.RelatedVideosFragment;
import com.obrora.ContinueWatchingImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VodAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<com.meldeto.VodAdapter.VodViewHolder> {
    /**
     * setVods copies the caller's items into this list, so later changes to the caller's list do
     * not show here.
     */
    protected List<AssetVod> vods;
    private int layoutId;
    private Context context;
    private int cardWidth;
    private int cardHeight;
    private RelatedVideosFragment relatedFragment;
    private boolean landscape = false;

    public VodAdapter(int layout, Context context) {
        this.layoutId = layout;
        this.context = context;
        vods = new ArrayList<>();
        // Runs in the constructor, so a subclass override of getWidthRatio or getHorizontalPadding
        // runs before that subclass's own fields are initialised. Overrides must not depend on
        // those fields.
        calculateCardSize(context);
    }

    private void calculateCardSize(Context context) {
        // The width is the smaller of screen width times the ratio and the padding converted to
        // pixels. For example, 1920 × 0.25 = 480 against a larger padding gives a width of 480 and
        // a height of 480 × 9/16 = 270. With the base values of 0 and 0 both sizes are 0, and
        // applyCardSize leaves the layout alone.
        cardWidth = (int) Math.min(ScreenUtils.getScreenWidth() * getWidthRatio(), DisplayUtils.dpToPx(getHorizontalPadding(),
                context));
        cardHeight = (int) (cardWidth * getAspectRatio());
    }

    /**
     * Subclasses can override this to return their own holder.
     */
    protected VodViewHolder createViewHolder(View view) {
        return new VodViewHolder(context, view);
    }

    /**
     * Unfocused views get a transparent background and their alpha reset to 1.
     */
    public void setFocusHighlight(boolean focused, View view) {
        if (focused) {
            view.setBackground(new ColorDrawable(context.getResources().getColor(R.color.colorAccent)));
        } else {
            view.setBackground(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            view.setAlpha(1.0f);
        }
    }

    @Override
    public void onBindViewHolder(VodViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    @Override
    public VodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Makes every card root reachable by D-pad focus.
        view.setFocusable(true);

        VodViewHolder vh = createViewHolder(view);
        applyCardSize(vh);

        return vh;
    }

    public void setVods(List<AssetVod> vods) {
        this.vods.clear();
        this.vods.addAll(vods);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return vods.size();
    }

    private float getAspectRatio() {
        return 9.f / 16.f;
    }

    protected float getWidthRatio() {
        return 0.f;
    }

    protected int getHorizontalPadding() {
        return 0;
    }

    private void applyCardSize(VodViewHolder vh) {
        if (cardWidth <= 0 || cardHeight <= 0) {
            return;
        }
        // Edits the image view's existing layout params in place, once per newly created card.
        ViewGroup.LayoutParams layoutParams = vh.imageView.getLayoutParams();
        layoutParams.width = cardWidth;
        layoutParams.height = cardHeight;
    }

    /**
     * Uses cardView, imageView, title, subtitle, badge and placeholder from CardViewHolder.
     */
    class VodViewHolder extends CardViewHolder {
        public TextView briefTitle;
        private String languageKey;

        VodViewHolder(Context context, View itemView) {
            super(context, itemView);
            // The language is captured when the holder is created, so existing holders keep this
            // key after a language change.
            this.languageKey = LocaleHelper.getCurrentLanguage();
            briefTitle = itemView.findViewById(R.id.movie_title_brief);
        }

        /**
         * Highlights the title and subtitle, then forwards the event to the listener that was on
         * the card before bind wrapped it.
         */
        private void onFocusChangedInternal(View.OnFocusChangeListener externalListener, View view, boolean hasFocus) {
            setFocusHighlight(hasFocus, view.findViewById(R.id.movie_title));
            setFocusHighlight(hasFocus, view.findViewById(R.id.movie_subtitle));

            externalListener.onFocusChange(view, hasFocus);
        }

        /**
         * If the open-video fragment is already current, only an OpenVodEvent is posted. Otherwise
         * a new fragment is shown, any related-videos fragment is dismissed, and a
         * ChannelChangeEvent follows.
         */
        private void onCardClicked(AssetVod vod, View v) {
            ((MainActivity) context).dismissAllMenus();
            if (imageView instanceof ContinueWatchingImageView) {
                EventBus.getDefault().post(new ContinueWatchingEvent(vod.getId()));
            }

            if (landscape) {
                ((MainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            if (MainActivity.currentFragmentTag.equals("OpenVideoFragment")) {
                EventBus.getDefault().post(new OpenVodEvent(vod));
            } else {
                OpenVideoFragment f = OpenVideoFragment.newInstance(vod, landscape);
                if (relatedFragment != null) {
                    relatedFragment.dismiss();
                }
                ((MainActivity) context).showFragment(f, "OpenVideoFragment");
                EventBus.getDefault().post(new ChannelChangeEvent());
            }
        }

        /**
         * With a related-videos fragment, the title is the localized full title, then the
         * alternative title. Without one, it is the localized brief title, then the default title.
         * Anything else gives "". For example, with no related fragment and no entry for the
         * language, the default title is shown.
         */
        private void bindTitle(AssetVod vod, TextView titleView) {
            if (titleView == null) return;

            boolean isRelatedVideoFragment = relatedFragment != null;
            boolean hasPrimaryTitle = vod.getDefaultTitle() != null
                    && vod.getDefaultTitle().getTitle() != null;
            boolean hasTitles = vod.getTitles() != null;
            boolean hasLanguageTitle = hasTitles && vod.getTitles().get(languageKey) != null;
            boolean hasLocalizedTitle = hasTitles && hasLanguageTitle
                    && vod.getTitles().get(languageKey).getFullTitle() != null;
            boolean hasLocalizedAlternative = hasTitles && hasLanguageTitle
                    && vod.getTitles().get(languageKey).getAlternativeTitle() != null;
            boolean hasLocalizedBrief = hasTitles && hasLanguageTitle
                    && vod.getTitles().get(languageKey).getTitle() != null;

            String titleToShow = "";
            titleToShow = isRelatedVideoFragment && hasLocalizedTitle ? vod.getTitles().get(languageKey).getFullTitle()
                    : isRelatedVideoFragment && hasLocalizedAlternative ? vod.getTitles().get(languageKey).getAlternativeTitle()
                    : !isRelatedVideoFragment && hasLocalizedBrief ? vod.getTitles().get(languageKey).getTitle()
                    : !isRelatedVideoFragment && hasPrimaryTitle ? vod.getDefaultTitle().getTitle()
                    : "";
            titleView.setText(titleToShow);
        }

        /**
         * Uses the localized brief title, then the default title, then "".
         */
        private void bindBriefTitle(AssetVod vod, TextView briefTitle) {
            if (briefTitle == null) return;
            boolean hasPrimaryTitle = vod.getDefaultTitle() != null
                    && vod.getDefaultTitle().getTitle() != null;
            boolean hasTitles = vod.getTitles() != null;
            boolean hasLanguageTitle = hasTitles && vod.getTitles().get(languageKey) != null;
            boolean hasLocalizedBrief = hasTitles && hasLanguageTitle
                    && vod.getTitles().get(languageKey).getTitle() != null;
            String titleToShow = "";
            titleToShow = hasLocalizedBrief ? vod.getTitles().get(languageKey).getTitle()
                    : hasPrimaryTitle ? vod.getDefaultTitle().getTitle()
                    : "";
            briefTitle.setText(titleToShow);
        }

        public void bind(int position) {
            final AssetVod vod = vods.get(position);
            if (vod == null) return;
            // Wraps whatever focus listener the card already has, so the earlier listener is still
            // called.
            View.OnFocusChangeListener existingListener =
                    cardView.getOnFocusChangeListener();
            cardView.setOnFocusChangeListener((v, hasFocus) -> onFocusChangedInternal(existingListener, v, hasFocus));
            // The image is requested at 400×225 whatever size was computed for the card.
            ImageLoader.load(ApiConfig.IMAGE_BASE_URL + vod.getImage(), 400, 225, placeholder).into(imageView);

            // Progress shows only when position is above 0 and duration is non-zero. For example,
            // position 1800 with duration 3600 gives 50 percent. Otherwise the progress is hidden
            // on reused cards.
            if (imageView instanceof ContinueWatchingImageView
                    && vod.getPosition() > 0
                    && vod.getDuration() != 0) {
                ((ContinueWatchingImageView) imageView).showProgress();
                ((ContinueWatchingImageView) imageView).setPercentageWatched(
                        vod.getPosition() * 100f / (float) vod.getDuration());
            } else if (imageView instanceof ContinueWatchingImageView) {
                ((ContinueWatchingImageView) imageView).hideProgress();
            }

            badge.setVisibility(vod.hasBadge() ? View.VISIBLE : View.GONE);

            bindSubtitle(vod, subtitle);
            bindBriefTitle(vod, briefTitle);

            bindTitle(vod, title);
            cardView.setTag(vod);
            // Row 0 takes focus and selection whenever it is bound, including rebinds after
            // scrolling back; a card rebound at another row is no longer selected.
            if (position == 0) {
                cardView.setFocusable(true);
                cardView.requestFocus();
                cardView.setSelected(true);
            } else {
                cardView.setSelected(false);
            }
            cardView.setOnClickListener(v -> onCardClicked(vod, v));
        }

        public void bindSubtitle(AssetVod vod, TextView subtitle) {
            // Once a localized entry exists, its subtitle is used even if that subtitle is null.
            // Otherwise the default title's subtitle is used, or "" when there is no default
            // title.
            String contentMainSubtitle = vod.getTitles() != null && vod.getTitles().get(languageKey) != null ?
                    vod.getTitles().get(languageKey).getSubtitle() :
                    vod.getDefaultTitle() != null ? vod.getDefaultTitle().getSubtitle() : "";

            subtitle.setText(contentMainSubtitle);
        }
    }


}
