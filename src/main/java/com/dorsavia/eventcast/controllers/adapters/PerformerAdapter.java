/*
 * Feeds one PerformerVM to TitleSubtitleAdapter, which inflates and fills the shared row; title()
 * and subtitle() read the name and bio, and an empty bio hides the subtitle line.
 */
package com.dorsavia.eventcast.controllers.adapters;

import com.dorsavia.eventcast.view_model.firebase_objects.objects.PerformerVM;

// One row: the performer's name and bio
public class PerformerAdapter extends TitleSubtitleAdapter {

    PerformerVM object;

    public PerformerAdapter(PerformerVM object) {
        this.object = object;
    }

    @Override
    public PerformerVM getItem(int position) {
        return object;
    }

    @Override
    String title() {
        return object.performerName();
    }

    @Override
    String subtitle() {
        return object.performerBio();
    }
}
