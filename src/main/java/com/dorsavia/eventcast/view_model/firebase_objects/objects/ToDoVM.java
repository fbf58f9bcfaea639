/*
 * Combines a to-do with the user's own record of it and its list section. It exposes the title and
 * information as null-safe text and reports whether this user has completed the item.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.indexes.User_ToDo;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.ToDo;

public class ToDoVM {
    public ToDo toDo;
    public User_ToDo user_toDo;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String toDoTitle() {
        return toDo.title != null ? toDo.title : "";
    }

    public String toDoInformation() {
        return toDo.information != null ? toDo.information : "";
    }

    /**
     * A missing per-user record and a null completed flag both read as not completed.
     */
    public Boolean toDoIsCompleted() {
        return user_toDo != null ? (user_toDo.completed != null ? user_toDo.completed : Boolean.FALSE) : Boolean.FALSE;
    }

    public ToDoVM(ToDo inToDo, User_ToDo inUser_ToDo, App.Display.View.List.Section inAppDisplayViewListSection) {
        toDo = inToDo;
        user_toDo = inUser_ToDo;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
