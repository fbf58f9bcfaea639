/*
 * Manages a single tab of the display tree. It creates one AppDisplayViewGroupManager per view
 * group in the tab. The tab's type string chooses the manifest fragment: "extended_navigation_bar"
 * or "extended_grids", and any other type gets none. resetManifest fills that fragment from the
 * child managers. Changes to the tab's title or icons are handed up to the parent, because the
 * parent tab bar reads those fields when it rebuilds.
 */
package com.dorsavia.eventcast.helpers.managers.display_managers;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.dorsavia.eventcast.controllers.vcs.DisplayExtendedGridsFragment;
import com.dorsavia.eventcast.controllers.vcs.DisplayExtendedNavigationBarFragment;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;

import java.util.ArrayList;

public class AppDisplayTabBarTabManager extends DisplayManager {

    private final IBinder appDisplayTabBarTabManagerBinder = new AppDisplayTabBarTabManagerBinder();

    public AppDisplayTabBarTabManager(App.Display.TabBar.Tab appDisplayTabBarTab,
                                      DisplayManager.DisplayManagerListener displayManagerListener,
                                      ArrayList<User_UserSetting> initialUser_UserSettings) {

        super(appDisplayTabBarTab, App.Display.TabBar.Tab.class, displayManagerListener, initialUser_UserSettings);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return appDisplayTabBarTabManagerBinder;
    }

    @Override
    public ArrayList<String> selfBreakingProperties() {
        ArrayList<String> array = new ArrayList<>();
        array.add("type");
        array.add("displayCondition");
        return array;
    }

    @Override
    public ArrayList<String> childrenDisplayProperties() {
        ArrayList<String> array = new ArrayList<>();
        array.add("viewGroups");
        return array;
    }

    @Override
    public void updateChildrenDisplayManagersList() {

        if (displayObject != null && displayObject instanceof App.Display.TabBar.Tab) {

            App.Display.TabBar.Tab appDisplayTabBarTab = (App.Display.TabBar.Tab) displayObject;

            // Only view groups with no manager under their key get one, so existing child managers
            // survive each update.
            for (App.Display.ViewGroup appDisplayViewGroup : appDisplayTabBarTab.viewGroups) {
                if (childrenDisplayManagers.get(appDisplayViewGroup.key) == null) {
                    AppDisplayViewGroupManager appDisplayViewGroupManager = new AppDisplayViewGroupManager(appDisplayViewGroup, displayManagerListener, initialUser_UserSettings);
                    childrenDisplayManagers.put(appDisplayViewGroup.key, appDisplayViewGroupManager);
                }
            }
        }

        super.updateChildrenDisplayManagersList();
    }

    @Override
    public Object newManifest() {

        if (displayObject == null)
            return null;

        if (! (displayObject instanceof App.Display.TabBar.Tab))
            return null;

        App.Display.TabBar.Tab appDisplayTabBarTab = (App.Display.TabBar.Tab) displayObject;
        // An unknown type returns null. The parent tab bar then skips this tab, because it leaves
        // out children whose manifest is null.
        if (appDisplayTabBarTab.type.equals("extended_navigation_bar")) {
            return new DisplayExtendedNavigationBarFragment();
        } else if (appDisplayTabBarTab.type.equals("extended_grids")) {
            return new DisplayExtendedGridsFragment();
        }

        return null;
    }

    @Override
    public void resetManifest() {

        if (displayObject == null)
            return;
        if (! (displayObject instanceof App.Display.TabBar.Tab))
            return;

        App.Display.TabBar.Tab appDisplayTabBarTab = (App.Display.TabBar.Tab) displayObject;

        // This branch embeds each view group's own fragment, so it needs both the child manager
        // and that manager's manifest.
        if (appDisplayTabBarTab.type.equals("extended_navigation_bar")) {
            ArrayList<Fragment> fragments = new ArrayList<>();
            ArrayList<App.Display.ViewGroup> viewGroups = new ArrayList<>();
            ArrayList<String> viewGroupTitles = new ArrayList<>();

            // fragments, viewGroups and viewGroupTitles are appended together so that the same
            // index always refers to the same view group.
            for (App.Display.ViewGroup appDisplayViewGroup : appDisplayTabBarTab.viewGroups) {
                AppDisplayViewGroupManager appDisplayViewGroupManager = (AppDisplayViewGroupManager) passingChildrenDisplayManagers().get(appDisplayViewGroup.key);
                if (appDisplayViewGroupManager == null)
                    continue;

                if (appDisplayViewGroupManager.getManifest() == null)
                    continue;

                fragments.add((Fragment) appDisplayViewGroupManager.getManifest());
                viewGroups.add(appDisplayViewGroup);
                // A null title becomes "" so that the titles list never holds null.
                viewGroupTitles.add(appDisplayViewGroup.title == null ? "" : appDisplayViewGroup.title);
            }

            if (! (getManifest() instanceof DisplayExtendedNavigationBarFragment))
                return;

            DisplayExtendedNavigationBarFragment displayExtendedNavigationBarFragment = (DisplayExtendedNavigationBarFragment) getManifest();
            displayExtendedNavigationBarFragment.reset(fragments, viewGroups, viewGroupTitles);

        } else if (appDisplayTabBarTab.type.equals("extended_grids")) {

            // The grid layout is given the view-group objects themselves rather than child
            // fragments. A view group only needs a manager to be listed here, whether or not that
            // manager has a manifest.
            ArrayList<App.Display.ViewGroup> appDisplayViewGroups = new ArrayList<>();

            for (App.Display.ViewGroup appDisplayViewGroup : appDisplayTabBarTab.viewGroups) {
                if (passingChildrenDisplayManagers().get(appDisplayViewGroup.key) == null)
                    continue;

                appDisplayViewGroups.add(appDisplayViewGroup);
            }

            if (! (getManifest() instanceof DisplayExtendedGridsFragment))
                return;

            DisplayExtendedGridsFragment displayExtendedGridsFragment = (DisplayExtendedGridsFragment) getManifest();
            // The tab's own title is passed along with the groups.
            displayExtendedGridsFragment.reset(appDisplayViewGroups, appDisplayTabBarTab.title, true);
        }

    }

    @Override
    public ArrayList<String> selfNonBreakingProperties() {
        ArrayList<String> array = new ArrayList<>();
        array.add("iconTabBar");
        array.add("iconTabBarFilled");
        array.add("title");
        return array;
    }

    @Override
    public void updateManifest() {
        // Rather than rebuilding its own fragment, the tab asks its parent to reload. This is how
        // title and icon changes reach the tab bar.
        parentDisplayManagerListener.childDisplayManagerRequiresParentManifestToReload(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public class AppDisplayTabBarTabManagerBinder extends Binder {
        AppDisplayTabBarTabManager getService() {
            return AppDisplayTabBarTabManager.this;
        }
    }
}
