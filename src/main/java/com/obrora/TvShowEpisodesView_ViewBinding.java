/*
 * Links a TvShowEpisodesView's tab layout and list to its inflated layout, routes clicks on the
 * show_all view to onSeeMoreClicked, and undoes all of it on unbind.
 */
package com.obrora;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.olatv.tv.R;

public class TvShowEpisodesView_ViewBinding implements Unbinder {
  private TvShowEpisodesView target;

  private View showAllView;

  public TvShowEpisodesView_ViewBinding(TvShowEpisodesView target, View source) {
    this.target = target;

    View view;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_episodes, "field 'tabLayout'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The show_all view is kept so unbind can remove its listener; the debouncing listener drops
    // clicks that arrive before the main thread re-enables it after a handled one.
    view = Utils.findRequiredView(source, R.id.show_all, "method 'onSeeMoreClicked'");
    showAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeMoreClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TvShowEpisodesView target = this.target;
    // A second unbind throws; removing the click listener stops show_all from calling back into
    // the cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.recyclerView = null;

    showAllView.setOnClickListener(null);
    showAllView = null;
  }
}
