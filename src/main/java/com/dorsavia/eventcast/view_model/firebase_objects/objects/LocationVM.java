/*
 * Wraps a location and exposes its name and information as text, each turned from null into an
 * empty string. The location can belong to a list section or stand alone with no section.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;

public class LocationVM {
    public Location location;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String locationName() {
        return location.name != null ? location.name : "";
    }

    public String locationInformation() {
        return location.information != null ? location.information : "";
    }

    public LocationVM(Location inLocation, App.Display.View.List.Section inAppDisplayViewListSection) {
        location = inLocation;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }

    /**
     * For a location shown outside any list section; the section stays null.
     */
    public LocationVM(Location inLocation) {
        location = inLocation;
        appDisplayViewListSection = null;
    }
}
