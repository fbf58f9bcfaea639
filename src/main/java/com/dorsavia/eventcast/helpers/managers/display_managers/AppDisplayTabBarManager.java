/*
 * Manages the tab-bar node of the display tree. It creates one AppDisplayTabBarTabManager per tab,
 * keyed by the tab's key. Its manifest is an AppDisplayTabBarFragment, which resetManifest fills
 * with each child tab's fragment, title and icon name, in tab order.
 */
package com.dorsavia.eventcast.helpers.managers.display_managers;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.dorsavia.eventcast.controllers.vcs.AppDisplayTabBarFragment;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;

import java.util.ArrayList;

public class AppDisplayTabBarManager extends DisplayManager {

    private final IBinder appDisplayTabBarManagerBinder = new AppDisplayTabBarManagerBinder();

    public AppDisplayTabBarManager(App.Display.TabBar appDisplayTabBar,
                                   DisplayManager.DisplayManagerListener displayManagerListener,
                                   ArrayList<User_UserSetting> initialUser_UserSettings) {

        super(appDisplayTabBar, App.Display.TabBar.class, displayManagerListener, initialUser_UserSettings);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return appDisplayTabBarManagerBinder;
    }

    @Override
    public ArrayList<String> childrenDisplayProperties() {
        ArrayList<String> array = new ArrayList<>();
        array.add("tabs");
        return array;
    }

    @Override
    public void updateChildrenDisplayManagersList() {

        if (displayObject != null && displayObject instanceof App.Display.TabBar) {

            App.Display.TabBar appDisplayTabBar = (App.Display.TabBar) displayObject;

            // Only tabs with no manager under their key get a new one, so repeated updates do not
            // rebuild existing tab managers.
            for (App.Display.TabBar.Tab appDisplayTabBarTab : appDisplayTabBar.tabs)
                if (childrenDisplayManagers.get(appDisplayTabBarTab.key) == null) {
                    AppDisplayTabBarTabManager appDisplayTabBarTabManager = new AppDisplayTabBarTabManager(appDisplayTabBarTab, displayManagerListener, initialUser_UserSettings);
                    childrenDisplayManagers.put(appDisplayTabBarTab.key, appDisplayTabBarTabManager);
                }
        }

        // The base class runs after the new children have been added.
        super.updateChildrenDisplayManagersList();
    }

    @Override
    public Object newManifest() {
        // The fragment is created empty and only receives content through resetManifest.
        return new AppDisplayTabBarFragment();
    }

    @Override
    public void resetManifest() {
        // The three lists stay index-aligned because each tab adds to all of them together or to
        // none. For example, with tabs A, B and C where B has no manifest yet, each list holds the
        // entries for A and C.
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> iconnames = new ArrayList<>();

        if (displayObject != null && displayObject instanceof App.Display.TabBar) {

            App.Display.TabBar appDisplayTabBar = (App.Display.TabBar) displayObject;

            for (App.Display.TabBar.Tab appDisplayTabBarTab : appDisplayTabBar.tabs) {
                // Children are looked up through passingChildrenDisplayManagers rather than
                // childrenDisplayManagers directly, so a tab that is missing there is left out of
                // the tab bar.
                AppDisplayTabBarTabManager appDisplayTabBarTabManager = (AppDisplayTabBarTabManager) passingChildrenDisplayManagers().get(appDisplayTabBarTab.key);
                if (appDisplayTabBarTabManager == null)
                    continue;

                if (appDisplayTabBarTabManager.getManifest() == null)
                    continue;

                fragments.add((Fragment) appDisplayTabBarTabManager.getManifest());
                titles.add(appDisplayTabBarTab.title);
                iconnames.add(appDisplayTabBarTab.iconTabBar);
            }
        }

        // If the manifest is not the expected fragment type, nothing is reset and the lists built
        // above are discarded.
        if (! (getManifest() instanceof AppDisplayTabBarFragment))
            return;

        AppDisplayTabBarFragment appDisplayTabBarFragment = (AppDisplayTabBarFragment) getManifest();
        appDisplayTabBarFragment.reset(fragments, titles, iconnames);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public class AppDisplayTabBarManagerBinder extends Binder {
        AppDisplayTabBarManager getService() {
            return AppDisplayTabBarManager.this;
        }
    }
}
