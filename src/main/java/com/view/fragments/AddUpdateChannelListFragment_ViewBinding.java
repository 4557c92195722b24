/*
 * Binds AddUpdateChannelListFragment by looking up its four view fields by id and attaching click
 * listeners to the save and delete buttons that call saveClicked and deleteClicked.
 * DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not save or delete
 * twice. The two buttons are kept in fields only so unbind can remove their listeners.
 */
package com.view.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.olatv.tv.R;

public class AddUpdateChannelListFragment_ViewBinding implements Unbinder {
  private AddUpdateChannelListFragment target;

  private View saveButton;

  private View deleteButton;

  /**
   * The target is final because the anonymous click listeners call methods on it.
   */
  public AddUpdateChannelListFragment_ViewBinding(final AddUpdateChannelListFragment target,
      View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredView(source, R.id.progress_bar, "field 'loadingView'");
    target.channelListNameEditText = Utils.findRequiredViewAsType(source, R.id.channel_list_name, "field 'channelListNameEditText'", EditText.class);
    target.allChannels = Utils.findRequiredViewAsType(source, R.id.all_channels, "field 'allChannels'", VerticalGridView.class);
    target.listChannels = Utils.findRequiredViewAsType(source, R.id.list_channels, "field 'listChannels'", VerticalGridView.class);
    View view;
    // The description string names the handler method in the exception thrown if the layout lacks
    // this button.
    view = Utils.findRequiredView(source, R.id.save_button, "method 'saveClicked'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_button, "method 'deleteClicked'");
    deleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddUpdateChannelListFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.channelListNameEditText = null;
    target.allChannels = null;
    target.listChannels = null;

    // Removing the listeners drops their reference to the fragment; the buttons are not fields of
    // the fragment, so only this binding can clear them.
    saveButton.setOnClickListener(null);
    saveButton = null;
    deleteButton.setOnClickListener(null);
    deleteButton = null;
  }
}
