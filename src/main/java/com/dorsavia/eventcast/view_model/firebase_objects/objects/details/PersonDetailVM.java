/*
 * Turns a Person into display items for its detail screen: a banner for the name, then a "Bio"
 * subtitle with a paragraph of the bio. Each part appears only when its field is non-null, and the
 * section is kept beside the person.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Person;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;

import java.util.ArrayList;

public class PersonDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public Person person;

    public PersonDetailVM(Person person, App.Display.View.List.Section appDisplayViewListSection) {
        this.person = person;
        this.appDisplayViewListSection = appDisplayViewListSection;
    }

    /**
     * Yields zero to three items; a person with only a bio gives two. The person must be non-null.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        if(this.person.name != null) {
            someObjects.add(new BannerVM(this.person.name));
        }

        if(this.person.bio != null) {
            someObjects.add(new SubtitleVM("Bio"));
            someObjects.add(new ParagraphVM(this.person.bio));
        }

        return someObjects;
    }

}
