/*
 * Root of the display-manager tree for an App.Display. It creates a single AppDisplayTabBarManager
 * child when the display type is "tab_bar". The child is keyed by the tab bar's key and gets the
 * same listener and initial user settings.
 */
package com.dorsavia.eventcast.helpers.managers.display_managers;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;

import java.util.ArrayList;

public class AppDisplayManager extends DisplayManager {

    private final IBinder appDisplayManagerBinder = new AppDisplayManagerBinder();
    public AppDisplayManager(App.Display appDisplay,
                             DisplayManager.DisplayManagerListener displayManagerListener,
                             ArrayList<User_UserSetting> initialUser_UserSettings) {

        super(appDisplay, App.Display.class, displayManagerListener, initialUser_UserSettings);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return appDisplayManagerBinder;
    }

    @Override
    public ArrayList<String> selfBreakingProperties() {
        ArrayList<String> array = new ArrayList<>();
        array.add("type");
        return array;
    }

    @Override
    public ArrayList<String> childrenDisplayProperties() {
        // Names "tabBar" as the field that holds this node's children.
        ArrayList<String> array = new ArrayList<>();
        array.add("tabBar");
        return array;
    }

    @Override
    public void updateChildrenDisplayManagersList() {

        if (displayObject == null)
            return;

        if (! (displayObject instanceof App.Display))
            return;

        App.Display appDisplay = (App.Display) displayObject;

        // A manager is created only when none exists under tabBar.key, so one that is already
        // built is kept across updates.
        if (appDisplay.type.equals("tab_bar") && childrenDisplayManagers.get(appDisplay.tabBar.key) == null) {
            AppDisplayTabBarManager appDisplayTabBarManager = new AppDisplayTabBarManager(appDisplay.tabBar, displayManagerListener, initialUser_UserSettings);
            childrenDisplayManagers.put(appDisplay.tabBar.key, appDisplayTabBarManager);
        }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * getService hands back the enclosing manager to code in this package that holds the binder.
     */
    public class AppDisplayManagerBinder extends Binder {
        AppDisplayManager getService() {
            return AppDisplayManager.this;
        }
    }
}
