/*
 * Builds a TV search screen in which an on-screen keyboard types into an edit field, and every
 * text change cancels the running search, asks SearchViewModel for suggestions and starts a fresh
 * search. Three LiveData observers then drive the UI. Suggestions fill up to five text rows.
 * Results rebuild a category menu row plus a second row of channel cards. A fourth empty-results
 * signal replaces the grid with a "no results" row. Picking a menu entry swaps the second row for
 * that category's cards, and clicking a card opens a grid or hands the asset to MainActivity;
 * resultsByCategory, currentVods and resultsAdapter are shared by all these paths.
 */
package com.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.olatv.tv.R;
import com.zenvofen.CardPresenter;
import com.zenvofen.RowPaddingPresenter;
import com.zenvofen.SearchMenuPresenter;
import com.zenvofen.TextCardPresenter;
import com.model.AssetVod;
import com.model.DashboardElement;
import com.model.SearchMenu;
import com.model.search.CategorySearchResult;
import com.model.epg.EpgEvent;
import com.view.activities.MainActivity;
import com.viewmodel.SearchViewModel;
import com.obrora.CorrectedForcusWrapper;
import com.obrora.FocusableRowPresenter;
import com.obrora.KeyEditWrapper;
import com.obrora.Keyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class SearchFragment extends BaseFragment {

    /**
     * Log tag, and also the name this screen reports to MainActivity on resume.
     */
    private static final String TAG = "SearchTVFragment";
    private static final String SEARCH_TYPE_KEY = "search_type";

    public static String searchType;

    @BindView(R.id.kb)
    Keyboard keyboard;
    @BindView(R.id.search_bar_wrapper)
    KeyEditWrapper searchBarWrapper;
    @BindView(R.id.search_bar)
    EditText searchBar;

    @BindView(R.id.suggestions)
    VerticalGridView suggestions;

    @BindView(R.id.suggestions_wrapper)
    CorrectedForcusWrapper suggestionsWrapper;

    @BindView(R.id.resultsGrid)
    VerticalGridView resultsGrid;

    @BindView(R.id.resultsGrid_wrapper)
    CorrectedForcusWrapper resultsGridWrapper;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.dimmed_overlay)
    View dimmedOverlay;

    private Unbinder unbinder;

    /**
     * Text of the current search, taken first from the activity's search_type extra and replaced
     * by each submitted search; it also fills the no-results header.
     */
    private String query = "";

    private SuggestionClickListener suggestionClickListener;

    private ResultClickListener resultClickListener;

    private SearchMenuRowListener menuListener;

    private Context hostContext;

    private SearchViewModel searchViewModel;

    /**
     * Rows of the results grid: index 0 holds the category menu row, index 1 holds either the
     * cards row or a no-results row.
     */
    private ArrayObjectAdapter resultsAdapter;

    /**
     * One row per suggestion string, each row holding a single text card.
     */
    private ArrayObjectAdapter suggestionsAdapter;

    private final CursorObjectAdapter noResultsAdapter = new CursorObjectAdapter(new CardPresenter(getContext()));
    /**
     * Keyed by category enum name, or by "" when a result has no category; cleared and refilled on
     * each results emission and read by the menu listener to find a category's items.
     */
    private Map<String, List<AssetVod>> resultsByCategory;
    /**
     * Set by the channels row and by a menu selection. It is the map's own list, not a copy, so
     * removing from it also changes resultsByCategory.
     */
    private List<AssetVod> currentVods;
    private int searchStep = 1;
    private int pageIndex;

    /**
     * True once a results list arrives and false after a no-results row is shown; hasSearchResults
     * needs it together with a non-empty results adapter.
     */
    private boolean searching = false;

    /**
     * Counts true emissions from the empty-results LiveData and is only reset on reaching four, so
     * a count left over from one search carries into the next.
     */
    private int pendingCount = 0;

    /**
     * Stores the type in the fragment arguments under the search_type key.
     */
    public static SearchFragment createWithSearchType(String searchType) {
        SearchFragment instance = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_TYPE_KEY, searchType);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultClickListener = new ResultClickListener();
        suggestionClickListener = new SuggestionClickListener();
        menuListener = new SearchMenuRowListener();

        RowPaddingPresenter presenter = new RowPaddingPresenter();
        int topPadding = getResources().getDimensionPixelOffset(R.dimen.search_card_extra_space_top);
        int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.search_card_extra_space_bottom);

        presenter.setTopPadding(topPadding);
        presenter.setBottomPadding(bottomPadding);
        presenter.setItemViewClickedListener(resultClickListener);
        resultsAdapter = new ArrayObjectAdapter(presenter);

        RowPaddingPresenter suggestionsRowsPresenter = new RowPaddingPresenter();
        suggestionsRowsPresenter.setItemViewClickedListener(suggestionClickListener);
        suggestionsAdapter = new ArrayObjectAdapter(suggestionsRowsPresenter);

        resultsByCategory = new HashMap<>();

        // Needs an attached activity at this point, because the extras come from its intent.
        readSearchTypeArgument();
    }

    /**
     * Replaces this screen in MainActivity with an asset grid of the given items; the context must
     * be a MainActivity for the cast to succeed.
     */
    private void openResultsScreen(List<AssetVod> vods) {
        ((MainActivity) getContext()).replaceFragment(AssetGridFragment.newSearchInstance(vods), "VerticalGridFragment");
    }

    /**
     * Card adapter for the second results row. Each bind marks the card activated and resets the
     * info area height, then shows the start time of an item's EPG event as day, short month and
     * 24-hour time.
     */
    private ArrayObjectAdapter createResultsAdapter() {
        return new ArrayObjectAdapter(new CardPresenter(getContext()) {
            @Override
            public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
                super.onBindViewHolder(viewHolder, item);
                viewHolder.view.setActivated(true);

                View card = viewHolder.view;
                if (card instanceof ImageCardView) {
                    ImageCardView imageCardView = (ImageCardView) card;


                    View infoField = imageCardView.findViewById(R.id.info_field);

                    if (infoField != null) {
                        ViewGroup.LayoutParams lp = infoField.getLayoutParams();
                        if (lp != null) {
                            lp.height = getResources().getDimensionPixelSize(R.dimen.search_card_info_height);
                            infoField.setLayoutParams(lp);
                        }
                    }

                    // Card views are recycled, so a date label added for an earlier item is
                    // blanked before this item is checked.
                    View dateView = imageCardView.findViewWithTag("date_text_view");

                    if (dateView != null
                        && dateView instanceof TextView) {
                        TextView tv = (TextView) dateView;
                        tv.setText("");
                    }
                    // Events with an EPG entry show their start date on the card
                    if (item instanceof AssetVod) {
                        AssetVod vod = (AssetVod) item;
                        EpgEvent event = vod.getEpgEvent();
                        if (event != null) {
                            DateTime eventTime = new DateTime(event.getStartTime());
                            String text = DateFormat.format("dd MMM HH:mm", eventTime.toDate()).toString();
                            Context context = requireContext();
                            if (context != null) {
                                // The date label is created once per card view and found again by
                                // its tag on later binds; it is only inserted when the info area
                                // is a RelativeLayout, placed below the title, with the info area
                                // made taller.
                                TextView dateText = imageCardView.findViewWithTag("date_text_view");
                                if (dateText == null) {
                                    dateText = new TextView(context);

                                    if (infoField != null
                                            && infoField instanceof RelativeLayout) {
                                        ViewGroup.LayoutParams lp = infoField.getLayoutParams();
                                        if (lp != null) {
                                            lp.height = getResources().getDimensionPixelSize(R.dimen.search_card_info_height_with_start_date);
                                            infoField.setLayoutParams(lp);
                                        }

                                        RelativeLayout infoViewRelativeLayout = (RelativeLayout) infoField;

                                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                        rl.addRule(RelativeLayout.BELOW, R.id.title_text);
                                        dateText.setText(text);
                                        dateText.setTag("date_text_view");
                                        infoViewRelativeLayout.addView(dateText, rl);
                                    }
                                }
                                // Sets the text again so that a reused label shows this item's
                                // time.
                                dateText.setText(text);
                            }


                        }
                    }

                }
            }


            @Override
            public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
                Presenter.ViewHolder cardViewHolder = super.onCreateViewHolder(viewGroup);
                cardViewHolder.view.setActivated(true);
                return cardViewHolder;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_search_tv, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Explicit D-pad routes between the results grid, the suggestions, the keyboard and the
        // search bar.
        resultsGridWrapper.setNextFocusUp(R.id.suggestions);
        suggestionsWrapper.setNextFocusRight(R.id.kb);
        suggestionsWrapper.setNextFocusDown(R.id.resultsGrid);
        suggestionsWrapper.setNextFocusUp(R.id.search_bar);

        ArrayList<EditText> editFields = new ArrayList<>();
        editFields.add(searchBar);

        // The on-screen keyboard types into the search bar, and its empty callback ignores
        // completion.
        keyboard.attachToFields(searchBar, editFields, (v) -> {});

        keyboard.hideNavButtons();

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = searchBar.getText().toString();
                submitSearch(query);
            }
        });

        searchBar.setOnEditorActionListener(this::onSearchEditorAction);
        searchBarWrapper.setBackgroundColor(getResources().getColor(R.color.transparent));

        // The bridge adapters connect the leanback object adapters to the grids, so later changes
        // to resultsAdapter or suggestionsAdapter show up without setting adapters again.
        ItemBridgeAdapter resultsGridAdapter = new ItemBridgeAdapter(resultsAdapter);
        resultsGrid.setAdapter(resultsGridAdapter);

        ItemBridgeAdapter suggestionsGridAdapter = new ItemBridgeAdapter(suggestionsAdapter);
        suggestions.setAdapter(suggestionsGridAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which is why setLoading and onMenuSelected check them for null.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).onFragmentChanged(TAG);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * True only while a search has produced rows and no no-results row has been shown since.
     */
    public boolean hasSearchResults() {
        return resultsAdapter.size() > 0 && searching;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment and the observers follow its lifecycle;
        // submitSearch relies on searchViewModel being set here.
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        searchViewModel.getSearchResults().observe(this, resultsObserver);
        searchViewModel.getSuggestions().observe(this, suggestionsObserver);
        searchViewModel.getEmptyResults().observe(this, loadingObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for ResultClickListener, which casts it to MainActivity to open assets.
        hostContext = context;
    }

    // After four positive signals the "no results" row replaces the results
    private Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean loading) {

            if (loading) {
                pendingCount++;
            }

            // For example, four true emissions spread across any number of searches show the row
            // and reset the count, while false emissions leave the count unchanged.
            if (pendingCount == 4) {
                searching = false;
                // The header text is the no_search_results string formatted with the current
                // query.
                HeaderItem errorRow = new HeaderItem(getString(R.string.no_search_results, query));
                resultsAdapter.clear();
                FocusableRowPresenter row = new FocusableRowPresenter(errorRow, noResultsAdapter);
                resultsAdapter.add(row);
                pendingCount = 0;
            }
        }
    };

    private Observer<List<CategorySearchResult>> resultsObserver = new Observer<List<CategorySearchResult>>() {
        @Override
        public void onChanged(List<CategorySearchResult> categorySearchResults) {
            // Each emission starts from scratch by clearing the rows, the category map and the
            // last menu row; a null list leaves the grid empty and searching unchanged.
            resultsAdapter.clear();
            resultsByCategory.clear();
            lastRow = null;
            if (categorySearchResults != null) {
                searching = true;
                for (CategorySearchResult item : categorySearchResults) {
                    // Each call rebuilds the menu from the whole category map, so the last row
                    // returned lists every category of this search.
                    lastRow = buildMenuRow(item, item.getItems());
                }

                // buildMenuRow never adds to resultsAdapter, so after the clear above this branch
                // is taken whenever the search returned a category.
                if (resultsAdapter.size() < 1 && lastRow != null) {
                    resultsAdapter.add(0, lastRow);

                    ArrayObjectAdapter singleAdapter = createResultsAdapter();

                    // Only a category named CHANNELS, in any letter case, gets a cards row here.
                    // Without it the grid holds only the menu row, and onMenuSelected then ignores
                    // selections because it needs more than one row.
                    for (Map.Entry<String, List<AssetVod>> menuSet : resultsByCategory.entrySet()) {
                        if (menuSet.getKey().equalsIgnoreCase("CHANNELS")) {
                            List<AssetVod> vods = menuSet.getValue();
                            // Row 1 shows the channels until a menu selection replaces it.
                            currentVods = vods;
                            for (AssetVod vod: vods) {
                                // The size change is made on the AssetVod objects themselves,
                                // which the category map still holds.
                                vod.setContentSize(DashboardElement.ContentSize.LARGE);
                                singleAdapter.add(vod);
                            }

                            resultsAdapter.add(1, new FocusableRowPresenter(singleAdapter));
                        }
                    }
                }
            }
        }
    };

    /**
     * Menu row from the latest buildMenuRow call; reset on each results emission.
     */
    private FocusableRowPresenter lastRow;

    /**
     * Puts the category's items into resultsByCategory and builds a new menu row from the whole
     * map through SearchMenu.fromCategories, with menuListener attached. A later result with the
     * same category name replaces the earlier list.
     */
    private FocusableRowPresenter buildMenuRow(CategorySearchResult categorySearchResult, List vods) {
        String groupName = categorySearchResult.getCategory() != null ? categorySearchResult.getCategory().name() : "";
        resultsByCategory.put(groupName, categorySearchResult.getItems());

        ArrayObjectAdapter menusAdapter = null;
        SearchMenuPresenter menuPresenter = null;
        List<SearchMenu> menus = SearchMenu.fromCategories(resultsByCategory);
        menuPresenter = new SearchMenuPresenter(getContext());
        menuPresenter.setListener(menuListener);

        menusAdapter = new ArrayObjectAdapter(menuPresenter);

        for (SearchMenu menu: menus) {
            menusAdapter.add(menu);
        }
        return new FocusableRowPresenter(menusAdapter);
    }

    private boolean isLiveVod(AssetVod vod) {
        // Items without details count as not live.
        return vod.getDetails() != null ? vod.getDetails().isLive() : false;
    }

    private Observer<List<String>> suggestionsObserver = new Observer<List<String>>() {
        @Override
        public void onChanged(List<String> strings) {
            // Suggestions arriving hide the loading overlay; a null or empty list only clears the
            // rows, and longer lists are cut to their first five strings.
            setLoading(false);
            suggestionsAdapter.clear();
            if (strings != null && strings.size() > 0) {
                if (strings.size() > 5) {
                    strings = strings.subList(0, 5);
                }
                for (String item : strings) {
                    ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(new TextCardPresenter(getContext()));
                    arrayObjectAdapter.add(item);
                    // Rows follow the order of the list, duplicates included.
                    suggestionsAdapter.add(new FocusableRowPresenter(arrayObjectAdapter));
                }
            }
        }
    };

    private final class SuggestionClickListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(final Presenter.ViewHolder itemViewHolder, Object item,
                      RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d(TAG, "SuggestionClickedListener onItemClicked");
            if (item != null && item instanceof String) {
                searchBar.setText((String) item);
                searchBar.setSelection(searchBar.getText().length());
                submitSearch((String) item);
            }
        }
    }

    private final class SearchMenuRowListener implements SearchMenuPresenter.MenuSelectedListener {

        @Override
        public void onMenuSelected(Object item) {
            // Skips while the grid is computing layout, because RecyclerView does not allow
            // adapter changes mid-layout; it also skips when only the menu row exists.
            if (resultsGrid != null && resultsGrid.isComputingLayout()) {
                return;
            }
            if (resultsAdapter != null && resultsAdapter.size() <= 1) {
                return;
            }
            ArrayObjectAdapter singleAdapter = createResultsAdapter();

            if (item != null && item instanceof SearchMenu) {
                // Row 1 is rebuilt on every pass around the same singleAdapter, and only the entry
                // whose key matches the menu title adds cards. After the loop the row shows that
                // category's cards, or none if no key matches.
                for (Map.Entry<String, List<AssetVod>> menuSet : resultsByCategory.entrySet()) {
                    if (((SearchMenu) item).title.equalsIgnoreCase(menuSet.getKey())) {
                        List<AssetVod> vods = menuSet.getValue();
                        currentVods = vods;
                        for (AssetVod vod: vods) {
                            vod.setContentSize(DashboardElement.ContentSize.LARGE);
                            singleAdapter.add(vod);
                        }
                    }

                    if (resultsAdapter.size() == 1) {
                        resultsAdapter.add(1, new FocusableRowPresenter(singleAdapter));
                    } else {
                        resultsAdapter.replace(1, new FocusableRowPresenter(singleAdapter));
                    }
                }
                // A menu whose count is zero then has its cards row swapped for a no-results row.
                showNoResultsForMenu((SearchMenu) item);
            }

        }
    }

    /**
     * Live items open a grid of the current category without its last element; the category
     * itself keeps all of them. Other items open directly in MainActivity. currentVods is set by the
     * channels row or a menu selection and must not be empty.
     */
    private final class ResultClickListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item != null) {
                if (item instanceof AssetVod) {
                    AssetVod vod = (AssetVod) item;
                    if (isLiveVod(vod)) {
                        // A copy of the list is trimmed, so the category list shared with
                        // resultsByCategory keeps every item.
                        List<AssetVod> vods = new ArrayList<>(currentVods);
                        vods.remove(vods.size() - 1);
                        openResultsScreen(vods);
                    } else {
                        ((MainActivity) hostContext).openAsset(vod, null);
                    }

                }
            }
        }
    }

    public void onSearchDismissed() {
    }

    /**
     * Stores the supplied query if it is usable.
     */
    public boolean submitQuery(String query) {
        // Reports the query as handled whether or not storeQuery kept it.
        storeQuery(query);
        return true;
    }

    /**
     * Stores the typed query when the keyboard's done action is used.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery(searchBar.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public boolean consumesBackPress() {
        // This screen always claims the back key.
        return true;
    }


    private void storeQuery(String query) {
        // Empty text and the literal "nil" are ignored, so the previous query stays.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            this.query = query;
        }
    }

    private void readSearchTypeArgument() {
        // Reads the activity intent's extras rather than the fragment arguments; if the key is
        // present, query takes its value, even a null one.
        Bundle arguments = getActivity().getIntent().getExtras();
        if (arguments != null && arguments.containsKey(SEARCH_TYPE_KEY)) {
            query = arguments.getString(SEARCH_TYPE_KEY);
        }
    }

    /**
     * Cancels any running search, requests suggestions for the raw text, shows the loading overlay
     * and starts page 0. The assignment after storeQuery sets query to rawQuery in every case, so
     * the search runs on the text exactly as given.
     */
    public boolean submitSearch(String rawQuery) {
        searchViewModel.cancelSearch();
        searchViewModel.loadSuggestions(rawQuery);

        storeQuery(rawQuery);

        this.query = rawQuery;
        // The overlay is hidden again by the suggestions observer, not by the arrival of results.
        setLoading(true);

        pageIndex = 0;
        searchViewModel.search(this.query, 0);
        return true;
    }

    /**
     * Replaces row 1 with a header that does not contain the query; at least two rows must exist,
     * which onMenuSelected ensures before calling this.
     */
    private void showNoResultsForMenu(SearchMenu item) {
        if (item.getCount() == 0) {
            searching = false;
            HeaderItem errorRow = new HeaderItem(getString(R.string.no_search_results));
            resultsAdapter.replace(1, new FocusableRowPresenter(errorRow, noResultsAdapter));
        }
    }

    public void setLoading(boolean loading) {
        // The null checks cover calls made after onDestroyView has cleared the bindings.
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (dimmedOverlay != null) {
            dimmedOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
