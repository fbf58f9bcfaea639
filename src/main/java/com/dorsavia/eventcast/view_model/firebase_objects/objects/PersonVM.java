/*
 * Wraps a person with its list section and exposes the person's name and bio as text, each turned
 * from null into an empty string for display.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Person;

public class PersonVM {
    public Person person;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String personName() {
        return person.name != null ? person.name : "";
    }

    public String personBio() {
        return person.bio != null ? person.bio : "";
    }

    public PersonVM(Person inPerson, App.Display.View.List.Section inAppDisplayViewListSection) {
        person = inPerson;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
