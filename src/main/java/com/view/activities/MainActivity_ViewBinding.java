/*
 * View binder for MainActivity in ButterKnife's Unbinder form. The constructor looks up each view
 * by id under the given source view, casts it to the declared type and stores it in the matching
 * package-visible field. unbind nulls those fields and may be called only once per binder.
 */
package com.view.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.olatv.tv.R;
import com.viewmodel.GridDrawerLayout;
import com.obrora.CustomHorizontalGridView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind sets it to null to mark them cleared.
   */
  private MainActivity target;

  /**
   * findRequiredViewAsType throws IllegalStateException if an id is missing from source or the
   * view has another type; the quoted field name appears in that error message.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentLayout'", FrameLayout.class);
    target.backButtonMenu = Utils.findRequiredViewAsType(source, R.id.back_button_menu, "field 'backButtonMenu'", TextView.class);
    target.menuDashboardTitle = Utils.findRequiredViewAsType(source, R.id.menu_dashboard_title, "field 'menuDashboardTitle'", TextView.class);
    target.menuDashboardLogo = Utils.findRequiredViewAsType(source, R.id.menu_dashboard_logo, "field 'menuDashboardLogo'", ImageView.class);
    target.backButtonMenuIcon = Utils.findRequiredViewAsType(source, R.id.back_button_menu_icon, "field 'backButtonMenuIcon'", ImageView.class);
    target.menuBlackLine = Utils.findRequiredViewAsType(source, R.id.menu_black_line, "field 'menuBlackLine'", RelativeLayout.class);
    // The layout must declare drawer_layout as a GridDrawerLayout and menu_recycler_view as a
    // CustomHorizontalGridView for these casts to succeed.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", GridDrawerLayout.class);
    target.navigationDrawer = Utils.findRequiredViewAsType(source, R.id.navigation_drawer, "field 'navigationDrawer'", RelativeLayout.class);
    target.menuRecyclerView = Utils.findRequiredViewAsType(source, R.id.menu_recycler_view, "field 'menuRecyclerView'", CustomHorizontalGridView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binder drops its reference before the fields are cleared, so the activity is no longer
    // held by it.
    this.target = null;

    target.contentLayout = null;
    target.backButtonMenu = null;
    target.menuDashboardTitle = null;
    target.menuDashboardLogo = null;
    target.backButtonMenuIcon = null;
    target.menuBlackLine = null;
    target.drawerLayout = null;
    target.navigationDrawer = null;
    target.menuRecyclerView = null;
  }
}
