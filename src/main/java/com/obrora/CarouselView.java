/*
 * Sets up a horizontal RecyclerView carousel whose two service fields are filled by the dependency
 * graph during construction.
 */
package com.obrora;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.di.AppComponentHolder;
import com.meldeto.CarouselAdapter;
import com.service.ServiceManager;
import com.utils.DataSource;

/**
 * A horizontal carousel of items; the graph supplies its session and service manager.
 */
public class CarouselView extends RecyclerView {
    DataSource sessionManager;
    ServiceManager apiClient;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs in the constructor, so it also runs when the view is inflated from a layout; the
        // component has to exist by then.
        AppComponentHolder.getComponent().injectCarouselView(this);
        // reverseLayout false keeps the first item at the start edge.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new CarouselAdapter(context));
    }
}
