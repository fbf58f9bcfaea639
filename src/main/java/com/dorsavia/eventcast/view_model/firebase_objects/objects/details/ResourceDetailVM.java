/*
 * Turns a Resource into display items for its detail screen. The title, rather than a name,
 * becomes the banner, and the information becomes a subtitle-plus-paragraph pair; each is added
 * only when non-null. Every link follows as a LinkVM, and the section is kept beside the resource.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;

import java.util.ArrayList;

public class ResourceDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public Resource resource;

    public ResourceDetailVM(Resource resource, App.Display.View.List.Section appDisplayViewListSection) {
        this.resource = resource;
        this.appDisplayViewListSection = appDisplayViewListSection;
    }

    /**
     * Order is banner, information pair, then links. Example: a resource with a title, no
     * information and three links gives four items.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        if(this.resource.title != null) {
            someObjects.add(new BannerVM(this.resource.title));
        }

        if(this.resource.information != null) {
            someObjects.add(new SubtitleVM("Information"));
            someObjects.add(new ParagraphVM(this.resource.information));
        }

        // links is iterated without a check, so it must be non-null; each LinkVM gets null as its
        // second argument.
        for(Link link: this.resource.links) {
            someObjects.add(new LinkVM(link, null));
        }

        return someObjects;
    }

}
