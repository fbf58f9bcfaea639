/*
 * Wraps one display view with its list section and exposes the view's title, turning a null title
 * into an empty string so a row can bind it directly.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;

public class AppDisplayViewVM {
    public App.Display.View appDisplayView;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String appDisplayViewTitle() {
        return appDisplayView.title != null ? appDisplayView.title : "";
    }

    public AppDisplayViewVM(App.Display.View appDisplayView, App.Display.View.List.Section inAppDisplayViewListSection) {
        this.appDisplayView = appDisplayView;
        this.appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
