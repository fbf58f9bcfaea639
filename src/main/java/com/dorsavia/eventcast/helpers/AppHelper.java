package com.dorsavia.eventcast.helpers;

import java.util.ArrayList;

/**
 * Holds the loaded App's programs and organization for the "*_all_in_app" list sections.
 */
public class AppHelper {

    private static AppHelper instance = null;

    public ArrayList<String> programIds = new ArrayList<String>();
    public String organizationId;

    public static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }
}
