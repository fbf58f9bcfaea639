package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.ToDo;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;

import java.util.ArrayList;

/**
 * View model for a to-do detail screen. objects() returns the rows in display order.
 */
public class ToDoDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public ToDo toDo;

    public ToDoDetailVM(ToDo toDo, App.Display.View.List.Section appDisplayViewListSection) {
        this.toDo = toDo;
        this.appDisplayViewListSection = appDisplayViewListSection;
    }

    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        if(this.toDo.title != null) {
            someObjects.add(new BannerVM(this.toDo.title));
        }

        // The heading and paragraph are added together, so "Information" never shows without text.
        // With title and information both null the list is empty.
        if(this.toDo.information != null) {
            someObjects.add(new SubtitleVM("Information"));
            someObjects.add(new ParagraphVM(this.toDo.information));
        }


        return someObjects;
    }

}
