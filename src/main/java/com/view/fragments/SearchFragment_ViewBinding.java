/*
 * Looks up each view that the search fragment marks with a bind annotation in the inflated layout
 * and assigns it to the matching field, failing with a message that names the field if a view is
 * missing or of the wrong type. unbind nulls those same fields again and may run only once.
 */
package com.view.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.olatv.tv.R;
import com.obrora.CorrectedForcusWrapper;
import com.obrora.KeyEditWrapper;
import com.obrora.Keyboard;

public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind; a null value marks the bindings as already cleared.
   */
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.keyboard = Utils.findRequiredViewAsType(source, R.id.kb, "field 'keyboard'", Keyboard.class);
    target.searchBarWrapper = Utils.findRequiredViewAsType(source, R.id.search_bar_wrapper, "field 'searchBarWrapper'", KeyEditWrapper.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", EditText.class);
    target.suggestions = Utils.findRequiredViewAsType(source, R.id.suggestions, "field 'suggestions'", VerticalGridView.class);
    target.suggestionsWrapper = Utils.findRequiredViewAsType(source, R.id.suggestions_wrapper, "field 'suggestionsWrapper'", CorrectedForcusWrapper.class);
    target.resultsGrid = Utils.findRequiredViewAsType(source, R.id.resultsGrid, "field 'resultsGrid'", VerticalGridView.class);
    target.resultsGridWrapper = Utils.findRequiredViewAsType(source, R.id.resultsGrid_wrapper, "field 'resultsGridWrapper'", CorrectedForcusWrapper.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // Looked up as a plain View, so any view type is accepted for this field.
    target.dimmedOverlay = Utils.findRequiredView(source, R.id.dimmed_overlay, "field 'dimmedOverlay'");
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.keyboard = null;
    target.searchBarWrapper = null;
    target.searchBar = null;
    target.suggestions = null;
    target.suggestionsWrapper = null;
    target.resultsGrid = null;
    target.resultsGridWrapper = null;
    target.progressBar = null;
    target.dimmedOverlay = null;
  }
}
