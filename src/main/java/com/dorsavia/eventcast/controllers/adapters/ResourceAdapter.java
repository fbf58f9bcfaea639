/*
 * Wraps one ResourceVM for TitleSubtitleAdapter: title() and subtitle() supply the texts the base
 * getView writes, and getItem returns the object whatever the position.
 */
package com.dorsavia.eventcast.controllers.adapters;

import com.dorsavia.eventcast.view_model.firebase_objects.objects.ResourceVM;

// One row: the resource's title and information
public class ResourceAdapter extends TitleSubtitleAdapter {

    ResourceVM object;

    public ResourceAdapter(ResourceVM object) {
        this.object = object;
    }

    @Override
    public ResourceVM getItem(int position) {
        return object;
    }

    @Override
    String title() {
        return object.resourceTitle();
    }

    @Override
    String subtitle() {
        return object.resourceInformation();
    }
}
