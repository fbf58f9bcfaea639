/*
 * Turns a Speaker into display items for its detail screen: a banner for the name, then a "Bio"
 * subtitle and a paragraph of the bio. Each part is added only when its field is non-null, and the
 * section is kept beside the speaker.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Speaker;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;

import java.util.ArrayList;

public class SpeakerDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public Speaker speaker;

    public SpeakerDetailVM(Speaker speaker, App.Display.View.List.Section appDisplayViewListSection) {
        this.speaker = speaker;
        this.appDisplayViewListSection = appDisplayViewListSection;
    }

    /**
     * Yields zero to three items; a speaker with a name and a bio gives banner, subtitle,
     * paragraph. The speaker must be non-null.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        if(this.speaker.name != null) {
            someObjects.add(new BannerVM(this.speaker.name));
        }

        if(this.speaker.bio != null) {
            someObjects.add(new SubtitleVM("Bio"));
            someObjects.add(new ParagraphVM(this.speaker.bio));
        }

        return someObjects;
    }

}
