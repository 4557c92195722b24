/*
 * Builds the dialog's view in code as a padded black column holding a title from the subclass and
 * an empty container for lines. Subclasses fill that container through showLines once their data
 * arrives.
 */
package com.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.olatv.tv.R;

import java.util.List;

/**
 * A small preview of a drawer entry's content: a title over a few lines.
 */
public abstract class MenuPreviewDialogFragment extends DialogFragment {
    static final int MAX_LINES = 6;
    private LinearLayout lines;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 24 dp in pixels: at density 2.0 this is 48.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundResource(R.color.black_1);
        TextView title = new TextView(getContext());
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);
        // getTitle runs here, during view creation, before the subclass's onViewCreated.
        title.setText(getTitle());
        root.addView(title);
        lines = new LinearLayout(getContext());
        lines.setOrientation(LinearLayout.VERTICAL);
        root.addView(lines);
        return root;
    }

    abstract String getTitle();

    /**
     * Shows the first lines of the content, or that there is none.
     */
    void showLines(List<String> content) {
        // Before the view exists the container is null and the call is ignored.
        if (lines == null) return;
        // Old lines are removed, so each new result replaces the last.
        lines.removeAllViews();
        // The placeholder is added to the caller's list, which must therefore be mutable.
        if (content.isEmpty()) content.add(getString(R.string.preview_empty));
        // Ten items give the first six; three items give all three.
        for (String line : content.subList(0, Math.min(MAX_LINES, content.size()))) {
            TextView view = new TextView(getContext());
            view.setTextColor(Color.WHITE);
            view.setTextSize(16);
            view.setText(line);
            lines.addView(view);
        }
    }
}
