/*
 * Shows the views of an AppDisplayViewGroupVM as square grid cells, two per row, each with the
 * view's title and a 540x540 tile image loaded by Picasso. Cell size is computed from the
 * activity's display width only when a cell is first inflated. A ViewHolder stored in the view's
 * tag avoids repeated findViewById calls when cells are reused.
 */
package com.dorsavia.eventcast.controllers.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.ImageGroup;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.AppDisplayViewGroupVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.AppDisplayViewVM;
import com.squareup.picasso.Picasso;

public class AppDisplayViewGroupAdapter extends BaseAdapter {

    public static class ViewHolderCellAppDisplayView {
        public ImageView imageView;
        public TextView titleLabel;
    }

    /**
     * Gap between cells in dp; getView converts it to pixels.
     */
    int gridSpacing = 10;
    private LayoutInflater mInflater;

    AppDisplayViewGroupVM object;
    Activity activity;

    public AppDisplayViewGroupAdapter(AppDisplayViewGroupVM object, Activity activity) {
        // Inflater taken from the application context; the activity is used only to read display
        // metrics.
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
        this.activity = activity;
    }

    // One grid cell per view of the group (DisplayExtendedGridsFragment counts cells with objects().size())
    @Override
    public int getCount() {
        return object.objects().size();
    }

    @Override
    public Object getItem(int position) {
        return object.objects().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderCellAppDisplayView holder;

        if (convertView == null) {
            holder = new ViewHolderCellAppDisplayView();
            convertView = mInflater.inflate(R.layout.cell_app_display_view, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);

            // Two square cells per row, as in UserSettingPromptAdapter
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int spacingPixels = Math.round(gridSpacing * metrics.density);
            // Three gaps (left, middle and right) come off the screen width and the rest is
            // halved. At 1080 px and density 3 the spacing is 30 px, so each cell is (1080 - 90) /
            // 2 = 495 px square.
            int size = (metrics.widthPixels - (spacingPixels * 3)) / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderCellAppDisplayView) convertView.getTag();
        }

        // The cast relies on every element of objects() being an AppDisplayViewVM.
        AppDisplayViewVM appDisplayViewVM = (AppDisplayViewVM) getItem(position);

        holder.titleLabel.setText(appDisplayViewVM.appDisplayViewTitle());

        ImageGroup imageGroup = appDisplayViewVM.appDisplayView.imageGroup;
        // Each level of the image path is checked because any of them may be absent.
        if (imageGroup != null && imageGroup.tileImage != null
                && imageGroup.tileImage.size540x540 != null
                && imageGroup.tileImage.size540x540.url != null) {
            Picasso.with(EventCastApplication.getContext()).load(imageGroup.tileImage.size540x540.url).into(holder.imageView);
        } else {
            // A reused cell may still have a request in flight or an old image; cancelling and
            // clearing keeps the previous view's tile from appearing here.
            Picasso.with(EventCastApplication.getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        return convertView;
    }
}
