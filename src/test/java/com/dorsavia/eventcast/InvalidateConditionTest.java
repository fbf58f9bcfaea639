/*
 * Checks that a user setting's invalidateCondition, a test on the device's current date, marks the
 * signed-in user's row for that setting invalid once the condition passes and leaves it alone
 * before then. userSettingInvalidAfter writes both the condition and the user's row, so the test
 * must set the database file and sign in before calling it. The rows are read back after
 * LocalCloudFunctionsHelper has an instance and the host has run for 1000 ms.
 */
package com.dorsavia.eventcast;

import com.dorsavia.eventcast.helpers.LocalCloudFunctionsHelper;
import com.dorsavia.eventcast.helpers.TimeHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static com.dorsavia.eventcast.EventCastHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InvalidateConditionTest {

    /** A user's row for the setting, whose invalidateCondition passes once the device date is past this time. */
    static DatabaseReference userSettingInvalidAfter(String userSettingId, long time) {
        // The condition passes when device_current_date is greater_than time. For example, time =
        // now - 60000 (a minute ago) passes, and now + 86400000 (a day ahead) does not.
        Map<String, Object> subCondition = Map.of("path", Map.of("type", "device_current_date"),
                "checks", Arrays.asList(Map.of("method", "value", "test", "greater_than", "value", time)));
        FirebaseHelper.firebaseDatabaseReferenceForUserSetting(userSettingId).child("_v1_0/_current/invalidateCondition")
                .setValue(Map.of("_v1_0", Map.of("all", Arrays.asList(subCondition))));
        // The row sits under the current user's id, so the anonymous sign-in must already have
        // happened.
        DatabaseReference row = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(
                FirebaseHelper.currentUserId(), userSettingId).child("_v1_0/_current");
        row.setValue(Map.of("userSettingPromptId", "first"));
        return row;
    }

    @Test
    public void userSettingIsMarkedInvalidWhenItsInvalidateConditionPasses() {
        // This is set before any database access, so every read and write below uses this JSON
        // file.
        System.setProperty("eventcast.database", "src/test/resources/eventcast-test.json");
        FirebaseAuth.getInstance().signInAnonymously();
        long now = TimeHelper.getInstance().currentTime().getTime();
        DatabaseReference expired = userSettingInvalidAfter("track", now - 60000);
        DatabaseReference current = userSettingInvalidAfter("meal", now + 86400000);

        LocalCloudFunctionsHelper.getInstance();
        new EventCastHost().runFor(1000);

        // The passed condition writes valid = false on its row.
        assertEquals(false, read(expired.child("valid")).getValue());
        // The other row never gets a valid child at all, so its value is null rather than true.
        assertNull(read(current.child("valid")).getValue());
    }
}
