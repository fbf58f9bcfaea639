/*
 * Supplies the rows of an event detail screen to an Android list. Each entry of the view model's
 * objects() list becomes one of seven row layouts, chosen by the entry's class or by a marker
 * string. getView inflates or recycles a row, keeps its child views in a per-type holder, and
 * binds the entry's content. The location row embeds a Google map; tapping it finds the matching
 * map in Firebase and opens a full map screen. The schedule-button row keeps its toggle state in
 * adapter fields and redraws through setUp and actuallySetUp, and every user change ends in
 * eventScheduleButtonDidUpdate.
 */
package com.dorsavia.eventcast.controllers.adapters.details;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.FirebaseHelper;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.vcs.DisplayViewGoogleMapActivity;
import com.dorsavia.eventcast.helpers.CalendarHelper;
import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.model.firebase_objects.objects.Map;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.EventDetailVM;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Rows are positions in object.objects(). One adapter instance serves a single event detail view
 * model and its host activity.
 */
public class EventDetailAdapter extends BaseAdapter {

    /**
     * Callback run once setUp has finished drawing. Every call in this class passes the string
     * "done", and the implementations give the parameter different names, so receivers treat it
     * only as a completion signal.
     */
    interface CompletionHandler {
        void handle(String error);
    }

    /**
     * View type ids returned by getItemViewType. They must stay within 0 to TYPE_MAX_COUNT - 1
     * because the list uses them to pick which recycled views a row may reuse. A new row type
     * needs a new id here and a larger TYPE_MAX_COUNT.
     */
    private static final int TYPE_BANNER_ROW = 0;
    private static final int TYPE_EVENT_SCHEDULE_BUTTON_ROW = 1;
    private static final int TYPE_SUBTITLE_ROW = 2;
    private static final int TYPE_EVENT_SMALL_DATE_LOCATION_ROW = 3;
    private static final int TYPE_PARAGRAPH_ROW = 4;
    private static final int TYPE_EVENT_LOCATION_ROW = 5;
    private static final int TYPE_LINK_ROW = 6;

    /**
     * Number of distinct ids above (0 to 6), returned from getViewTypeCount.
     */
    private static final int TYPE_MAX_COUNT = 7;

    // 30 minutes before, in milliseconds
    int ourScheduleButtonDefaultAlertOffest = -1800000;

    private TreeSet mSeparatorsSet = new TreeSet<>();
    /**
     * Taken from the application-wide context rather than the passed activity. Rows are inflated
     * with a null parent.
     */
    private LayoutInflater mInflater;
    /**
     * Source of the row entries. It also holds the event, the user-specific event record, and the
     * schedule flags that are read each time the schedule row is bound.
     */
    EventDetailVM object;
    /**
     * Forwarded to the onCreate of each newly created embedded MapView.
     */
    Bundle savedInstanceState;
    /**
     * Host activity. It is used to initialise maps, launch the full map screen, build the alert
     * dialog, read display metrics and reach the calendar helper.
     */
    Activity activity;

    public EventDetailAdapter(EventDetailVM object, Activity activity, Bundle savedInstanceState) {
        super();
        this.object = object;
        this.mInflater = (LayoutInflater) EventCastApplication.getContext().getSystemService(
                EventCastApplication.getContext().LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public int getCount() {
        // Row count equals the number of view-model entries, so a marker string takes up a row
        // just as a view model does.
        return object.objects().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Classifies by runtime class first. A String entry is a marker naming a custom row and is
        // matched exactly. Anything unmatched keeps TYPE_PARAGRAPH_ROW: a ParagraphVM, an unknown
        // string or another class. For example, "*EventLocationCVC" yields 5 while "*Other" yields
        // 4.
        int result = TYPE_PARAGRAPH_ROW;

        if (getItem(position) instanceof BannerVM) {
            result = TYPE_BANNER_ROW;
        } else if (getItem(position) instanceof SubtitleVM) {
            result = TYPE_SUBTITLE_ROW;
        } else if (getItem(position) instanceof ParagraphVM) {
            // paragraphs keep the default type
        } else if (getItem(position) instanceof LinkVM) {
            result = TYPE_LINK_ROW;
        } else if (getItem(position) instanceof String) {
            String str = (String) getItem(position);
            if (str.equals("*EventScheduleButtonCVC")) {
                result = TYPE_EVENT_SCHEDULE_BUTTON_ROW;
            } else if (str.equals("*EventSmallDateLocationCVC")) {
                result = TYPE_EVENT_SMALL_DATE_LOCATION_ROW;
            } else if (str.equals("*EventLocationCVC")) {
                result = TYPE_EVENT_LOCATION_ROW;
            }
        }

        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every id getItemViewType can return, so the list hands a recycled view back
        // only to a row of the same type.
        return TYPE_MAX_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return object.objects().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reused row from the list's recycler, or null on first display. Because view types are
        // declared, a non-null view was built by the same branch, so its tag holds the matching
        // holder class.
        View v = convertView;

        int type = getItemViewType(position);

        if (type == TYPE_BANNER_ROW) {//banner
            ViewHolderRowBanner holder = null;

            // Child lookups run once per inflated view and are stored in the tag. Later binds only
            // read the tag back.
            if (v == null) {
                holder = new ViewHolderRowBanner();
                v = mInflater.inflate(R.layout.row_banner, null);

                holder.titleLabel = (TextView) v.findViewById(R.id.titleLabel);

                v.setTag(holder);
            } else {
                holder = (ViewHolderRowBanner) v.getTag();
            }

            BannerVM bannerVM = (BannerVM) getItem(position);

            holder.titleLabel.setText(bannerVM.title);

        }
        else if (type == TYPE_SUBTITLE_ROW) {//subtitle
            ViewHolderRowSubtitle holder = null;

            if (v == null) {
                holder = new ViewHolderRowSubtitle();
                v = mInflater.inflate(R.layout.row_subtitle, null);

                holder.subtitleLabel = (TextView) v.findViewById(R.id.subtitleLabel);

                v.setTag(holder);
            } else {
                holder = (ViewHolderRowSubtitle) v.getTag();
            }

            SubtitleVM subtitleVM = (SubtitleVM) getItem(position);

            holder.subtitleLabel.setText(subtitleVM.subtitle);

        }
        else if (type == TYPE_PARAGRAPH_ROW) {//paragraph
            ViewHolderRowParagraph holder = null;

            if (v == null) {
                holder = new ViewHolderRowParagraph();
                v = mInflater.inflate(R.layout.row_paragraph, null);

                holder.textLabel = (TextView) v.findViewById(R.id.textLabel);

                v.setTag(holder);
            } else {
                holder = (ViewHolderRowParagraph) v.getTag();
            }

            ParagraphVM paragraphVM = (ParagraphVM) getItem(position);

            holder.textLabel.setText(paragraphVM.paragraph);

        }
        else if (type == TYPE_LINK_ROW) {//Link
            ViewHolderRowLink holder = null;

            if (v == null) {
                holder = new ViewHolderRowLink();
                v = mInflater.inflate(R.layout.row_link, null);

                holder.titleLabel = (TextView) v.findViewById(R.id.titleLabel);

                v.setTag(holder);
            } else {
                holder = (ViewHolderRowLink) v.getTag();
            }

            LinkVM linkVM = (LinkVM) getItem(position);

            // Link rows show only the title. No click handling is attached in this adapter.
            holder.titleLabel.setText(linkVM.linkTitle());

        }
        else if (type == TYPE_EVENT_SCHEDULE_BUTTON_ROW) {//event schedule button
            ViewHolderRowEventScheduleButton holder = null;

            if (v == null) {
                holder = new ViewHolderRowEventScheduleButton();
                v = mInflater.inflate(R.layout.row_event_schedule_button, null);

                holder.scheduleButton = (Button) v.findViewById(R.id.scheduleButton);
                holder.alertButton = (Button) v.findViewById(R.id.alertButton);
                holder.calendarButton = (Button) v.findViewById(R.id.calendarButton);
                holder.scheduleButtonView = (RelativeLayout) v.findViewById(R.id.scheduleButtonView);
                holder.alertButtonView = (RelativeLayout) v.findViewById(R.id.alertButtonView);
                holder.calButtonView = (RelativeLayout) v.findViewById(R.id.calButtonView);
                holder.scheduleIconBackground = (ImageView) v.findViewById(R.id.scheduleIconBackground);
                holder.alertIconBackground = (ImageView) v.findViewById(R.id.alertIconBackground);
                holder.calIconBackground = (ImageView) v.findViewById(R.id.calIconBackground);
                holder.scheduleIcon = (ImageView) v.findViewById(R.id.scheduleIcon);
                holder.alertIcon = (ImageView) v.findViewById(R.id.alertIcon);
                holder.calIcon = (ImageView) v.findViewById(R.id.calIcon);
                holder.scheduleTextView = (TextView) v.findViewById(R.id.scheduleTextView);
                holder.alertTextView = (TextView) v.findViewById(R.id.alertTextView);
                holder.calTextView = (TextView) v.findViewById(R.id.calTextView);

                v.setTag(holder);
            } else {
                holder = (ViewHolderRowEventScheduleButton) v.getTag();
            }

            // Every bind of this row points the shared ourScheduleButton at this holder. setUp and
            // all click handlers therefore drive the most recently bound schedule row.
            ourScheduleButton = holder;
            // Redraws from the view model's stored flags without animation. The empty completion
            // means a plain rebind never reaches eventScheduleButtonDidUpdate or the device
            // calendar.
            setUp(object.eventIsScheduled, object.eventAlertOffset, object.eventIsSyncedToCurrentDevicesDefaultCalendar, false, new CompletionHandler() {
                public void handle(String success) {

                }
            });

        }
        else if (type == TYPE_EVENT_SMALL_DATE_LOCATION_ROW) {//event small date location
            ViewHolderRowEventSmallDateLocation holder = null;

            if (v == null) {
                holder = new ViewHolderRowEventSmallDateLocation();
                v = mInflater.inflate(R.layout.row_event_small_date_location, null);

                holder.eventDateLabel = (TextView) v.findViewById(R.id.eventDateLabel);
                holder.eventLocationLabel = (TextView) v.findViewById(R.id.eventLocationLabel);

                v.setTag(holder);
            } else {
                holder = (ViewHolderRowEventSmallDateLocation) v.getTag();
            }
            // With a start date, the label reads as a start-to-end range formatted by
            // hourMinutePeriodFormatter. Without one, it falls back to "Time TBD".
            if (object.event.startDate != null)
                holder.eventDateLabel.setText(TimeHelper.getInstance().hourMinutePeriodFormatter.format(object.event.startDate) + " - " + TimeHelper.getInstance().hourMinutePeriodFormatter.format(object.event.endDate));
            else
                holder.eventDateLabel.setText("Time TBD");
            // Shows the location name when the event has a location, otherwise "Location TBD".
            if (object.event.location() != null )
                holder.eventLocationLabel.setText(object.event.location().name);
            else
                holder.eventLocationLabel.setText("Location TBD");

        }
        else if (type == TYPE_EVENT_LOCATION_ROW) {//event location
            ViewHolderRowEventLocation holder = null;

            if (v == null) {
                holder = new ViewHolderRowEventLocation();
                v = mInflater.inflate(R.layout.row_event_location, null);

                holder.mapView = (MapView) v.findViewById(R.id.mapView);
                holder.mapView.setBackgroundColor(Color.TRANSPARENT);

                v.setTag(holder);

                // The map is set up only when the view is first inflated and the location has both
                // coordinates. A recycled view keeps whatever map it already shows. Without
                // coordinates, the MapView gets no lifecycle calls at all.
                if (object.event.location() != null && object.event.location().latitude != null && object.event.location().longitude != null) {

                    // Coordinates are narrowed to float before building the LatLng, so they carry
                    // float precision of about seven significant digits.
                    final float lat = new Float(object.event.location().latitude.floatValue());
                    final float lon = new Float(object.event.location().longitude.floatValue());
                    final LatLng coordinate = new LatLng(lat, lon);

                        // Maps are initialised before the camera and marker factories are used. A
                        // bare MapView needs its lifecycle forwarded by hand, hence the onCreate
                        // and onResume calls here.
                        MapsInitializer.initialize(activity);

                        holder.mapView.onCreate(savedInstanceState);
                        holder.mapView.onResume();

                        // getMapAsync hands over the map later on the main thread. The callback
                        // reads the location name from the adapter's object at that moment.
                        holder.mapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                googleMap.getUiSettings().setMapToolbarEnabled(false);
                                // Scroll and zoom gestures are switched off, so the embedded map
                                // stays framed on the marker at street-level zoom 16.
                                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                                googleMap.getUiSettings().setZoomGesturesEnabled(false);
                                googleMap.addMarker(new MarkerOptions()
                                        .position(coordinate)
                                        .title(object.event.location().name));
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16));
                                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(Marker marker) {
                                                // Returning true consumes the tap, which suppresses
                                                // the map's default marker handling (centering and
                                                // info window). The full map opens instead.
                                                EventDetailAdapter.presentMapView(object, activity);
                                        return true;
                                    }
                                });
                                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(LatLng latLng) {
                                        // A tap anywhere else on the map opens the same full map
                                        // screen.
                                        EventDetailAdapter.presentMapView(object, activity);
                                    }
                                });
                            }
                        });

                }


            } else {
                holder = (ViewHolderRowEventLocation) v.getTag();
            }


        }

        return v;
    }

    /**
     * Static, so it depends only on its arguments. It does nothing when the event has no location
     * id. Otherwise it reads the maps node once and looks for a map whose locationIds include the
     * event's location. It then starts DisplayViewGoogleMapActivity with the map key, the selected
     * location id and a flag that hides the search button.
     */
    private static void presentMapView(final EventDetailVM EDVM, final Activity activity) {

        if (EDVM.event.locationId() != null) {
            FirebaseHelper.firebaseDatabaseReferenceForMaps().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String keyToSelect = null;

                    // Every child is scanned without stopping early. When several maps list the
                    // location, the last one in snapshot order wins.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Map map = new Map(snapshot);

                        if (map.locationIds().contains(EDVM.event.locationId()))
                            keyToSelect = map.key;
                    }

                    // With no matching map, no screen opens and the tap has no visible effect.
                    if (keyToSelect != null) {
                        Intent myIntent = new Intent(activity, DisplayViewGoogleMapActivity.class);
                        myIntent.putExtra("hideSearchButton",
                                new Boolean(true));
                        myIntent.putExtra("mapId",
                                keyToSelect);
                        myIntent.putExtra("locationIdSelected",
                                EDVM.event.locationId());
                        activity.startActivity(myIntent);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            });
        }
    }

    /**
     * One holder class per view type caches that row's child views in its tag, so each cast in
     * getView matches its branch.
     */
    public static class ViewHolderRowBanner {
        public TextView titleLabel;
    }

    public static class ViewHolderRowSubtitle {
        public TextView subtitleLabel;
    }

    public static class ViewHolderRowLink {
        public TextView titleLabel;
    }

    public static class ViewHolderRowParagraph {
        public TextView textLabel;
    }

    public static class ViewHolderRowEventSmallDateLocation {
        public TextView eventDateLabel;
        public TextView eventLocationLabel;
    }

    /**
     * Holds only the MapView. The map itself is reached asynchronously through getMapAsync.
     */
    public static class ViewHolderRowEventLocation {
        public MapView mapView;
    }


    /**
     * Child views of the three-button schedule row. Each button has a container, a circular icon
     * background, an icon and a caption, which actuallySetUp restyles and animates.
     */
    public static class ViewHolderRowEventScheduleButton {
        public Button scheduleButton;
        public Button  alertButton;
        public Button  calendarButton;
        public RelativeLayout scheduleButtonView;
        public RelativeLayout alertButtonView;
        public RelativeLayout calButtonView;

        public ImageView scheduleIconBackground;
        public ImageView alertIconBackground;
        public ImageView calIconBackground;
        public ImageView scheduleIcon;
        public ImageView alertIcon;
        public ImageView calIcon;


        public TextView scheduleTextView;
        public TextView alertTextView;
        public TextView calTextView;
    }


    /**
     * Schedule-row state shared by the click handlers: the holder being driven, and the alert
     * offset in negative milliseconds (null when there is no alert). It also tracks whether the
     * event is on the user's schedule and whether it is on the device calendar. Handlers change
     * these before calling setUp, and actuallySetUp copies its arguments back into them.
     */
    ViewHolderRowEventScheduleButton ourScheduleButton;
    Integer ourScheduleButtonAlertOffset;
    boolean ourScheduleButtonIsSchedule = false;
    boolean ourScheduleButtonIsOnCal = false;

    /**
     * When animated, actuallySetUp fills an AnimatorSet that runs for 300 ms, and the completion
     * fires when it ends. Otherwise the views are set directly and the completion fires before
     * returning. The listener is attached right after start() in the same main-thread call, so it
     * is in place before the 300 ms set can end.
     */
    public void setUp(boolean isSchedule, final Integer alertOffset, final boolean isOnCal, final boolean animated, final CompletionHandler completionHandler) {

        if (animated) {
            final AnimatorSet animatorSet = new AnimatorSet();
            actuallySetUp(isSchedule, alertOffset, isOnCal, animatorSet);

            animatorSet.setDuration(300);
            animatorSet.start();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    completionHandler.handle("done");
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        else {
            actuallySetUp(isSchedule,alertOffset,isOnCal,null);
            completionHandler.handle("done");
        }

    }

    /**
     * Stores the three arguments in the shared fields, rebinds the click handlers for the new
     * state, then restyles the row. A non-null animatorSet receives the slide and fade animations;
     * with null they are applied at once.
     */
    public void actuallySetUp(boolean isSchedule, Integer alertOffset, boolean isOnCal, AnimatorSet animatorSet) {

            ourScheduleButtonIsSchedule = isSchedule;
            ourScheduleButtonAlertOffset = alertOffset;
            ourScheduleButtonIsOnCal = isOnCal;

            // Scheduled state: a tap unschedules in two steps. First, an animated pass hides the
            // other buttons while they still show their old alert and calendar labels. When it
            // ends, the calendar flag and alert are cleared and drawn without animation, and only
            // then is the change saved.
            if (isSchedule) {
                ourScheduleButton.scheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ourScheduleButtonIsSchedule = false;
                        setUp(ourScheduleButtonIsSchedule, ourScheduleButtonAlertOffset, ourScheduleButtonIsOnCal, true, new CompletionHandler() {
                            @Override
                            public void handle(String error) {
                                ourScheduleButtonIsOnCal = false;
                                ourScheduleButtonAlertOffset = null;
                                setUp(ourScheduleButtonIsSchedule, ourScheduleButtonAlertOffset, ourScheduleButtonIsOnCal, false, new CompletionHandler() {
                                    @Override
                                    public void handle(String error) {
                                        eventScheduleButtonDidUpdate(ourScheduleButtonIsSchedule,ourScheduleButtonAlertOffset,ourScheduleButtonIsOnCal);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // Unscheduled state: a tap schedules the event with the default 30-minute alert
                // (-1800000 ms) and keeps the current calendar flag. It animates the buttons in,
                // then saves.
                ourScheduleButton.scheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ourScheduleButtonIsSchedule = true;
                        ourScheduleButtonAlertOffset = ourScheduleButtonDefaultAlertOffest;
                        setUp(ourScheduleButtonIsSchedule, ourScheduleButtonAlertOffset, ourScheduleButtonIsOnCal, true, new CompletionHandler() {
                            @Override
                            public void handle(String error) {
                                eventScheduleButtonDidUpdate(ourScheduleButtonIsSchedule,ourScheduleButtonAlertOffset,ourScheduleButtonIsOnCal);
                            }
                        });
                    }
                });
            }

            // The alert button offers a fixed menu whose index maps to an offset in the switch
            // below. Dismissing the dialog without choosing never calls the setItems listener, so
            // no state changes.
            ourScheduleButton.alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("Calendar", "alert button pushed");

                    ArrayList<String> options = new ArrayList<String>();
                    options.add("15 Minutes Before");
                    options.add("30 Minutes Before");
                    options.add("45 Minutes Before");
                    options.add("1 Hour Before");
                    options.add("2 Hours Before");
                    options.add("3 Hours Before");

                    // This seventh option exists only while an alert is set, so case 6 is
                    // reachable only then, and it clears the offset.
                    if (ourScheduleButtonAlertOffset != null) {
                        options.add("Remove Current Alert");
                    }

                    final CharSequence[] items = options.toArray(new CharSequence[options.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            Log.d("Calendar", "number " + item);

                            // offsets are in milliseconds before the event start
                            switch (item) {
                                // Index to offset: 0 is -900000 ms (15 × 60 × 1000), 1 is 30
                                // minutes, 2 is 45 minutes, 3 is one hour (-3600000), 4 is two
                                // hours, and 5 is three hours (-10800000).
                                case 0:
                                    ourScheduleButtonAlertOffset = -900000;
                                    break;
                                case 1:
                                    ourScheduleButtonAlertOffset = -1800000;
                                    break;
                                case 2:
                                    ourScheduleButtonAlertOffset = -2700000;
                                    break;
                                case 3:
                                    ourScheduleButtonAlertOffset = -3600000;
                                    break;
                                case 4:
                                    ourScheduleButtonAlertOffset = -7200000;
                                    break;
                                case 5:
                                    ourScheduleButtonAlertOffset = -10800000;
                                    break;
                                case 6:
                                    ourScheduleButtonAlertOffset = null;
                                    break;
                            }

                            Log.d("Calendar", "number " + ourScheduleButtonAlertOffset);

                            // Redraws with the new offset and then saves it, even when the
                            // schedule flag is unchanged. The animation runs toward the layout the
                            // row already has.
                            setUp(ourScheduleButtonIsSchedule, ourScheduleButtonAlertOffset, ourScheduleButtonIsOnCal, true, new CompletionHandler() {
                                @Override
                                public void handle(String error) {
                                    eventScheduleButtonDidUpdate(ourScheduleButtonIsSchedule,ourScheduleButtonAlertOffset,ourScheduleButtonIsOnCal);
                                }
                            });

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });


            // The calendar button only flips the on-calendar flag. The device calendar itself
            // changes only in eventScheduleButtonDidUpdate, after the animation ends.
            if (isOnCal) {
                ourScheduleButton.calendarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ourScheduleButtonIsOnCal = false;
                        setUp(ourScheduleButtonIsSchedule, ourScheduleButtonAlertOffset, ourScheduleButtonIsOnCal, true, new CompletionHandler() {
                            @Override
                            public void handle(String error) {
                                eventScheduleButtonDidUpdate(ourScheduleButtonIsSchedule,ourScheduleButtonAlertOffset,ourScheduleButtonIsOnCal);
                            }
                        });
                    }
                });
            } else {
                ourScheduleButton.calendarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ourScheduleButtonIsOnCal = true;
                        setUp(ourScheduleButtonIsSchedule, ourScheduleButtonAlertOffset, ourScheduleButtonIsOnCal, true, new CompletionHandler() {
                            @Override
                            public void handle(String error) {
                                eventScheduleButtonDidUpdate(ourScheduleButtonIsSchedule,ourScheduleButtonAlertOffset,ourScheduleButtonIsOnCal);
                            }
                        });
                    }
                });
            }

            // Unscheduled layout: the schedule container slides toward the screen centre, and the
            // alert and calendar containers fade out and stop taking taps.
            if (isSchedule == false) {

                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;

                // Offset that centres a button one third of the screen wide: half the width minus
                // half of a third, in integer pixels. For a width of 1080: 540 - 180 = 360.
                int translationXDistance = width / 2 - (width / 3 / 2);
                if (animatorSet != null) {
                    // The slide animates translationX starting from the container's current getX()
                    // value, and runs alongside both fades.
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(ourScheduleButton.scheduleButtonView, "translationX",
                            ourScheduleButton.scheduleButtonView.getX(), translationXDistance);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(ourScheduleButton.alertButtonView, "alpha",
                            ourScheduleButton.alertButtonView.getAlpha(), 0f);
                    ObjectAnimator animation3 = ObjectAnimator.ofFloat(ourScheduleButton.calButtonView, "alpha",
                            ourScheduleButton.calButtonView.getAlpha(), 0f);
                    animatorSet.play(animation1).with(animation2).with(animation3);
                }
                else {

                    ourScheduleButton.scheduleButtonView.setX(translationXDistance);
                    ourScheduleButton.alertButtonView.setAlpha(0f);
                    ourScheduleButton.calButtonView.setAlpha(0f);

                }

                // Both the buttons and their containers are disabled, and the containers are made
                // unclickable, so the faded controls do not react to taps while invisible.
                ourScheduleButton.alertButton.setEnabled(false);
                ourScheduleButton.calendarButton.setEnabled(false);


                ourScheduleButton.alertButtonView.setEnabled(false);
                ourScheduleButton.calButtonView.setEnabled(false);

                ourScheduleButton.alertButtonView.setClickable(false);
                ourScheduleButton.calButtonView.setClickable(false);


                ourScheduleButton.scheduleTextView.setText("Add to My Schedule");
                ourScheduleButton.scheduleIconBackground.setBackgroundResource(R.drawable.circle_image_background);
                ourScheduleButton.scheduleIcon.setImageResource(R.drawable.ic_add);

            }

            else {
                // Scheduled layout: the schedule container returns to x 0, and the other two
                // containers fade back in and accept taps again.
                if (animatorSet != null) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(ourScheduleButton.scheduleButtonView, "translationX",
                            ourScheduleButton.scheduleButtonView.getX(), 0f);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(ourScheduleButton.alertButtonView, "alpha",
                            ourScheduleButton.alertButtonView.getAlpha(), 1f);
                    ObjectAnimator animation3 = ObjectAnimator.ofFloat(ourScheduleButton.calButtonView, "alpha",
                            ourScheduleButton.calButtonView.getAlpha(), 1f);
                    animatorSet.play(animation1).with(animation2).with(animation3);

                }
                else {

                    ourScheduleButton.scheduleButtonView.setX(0);
                    ourScheduleButton.alertButtonView.setAlpha(1);
                    ourScheduleButton.calButtonView.setAlpha(1);
                }
                ourScheduleButton.alertButton.setEnabled(true);
                ourScheduleButton.calendarButton.setEnabled(true);


                ourScheduleButton.alertButtonView.setEnabled(true);
                ourScheduleButton.calButtonView.setEnabled(true);

                ourScheduleButton.alertButtonView.setClickable(true);
                ourScheduleButton.calButtonView.setClickable(true);


                ourScheduleButton.scheduleTextView.setText("Added to My Schedule");
                ourScheduleButton.scheduleIconBackground.setBackgroundResource(R.drawable.circle_image_background_primary_color);
                ourScheduleButton.scheduleIcon.setImageResource(R.drawable.ic_checkmark);

            }

            // The calendar caption, background and icon follow the isOnCal argument alone.
            if (isOnCal == false) {
                ourScheduleButton.calTextView.setText("Add to Android Cal");
                ourScheduleButton.calIconBackground.setBackgroundResource(R.drawable.circle_image_background);
                ourScheduleButton.calIcon.setImageResource(R.drawable.ic_add_to_cal);
            } else {
                ourScheduleButton.calTextView.setText("Added to Android Cal");
                ourScheduleButton.calIconBackground.setBackgroundResource(R.drawable.circle_image_background_primary_color);
                ourScheduleButton.calIcon.setImageResource(R.drawable.ic_today);
            }


            // A null offset means no alert, shown on the neutral background. Any other value gets
            // the highlighted background and a timed caption.
            if (alertOffset == null) {
                ourScheduleButton.alertTextView.setText("Set Reminder Alert");
                ourScheduleButton.alertIconBackground.setBackgroundResource(R.drawable.circle_image_background);
                ourScheduleButton.alertIcon.setImageResource(R.drawable.ic_reminder);
            } else {

                String minutesString = "";
                // Known menu offsets get fixed labels. alertOffset is an Integer compared with int
                // literals, so it is unboxed and compared by value.
                if (alertOffset == -900000) {
                    minutesString = "15 Mins";
                } else if (alertOffset == -1800000) {
                    minutesString = "30 Mins";
                } else if (alertOffset == -2700000) {
                     minutesString = "45 Mins";
                } else if (alertOffset == -3600000) {
                     minutesString = "1 Hour";
                } else if (alertOffset == -7200000) {
                     minutesString = "2 Hours";
                } else if (alertOffset == -10800000) {
                     minutesString = "3 Hours";
                }

                else {
                    // Any other offset becomes whole minutes. For example, -600000 × -1 = 600000
                    // ms, / 1000 = 600 s, / 60 = 10, shown as "Alert 10 Mins Before". Integer
                    // division drops leftover seconds.
                    int minutes = alertOffset * -1 / 1000 / 60;
                    minutesString = minutes + " Mins";
                }


                ourScheduleButton.alertTextView.setText("Alert " + minutesString + " Before");
                ourScheduleButton.alertIconBackground.setBackgroundResource(R.drawable.circle_image_background_primary_color);
                ourScheduleButton.alertIcon.setImageResource(R.drawable.ic_reminder);
            }
    }

    /**
     * Called after each user change. When the on-calendar flag is set, it adds the event to the
     * device calendar, passing the user record's existing calendar ids if there is a record.
     * Otherwise it deletes the entries with those ids, and does nothing to the calendar when there
     * is no record. It runs on every change, so changing the alert while on the calendar calls
     * addEventToCalendar again. Finally, it records the schedule state and offset on the event.
     */
    public void eventScheduleButtonDidUpdate(boolean isSchedule, Integer alertOffset, boolean isOnCal) {

        if (isOnCal) {
            if (object.user_Event != null) {
                CalendarHelper.getInstance().addEventToCalendar(object.event, object.user_Event.calendarEventIds, activity);
            } else {
                CalendarHelper.getInstance().addEventToCalendar(object.event, null, activity);
            }
        } else {
            if (object.user_Event != null) {
                CalendarHelper.getInstance().deleteCalendarEventsWithIdsFromCalendarForEvent(object.user_Event.calendarEventIds, object.event);
            }
        }
        object.event.setUserScheduledAndUserAlertOffset(isSchedule, alertOffset);
    }

}
