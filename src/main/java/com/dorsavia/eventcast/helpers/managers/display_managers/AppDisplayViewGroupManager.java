/*
 * Manages a view-group node of the display tree. It creates one AppDisplayViewManager per view in
 * the group, keyed by the view's key. Its manifest is a DisplayExtendedNavigationBarSubFragment,
 * which resetManifest fills with each child view's fragment and title. Updates to its own manifest
 * are passed to the parent listener.
 */
package com.dorsavia.eventcast.helpers.managers.display_managers;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.dorsavia.eventcast.controllers.vcs.DisplayExtendedNavigationBarSubFragment;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;

import java.util.ArrayList;

public class AppDisplayViewGroupManager extends DisplayManager {

    private final IBinder appDisplayViewGroupManagerBinder = new AppDisplayViewGroupManagerBinder();

    public AppDisplayViewGroupManager(App.Display.ViewGroup appDisplayViewGroup,
                                      DisplayManagerListener displayManagerListener,
                                      ArrayList<User_UserSetting> initialUser_UserSettings) {

        super(appDisplayViewGroup, App.Display.ViewGroup.class, displayManagerListener, initialUser_UserSettings);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return appDisplayViewGroupManagerBinder;
    }

    @Override
    public ArrayList<String> selfBreakingProperties() {
        ArrayList<String> array = new ArrayList<>();
        array.add("displayCondition");
        array.add("title");
        return array;
    }

    @Override
    public ArrayList<String> childrenDisplayProperties() {
        ArrayList<String> array = new ArrayList<>();
        array.add("views");
        return array;
    }

    @Override
    public void updateChildrenDisplayManagersList() {

        if (displayObject != null && displayObject instanceof App.Display.ViewGroup) {

            App.Display.ViewGroup appDisplayViewGroup = (App.Display.ViewGroup) displayObject;

            // A view manager is created only for keys that have no manager yet, so existing views
            // keep their managers.
            for (App.Display.View appDisplayView : appDisplayViewGroup.views) {
                if (childrenDisplayManagers.get(appDisplayView.key) == null) {
                    AppDisplayViewManager appDisplayViewManager = new AppDisplayViewManager(appDisplayView, displayManagerListener, initialUser_UserSettings);
                    childrenDisplayManagers.put(appDisplayView.key, appDisplayViewManager);
                }
            }
        }

        // The base class runs after the new children have been added.
        super.updateChildrenDisplayManagersList();
    }

    @Override
    public Object newManifest() {
        // The sub-fragment is created empty and is filled only by resetManifest.
        return new DisplayExtendedNavigationBarSubFragment();
    }

    @Override
    public void resetManifest() {

        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> viewGroupTitles = new ArrayList<>();

        if (displayObject != null && displayObject instanceof App.Display.ViewGroup) {

            App.Display.ViewGroup appDisplayViewGroup = (App.Display.ViewGroup) displayObject;

            // A view is included only when its manager is present in
            // passingChildrenDisplayManagers and already has a manifest. This keeps fragments and
            // viewGroupTitles the same length and in the same order.
            for (App.Display.View appDisplayView : appDisplayViewGroup.views) {
                AppDisplayViewManager appDisplayViewManager = (AppDisplayViewManager) passingChildrenDisplayManagers().get(appDisplayView.key);

                if (appDisplayViewManager == null)
                    continue;

                if (appDisplayViewManager.getManifest() == null)
                    continue;

                fragments.add((Fragment) appDisplayViewManager.getManifest());
                // A null view title becomes "" so that every fragment has a matching label.
                viewGroupTitles.add(appDisplayView.title == null ? "" : appDisplayView.title);
            }
        }

        // If the manifest is not the expected sub-fragment, the collected lists are discarded
        // without any reset.
        if (! (getManifest() instanceof DisplayExtendedNavigationBarSubFragment))
            return;

        DisplayExtendedNavigationBarSubFragment displayExtendedNavigationBarSubFragment = (DisplayExtendedNavigationBarSubFragment) getManifest();

        if (viewGroupTitles.size() > 0) {
            for (String s: viewGroupTitles) {

            }
        }

        // An empty pair of lists is still passed on, so a group with no ready views clears the
        // sub-fragment.
        displayExtendedNavigationBarSubFragment.reset(fragments, viewGroupTitles);

    }

    @Override
    public ArrayList<String> selfNonBreakingProperties() {
        return new ArrayList<>();
    }

    @Override
    public void updateManifest() {
        // Asks the parent to reload its manifest instead of refreshing only this fragment.
        parentDisplayManagerListener.childDisplayManagerRequiresParentManifestToReload(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public class AppDisplayViewGroupManagerBinder extends Binder {
        AppDisplayViewGroupManager getService() {
            return AppDisplayViewGroupManager.this;
        }
    }
}
