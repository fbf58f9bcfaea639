/*
 * Wraps one response of a settings prompt with its list section. It exposes the response's title
 * with null turned into an empty string, and the icon url for display.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;

public class UserSettingPromptResponseVM {
    public UserSettingPrompt.Response userSettingPromptResponse;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String userSettingPromptResponseTitle() {
        return userSettingPromptResponse.title != null ? userSettingPromptResponse.title : "";
    }

    /**
     * Unlike the title, the icon url is returned as stored, so callers may receive null.
     */
    public String userSettingPromptResponseIconUrl() {
        return userSettingPromptResponse.iconUrl;
    }

    public UserSettingPromptResponseVM(UserSettingPrompt.Response inUserSettingPromptResponse, App.Display.View.List.Section inAppDisplayViewListSection) {
        userSettingPromptResponse = inUserSettingPromptResponse;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
