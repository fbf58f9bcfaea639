/*
 * Shows a location's detail screen: a cover image above a list that starts with a row for the
 * location and is followed by event sections for that location. The Location comes from the
 * launching intent. A value listener on its database path then rebuilds a
 * RelevantFirebaseObjectsHelper on every snapshot, tracking Event and User_Event objects tied to
 * the location's key. The helper and its holders report back through the two listener fields, and
 * each callback calls performUpdates, which rebuilds the whole adapter chain from
 * currentFirebaseObjectsHolders. onDestroy detaches the database listener and clears the listener
 * references handed to the helper and holders.
 */
package com.dorsavia.eventcast.controllers.vcs.details;

import android.app.Activity;
import android.content.Intent;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.adapters.EventAdapter;
import com.dorsavia.eventcast.controllers.adapters.HeaderSectionAdapter;
import com.dorsavia.eventcast.controllers.adapters.details.LocationDetailAdapter;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseObjectsHolder;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseQueryTracker;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.RelevantFirebaseObjectsHelper;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;
import com.dorsavia.eventcast.model.other_objects.CollectionViewSection;
import com.dorsavia.eventcast.view_model.basic.HeaderTitleVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.EventVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.LocationDetailVM;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LocationDetailActivity extends Activity
{
    public ListView listView;
    public ImageView imageView;

    public Location location;

    /**
     * Holders last reported by the current helper; performUpdates looks up the Event and
     * User_Event holders here, and it is emptied whenever a new helper replaces the old one.
     */
    public ArrayList<FirebaseObjectsHolder> currentFirebaseObjectsHolders = new ArrayList<FirebaseObjectsHolder>();
    /**
     * Created once in onCreate and passed to every new helper, so all helpers report to the same
     * code.
     */
    public RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener relevantFirebaseObjectsHelperListener;
    /**
     * Shared by every holder; it is attached to each holder as the helper reports it, so a change
     * inside any holder triggers a rebuild.
     */
    public FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener firebaseObjectsHolderAllActivityListener;
    public RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper;
    /**
     * Kept as fields so onDestroy can remove exactly the listener that was added.
     */
    private DatabaseReference locationReference;
    private ValueEventListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);

        {
            listView = (ListView)findViewById(R.id.listview);
            imageView = (ImageView)findViewById(R.id.imageView);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels; final int width = metrics.widthPixels;
        // The height is 0.5625 of the screen width, truncated by the int cast: a width of 1080
        // gives 607.5, stored as 607.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(width * 0.5625))); //sets image height to the 1080 x 608 aspect ratio
        Intent intent = getIntent();
        // The launching intent must carry extras holding a serializable Location under "location";
        // the field is dereferenced straight after, so a missing one fails here.
        location = (Location)intent.getExtras().getSerializable("location");
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Every link of the chain is checked, so a load is only started when a 1080x608 cover URL
        // exists; otherwise the image view is left as the layout made it.
        if (location.imageGroup != null && location.imageGroup.coverImage != null && location.imageGroup.coverImage.size1080x608 != null && location.imageGroup.coverImage.size1080x608.url != null){
            Picasso.with(EventCastApplication.getContext()).load(location.imageGroup.coverImage.size1080x608.url).into(imageView);
        }
        //Background Logic
        {
            relevantFirebaseObjectsHelperListener = new RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener() {
                @Override
                public void relevantFirebaseObjectsHelperDidFinishInitialLoad(ArrayList<FirebaseObjectsHolder> firebaseObjectsHolders, RelevantFirebaseObjectsHelper sender) {
                    // The initial load replaces the whole list, then each holder gets the shared
                    // activity listener so its later changes also reach performUpdates.
                    currentFirebaseObjectsHolders.clear();
                    for (FirebaseObjectsHolder firebaseObjectsHolder: firebaseObjectsHolders) {
                        currentFirebaseObjectsHolders.add(firebaseObjectsHolder);
                        firebaseObjectsHolder.allActivityListener = firebaseObjectsHolderAllActivityListener;
                    }
                    performUpdates();
                }
                @Override
                public void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder firebaseObjectsHolder, RelevantFirebaseObjectsHelper sender) {
                    // Holders that appear after the initial load are appended and wired the same
                    // way, then the screen is rebuilt.
                    currentFirebaseObjectsHolders.add(firebaseObjectsHolder);
                    firebaseObjectsHolder.allActivityListener = firebaseObjectsHolderAllActivityListener;
                    performUpdates();
                }
            };
            // All three callbacks ignore which object changed and rebuild the full list from the
            // holders.
            firebaseObjectsHolderAllActivityListener = new FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener() {
                @Override
                public void firebaseObjectsHolderDidAddObject(FirebaseObject firebaseObject, FirebaseObjectsHolder sender) {
                    performUpdates();
                }
                @Override
                public void firebaseObjectsHolderDidRemoveObject(FirebaseObject firebaseObject, FirebaseObjectsHolder sender) {
                    performUpdates();
                }
                @Override
                public void firebaseObjectsHolderDidUpdateObject(FirebaseObject oldFirebaseObject, FirebaseObject updatedFirebaseObject, FirebaseObjectsHolder sender) {
                    performUpdates();
                }
            };

            // The helper only exists after the first snapshot arrives, so the first render below
            // has no holders.
            observeAnyRelevantChanges();
        }

        // Renders at once from the intent's Location; with no holders yet, the Event and
        // User_Event lists handed to the section builder are empty.
        performUpdates();
    }
    void observeAnyRelevantChanges()
    {
        // The path is the database root plus the location's refExtension.
        locationReference = FirebaseDatabase.getInstance().getReference().child(location.refExtension);
        locationListener = locationReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each snapshot replaces the location; if building it throws an Error, the
                // callback returns and the previous location and helper stay in place.
                try {
                    location = new Location(snapshot);
                } catch (Error e) {
                    return;
                }

                if (location != null) {
                    ArrayList<FirebaseQueryTracker> firebaseQueryTrackers = new ArrayList<>();

                    // Two trackers, each pairing an object class with Location.class and this
                    // location's key; performUpdates later finds their holders by Event.class and
                    // User_Event.class.
                    FirebaseQueryTracker event_Location = new FirebaseQueryTracker(Event.class, Location.class, location.key);
                    firebaseQueryTrackers.add(event_Location);
                    FirebaseQueryTracker user_Event_Location = new FirebaseQueryTracker(User_Event.class, Location.class, location.key);
                    firebaseQueryTrackers.add(user_Event_Location);

                    if (firebaseQueryTrackers.size() > 0) {
                        // Before a new helper is made, the old helper and its holders lose their
                        // references to this activity's listeners.
                        if (relevantFirebaseObjectsHelper != null){
                            relevantFirebaseObjectsHelper.listener = null;

                            for (FirebaseObjectsHolder firebaseObjectsHolder: currentFirebaseObjectsHolders){
                                firebaseObjectsHolder.allActivityListener = null;
                            }
                        }
                        // Removing the list from itself empties it; no rebuild runs here, so the
                        // list keeps its old rows until the new helper reports its initial load.
                        currentFirebaseObjectsHolders.removeAll(currentFirebaseObjectsHolders);
                        relevantFirebaseObjectsHelper = new RelevantFirebaseObjectsHelper(firebaseQueryTrackers, relevantFirebaseObjectsHelperListener, true);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }
    @Override
    protected void onDestroy()
    {
        // Both fields are set in onCreate through observeAnyRelevantChanges, so they are present
        // here.
        locationReference.removeEventListener(locationListener);
        // Badge updates are stopped on the adapter being shown, as performUpdates does before each
        // swap.
        EventVM.stopBadgeUpdates(listView.getAdapter());
        if (relevantFirebaseObjectsHelper != null){
            relevantFirebaseObjectsHelper.listener = null;
            for (FirebaseObjectsHolder firebaseObjectsHolder: currentFirebaseObjectsHolders){
                firebaseObjectsHolder.allActivityListener = null;
            }
        }
        super.onDestroy();
    }
    /**
     * Builds a flat list of view models (the location row first, then per section an optional
     * header and its objects), maps each to an adapter, merges them and swaps the list's adapter.
     */
    void performUpdates()
    {
        ArrayList<Object> objects = new ArrayList<Object>();

        LocationDetailVM locationDetailVM = new LocationDetailVM(location, null);
        objects.add(locationDetailVM);

        ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<CollectionViewSection>();
        {
            ArrayList<Event> allRelevantEvents = new ArrayList<Event>();
            {
                // firebaseObjectsHolderFor returns null when no holder for the class is present,
                // for example before the initial load; the list then stays empty.
                FirebaseObjectsHolder firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Event.class, currentFirebaseObjectsHolders);
                if (firebaseObjectsHolder != null){
                    for (Object firebaseObject: firebaseObjectsHolder.allObjects())
                    {
                        // Only Event instances are kept; other objects in the holder are skipped.
                        if (firebaseObject != null && firebaseObject instanceof Event){
                            Event event = (Event)firebaseObject;
                            allRelevantEvents.add(event);
                        }
                    }
                }
            }

            ArrayList<User_Event> allRelevantUser_Events = new ArrayList<User_Event>();
            {
                FirebaseObjectsHolder firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(User_Event.class, currentFirebaseObjectsHolders);
                if (firebaseObjectsHolder != null){
                    for (Object firebaseObject: firebaseObjectsHolder.allObjects())
                    {
                        if (firebaseObject != null && firebaseObject instanceof User_Event){
                            User_Event user_Event = (User_Event)firebaseObject;
                            allRelevantUser_Events.add(user_Event);
                        }
                    }
                }
            }

            if (location != null){
                // A one-element id list with this location's key is the only filter given to the
                // section builder besides the two object lists.
                ArrayList<String> locationIds = new ArrayList<String>(); locationIds.add(location.key);
                collectionViewSections.addAll(CollectionViewSection.collectionViewSectionsFromAppDisplayViewListSectionContainingOnlyEvents(null, allRelevantEvents, allRelevantUser_Events, null, null, locationIds, null));
            }

            for (CollectionViewSection collectionViewSection: collectionViewSections){
                // A section without a header title adds only its objects, with no header row.
                if (collectionViewSection.headerTitle != null){
                    objects.add(new HeaderTitleVM(collectionViewSection.headerTitle, collectionViewSection.appDisplayViewListSection));
                }
                objects.addAll(collectionViewSection.objects);
            }
        }

        final ArrayList<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
        // Only LocationDetailVM, HeaderTitleVM and EventVM get adapters; any other object type
        // from the sections adds no row.
        for (Object object: objects) {
            if (object instanceof LocationDetailVM) {
                LocationDetailVM locationDetailVMItem = (LocationDetailVM) object;
                LocationDetailAdapter adapter = new LocationDetailAdapter(locationDetailVMItem);
                adapters.add(adapter);
            }
            if (object instanceof HeaderTitleVM) {
                HeaderTitleVM headerTitleVM = (HeaderTitleVM) object;
                HeaderSectionAdapter adapter = new HeaderSectionAdapter(headerTitleVM);
                adapters.add(adapter);
            }
            else if (object instanceof EventVM) {
                EventVM eventVM = (EventVM) object;
                EventAdapter adapter = new EventAdapter(eventVM, LocationDetailActivity.this);
                adapters.add(adapter);
            }
        }
        final MergeAdapter mergeAdapter = new MergeAdapter();
        for (BaseAdapter adapter: adapters){
            mergeAdapter.addAdapter(adapter);
        }
        // The outgoing adapter's badge updates are stopped before it is replaced.
        EventVM.stopBadgeUpdates(listView.getAdapter());
        listView.setAdapter(mergeAdapter);
        // The click listener is set again on each rebuild so it reads this mergeAdapter; only
        // EventVM rows react, opening EventDetailActivity with the event and its user_event.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mergeAdapter.getItem(position) instanceof EventVM) {
                    EventVM eventVM = (EventVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(LocationDetailActivity.this, EventDetailActivity.class);
                    myIntent.putExtra("event", eventVM.event);
                    myIntent.putExtra("user_event", eventVM.user_Event);
                    startActivity(myIntent);
                }
            }
        });
    }
}
