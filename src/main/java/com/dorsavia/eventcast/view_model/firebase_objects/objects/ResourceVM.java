/*
 * Wraps a resource with its list section and exposes the resource's title and information as text,
 * each turned from null into an empty string so it can be shown directly.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;

public class ResourceVM {
    public Resource resource;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String resourceTitle() {
        return resource.title != null ? resource.title : "";
    }

    public String resourceInformation() {
        return resource.information != null ? resource.information : "";
    }

    public ResourceVM(Resource inResource, App.Display.View.List.Section inAppDisplayViewListSection) {
        resource = inResource;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
