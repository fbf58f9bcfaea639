/*
 * Adapts the generic display manager to one app view. It names the fields under the view's node
 * that force a rebuild ("displayCondition", "type", "title") and the field that holds child groups
 * ("viewGroups"). It builds one AppDisplayViewGroupManager per group and picks the fragment that
 * renders the view from its type string. The base constructor calls
 * updateChildrenDisplayManagersList and, once loaded, newManifest followed by resetManifest, so
 * the child managers and the fragment exist before any Firebase listener is attached. Of the types
 * handled here, only "extended_grids" is refreshed afterwards, by handing its fragment the groups
 * whose conditions currently pass.
 */
package com.dorsavia.eventcast.helpers.managers.display_managers;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dorsavia.eventcast.controllers.vcs.DisplayExtendedGridsFragment;
import com.dorsavia.eventcast.controllers.vcs.DisplayViewDisplayListFragment;
import com.dorsavia.eventcast.controllers.vcs.DisplayViewGoogleMapFragment;
import com.dorsavia.eventcast.controllers.vcs.DisplayViewImageMapFragment;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;

import java.util.ArrayList;

public class AppDisplayViewManager extends DisplayManager {

    /**
     * Returned by onBind; getService gives a bound client this manager instance.
     */
    private final IBinder appDisplayViewManagerBinder = new AppDisplayViewManagerBinder();

    public class AppDisplayViewManagerBinder extends Binder {
        AppDisplayViewManager getService() {
            return AppDisplayViewManager.this;
        }
    }

    /**
     * Passing App.Display.View.class lets the base rebuild the view through that class's
     * DataSnapshot constructor each time it re-reads the node.
     */
    public AppDisplayViewManager(App.Display.View appDisplayView, DisplayManagerListener displayManagerListener, ArrayList<User_UserSetting> initialUser_UserSettings){
        super(appDisplayView, App.Display.View.class, displayManagerListener, initialUser_UserSettings);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return appDisplayViewManagerBinder;
    }

    /**
     * Once each of these fields has delivered its first value, any later change makes the base
     * report this manager as broken to its parent. The parent then removes it and builds a fresh
     * one from reloaded data.
     */
    @Override
    public ArrayList<String> selfBreakingProperties() {
        ArrayList<String> array = new ArrayList<String>();
        array.add("displayCondition");
        array.add("type");
        array.add("title");
        return array;
    }

    /**
     * After the initial load, a group added under "viewGroups" leads the base to call
     * updateChildrenDisplayManagersList, and a removed group drops the child manager stored under
     * the removed key.
     */
    @Override
    public ArrayList<String> childrenDisplayProperties() {
        ArrayList<String> array = new ArrayList<String>();
        array.add("viewGroups");
        return array;
    }

    @Override
    public void updateChildrenDisplayManagersList(){
        if(displayObject != null && displayObject instanceof App.Display.View){
            App.Display.View appDisplayView = (App.Display.View) this.displayObject;
            for (App.Display.ViewGroup appDisplayViewGroup : appDisplayView.viewGroups) {
                if(childrenDisplayManagers.get(appDisplayViewGroup.key) == null){
                    AppDisplayViewGroupManager appDisplayViewGroupManager = new AppDisplayViewGroupManager(appDisplayViewGroup, displayManagerListener, initialUser_UserSettings);
                    childrenDisplayManagers.put( appDisplayViewGroup.key, appDisplayViewGroupManager);
                }
            }
        }
        super.updateChildrenDisplayManagersList();
    }

    @Override
    public Object newManifest(){
        if(displayObject != null && displayObject instanceof App.Display.View){
            App.Display.View appDisplayView = (App.Display.View) this.displayObject;
            Log.d("Hilton Head", appDisplayView.key );
            if(appDisplayView.type == null){
                return new Fragment();
            } else if(appDisplayView.type.equals("list")){
                DisplayViewDisplayListFragment displayViewDisplayListFragment = new DisplayViewDisplayListFragment();
                displayViewDisplayListFragment.appDisplayView = appDisplayView;
                return displayViewDisplayListFragment;
            } else if(appDisplayView.type.equals("google_map")){
                DisplayViewGoogleMapFragment displayViewGoogleMapFragment = new DisplayViewGoogleMapFragment();
                displayViewGoogleMapFragment.appDisplayView = appDisplayView;
                displayViewGoogleMapFragment.mapId = appDisplayView.mapId();
                return displayViewGoogleMapFragment;
            } else if(appDisplayView.type.equals("image_map")){
                DisplayViewImageMapFragment displayViewImageMapFragment = new DisplayViewImageMapFragment();
                displayViewImageMapFragment.appDisplayView = appDisplayView;
                return displayViewImageMapFragment;
        }else if(appDisplayView.type.equals("extended_grids")){
            return new DisplayExtendedGridsFragment();
        }
        }
        return null;
    }

    @Override
    public void resetManifest(){
        if(displayObject != null && displayObject instanceof App.Display.View){
            App.Display.View appDisplayView = (App.Display.View) this.displayObject;
            if (appDisplayView.type != null){
                if(appDisplayView.type.equals("extended_grids")) {
                    ArrayList<App.Display.ViewGroup> appDisplayViewGroups = new ArrayList<>();
                    for (App.Display.ViewGroup appDisplayViewGroup : appDisplayView.viewGroups) {
                        if (passingChildrenDisplayManagers().get(appDisplayViewGroup.key) != null) {
                            appDisplayViewGroups.add(appDisplayViewGroup);
                        }
                    }

                    // The instanceof test also skips the call when no manifest exists yet, as
                    // before the view is loaded or when newManifest returned null.
                    if(getManifest() instanceof DisplayExtendedGridsFragment){
                        DisplayExtendedGridsFragment fragment = (DisplayExtendedGridsFragment) getManifest();
                        fragment.reset(appDisplayViewGroups, appDisplayView.title, false);
                    }


                }
            }
        }
    }

    @Override
    public void updateManifest(){
        if(displayObject != null && displayObject instanceof App.Display.View){
            App.Display.View appDisplayView = (App.Display.View) this.displayObject;
            if(appDisplayView.type == null){

            } else if(appDisplayView.type.equals("list")) {

            } else if(appDisplayView.type.equals("google_map")){

            } else if(appDisplayView.type.equals("image_map")){

        }else if(appDisplayView.type.equals("extended_grids")){

        } else {}
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


}
