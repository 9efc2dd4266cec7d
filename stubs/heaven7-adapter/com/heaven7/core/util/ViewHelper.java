/*
 * Stand-in for the heaven7 core library's ViewHelper (com.heaven7.core.util), which no registry
 * serves: finds the views of one item layout, caches them and sets their text, state and listeners.
 */
package com.heaven7.core.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

public class ViewHelper {

    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHelper(View root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = root.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHelper setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /** Visible, or gone. */
    public ViewHelper setVisibility(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHelper setRootOnClickListener(View.OnClickListener listener) {
        root.setOnClickListener(listener);
        return this;
    }

    /** Checks or unchecks a checkable view. */
    public ViewHelper setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    /** Sets a view's background from a drawable resource. */
    public ViewHelper setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /** Sets a text view's colour from a colour resource. */
    public ViewHelper setTextColorRes(int viewId, int textColorRes) {
        TextView view = getView(viewId);
        view.setTextColor(view.getContext().getColor(textColorRes));
        return this;
    }

    /** The setters of one view, to chain. */
    public ViewSetter view(int viewId) {
        return new ViewSetter(getView(viewId));
    }

    public static class ViewSetter {

        private final View view;

        ViewSetter(View view) {
            this.view = view;
        }

        /** Sets the background colour from a colour resource. */
        public ViewSetter setBackgroundColorRes(int colorRes) {
            view.setBackgroundColor(view.getContext().getColor(colorRes));
            return this;
        }

        /** Sets the text colour from a colour resource. */
        public ViewSetter setTextColorRes(int colorRes) {
            ((TextView) view).setTextColor(view.getContext().getColor(colorRes));
            return this;
        }

        public ViewSetter setText(CharSequence text) {
            ((TextView) view).setText(text);
            return this;
        }
    }
}
