/*
 * Wraps a settings prompt with its list section. It exposes the prompt's title and subtitle as
 * null-safe text. objects() expands the prompt into one UserSettingPromptResponseVM per response,
 * which a list can show as its choices.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;

import java.util.ArrayList;

public class UserSettingPromptVM {
    public UserSettingPrompt userSettingPrompt;
    public App.Display.View.List.Section appDisplayViewListSection;

    /**
     * Builds a fresh list on each call, in the responses' iteration order, giving each child a
     * null section; a null responses collection makes the for-each throw.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects;
        someObjects = new ArrayList<>();

        for(UserSettingPrompt.Response userSettingsPromptResponse : this.userSettingPrompt.responses) {
            someObjects.add(new UserSettingPromptResponseVM(userSettingsPromptResponse, null));
        }

        return someObjects;
    }

    public String userSettingPromptTitle() {
        return userSettingPrompt.title != null ? userSettingPrompt.title : "";
    }

    public String userSettingPromptSubtitle() {
        return userSettingPrompt.subTitle != null ? userSettingPrompt.subTitle : "";
    }

    public UserSettingPromptVM(UserSettingPrompt inUserSettingPrompt, App.Display.View.List.Section inAppDisplayViewListSection) {
        userSettingPrompt = inUserSettingPrompt;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
