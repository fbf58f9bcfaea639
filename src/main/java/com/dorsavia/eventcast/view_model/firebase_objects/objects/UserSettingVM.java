/*
 * Combines a user setting with the user's own record of it and its list section. It exposes the
 * setting's title as null-safe text and wraps the values the user has selected. displayOnly is
 * stored for whoever renders it and is not read here.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingValue;

import java.util.ArrayList;

public class UserSettingVM {
    public UserSetting userSetting;
    public User_UserSetting user_userSetting;
    public App.Display.View.List.Section appDisplayViewListSection;
    public Boolean displayOnly;

    public String userSettingTitle() {
        return userSetting.title != null ? userSetting.title : "";
    }

    /**
     * Builds a fresh list on each call from user_userSetting.userSettingValues(), one
     * UserSettingValueVM per value with a null section.
     */
    public ArrayList<UserSettingValueVM> userSettingValuesSelected() {
        ArrayList<UserSettingValueVM> userSettingValues;
        userSettingValues = new ArrayList<>();

        // With no per-user record, nothing is selected and the list comes back empty rather than
        // null.
        if(this.user_userSetting != null) {
            for(UserSettingValue userSettingValue : this.user_userSetting.userSettingValues()) {
                userSettingValues.add(new UserSettingValueVM(userSettingValue, null));
            }
        }

        return userSettingValues;
    }

    public UserSettingVM(UserSetting inUserSetting, User_UserSetting inUser_UserSetting, App.Display.View.List.Section inAppDisplayViewListSection, Boolean inDisplayOnly) {
        userSetting = inUserSetting;
        user_userSetting = inUser_UserSetting;
        appDisplayViewListSection = inAppDisplayViewListSection;
        displayOnly = inDisplayOnly;
    }
}
