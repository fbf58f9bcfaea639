package com.dorsavia.eventcast.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ToDoVM;

public class ToDoAdapter extends BaseAdapter {

    public static class ViewHolderRowToDo {
        public CheckBox completedCheckBox;
        public TextView titleLabel;
        public TextView subtitleLabel;
    }

    private LayoutInflater mInflater;

    /**
     * The one item shown; getItem returns it regardless of position.
     */
    ToDoVM object;

    public ToDoAdapter(ToDoVM object) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
    }

    // One row: completed indicator, title and information
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public ToDoVM getItem(int position) {
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderRowToDo holder;

        if (convertView == null) {
            holder = new ViewHolderRowToDo();
            convertView = mInflater.inflate(R.layout.row_todo, null);
            holder.completedCheckBox = (CheckBox) convertView.findViewById(R.id.completedCheckBox);
            holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
            holder.subtitleLabel = (TextView) convertView.findViewById(R.id.subtitleLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderRowToDo) convertView.getTag();
        }

        // toDoIsCompleted() can return null, so do not unbox it
        holder.completedCheckBox.setChecked(Boolean.TRUE.equals(object.toDoIsCompleted()));
        holder.titleLabel.setText(object.toDoTitle());
        String information = object.toDoInformation();
        holder.subtitleLabel.setText(information);
        holder.subtitleLabel.setVisibility(information.equals("") ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
