/*
 * Looks up ten views of ChannelsFragment's layout by id and stores each in the matching fragment
 * field; unbind clears those same fields. The constructor needs the inflated root view, and unbind
 * may run only once per binding.
 */
package com.view.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.managers.epg.EPGEventPreview;
import com.olatv.tv.R;

/**
 * Binds ChannelsFragment fields to views in its inflated layout. unbind nulls them again.
 */
public class ChannelsFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes it the already-cleared flag.
   */
  private ChannelsFragment target;

  public ChannelsFragment_ViewBinding(ChannelsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class, naming the quoted
    // field in the message, so a layout change breaks binding at once rather than later.
    target.epgAndData = Utils.findRequiredViewAsType(source, R.id.epgAndData, "field 'epgAndData'", LinearLayout.class);
    target.choosersHolder = Utils.findRequiredViewAsType(source, R.id.choosersHolder, "field 'choosersHolder'", LinearLayout.class);
    target.eventData = Utils.findRequiredViewAsType(source, R.id.eventData, "field 'eventData'", EPGEventPreview.class);
    target.channelListChooser = Utils.findRequiredViewAsType(source, R.id.channel_list_chooser, "field 'channelListChooser'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // These two are kept as plain View, so no class check is made on them.
    target.carouselElementLoadingBlackOverlay = Utils.findRequiredView(source, R.id.carousel_element_loading_black_overlay, "field 'carouselElementLoadingBlackOverlay'");
    target.videoPlayerViewLayout = Utils.findRequiredViewAsType(source, R.id.video_player_view_layout, "field 'videoPlayerViewLayout'", RelativeLayout.class);
    target.leftPlayerViewLayout = Utils.findRequiredView(source, R.id.left_player_view_layout, "field 'leftPlayerViewLayout'");
    target.layoutChannelNumbers = Utils.findRequiredViewAsType(source, R.id.layout_channel_numbers, "field 'layoutChannelNumbers'", RelativeLayout.class);
    target.txtChannelNumbers = Utils.findRequiredViewAsType(source, R.id.txt_channel_numbers, "field 'txtChannelNumbers'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind throws instead of clearing again.
    this.target = null;

    // Once nulled, the fragment no longer holds references to the destroyed views.
    target.epgAndData = null;
    target.choosersHolder = null;
    target.eventData = null;
    target.channelListChooser = null;
    target.progressBar = null;
    target.carouselElementLoadingBlackOverlay = null;
    target.videoPlayerViewLayout = null;
    target.leftPlayerViewLayout = null;
    target.layoutChannelNumbers = null;
    target.txtChannelNumbers = null;
  }
}
