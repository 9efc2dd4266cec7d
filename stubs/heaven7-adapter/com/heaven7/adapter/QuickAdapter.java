/*
 * Stand-in for the heaven7 adapter library's list adapter (com.heaven7.adapter.QuickAdapter), which no
 * registry serves: a ListView / GridView adapter that inflates one item layout and binds each item
 * through a ViewHelper in onBindData.
 */
package com.heaven7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.heaven7.core.util.ViewHelper;

import java.util.List;

public abstract class QuickAdapter<T extends ISelectable> extends BaseAdapter {

    private final int layoutId;
    private final AdapterManager<T> manager;

    public QuickAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        manager = new AdapterManager<T>(data, SelectHelper.SINGLE) {
            @Override
            void redrawAll() {
                QuickAdapter.this.notifyDataSetChanged();
            }

            @Override
            void redraw(int position) {
                QuickAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /** Binds the item at this position to its views. */
    public abstract void onBindData(Context context, int position, T item, int itemLayoutId, ViewHelper helper);

    /** The adapter manager. */
    public AdapterManager<T> getAdapterManager() {
        return manager;
    }

    @Override
    public int getCount() {
        return manager.items.size();
    }

    @Override
    public T getItem(int position) {
        return manager.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            convertView.setTag(new ViewHelper(convertView));
        }
        onBindData(parent.getContext(), position, getItem(position), layoutId, (ViewHelper) convertView.getTag());
        return convertView;
    }
}
