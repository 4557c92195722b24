/*
 * Links a TopBlockView's view fields to the views in its inflated layout and clears them again on
 * unbind.
 */
package com.obrora;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.olatv.tv.R;

public class TopBlockView_ViewBinding implements Unbinder {
  private TopBlockView target;

  /**
   * Each lookup searches the given root by id; a missing required view fails with an error naming
   * the field from its description string, and the AsType variants also check the view's class.
   */
  public TopBlockView_ViewBinding(TopBlockView target, View view) {
    this.target = target;

    target.loadingView = Utils.findRequiredView(view, R.id.loading_view, "field 'loadingView'");
    target.movieLayout = Utils.findRequiredView(view, R.id.main_movie_container, "field 'movieLayout'");
    target.movieImage = Utils.findRequiredViewAsType(view, R.id.movie_image, "field 'movieImage'", ImageView.class);
    target.premiumIconView = Utils.findRequiredView(view, R.id.premium_icon, "field 'premiumIconView'");
    target.movieTitle = Utils.findRequiredViewAsType(view, R.id.movie_title, "field 'movieTitle'", TextView.class);
    target.movieSubtitle = Utils.findRequiredViewAsType(view, R.id.movie_subtitle, "field 'movieSubtitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TopBlockView target = this.target;
    // A second unbind throws, because the first one cleared target; the fields are nulled so they
    // no longer hold on to the view hierarchy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.movieLayout = null;
    target.movieImage = null;
    target.premiumIconView = null;
    target.movieTitle = null;
    target.movieSubtitle = null;
    target.recyclerView = null;
  }
}
