/*
 * Wraps a link with its list section and exposes the link's title, type and url. Each accessor
 * turns null into an empty string, so a link with no url yields an empty string rather than null.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link;

public class LinkVM {
    public Link link;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String linkTitle() {
        return link.title != null ? link.title : "";
    }

    public String linkType() {
        return link.type != null ? link.type : "";
    }

    public String linkUrl() {
        return link.url != null ? link.url : "";
    }

    public LinkVM(Link inLink, App.Display.View.List.Section inAppDisplayViewListSection) {
        link = inLink;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
