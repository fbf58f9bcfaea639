/*
 * Wraps a performer with its list section and exposes the performer's name and bio as text, each
 * turned from null into an empty string so it can be shown directly.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Performer;

public class PerformerVM {
    public Performer performer;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String performerName() {
        return performer.name != null ? performer.name : "";
    }
    public String performerBio() {
        return performer.bio != null ? performer.bio : "";
    }

    public PerformerVM(Performer inPerformer, App.Display.View.List.Section inAppDisplayViewListSection) {
        performer = inPerformer;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
