/*
 * Wraps one SpeakerVM for TitleSubtitleAdapter; the base class draws the row and hides the
 * subtitle when speakerBio() returns an empty string.
 */
package com.dorsavia.eventcast.controllers.adapters;

import com.dorsavia.eventcast.view_model.firebase_objects.objects.SpeakerVM;

// One row: the speaker's name and bio
public class SpeakerAdapter extends TitleSubtitleAdapter {

    SpeakerVM object;

    public SpeakerAdapter(SpeakerVM object) {
        this.object = object;
    }

    @Override
    public SpeakerVM getItem(int position) {
        return object;
    }

    @Override
    String title() {
        return object.speakerName();
    }

    @Override
    String subtitle() {
        return object.speakerBio();
    }
}
