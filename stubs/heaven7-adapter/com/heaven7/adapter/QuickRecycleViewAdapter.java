/*
 * Stand-in for the heaven7 adapter library's QuickRecycleViewAdapter (com.heaven7.adapter), which
 * no registry serves: a RecyclerView adapter that inflates one item layout, binds each item through
 * a ViewHelper in onBindData, and shows header and footer views around the items.
 */
package com.heaven7.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.heaven7.core.util.ViewHelper;

import java.util.List;

public abstract class QuickRecycleViewAdapter<T extends ISelectable>
        extends RecyclerView.Adapter<QuickRecycleViewAdapter.Holder> {

    private static final int TYPE_HEADER = -10000;
    private static final int TYPE_FOOTER = -20000;

    private final int layoutId;
    private final AdapterManager<T> manager;

    public QuickRecycleViewAdapter(int layoutId, List<T> data) {
        this(layoutId, data, SelectHelper.SINGLE);
    }

    /** selectMode: 1 selects one item at a time, 2 several. */
    public QuickRecycleViewAdapter(int layoutId, List<T> data, int selectMode) {
        this.layoutId = layoutId;
        manager = new AdapterManager<T>(data, selectMode) {
            @Override
            void redrawAll() {
                QuickRecycleViewAdapter.this.notifyDataSetChanged();
            }

            @Override
            void redraw(int position) {
                QuickRecycleViewAdapter.this.notifyItemChanged(headerFooter.headers.size() + position);
            }
        };
    }

    public abstract void onBindData(Context context, int position, T item, int itemLayoutId, ViewHelper helper);

    public AdapterManager<T> getAdapterManager() {
        return manager;
    }

    /** Adds a header view. */
    public void addHeaderView(View header) {
        manager.headerFooter.headers.add(header);
        notifyDataSetChanged();
    }

    /** Adds a footer view. */
    public void addFooterView(View footer) {
        if (!manager.headerFooter.footers.contains(footer)) {
            manager.headerFooter.footers.add(footer);
            notifyDataSetChanged();
        }
    }

    /** Removes a footer view. */
    public void removeFooterView(View footer) {
        if (manager.headerFooter.footers.remove(footer)) {
            notifyDataSetChanged();
        }
    }

    /** The select helper. */
    public SelectHelper<T> getSelectHelper() {
        return manager.getSelectHelper();
    }

    /** Unselects every selected item and redraws its row. */
    public void clearAllSelected() {
        manager.getSelectHelper().clearAllSelected();
    }

    /** Forgets the selection, leaving the items as they are. */
    public void clearSelectedPositions() {
        manager.getSelectHelper().forget();
    }

    @Override
    public int getItemCount() {
        HeaderFooterHelper hf = manager.headerFooter;
        return hf.headers.size() + manager.items.size() + hf.footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = manager.headerFooter.headers.size();
        if (position < headers) {
            return TYPE_HEADER + position;
        }
        if (position >= headers + manager.items.size()) {
            return TYPE_FOOTER + position - headers - manager.items.size();
        }
        return layoutId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + 10000) {
            view = manager.headerFooter.headers.get(viewType - TYPE_HEADER);
        } else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + 10000) {
            view = manager.headerFooter.footers.get(viewType - TYPE_FOOTER);
        } else {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
        // a header or footer taken away and added again may still hang in the list
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int index = position - manager.headerFooter.headers.size();
        if (getItemViewType(position) == layoutId) {
            onBindData(holder.itemView.getContext(), index, manager.items.get(index), layoutId, holder.helper);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {

        final ViewHelper helper;

        Holder(View itemView) {
            super(itemView);
            helper = new ViewHelper(itemView);
        }
    }
}
