/*
 * Shows one event's detail screen: a 16:9 cover image above a list of an event detail row, an
 * optional "Resources" header and one row per resource. The Event and the user's User_Event come
 * in as serializable intent extras. A Firebase value listener on the current user's User_Event
 * record replaces user_event and rebuilds the whole list whenever that record changes, and
 * onDestroy removes the listener. Tapping a resource row opens ResourceDetailActivity, and tapping
 * a link row opens its address with ACTION_VIEW.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.FirebaseHelper;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.adapters.HeaderSectionAdapter;
import com.dorsavia.eventcast.controllers.adapters.ResourceAdapter;
import com.dorsavia.eventcast.controllers.adapters.details.EventDetailAdapter;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;
import com.dorsavia.eventcast.view_model.basic.HeaderTitleVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ResourceVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.EventDetailVM;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventDetailActivity extends Activity {
    public ImageView imageView;
    public ListView listView;
    public Event event;
    public User_Event user_event;
    private Bundle savedInstanceState;
    private DatabaseReference user_EventReference;
    private ValueEventListener user_EventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_person_detail);
        this.listView = (ListView) this.findViewById(R.id.listview);
        this.imageView = (ImageView) this.findViewById(R.id.imageView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // A height of 0.5625 times the width gives a 16:9 box, e.g. 1080 px wide becomes (int)
        // 607.5 = 607 px high.
        this.imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * .5625)));
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The event extra is read straight away below, so the starting intent has to carry it.
        this.event = (Event) bundle.getSerializable("event");
        this.user_event = (User_Event) bundle.getSerializable("user_event");
        this.savedInstanceState = savedInstanceState;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The cover loads only when every level down to the 1080x608 url exists; otherwise the
        // image view stays empty at its set size.
        if (event.imageGroup != null && event.imageGroup.coverImage != null && event.imageGroup.coverImage.size1080x608 != null && event.imageGroup.coverImage.size1080x608.url != null) {
            Picasso.with(EventCastApplication.getContext()).load(event.imageGroup.coverImage.size1080x608.url).into(imageView);
        }
        // The list is first built from the intent's user_event, then rebuilt when the listener
        // delivers the stored record.
        observeAnyRelevantChanges();

        performUpdates();
    }

    void observeAnyRelevantChanges() {
        // Watches the User_Event record keyed by the signed-in user's id and this event's key.
        user_EventReference = FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(FirebaseHelper.currentUserId(), event.key);
        user_EventListener = user_EventReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If building the User_Event throws an Error, it is dropped and the previous
                // user_event and list stay as they were.
                try {
                    User_Event aUser_Event = new User_Event(dataSnapshot);
                    user_event = aUser_Event;
                    performUpdates();
                } catch (Error e) {

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops Firebase change callbacks from rebuilding the list of a
        // destroyed activity.
        user_EventReference.removeEventListener(user_EventListener);
        super.onDestroy();
    }

    void performUpdates() {
        // The order of view models here is the row order; each one is then turned into the adapter
        // for its type.
        ArrayList<Object> objects = new ArrayList<Object>();
        objects.add(new EventDetailVM(this.event, this.user_event, null));
        // The header appears only when the event has at least one resource.
        if (this.event.resources().size() > 0) {
            objects.add(new HeaderTitleVM("Resources", null));
        }
        for (Resource resource : this.event.resources()) {
            objects.add(new ResourceVM(resource, null));
        }
        ArrayList<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
        for (Object object : objects) {
            if (object instanceof EventDetailVM) {
                EventDetailAdapter eventDetailAdapter = new EventDetailAdapter((EventDetailVM) object, this, this.savedInstanceState);
                adapters.add(eventDetailAdapter);
            } else if (object instanceof HeaderTitleVM) {
                HeaderSectionAdapter headerSectionAdapter = new HeaderSectionAdapter((HeaderTitleVM) object);
                adapters.add(headerSectionAdapter);
            } else if (object instanceof ResourceVM) {
                ResourceAdapter resourceAdapter = new ResourceAdapter((ResourceVM) object);
                adapters.add(resourceAdapter);
            }
        }
        // Each rebuild creates a new merged adapter and click listener, so the rows always reflect
        // the latest user_event.
        final MergeAdapter mergeAdapter = new MergeAdapter();
        for (BaseAdapter adapter : adapters) {
            mergeAdapter.addAdapter(adapter);
        }
        this.listView.setAdapter(mergeAdapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem maps the position in the merged list back to the item of the adapter
                // that owns that row, and its type decides the action.
                if (mergeAdapter.getItem(position) instanceof ResourceVM) {
                    ResourceVM resourceVM = (ResourceVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(EventDetailActivity.this, ResourceDetailActivity.class);
                    myIntent.putExtra("resource", resourceVM.resource);
                    EventDetailActivity.this.startActivity(myIntent);
                } else if (mergeAdapter.getItem(position) instanceof LinkVM) {
                    LinkVM linkVM = (LinkVM) mergeAdapter.getItem(position);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The link's URL is handed to whichever installed app handles viewing it.
                    i.setData(Uri.parse(linkVM.linkUrl()));
                    try {
                        EventDetailActivity.this.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this address: the screen stays
                    }
                }

            }
        });
    }
}
