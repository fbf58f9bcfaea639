/*
 * Turns a Location into display items for its detail screen: a banner for the name, then an
 * "Information" subtitle with a paragraph. Each is added only when its source field is non-null.
 * The section passed in is kept as a public field beside the location.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;

import java.util.ArrayList;

public class LocationDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public Location location;

    public LocationDetailVM(Location location, App.Display.View.List.Section appDisplayViewListSection) {
        this.location = location;
        this.appDisplayViewListSection = appDisplayViewListSection;
    }

    /**
     * Yields zero to three items in banner-first order; a location with a name but no information
     * gives one. The location must be non-null.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        if(this.location.name != null) {
            someObjects.add(new BannerVM(this.location.name));
        }

        if(this.location.information != null) {
            someObjects.add(new SubtitleVM("Information"));
            someObjects.add(new ParagraphVM(this.location.information));
        }

        return someObjects;
    }

}
