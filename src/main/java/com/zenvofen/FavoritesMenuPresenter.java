/*
 * Binds the menu cards of a favorite channel list editor. Each item is an Integer: 0 is a name
 * editor, 1 a Save button and 2 a Delete button, and all of them report to a
 * FavoritesMenuListener. One shared TextWatcher forwards every edit to onNameChanged. When a
 * newline is typed, it also trims the text and hides the soft keyboard. The editText field points
 * at the most recently bound name editor, and the watcher acts on it, so an item of type 0 must be
 * bound before any typing reaches the watcher.
 */
package com.zenvofen;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.olatv.tv.R;
import com.obrora.CardContainerView;

public class FavoritesMenuPresenter extends Presenter {

    /**
     * One instance is shared by every holder. Binding removes it before adding it, so a rebound
     * editor never holds it twice.
     */
    private final TextWatcher textWatcher;
    private final Context context;
    private FavoritesMenuListener listener;
    private EditText editText;

    public interface FavoritesMenuListener{
        String getName();
        void onNameChanged(String newName);
        void onSave();
        void onDelete();
    }

    public FavoritesMenuPresenter(final Context context, FavoritesMenuListener listener) {
        this.context = context;
        this.listener = listener;
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when the first inserted character is a newline. For example, pressing
                // Enter at the end of "Sports" gives start 6, count 1 and length 7, and charAt(6)
                // is '\n'.
                if (count > 0 && start < s.length() && s.charAt(start) == '\n') {
                    // setText runs the watcher again with the trimmed text. That text has no
                    // leading newline, so the check fails on the second pass and there is no
                    // further recursion.
                    editText.setText(editText.getText().toString().trim());
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change reaches the listener, including the trimmed text set by the newline
                // handling.
                listener.onNameChanged(s.toString());

            }
        };
    }

    /**
     * Pushes the current text to the listener on every editor action, but hides the keyboard only
     * for Enter key events. Returning false lets the default editor action still run.
     */
    private boolean onEditorAction(FavoritesMenuViewHolder holder, TextView v, int actionId, KeyEvent event) {
        listener.onNameChanged(holder.nameEdit.getText().toString());
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(holder.nameEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    private void onSaveClick(View view) {
        listener.onSave();
    }

    private void onDeleteClick(View view) {
        listener.onDelete();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        FavoritesMenuViewHolder holder = (FavoritesMenuViewHolder) viewHolder;

        // Unboxing in the comparisons below throws NullPointerException if the item is null.
        Integer type = (Integer)item;

        if (type == 0) {
            holder.nameEdit.setVisibility(View.VISIBLE);
            holder.nameEdit.setText(listener.getName());
            // Kept for the shared TextWatcher, which edits and hides the keyboard for this view.
            editText = holder.nameEdit;
            holder.nameEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(holder, v, actionId, event));
            holder.nameEdit.removeTextChangedListener(textWatcher);
            holder.nameEdit.addTextChangedListener(textWatcher);
            holder.menuButton.setVisibility(View.GONE);
            // The empty listener replaces any Save or Delete handler left on a recycled holder.
            holder.menuButton.setOnClickListener(view -> {
            });
        }else {
            // Replaces the editor listener and detaches the watcher, so a recycled editor that is
            // now hidden reports no edits.
            holder.nameEdit.setOnEditorActionListener((v, actionId, event) -> false);
            if (textWatcher != null) {
                holder.nameEdit.removeTextChangedListener(textWatcher);
            }
            holder.nameEdit.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.view.setBackgroundColor(context.getResources().getColor(R.color.black_1));
            if (type == 1) {
                holder.menuButton.setText(context.getString(R.string.save));
                holder.menuButton.setOnClickListener(view -> onSaveClick(view));
            }else if (type == 2){
                holder.menuButton.setText(context.getString(R.string.delete));
                holder.menuButton.setOnClickListener(view -> onDeleteClick(view));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.favorite_channels_menu, parent, false);

        CardContainerView cardView = new CardContainerView(context);
        cardView.addView(root);

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new FavoritesMenuViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public class FavoritesMenuViewHolder extends ViewHolder {
        public EditText nameEdit;
        public Button menuButton;


        public FavoritesMenuViewHolder(View view) {
            super(view);

            nameEdit = view.findViewById(R.id.et_name);
            menuButton = view.findViewById(R.id.menu_button);

        }
    }

}
