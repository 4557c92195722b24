/*
 * Shows a featured carousel: setMovies puts the first element in a large banner with its localized
 * title and a premium badge, and the rest in a horizontal list fed by a CarouselAdapter. As the
 * list nears its end, further items are fetched page by page from the dashboard element's URL. The
 * scroll listener and the request callbacks share page, loadingMore and endReached, so a new page
 * is asked for only after the previous answer and never after an empty page. setMovies must run
 * before the banner is clicked.
 */
package com.obrora;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ApiConfig;
import com.meldeto.CarouselAdapter;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.di.AppComponentHolder;
import com.model.AssetVod;
import com.model.Carousel;
import com.model.CarouselElement;
import com.model.DashboardElement;
import com.olatv.tv.R;
import com.utils.DataSource;
import com.utils.ImageLoader;
import com.utils.LocaleHelper;
import com.utils.ScreenUtils;
import com.view.activities.MainActivity;
import com.view.fragments.OpenVideoFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Component for showing the main movie carousel
 */
public class TopBlockView extends LinearLayout {

    public static final String TAG = TopBlockView.class.getSimpleName();

    @BindView(R.id.loading_view) View loadingView;
    @BindView(R.id.main_movie_container) View movieLayout;
    @BindView(R.id.movie_image) ImageView movieImage;
    @BindView(R.id.premium_icon) View premiumIconView;
    @BindView(R.id.movie_title) TextView movieTitle;
    @BindView(R.id.movie_subtitle) TextView movieSubtitle;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    @Inject ServiceManager apiClient;
    @Inject DataSource sessionManager;

    private int profileId;
    private CarouselElement firstElement;
    private List<CarouselElement> elements;
    /**
     * loadingMore is true while a page request is out; endReached becomes true after an empty page
     * and nothing in this class clears it.
     */
    private boolean loadingMore, endReached;
    /**
     * Last page number requested; it starts at 0, so the first request sends page 1.
     */
    private int page;
    private DashboardElement dashboardElement;
    private CarouselAdapter adapter;

    public TopBlockView(Context context) {
        super(context);
        setupViews();
    }

    /**
     * Increments page before building the URL, so calls ask for pages 1, 2, 3 and on, 10 detailed
     * items each; the dashboard URL must already hold a query string, since the parameters start
     * with '&'.
     */
    private void loadNextPage() {
        if (dashboardElement != null) {
            page++;
            apiClient.createService(ApiService.class).getCarouselByUrl(
                    dashboardElement.getUrl() + "&page=" + page + "&size=10&detailed=true")
                    .enqueue(new Callback<Carousel>() {
                        @Override
                        public void onResponse(Call<Carousel> call, Response<Carousel> response) {
                            // A null body, as with an error status, adds nothing and does not end
                            // paging.
                            if (response.body() != null) {
                                List<CarouselElement> elements = response.body().getElements();
                                if (elements.size() > 0) {
                                    adapter.addItems(elements);
                                } else {
                                    endReached = true;
                                }
                            }
                            loadingMore = false;
                        }

                        @Override
                        public void onFailure(Call<Carousel> call, Throwable t) {
                            loadingMore = false;
                        }
                    });
        }
    }

    private void setupViews() {
        LinearLayout.inflate(getContext(), R.layout.top_block_view, this);
        ButterKnife.bind(this);

        // Fills the @Inject fields, so it must run before sessionManager is read just below.
        AppComponentHolder.getComponent().injectTopBlockView(this);

        // The profile id comes from the active profile when there is one, else from the locale's
        // default profile.
        if (sessionManager.getProfile() != null)
            profileId = sessionManager.getProfile().getId();
        else
            profileId = LocaleHelper.getDefaultProfileId(getContext());

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new CarouselAdapter(getContext()));

        movieImage.setOnClickListener(view -> openVideo(view));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // totalItemCount is the adapter count plus one, and a page is asked for only when
                // that number is a multiple of 5 and the last visible item is within five of it.
                // With 9 items, first visible 2 and 4 visible, total becomes 10, 4 + 2 + 5 = 11 >=
                // 10 and 10 % 5 == 0, so a load starts; with 10 items total becomes 11 and no load
                // starts.
                if (!loadingMore && !endReached) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount++;
                    if ((visibleItemCount + firstVisibleItemPosition + 5) >= totalItemCount) {
                        if (totalItemCount % 5 == 0) {
                            loadingMore = true;
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the first element of the list given to setMovies, which is the banner's element;
     * elements is null until setMovies runs.
     */
    private void openVideo(View view) {
        OpenVideoFragment fragment = OpenVideoFragment.newInstance(elements.get(0));
        ((MainActivity) getContext()).showFragment(fragment, "OpenVideoFragment");
    }

    @Override protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void setBannerImage(String banner) {
        int bannerWidth = ScreenUtils.getScreenWidth();
        ImageLoader.loadWithWidth(ApiConfig.IMAGE_URL + banner,
                bannerWidth, loadingView).into(movieImage);
    }

    public void setDashboardElement(DashboardElement element) {
        dashboardElement = element;
    }

    public void setMovieBottomList(List<CarouselElement> elements) {
        adapter.setItems(elements);
    }

    public void setMovieImage(String imageId) {
        ImageLoader.loadWithSize(ApiConfig.IMAGE_URL + imageId, 400, 225, loadingView).into(movieImage);
    }

    /**
     * Looks up title and subtitle in their localized maps by the current language, falling back to
     * the element's plain title or subtitle when a map is null, empty or lacks that language.
     */
    public void setMovieTitle(CarouselElement element) {
        String title = null;
        if (element.getTitles() != null && element.getTitles().size() > 0)
            title = element.getTitles().get(LocaleHelper.getCurrentLanguage());
        String subtitle = null;
        if (element.getSubtitles() != null && element.getSubtitles().size() > 0)
            subtitle = element.getSubtitles().get(LocaleHelper.getCurrentLanguage());
        movieTitle.setText(title == null ? element.getTitle() : title);
        movieSubtitle.setText(subtitle == null ? element.getSubtitle() : subtitle);
    }

    /* Set video list to display */
    public void setMovies(List<CarouselElement> elements) {
        // elements must hold at least one item, since the first is read at once.
        this.elements = elements;
        firstElement = elements.get(0);

        // Uses the image stored under the 'Splash Large Banner' key when present; otherwise the
        // element's default image is shown with MATRIX scaling.
        if (firstElement.getImages() != null && firstElement.getImages().size() > 0 &&
                firstElement.getImages().get("Splash Large Banner") != null)
            setBannerImage(firstElement.getImages().get("Splash Large Banner"));
        else {
            movieImage.setScaleType(ImageView.ScaleType.MATRIX);
            setBannerImage(firstElement.getImage());
        }
        setMovieTitle(firstElement);
        // The premium badge shows only when the element is not playable and has no purchase.
        premiumIconView.setVisibility(firstElement.getPlayStatus() != AssetVod.PlayStatus.OK &&
                firstElement.getPurchase() == null ? VISIBLE : GONE);
        // A copy without the first element feeds the bottom list, so the caller's list is not
        // modified and the banner item is not repeated.
        List<CarouselElement> elementsSub = new ArrayList<>(elements);
        elementsSub.remove(0);
        setMovieBottomList(elementsSub);
    }
}
