/*
 * Base activity that applies the configured locale to its context and gives a view tree a shared
 * focus treatment once setOnFocusChangedListenerForChildren registers it as the focus listener of
 * every descendant. On each focus change, onFocusChange routes the view by type, tag or id to a
 * special highlighter or skips it. Otherwise it paints a translucent red background, keeping the
 * old background in savedBackgrounds so that losing focus can restore it. ListView rows are
 * highlighted through item-selection callbacks that share focusedView. replaceFragment empties the
 * back stack before swapping a container's fragment.
 */
package com.view.activities;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ui.FocusHighlighter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.utils.AppConfig;
import com.utils.LocaleHelper;
import com.utils.ViewUtils;
import com.managers.epg.EPG;
import com.model.AssetVod;
import com.olatv.tv.R;
import com.view.fragments.BaseFragment;

import java.util.Dictionary;
import java.util.Hashtable;

public abstract class FocusAwareActivity extends BaseActivity implements BaseFragment.BaseFragmentCallback, View.OnFocusChangeListener {

    /**
     * Row last highlighted by any ListView's item-selected listener, shared across all lists so
     * the previous row is reverted before the next one is lit; null when nothing is selected.
     */
    View focusedView = null;
    /**
     * Turns a click into onBackPressed, so a view given this listener acts like the back key.
     */
    private View.OnClickListener backClickListener = view -> onBackButtonClicked(view);
    /**
     * Background each view had when it last gained focus, keyed by the view; Hashtable accepts no
     * null values, hence the null check before put.
     */
    private Dictionary<View, Drawable> savedBackgrounds = new Hashtable<>();

    /**
     * Mirrors whether an EPG view currently holds focus; onFocusChange writes it.
     */
    public boolean epgFocused = false;

    private void onBackButtonClicked(View view){
        onBackPressed();
    }

    /**
     * Always adds to the back stack; since replaceFragment first queues pops of all existing
     * entries, the new fragment ends up as the only entry.
     */
    public void addFragment(int containerViewId, Fragment fragment, String tag){
        replaceFragment(containerViewId, fragment, tag, true);
    }

    public void replaceFragment(int containerViewId, Fragment fragment, String tag, boolean addToBackStack){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays the same while looping and one pop is
        // queued per existing entry; the commit below runs after those pops.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment, tag);
        if(addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before the base context is attached, so every resource lookup in
        // this activity and its subclasses uses the language from AppConfig.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The TV check only logs the device type; nothing else depends on it.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.d("DeviceTypeRuntimeCheck", "Running on a TV Device");
        } else {
            Log.d("DeviceTypeRuntimeCheck", "Running on a non-TV Device");
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The first matching branch wins, so order matters: scroll containers, login screens,
        // banner images, RecyclerViews and the navigation drawer get no focus styling, and banners
        // and VOD assets get their own highlighters.
        if (view instanceof NestedScrollView) return;

        else if (view.getTag() != null && view.getTag().equals("banner")){
            FocusHighlighter highlighter = new FocusHighlighter(this);
            highlighter.highlightBanner(hasFocus, (LinearLayout) view);
            return;
        }
        else if (view.getId() != 0 && (view.getId() == R.id.login_screen || view.getId() == R.id.login_form)){
            return;
        }
        else if (view.getId() != 0 && (view.getId() == R.id.banner_rounded_image_view)){
            return;
        }
        else if (view instanceof RecyclerView){
            return;
        }
        else if (view.getTag() != null && view.getTag().equals("navigation_drawer")) {
            return;
        }
        else if (view.getTag() != null && view.getTag() instanceof AssetVod){
            ViewUtils.highlightAsset(view);
            return;
        }
        else if (view instanceof AppCompatImageView || view instanceof CardView){
            // Image and card views mirror focus in their selected state and then fall through to
            // the checks below, which can still give them the red highlight.
            view.setSelected(hasFocus);
            view.setFocusable(true);
        }


        // An EPG view only updates epgFocused and keeps its own look.
        if (view instanceof EPG){
            epgFocused = hasFocus;
            return;
        }

        if (view instanceof ListView) {
            final ListView listView = (ListView) view;
            // Setting the same adapter again rebuilds the list's rows; on focus the selection
            // returns to the position stored in the tag by onItemSelected, or to 0 if no tag is
            // set, and a non-Integer tag leaves the selection alone.
            listView.setAdapter(listView.getAdapter());
            if(hasFocus) {
                Object position = listView.getTag();
                if(position == null){
                    listView.setSelection(0);
                }
                else{
                   if(position instanceof Integer) {
                       listView.setSelection((Integer)position);
                   }
                }
            }
            return;
        }

        // The see-more and remove buttons use FocusHighlighter's button style instead of the red
        // background.
        if(view.getId() == R.id.carousel_see_more || view.getId() == R.id.remove){
            FocusHighlighter highlighter = new FocusHighlighter(this);
            highlighter.highlightButton(hasFocus, view);
            return;
        }

        if (hasFocus) {
            // A TextInputLayout passes focus to its first TextInputEditText and is not highlighted
            // itself; if it has no such child, it gets the red highlight below.
            if (view instanceof TextInputLayout) {
                for (View child : ViewUtils.getAllChildren(view)) {
                    if (child instanceof TextInputEditText) {
                        child.requestFocus();
                        return;
                    }
                }
            }

            // The alpha of 0.5 also dims the view's content, not just the red background.
            Drawable red = new ColorDrawable(getResources().getColor(R.color.red_1_blend));

            // Saved on every focus gain, so the entry tracks the background the view had just
            // before its latest highlight.
            Drawable existingBackground = view.getBackground();
            if (existingBackground != null) {
                savedBackgrounds.put(view, existingBackground);
            }

            view.setBackground(red);
            view.setAlpha(0.5f);
        } else {
            // On blur the saved background comes back; a view that had none when focused gets a
            // transparent drawable rather than null.
            Drawable savedBackground = savedBackgrounds.get(view);

            if (savedBackground != null) {
                view.setBackground(savedBackground);
            } else {
                view.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            }

            view.setAlpha(1.0f);
        }
    }

    /**
     * Registers this activity as focus listener on every child returned by
     * ViewUtils.getAllChildren. ListViews also get an item-selected listener, because moving
     * between rows changes the selection rather than view focus. Each new selection reverts the
     * previous row through onFocusChange(false), lights the new row only while the list itself is
     * focused, and stores its position in the list's tag for onFocusChange to restore. Losing the
     * selection reverts the row and resets the tag to 0.
     */
    public void setOnFocusChangedListenerForChildren(View root) {
        for (final View child : ViewUtils.getAllChildren(root)) {
            if(child instanceof ListView){
                final ListView listView = (ListView) child;
                listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (focusedView != null) FocusAwareActivity.this.onFocusChange(focusedView, false);
                        focusedView = view;

                        if (listView.isFocused()) {
                            FocusAwareActivity.this.onFocusChange(view, true);
                            listView.setTag(Integer.valueOf(position));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        if (focusedView != null) FocusAwareActivity.this.onFocusChange(focusedView, false);
                        focusedView = null;
                        listView.setTag(Integer.valueOf(0));
                    }
                });
                // Setting the adapter again after installing the listener rebuilds the rows.
                listView.setAdapter(listView.getAdapter());
            }
            // The ListView itself also gets the focus listener, which sends it to the ListView
            // branch of onFocusChange.
            if(child != null) child.setOnFocusChangeListener(this);
        }
    }
}
