/*
 * Lets the signed-in user pick a value for one user setting. The UserSetting arrives serialized in
 * the launching Intent; its title fills the banner, and its values are laid out in a grid through
 * an adapter. Tapping a value writes that choice under the user's record for this setting and
 * closes the screen. There is no database subscription, so the grid reflects only the Intent's
 * copy.
 */
package com.dorsavia.eventcast.controllers.vcs.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.dorsavia.eventcast.FirebaseHelper;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.adapters.details.UserSettingDetailAdapter;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingValueVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.UserSettingDetailVM;

import java.util.HashMap;
import java.util.Map;

public class UserSettingDetailActivity extends Activity {

    public UserSetting userSetting;
    public GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting_prompt);

        gridView = (GridView) findViewById(R.id.gridview);

        Intent intent = getIntent();
        // The launcher must supply a Serializable UserSetting under the key "userSetting"; missing
        // extras fail here.
        this.userSetting = (UserSetting) intent.getExtras().getSerializable("userSetting");


        performUpdates();
    }


    void performUpdates() {

        final UserSettingDetailVM userSettingDetailVM = new UserSettingDetailVM(this.userSetting, null, null);
        final UserSettingDetailAdapter userSettingDetailAdapter = new UserSettingDetailAdapter(userSettingDetailVM, this);
        final TextView bannerTextView = (TextView) findViewById(R.id.bannerTextView);
        bannerTextView.setText(this.userSetting.title);
        final TextView subtitleTextView = (TextView) findViewById(R.id.subtitleTextView);
        subtitleTextView.setText("");

        // An empty subtitle is taken out of its parent so it leaves no blank gap. The cast assumes
        // the parent is a LinearLayout.
        if (subtitleTextView.getText().equals("")) {
            LinearLayout layout = (LinearLayout) subtitleTextView.getParent();
            layout.removeView(subtitleTextView);
        }

        gridView.setAdapter(userSettingDetailAdapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only grid items backed by a UserSettingValueVM act as choices; any other item
                // ignores taps.
                if (userSettingDetailAdapter.getItem(position) instanceof UserSettingValueVM) {

                    UserSettingValueVM userSettingValueVM = (UserSettingValueVM) userSettingDetailAdapter.getItem(position);

                    // With no signed-in user nothing is written and the screen stays open.
                    if (FirebaseHelper.currentUserId() != null) {

                        DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(FirebaseHelper.currentUserId(), UserSettingDetailActivity.this.userSetting.key);

                        // The write goes to a child named by
                        // User_UserSettingPrompt.objectClassVersion(), then to its "_current"
                        // child.
                        ref = ref.child(User_UserSettingPrompt.objectClassVersion()).child("_current");

                        Map<String, Object> valuesForKeys = new HashMap<String, Object>();
                        Map<String, Object> dict = new HashMap<String, Object>();
                        // The chosen value's key maps to itself, so the map holds one entry, for
                        // example {"abc": "abc"}. Because updateChildren sets userSettingValues to
                        // this map as a whole, any earlier choice under it is replaced.
                        dict.put(userSettingValueVM.userSettingValue.key, userSettingValueVM.userSettingValue.key);
                        valuesForKeys.put("userSettingValues", dict);

                        // In an updateChildren map a null value deletes that child, so this clears
                        // userSettingPromptId in the same write.
                        valuesForKeys.put("userSettingPromptId", null);

                        ref.updateChildren(valuesForKeys);

                        // The screen closes right after the write is queued and does not wait for
                        // the database to confirm it.
                        UserSettingDetailActivity.this.finish();
                    }
                }
            }
        });
    }
}
