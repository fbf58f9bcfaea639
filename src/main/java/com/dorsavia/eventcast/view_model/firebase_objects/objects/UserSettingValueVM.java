/*
 * Wraps one user setting value with its list section and exposes the value's title, turned from
 * null into an empty string for display.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingValue;

public class UserSettingValueVM {
    public UserSettingValue userSettingValue;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String userSettingValueTitle() {
        return userSettingValue.title != null ? userSettingValue.title : "";
    }

    public UserSettingValueVM(UserSettingValue inUserSettingValue, App.Display.View.List.Section inAppDisplayViewListSection) {
        userSettingValue = inUserSettingValue;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
