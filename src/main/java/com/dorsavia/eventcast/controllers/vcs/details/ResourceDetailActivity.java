/*
 * Shows one resource's details. It reads a serialized Resource from the launching Intent, sizes a
 * header image to a 16:9 box as wide as the screen, loads the cover image into it, and lists the
 * resource's details through an adapter. It also subscribes to the database node at the resource's
 * refExtension; each change rebuilds the Resource and calls performUpdates again, which replaces
 * the adapter. The listener is attached in onCreate and detached in onDestroy. Tapping a list row
 * that is a LinkVM opens its URL with an ACTION_VIEW intent.
 */
package com.dorsavia.eventcast.controllers.vcs.details;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.adapters.details.ResourceDetailAdapter;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.ResourceDetailVM;
import com.squareup.picasso.Picasso;

public class ResourceDetailActivity extends Activity {

    public Resource resource;
    public ListView listView;
    public ImageView imageView;
    private DatabaseReference resourceReference;
    private ValueEventListener resourceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_detail);

        listView = (ListView) findViewById(R.id.listview);

        imageView = (ImageView) findViewById(R.id.imageView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // The height is width times 0.5625 (9/16), truncated by the int cast: a 1080-pixel-wide
        // screen gives 1080x607, since 607.5 rounds down.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 0.5625)));

        Intent intent = getIntent();
        // The launcher must put a Serializable Resource under the key "resource"; an Intent with
        // no extras fails here before anything is shown.
        this.resource = (Resource) intent.getExtras().getSerializable("resource");



        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Each link in the chain is checked, so a resource without a full cover-image entry leaves
        // the image view empty instead of throwing.
        if (this.resource.imageGroup != null && this.resource.imageGroup.coverImage != null
                && this.resource.imageGroup.coverImage.size1080x608 != null
                && this.resource.imageGroup.coverImage.size1080x608.url != null) {
            Picasso.with(EventCastApplication.getContext()).load(this.resource.imageGroup.coverImage.size1080x608.url).into(imageView);
        }

        // This runs after the resource is read because the subscription needs its refExtension.
        // performUpdates then shows the Intent's copy at once, before the first snapshot arrives.
        observeAnyRelevantChanges();

        performUpdates();
    }


    void observeAnyRelevantChanges() {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();

        // The reference and the listener are both kept so that onDestroy can detach this same
        // listener.
        resourceReference = myRef.child(this.resource.refExtension);
        resourceListener = resourceReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Each snapshot replaces the field and rebuilds the list. An Error thrown
                    // while parsing is swallowed before the assignment, so the previous resource
                    // stays on screen.
                    Resource resource = new Resource(dataSnapshot);
                    ResourceDetailActivity.this.resource = resource;
                    performUpdates();
                } catch (Error e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaching stops later database callbacks from rebuilding the views of a destroyed
        // activity.
        resourceReference.removeEventListener(resourceListener);
        super.onDestroy();
    }

    void performUpdates() {
        // Each call builds a fresh adapter. The click listener set below captures this adapter and
        // replaces the listener set by the previous call, so taps always read the current rows.
        final ResourceDetailAdapter resourceDetailAdapter = new ResourceDetailAdapter(new ResourceDetailVM(this.resource, null));

        listView.setAdapter(resourceDetailAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows backed by a LinkVM react; taps on any other row do nothing.
                if (resourceDetailAdapter.getItem(position) instanceof LinkVM) {
                    LinkVM linkVM = (LinkVM) resourceDetailAdapter.getItem(position);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(linkVM.linkUrl()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this address: the screen stays
                    }
                }
            }
        });
    }
}
