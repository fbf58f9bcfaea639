/*
 * Feeds one PersonVM to TitleSubtitleAdapter's shared row through title() and subtitle(); getItem
 * returns that same object for every position.
 */
package com.dorsavia.eventcast.controllers.adapters;

import com.dorsavia.eventcast.view_model.firebase_objects.objects.PersonVM;

// One row: the person's name and bio
public class PersonAdapter extends TitleSubtitleAdapter {

    PersonVM object;

    public PersonAdapter(PersonVM object) {
        this.object = object;
    }

    @Override
    public PersonVM getItem(int position) {
        return object;
    }

    @Override
    String title() {
        return object.personName();
    }

    @Override
    String subtitle() {
        return object.personBio();
    }
}
