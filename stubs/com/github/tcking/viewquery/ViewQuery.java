// Stand-in for ViewQuery (com.github.tcking.viewquery), which no registry serves.
package com.github.tcking.viewquery;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** Chained view changes: id(...) picks a view of the activity, the rest act on it (a missing view is skipped). */
public class ViewQuery {
    private final Activity activity;
    private View view;

    public ViewQuery(Activity activity) {
        this.activity = activity;
    }

    public ViewQuery id(int id) {
        view = activity.findViewById(id);
        return this;
    }

    public ViewQuery enabled(boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public ViewQuery visible() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ViewQuery text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }
}
