/*
 * Shows one ParagraphVM as a single, non-clickable text row inflated from row_paragraph. getView
 * reuses a passed-in view through the ViewHolderRowParagraph kept in its tag and only refreshes
 * the label text.
 */
package com.dorsavia.eventcast.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;

public class ParagraphSectionAdapter extends BaseAdapter {

    public static class ViewHolderRowParagraph {
        public TextView textLabel;
    }

    private LayoutInflater mInflater;

    ParagraphVM object;

    public ParagraphSectionAdapter(ParagraphVM object) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
    }

    // One paragraph row ("" paragraphs are used as spacers)
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public ParagraphVM getItem(int position) {
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false from both this and isEnabled keeps the row from being selected or reporting
     * item clicks, so the paragraph reads as static content.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderRowParagraph holder;

        if (convertView == null) {
            holder = new ViewHolderRowParagraph();
            convertView = mInflater.inflate(R.layout.row_paragraph, null);
            holder.textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderRowParagraph) convertView.getTag();
        }

        // A null paragraph becomes an empty label, giving the same blank row as a "" paragraph.
        holder.textLabel.setText(object.paragraph != null ? object.paragraph : "");

        return convertView;
    }
}
