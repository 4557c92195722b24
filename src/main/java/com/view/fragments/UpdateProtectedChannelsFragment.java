/*
 * Edits the parental-lock list of channels on top of ChannelListEditFragment, with the name field
 * and delete action turned off. newInstance keeps the list in a static field and copies its id,
 * name and comma-joined channel ids into the arguments. onSave writes the edited channel ids into
 * that list, saves it through ParentalLockViewModel, asks the inherited epgManager to update
 * channels and replaces this screen with a new SettingsFragment.
 */
package com.view.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.model.FavoriteChannelList;
import com.olatv.tv.R;
import com.view.activities.MainActivity;
import com.viewmodel.ParentalLockViewModel;

import java.util.List;

public class UpdateProtectedChannelsFragment extends ChannelListEditFragment {
    public static String FRAGMENT_TAG = "UpdateProtectedChannelsBrowseFragment";

    /**
     * Static, so it is shared by every instance and the most recent newInstance call decides which
     * list onSave updates.
     */
    private static FavoriteChannelList currentList;

    private ParentalLockViewModel lockViewModel;

    public static Fragment newInstance(FavoriteChannelList list) {
        Bundle args = new Bundle();
        UpdateProtectedChannelsFragment fragment = new UpdateProtectedChannelsFragment();
        // Set on the instance before it is attached; onCreate sets it again after super.onCreate.
        fragment.showsNameField = false;
        currentList = list;

        if(list.getId() != null) {
            args.putString("LIST_ID", list.getId());
        }

        if(list.getName() != null) {
            args.putString("LIST_NAME", list.getName());
        }

        if(list.getChannelIds() != null && list.getChannelIds().size() > 0) {
            // A comma goes before each id except the one at index 0, so channel ids [3, 8, 12]
            // give "3,8,12".
            String ids = "";
            for(int id : list.getChannelIds()) {
                if(list.getChannelIds().indexOf(id) == 0) {
                    ids = ids + id;
                } else {
                    ids = ids + "," + id;
                }
            }

            args.putString("LIST_CHANNEL_IDS", ids);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getDefaultListTitle() {
        return getString(R.string.my_locked_channels);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.edit_locked_channels));

        showsDeleteAction = false;
        showsNameField = false;
    }

    @Override
    public void onSave() {
        final List<Integer> channelIds = getChannelIds();
        // After the process was restored the static list is gone; the arguments give it again.
        if (currentList == null) {
            currentList = new FavoriteChannelList(getArguments().getString("LIST_ID"), getArguments().getString("LIST_NAME"), null);
        }
        currentList.setChannelIds(channelIds);

        Context context = requireContext();

        if(context != null) {
            lockViewModel.saveLockedChannels(context, currentList);
            epgManager.updateChannels(null);
            ((MainActivity) getActivity()).replaceFragment(SettingsFragment.newInstance(), "SettingsFragment");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onSave uses this view model to store the list.
        lockViewModel = ViewModelProviders.of(this).get(ParentalLockViewModel.class);
    }
}
