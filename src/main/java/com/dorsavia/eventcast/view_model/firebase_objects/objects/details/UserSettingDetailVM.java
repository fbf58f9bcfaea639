/*
 * Builds the detail list for one user setting by wrapping each of its values in a
 * UserSettingValueVM. The setting, the user's User_UserSetting index entry and the section are
 * held as public fields. Unlike the other detail view models, this list has no banner or paragraph
 * items.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingValue;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingValueVM;

import java.util.ArrayList;

public class UserSettingDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public UserSetting userSetting;
    public User_UserSetting user_UserSetting;

    public UserSettingDetailVM(UserSetting userSetting, User_UserSetting user_UserSetting, App.Display.View.List.Section appDisplayViewListSection) {
        this.userSetting = userSetting;
        this.user_UserSetting = user_UserSetting;
        this.appDisplayViewListSection = appDisplayViewListSection;
    }

    /**
     * Each item receives this model's section, so every value view model is tied to the same
     * screen section.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        // Order follows userSettingValues(), which must return a non-null iterable; an empty
        // result gives an empty list.
        for(UserSettingValue userSettingValue : this.userSetting.userSettingValues()) {
            someObjects.add(new UserSettingValueVM(userSettingValue, this.appDisplayViewListSection));
        }

        return someObjects;
    }


}
