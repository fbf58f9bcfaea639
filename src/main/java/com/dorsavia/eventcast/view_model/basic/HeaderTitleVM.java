/*
 * Pairs a header title with the list section it belongs to, so the header can be tied to that
 * section's rows.
 */
package com.dorsavia.eventcast.view_model.basic;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;

public class HeaderTitleVM {
    public String title;
    public App.Display.View.List.Section appDisplayViewListSection;

    public HeaderTitleVM(String inTitle, App.Display.View.List.Section inSection) {
        title = inTitle;
        appDisplayViewListSection = inSection;
    }
}
