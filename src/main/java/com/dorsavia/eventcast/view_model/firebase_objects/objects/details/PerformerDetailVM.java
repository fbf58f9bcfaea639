/*
 * Turns a Performer into display items for its detail screen: a banner for the name, then a "Bio"
 * subtitle followed by a paragraph holding the bio text. Each part is added only when its field is
 * non-null, and the section is kept beside the performer.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Performer;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;

import java.util.ArrayList;

public class PerformerDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public Performer performer;

    public PerformerDetailVM(Performer performer, App.Display.View.List.Section appDisplayViewListSection) {
        this.performer = performer;
        this.appDisplayViewListSection = appDisplayViewListSection;
    }

    /**
     * Yields zero to three items; a performer with both name and bio gives banner, subtitle,
     * paragraph. The performer must be non-null.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        if(this.performer.name != null) {
            someObjects.add(new BannerVM(this.performer.name));
        }

        if(this.performer.bio != null) {
            someObjects.add(new SubtitleVM("Bio"));
            someObjects.add(new ParagraphVM(this.performer.bio));
        }

        return someObjects;
    }

}
