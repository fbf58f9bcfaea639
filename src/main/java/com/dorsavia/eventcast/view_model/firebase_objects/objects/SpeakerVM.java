/*
 * Wraps a speaker with its list section and exposes the speaker's name and bio as text, each
 * turned from null into an empty string for display.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Speaker;

public class SpeakerVM {
    public Speaker speaker;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String speakerName() {
        return speaker.name != null ? speaker.name : "";
    }

    public String speakerBio() {
        return speaker.bio != null ? speaker.bio : "";
    }

    public SpeakerVM(Speaker inSpeaker, App.Display.View.List.Section inAppDisplayViewListSection) {
        speaker = inSpeaker;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
