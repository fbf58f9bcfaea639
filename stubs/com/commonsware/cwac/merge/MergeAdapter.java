/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (com.commonsware.cwac:merge), which no registry here
 * serves. Written from the app's call sites: one list adapter over the adapters added, in order.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of every added adapter one after the other. Positions are mapped to the child adapter
 * that holds them (which is asked with its own, local position); item view types are offset per child so
 * they do not collide. A child's notifyDataSetChanged / notifyDataSetInvalidated is passed on to this
 * adapter's observers.
 */
public class MergeAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<>();
    private final DataSetObserver childObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    /** Appends an adapter's rows after those already added. */
    public void addAdapter(ListAdapter adapter) {
        if (adapter == null) {
            throw new NullPointerException("adapter must not be null");
        }
        pieces.add(adapter);
        adapter.registerDataSetObserver(childObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += piece.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        int local = position;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (local < size) {
                return piece.getItem(local);
            }
            local -= size;
        }
        throw outOfRange(position);
    }

    @Override
    public long getItemId(int position) {
        int local = position;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (local < size) {
                return piece.getItemId(local);
            }
            local -= size;
        }
        throw outOfRange(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int local = position;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (local < size) {
                return piece.getView(local, convertView, parent);
            }
            local -= size;
        }
        throw outOfRange(position);
    }

    /** The sum of the children's view type counts (at least 1). */
    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += piece.getViewTypeCount();
        }
        return Math.max(total, 1);
    }

    /** The child's type plus the type counts of the children before it; IGNORE_ITEM_VIEW_TYPE passes through. */
    @Override
    public int getItemViewType(int position) {
        int local = position;
        int typeOffset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (local < size) {
                int type = piece.getItemViewType(local);
                return type < 0 ? type : typeOffset + type;
            }
            local -= size;
            typeOffset += piece.getViewTypeCount();
        }
        throw outOfRange(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (ListAdapter piece : pieces) {
            if (!piece.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        int local = position;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (local < size) {
                return piece.isEnabled(local);
            }
            local -= size;
        }
        throw outOfRange(position);
    }

    private IndexOutOfBoundsException outOfRange(int position) {
        return new IndexOutOfBoundsException("position " + position + " is outside 0.." + (getCount() - 1));
    }
}
