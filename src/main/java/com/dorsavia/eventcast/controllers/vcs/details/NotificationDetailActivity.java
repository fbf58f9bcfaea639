/*
 * Shows one notification from the launching intent as a single list: a blank spacer, the
 * notification in large form, an optional "Details" header with its text, then one row per
 * relevant resource, relevant event and link, in that order. The list is built once in onCreate;
 * observeAnyRelevantChanges has an empty body, so nothing refreshes it afterwards. The click
 * handler maps the tapped row's view model to a destination: a detail activity for people,
 * resources, to-dos, events, locations, notifications and user settings, or an external viewer for
 * resource and link URLs.
 */
package com.dorsavia.eventcast.controllers.vcs.details;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.adapters.EventAdapter;
import com.dorsavia.eventcast.controllers.adapters.HeaderSectionAdapter;
import com.dorsavia.eventcast.controllers.adapters.LinkAdapter;
import com.dorsavia.eventcast.controllers.adapters.NotificationAdapter;
import com.dorsavia.eventcast.controllers.adapters.ParagraphSectionAdapter;
import com.dorsavia.eventcast.controllers.adapters.ResourceAdapter;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Notification;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link;
import com.dorsavia.eventcast.view_model.basic.HeaderTitleVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.EventVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LocationVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.NotificationVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.PersonVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ResourceVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ToDoVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingVM;

import java.util.ArrayList;

public class NotificationDetailActivity extends Activity
{
    public ListView listView;

    public Notification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        {
            listView = (ListView)findViewById(R.id.listview);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels; final int width = metrics.widthPixels;

        Intent intent = getIntent();
        // The launching intent must carry extras with a serializable Notification under
        // "notification".
        notification = (Notification)intent.getExtras().getSerializable("notification");

        // Its body is empty, so the performUpdates call below is the only time the list is built.
        observeAnyRelevantChanges();

        performUpdates();
    }
    void observeAnyRelevantChanges()
    {
    }
    @Override
    protected void onDestroy()
    {
        // The list may hold EventAdapters, so their badge updates are stopped before the activity
        // goes away.
        EventVM.stopBadgeUpdates(listView.getAdapter());
        super.onDestroy();
    }
    void performUpdates()
    {
        ArrayList<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

        // With a null notification no adapters are added, yet an empty merge adapter and the click
        // listener are still set.
        if (notification != null)
        {
            {
                // An empty paragraph row sits above the notification as a spacer.
                ParagraphSectionAdapter pAdapter = new ParagraphSectionAdapter(new ParagraphVM(""));
                adapters.add(pAdapter);
                NotificationAdapter adapter = new NotificationAdapter(new NotificationVM(notification, null));
                // Only this adapter gets largeDisplay set to true in this screen.
                adapter.largeDisplay = true;
                adapters.add(adapter);

                if (notification.title != null) {
                }
                if (notification.displayDate != null) {
                }
                if (notification.message != null) {
                }
                // The details block is three rows: a "Details" header, the detail text and a blank
                // paragraph after it.
                if (notification.detail != null) {
                    HeaderSectionAdapter hAdapter = new HeaderSectionAdapter(new HeaderTitleVM("Details", null));
                    adapters.add(hAdapter);
                    ParagraphSectionAdapter paragraphAdapter = new ParagraphSectionAdapter(new ParagraphVM(notification.detail));
                    adapters.add(paragraphAdapter);
                    ParagraphSectionAdapter paragraphAdapter2 = new ParagraphSectionAdapter(new ParagraphVM(""));
                    adapters.add(paragraphAdapter2);
                }
            }
            // One adapter per item, added in this order: resources, then events, then links; the
            // list shows them in the same order.
            for (Resource resource: notification.relevantResources()){
                ResourceAdapter adapter = new ResourceAdapter(new ResourceVM(resource, null));
                adapters.add(adapter);
            }
            for (Event event: notification.relevantEvents()){
                // Each event adapter gets this activity as its second argument.
                EventAdapter adapter = new EventAdapter(new EventVM(event, null, null, false), this);
                adapters.add(adapter);
            }
            // links is iterated directly, so it must not be null for a notification that reaches
            // this point.
            for (Link link: notification.links){
                LinkAdapter linkAdapter = new LinkAdapter(new LinkVM(link, null));
                adapters.add(linkAdapter);
            }
        }
        final MergeAdapter mergeAdapter = new MergeAdapter();
        for (BaseAdapter adapter : adapters)
        {
            mergeAdapter.addAdapter(adapter);
        }
        // No badge stop is needed before this call because the adapter is set only once.
        listView.setAdapter(mergeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checks run in order and only the first matching type acts; a row whose item
                // matches none of them does nothing.
                if (mergeAdapter.getItem(position) instanceof PersonVM) {
                    PersonVM personVM = (PersonVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(NotificationDetailActivity.this, PersonDetailActivity.class);
                    myIntent.putExtra("person", personVM.person);
                    startActivity(myIntent);
                }
                else if (mergeAdapter.getItem(position) instanceof ResourceVM) {
                    ResourceVM resourceVM = (ResourceVM) mergeAdapter.getItem(position);
                    // A resource with an external URL opens in whatever app handles it; without
                    // one, it opens in ResourceDetailActivity.
                    if (resourceVM.resource.externalOverrideUrl != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(resourceVM.resource.externalOverrideUrl));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // no installed app opens this address: the screen stays
                        }
                    }
                    else {
                        Intent myIntent = new Intent(NotificationDetailActivity.this, ResourceDetailActivity.class);
                        myIntent.putExtra("resource", resourceVM.resource);
                        startActivity(myIntent);
                    }
                }
                else if (mergeAdapter.getItem(position) instanceof ToDoVM) {
                    final ToDoVM toDoVM = (ToDoVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(NotificationDetailActivity.this, ToDoDetailActivity.class);
                    myIntent.putExtra("toDo", toDoVM.toDo);
                    startActivity(myIntent);
                }
                else if (mergeAdapter.getItem(position) instanceof EventVM) {
                    EventVM eventVM = (EventVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(NotificationDetailActivity.this, EventDetailActivity.class);
                    myIntent.putExtra("event", eventVM.event);
                    myIntent.putExtra("user_event", eventVM.user_Event);
                    startActivity(myIntent);
                }
                else if (mergeAdapter.getItem(position) instanceof LocationVM) {
                    LocationVM locationVM = (LocationVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(NotificationDetailActivity.this, LocationDetailActivity.class);
                    myIntent.putExtra("location", locationVM.location);
                    startActivity(myIntent);
                }
                else if (mergeAdapter.getItem(position) instanceof NotificationVM) {
                    NotificationVM notificationVM = (NotificationVM) mergeAdapter.getItem(position);
                    // A nested notification opens another instance of this same activity.
                    Intent myIntent = new Intent(NotificationDetailActivity.this, NotificationDetailActivity.class);
                    myIntent.putExtra("notification", notificationVM.notification);
                    startActivity(myIntent);
                }
                else if (mergeAdapter.getItem(position) instanceof LinkVM) {
                    LinkVM linkVM = (LinkVM) mergeAdapter.getItem(position);
                    Log.d("LOG", "LOG" + linkVM.link.title);
                    Log.d("LOG", "LOG" + linkVM.link.userSettingPromptId);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The address comes from linkUrl() on the view model, not straight from the
                    // link.
                    i.setData(Uri.parse(linkVM.linkUrl()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this address: the screen stays
                    }
                }
                else if (mergeAdapter.getItem(position) instanceof UserSettingVM) {
                    UserSettingVM userSettingVM = (UserSettingVM) mergeAdapter.getItem(position);
                    // Settings marked displayOnly do nothing when tapped.
                    if (!userSettingVM.displayOnly) {
                        Intent myIntent = new Intent(NotificationDetailActivity.this, UserSettingDetailActivity.class);
                        myIntent.putExtra("userSetting", userSettingVM.userSetting);
                        startActivity(myIntent);
                    }
                }
            }
        });
    }
}
