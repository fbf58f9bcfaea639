/*
 * Wraps a view group together with its list section. objects() expands the group into one
 * AppDisplayViewVM per view, in the group's own iteration order, for a list to show.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;

import java.util.ArrayList;

public class AppDisplayViewGroupVM {
    public App.Display.ViewGroup appDisplayViewGroup;
    public App.Display.View.List.Section appDisplayViewListSection;

    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects;
        someObjects = new ArrayList<>();

        for(App.Display.View appDisplayView : this.appDisplayViewGroup.views) {
             // Child view models get a null section rather than this group's section; a null views
             // collection makes the for-each throw a NullPointerException.
             someObjects.add(new AppDisplayViewVM(appDisplayView, null));
        }

        return someObjects;
    }

    public AppDisplayViewGroupVM(App.Display.ViewGroup inDisplayViewGroup, App.Display.View.List.Section inAppDisplayViewListSection) {
        appDisplayViewGroup = inDisplayViewGroup;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
