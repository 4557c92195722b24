/*
 * Builds the settings screen as a leanback browse fragment of card rows with headers turned off:
 * app settings, info and sign-in rows always, plus subscriptions and profile rows when
 * PasswordViewModel has a user. Rows hold Integer indexes, or the User and subscription name
 * strings, that their presenters turn into cards, and one click handler dispatches on the clicked
 * row and index to pickers, dialogs, other fragments shown through MainActivity, or new
 * activities. PasswordViewModel supplies the user, choice lists, documents and logout,
 * AccountViewModel refreshes the user and gives premium URLs, and ParentalLockViewModel holds
 * locked channels. Injection happens in onAttach, tenantId is read in onCreateView, and the
 * LiveData observers are attached in onActivityCreated.
 */
package com.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.di.AppComponentHolder;
import com.model.FavoriteChannelList;
import com.network.responses.login.Contact;
import com.network.responses.login.User;
import com.olatv.tv.R;
import com.zenvofen.AppSettingsPresenter;
import com.zenvofen.InfoPresenter;
import com.zenvofen.ProfilePresenter;
import com.zenvofen.RowPaddingPresenter;
import com.zenvofen.SignInPresenter;
import com.zenvofen.SubscriptionPresenter;
import com.zenvofen.SwitchViewHolder;
import com.zenvofen.UserSubscriptionPresenter;
import com.utils.BrowserLauncher;
import com.utils.DataSource;
import com.utils.DialogHelper;
import com.utils.ViewUtils;
import com.view.activities.LoginActivity;
import com.view.activities.MainActivity;
import com.view.activities.SplashScreenActivity;
import com.view.activities.WebActivity;
import com.viewmodel.AccountViewModel;
import com.viewmodel.ParentalLockViewModel;
import com.viewmodel.PasswordViewModel;
import com.obrora.FocusableRowPresenter;
import com.obrora.PinPrompt;

import java.util.ArrayList;

public class SettingsFragment extends BrowseSupportFragment {

    private AccountViewModel accountViewModel;

    private ParentalLockViewModel lockViewModel;

    private MainActivity mainActivity;

    /**
     * Appended to each legal document key, so tenant 7 with info index 1 loads
     * "PRIVACY_TENANT_ID_7".
     */
    private int tenantId;

    /**
     * Package-private so SettingsFragmentInjector can set it; null until onAttach injects it.
     */
    DataSource dataSource;

    /**
     * Compared by identity in onItemClicked to tell which row a click came from.
     */
    private FocusableRowPresenter subscriptionsRow, appSettingsRow, profileRow, switchRow, signInRow, infoRow;

    private ArrayObjectAdapter rowsAdapter, subscriptionsAdapter;

    /**
     * Collects every subscription name delivered, including ones that arrive while no
     * subscriptions row exists.
     */
    private ArrayList<String> subscriptionNames = new ArrayList<>();

    private boolean locked = false;

    public PasswordViewModel settingsViewModel;

    private Observer<String> webUrlObserver = new Observer<String>() {
        @Override
        public void onChanged(String url) {
            Intent i = new Intent(getContext(), WebActivity.class);
            // Each new URL opens WebActivity with it as EXTRA_WEB_URL.
            i.putExtra("EXTRA_WEB_URL", url);
            startActivity(i);
        }
    };

    /**
     * Kept in fields like the others, so observing again after the view is recreated adds nothing.
     */
    private Observer<Boolean> authObserver = signedIn -> onAuthChanged(signedIn);

    private Observer<String> subscriptionObserver = string -> onSubscriptionAdded(string);

    private Observer<Boolean> logoutObserver = loggedOut -> onLoggedOut(loggedOut);

    private Observer<String> openWebObserver = new Observer<String>() {
        @Override
        public void onChanged(final String url) {
            if(url == null)
                return;

            // The dialog's button opens the URL in a browser and then, through showPremiumDialog,
            // dismisses the dialog and goes back.
            showPremiumDialog(R.string.dialog_premium_content_button_open_web, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    BrowserLauncher.openUrl(getActivity(), url);
                }
            });
        }
    };

    private void fetchLegalDocument(InfoPresenter.InfoViewHolder holder, Integer index) {
        // Indexes follow the info row's items 0 to 3; for tenantId 5, index 2 loads
        // "COOKIE_TENANT_ID_5", and any other index loads nothing.
        if(index == 0) {
            settingsViewModel.loadDocument("TERMS_TENANT_ID_" + tenantId);
        } else if(index == 1) {
            settingsViewModel.loadDocument("PRIVACY_TENANT_ID_" + tenantId);
        } else if(index == 2) {
            settingsViewModel.loadDocument("COOKIE_TENANT_ID_" + tenantId);
        } else if(index == 3) {
            settingsViewModel.loadDocument("FAQ_TENANT_ID_" + tenantId);
        }
    }

    private void onSubscriptionAdded(String name) {
        // The name is kept in the list even when there is no user, because subscriptionsAdapter is
        // only created when onCreate found one.
        subscriptionNames.add(name);
        if(subscriptionsAdapter != null)
            subscriptionsAdapter.add(name);
        // Positions 0 and 1 are the subscriptions and app settings rows when a user exists, and
        // app settings and info otherwise.
        rowsAdapter.notifyItemRangeChanged(0, 2);
    }

    private void showPremiumDialog(int message, DialogInterface.OnClickListener onClick) {
        // The click runs the caller's action first, then onDialogDismissed closes the dialog and
        // presses back, so this screen is left as well.
        DialogHelper.showDialog(this.getActivity(),
                true,
                R.string.fragment_settings_subscriptions_popup_title,
                R.string.fragment_settings_subscriptions_popup_message,
                message,
                    (dialog, which) -> { onClick.onClick(dialog, which); SettingsFragment.this.onDialogDismissed(dialog, which); });
    }

    private void onSessionChanged(boolean signedIn) {
    }

    private void onAuthChanged(Boolean signedIn) {
        // Null and false both count as signed out.
        this.onSessionChanged(signedIn == Boolean.TRUE);
    }

    private void onLoggedOut(Boolean loggedOut) {
        // The delivered value is not read: each logout event starts SplashScreenActivity and
        // finishes the host activity.
        this.startActivity(new Intent(this.getContext(), SplashScreenActivity.class));
        this.getActivity().finish();
    }

    private void onOptionSelected(AppSettingsPresenter.SettingsViewHolder holder, DialogInterface dialog, int which) {
        // which is the position picked in the language list that showLanguagePicker displayed.
        final String selected = settingsViewModel.getLanguages().get(which);
        holder.languageView.setValue(selected);
        dialog.dismiss();
        settingsViewModel.setLanguage(selected);
    }

    /**
     * Nothing is handled until onCreate has built rowsAdapter. Integer casts assume the items
     * added in onCreate.
     */
    private void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if(rowsAdapter == null)
            return;
        if (row == subscriptionsRow) {
            // Only subscription name cards react, by refreshing the user; the User card at
            // position 0 does nothing.
            if (item instanceof String) {
                refreshUserData();
            }
        } else if (row == profileRow) {
            Integer index = (Integer)item;
            if(index == 0) {
               openAddPassword();
            } else if (index == 1) {
                openChannelLists();
            } else if (index == 2) {
                openChangePin();
            } else if (index == 3) {
                // Index 3 opens the locked channels editor only after the PIN prompt succeeds.
                verifyPinThenLock();
            } else if (index == 4) {
                confirmLogout();
            }
        } else if (row == switchRow) {
            final SwitchViewHolder h = (SwitchViewHolder) itemViewHolder;
            h.switchView.requestFocus();
            // The holder's flag and the switch view are flipped together so they stay in step.
            final boolean status = (!h.switched);
            h.switchView.setSwitched(status);
            h.switched = status;
        } else if (row == appSettingsRow) {
            final AppSettingsPresenter.SettingsViewHolder viewHolder = (AppSettingsPresenter.SettingsViewHolder) itemViewHolder;
            Integer index = (Integer)item;

            if (index == 0) {
                this.showLanguagePicker(viewHolder);
            } else if (index == 1) {
                this.showQualityPicker(viewHolder);
            } else if (index == 2) {
                this.showPlanPicker(viewHolder);
            } else if (index == 3) {
                // Index 3 toggles in place without a dialog, and the new state is kept only in the
                // view holder.
                viewHolder.toggleView.requestFocus();
                boolean status = !viewHolder.toggled;
                viewHolder.toggleView.setSwitched(status);
                viewHolder.toggled = status;
            }
        } else if (row == signInRow) {
            SignInPresenter.SignInViewHolder viewHolder = (SignInPresenter.SignInViewHolder)itemViewHolder;
            Integer index = (Integer)item;
            // The row's only item, 0, opens LoginActivity; any other value is ignored.
            if(index == 0) {
                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        } else if(row == infoRow) {
            // The info row uses InfoPresenter, so its holder is an InfoViewHolder and its item an
            // Integer from 0 to 3.
            fetchLegalDocument((InfoPresenter.InfoViewHolder) itemViewHolder, (Integer)item);
        }
    }

    private void openLockedChannels(Context context) {
        // obtain channel list and go to channel selection
        // if none exists, create one
        FavoriteChannelList list = new FavoriteChannelList("-1", "Locked channels", new ArrayList<>());
        if(context != null) {
            FavoriteChannelList defaultList = lockViewModel.getLockedChannels(context);
            if(defaultList != null) {
                list = defaultList;
            }
        }

        ((MainActivity) this.getActivity()).replaceFragment(UpdateProtectedChannelsFragment.newInstance(list), UpdateProtectedChannelsFragment.FRAGMENT_TAG);
    }

    private void onPlanSelected(AppSettingsPresenter.SettingsViewHolder holder, DialogInterface dialog, int which) {
        final String selected = settingsViewModel.getPlans().get(which);
        holder.planView.setValue(selected);
        dialog.dismiss();
        settingsViewModel.setPlan(selected);
        ((MainActivity) this.getActivity()).restartWithLanguage();
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With a signed-in user the button logs out through the view model; with no user the same
        // button opens LoginActivity instead.
        if(settingsViewModel.getUser() != null) {
            settingsViewModel.logout();
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    private void onQualitySelected(AppSettingsPresenter.SettingsViewHolder holder, DialogInterface dialog, int which) {
        final String selected = settingsViewModel.getLanguages().get(which);
        holder.qualityView.setValue(selected);
        dialog.dismiss();
        settingsViewModel.setQuality(selected);
    }

    private void onDialogDismissed(DialogInterface dialogInterface, int i) {
        // Dismiss comes first; onBackPressed then leaves this screen, and is skipped once the
        // fragment is detached.
        dialogInterface.dismiss();
        if(this.getActivity() != null) {
            this.getActivity().onBackPressed();
        }
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public void openAddPassword() {
        ((MainActivity) this.getActivity()).showFragment(AddNewPasswordFragment.newInstance(), "AddNewPasswordFragment");
    }

    public void openChangePin() {
        ((MainActivity) this.getActivity()).replaceFragment(ChangePinFragment.newInstance(), "ChangePinFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Headers are off, so the screen shows only the stacked rows.
        setHeadersState(HEADERS_DISABLED);
        setTitle(getString(R.string.navigation_drawer_settings));

        settingsViewModel = ViewModelProviders.of(this).get(PasswordViewModel.class);

        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);

        lockViewModel = ViewModelProviders.of(this).get(ParentalLockViewModel.class);

        // onAttach already set this from its context; getActivity() returns the same host here.
        mainActivity = ((MainActivity) getActivity());

        // rows
        rowsAdapter = new ArrayObjectAdapter(new RowPaddingPresenter());

        // The user is read once here, so which rows exist is fixed for this instance;
        // onSessionChanged adds none later.
        User user = settingsViewModel.getUser();

        /**
         * Subscriptions card(s)
         */
        if(user != null) {
            // Each row is reused if this instance already built it, so running onCreate again does
            // not create a second one.
            if(subscriptionsRow == null) {
                ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

                presenterSelector.addClassPresenter(User.class, new UserSubscriptionPresenter(this));
                presenterSelector.addClassPresenter(String.class, new SubscriptionPresenter(this));

                subscriptionsAdapter = new ArrayObjectAdapter(presenterSelector);
                // The User is the first card, shown by UserSubscriptionPresenter; names added
                // later by onSubscriptionAdded are Strings and use SubscriptionPresenter.
                subscriptionsAdapter.add(settingsViewModel.getUser());

                subscriptionsRow = new FocusableRowPresenter(new HeaderItem(getString(R.string.fragment_settings_subscriptions)), subscriptionsAdapter);
            }

            rowsAdapter.add(subscriptionsRow);
        }

        /**
         * Main settings card(s)
         */

        if(appSettingsRow == null) {
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new AppSettingsPresenter(this));
            // Items 0 to 3 are the language, quality, plan and toggle entries handled in
            // onItemClicked.
            adapter.add(0);
            adapter.add(1);
            adapter.add(2);
            adapter.add(3);

            appSettingsRow = new FocusableRowPresenter(new HeaderItem(getString(R.string.fragment_settings_section_app_settings)), adapter);
        }

        rowsAdapter.add(appSettingsRow);

        /**
         * Profile card(s)
         */

        if(user != null) {
            if(profileRow == null) {
                ArrayObjectAdapter adapter = new ArrayObjectAdapter(new ProfilePresenter(this));
                // Items 0 to 4 map to password, channel lists, PIN change, locked channels and
                // logout in onItemClicked.
                adapter.add(0);
                adapter.add(1);
                adapter.add(2);
                adapter.add(3);
                adapter.add(4);

                profileRow = new FocusableRowPresenter(new HeaderItem(getString(R.string.fragment_settings_section_profile)), adapter);
            }

            rowsAdapter.add(profileRow);
        }

        /**
         * Info card(s)
         */
        if(infoRow == null) {
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new InfoPresenter(this));
            // Items 0 to 3 map to the terms, privacy, cookie and FAQ documents in
            // fetchLegalDocument.
            adapter.add(0);
            adapter.add(1);
            adapter.add(2);
            adapter.add(3);

            infoRow = new FocusableRowPresenter(new HeaderItem(getString(R.string.fragment_settings_section_info)), adapter);
        }

        rowsAdapter.add(infoRow);

        /**
         * Sign in card(s)
         */
        if(signInRow == null) {
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new SignInPresenter(this));
            adapter.add(0);

            // The sign-in row has no header item, unlike the other rows.
            signInRow = new FocusableRowPresenter(adapter);
            signInRow.setFocusable(false);
        }

        rowsAdapter.add(signInRow);

        // Rows appear in the order added: subscriptions, app settings, profile, info, sign-in with
        // a user, or app settings, info, sign-in without.
        setAdapter(rowsAdapter);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> onItemClicked(itemViewHolder, item, rowViewHolder, row));
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {

        });
    }

    public void openChannelLists() {
        ((MainActivity) this.getActivity()).replaceFragment(FavoriteListsFragment.newInstance(), "ChannelListsFragment");
    }

    public void verifyPinThenLock() {
        User user = settingsViewModel.getUser();
        final Context context = requireContext();

        if(user != null) {
            if(context != null) {
                // With no user nothing happens; openLockedChannels runs only after the PIN prompt
                // verifies the PIN.
                new PinPrompt(user, lockViewModel, context)
                        .runIfPinVerified(() -> SettingsFragment.this.openLockedChannels(context));
            }
        }
    }

    public void showPlanPicker(final AppSettingsPresenter.SettingsViewHolder holder) {
        // indexOf returns -1 when the shown value is not among the plans.
        final int currentSelection = settingsViewModel.getPlans().indexOf(holder.planView.getValue());
        DialogHelper.showChoiceDialog(this.getActivity(),
                settingsViewModel.getPlans(),
                currentSelection,
                (dialog, which) -> onPlanSelected(holder, dialog, which));
    }

    public void confirmLogout() {
        FragmentActivity activity = this.requireActivity();
        if(activity != null) {
            // Yes goes to onLogoutConfirmed; cancel only dismisses.
            DialogHelper.showDialog(activity, true, R.string.empty, R.string.logout_confirmation,
                    R.string.yes, (dialog, which) -> onLogoutConfirmed(dialog, which),
                    R.string.cancel, (dialog, which) -> dialog.dismiss());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // dataSource is injected in onAttach, which comes before this, and getAccount() must not
        // return null. tenantId stays 0 until this line runs.
        tenantId = dataSource.getAccount().getTenantId();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The user id comes from MainActivity's session account, through the reference set in onAttach
     * and onCreate.
     */
    public void refreshUserData() {
        // refresh user data
        accountViewModel.refreshUser(mainActivity.session.getAccount().getUserId());
    }

    public void showQualityPicker(final AppSettingsPresenter.SettingsViewHolder holder) {
        final int currentSelection = settingsViewModel.getLanguages().indexOf(holder.qualityView.getValue());

        DialogHelper.showChoiceDialog(this.getActivity(),
                settingsViewModel.getLanguages(),
                currentSelection,
                (dialog, which) -> onQualitySelected(holder, dialog, which));
    }

    public void setLocked(boolean lock) {
        this.locked = lock;
    }

    /**
     * Tells MainActivity on each resume that settings is the current screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) this.getActivity()).onFragmentChanged("SettingsFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Injection runs right after super.onAttach, so dataSource is set before onCreateView
        // reads it.
        AppComponentHolder.getComponent().injectSettingsFragment(this);

        // The cast throws unless the host is a MainActivity.
        mainActivity = (MainActivity)context;
    }

    public Contact getContact() {
        return settingsViewModel.getContact();
    }

    public boolean isLocked() {
        return this.locked;
    }

    public User getUser() {
        return settingsViewModel.getUser();
    }

    public void showLanguagePicker(final AppSettingsPresenter.SettingsViewHolder holder) {
        // currentSelection is -1 when the label shows a value not in the language list.
        final int currentSelection = settingsViewModel.getLanguages().indexOf(holder.languageView.getValue());

        DialogHelper.showChoiceDialog(this.getActivity(),
                settingsViewModel.getLanguages(),
                currentSelection,
                (dialog, which) -> onOptionSelected(holder, dialog, which));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rows scroll below the menu label, not under it.
        ViewUtils.setMargins(getView().findViewById(R.id.browse_container_dock), 0, getResources().getDimensionPixelSize(R.dimen.menu_label_height), 0, 0);

        settingsViewModel.getAuthState().observe(this, authObserver);
        settingsViewModel.getSubscriptions().observe(this, subscriptionObserver);

        // Premium web URLs come from AccountViewModel, not PasswordViewModel.
        accountViewModel.getPremiumWebUrl().observe(this, openWebObserver);

        settingsViewModel.getLogoutEvent().observe(this, logoutObserver);

        // Settings load after the auth, subscription, premium and logout observers are attached;
        // the web URL observer comes last, and LiveData still delivers its latest value to it.
        settingsViewModel.loadSettings();
        settingsViewModel.getWebUrl().observe(this, webUrlObserver);
    }
}
