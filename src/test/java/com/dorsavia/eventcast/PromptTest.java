/*
 * Starts the app from the launcher on several database files and checks the user-setting prompt
 * flow. Answering saves the chosen value, back and rotation keep the flow going, passwords are
 * asked one at a time, and a start prompt leads on to the tab bar. startOn must come first in each
 * test because it sets the database file before host.startApp. answerDeveloper and
 * assertTabBarShows carry the shared steps of the start-prompt tests.
 */
package com.dorsavia.eventcast;

import android.app.Dialog;

import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

import static com.dorsavia.eventcast.EventCastHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PromptTest {

    final EventCastHost host = new EventCastHost();

    /** Starts the app from the launcher on a database file of src/test/resources. */
    void startOn(String database) {
        // The property must be set before startApp, since the launch reads the database from this
        // file.
        System.setProperty("eventcast.database", "src/test/resources/" + database);
        host.startApp();
        // The 3000 ms run lets the launch, and any start prompt, finish before the test looks at
        // the screen.
        host.runFor(3000);
    }

    ArrayList<String> screen() {
        // Visible texts of the front activity's window, in view order, so indexes such as the last
        // one are meaningful.
        return EventCastHost.visibleTexts(host.front().getWindow().getDecorView());
    }

    void answerDeveloper(String question) {
        assertTrue(screen().contains(question));
        host.tap("Developer");
        host.runFor(3000);
    }

    void assertTabBarShows() {
        assertTrue(host.front() instanceof MainActivity);
        // The tab bar is recognised by its Schedule label being the last visible text on screen.
        assertEquals("Schedule", screen().get(screen().size() - 1));
    }

    DatabaseReference userSetting(String userSettingId) {
        return FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(FirebaseHelper.currentUserId(), userSettingId)
                .child("_v1_0/_current/userSettingValues");
    }

    @Test
    public void answerSavesTheChosenValueAndClearsTheSettingNotChosen() {
        startOn("eventcast-test.json");
        // Gives meal a value before the prompt. Answering the first question is expected to clear
        // it because it was not chosen there.
        userSetting("meal").setValue(Map.of("vegan", "vegan"));
        host.tapRow("Answer first");
        assertTrue(screen().contains("First question"));

        host.tap("Developer");
        host.runFor(3000);

        assertEquals(Map.of("developer", "developer"), read(userSetting("track")).getValue());
        assertNull(read(userSetting("meal")).getValue());
    }

    @Test
    public void backOnAPromptLetsTheNextPromptShow() {
        startOn("eventcast-test.json");
        host.tapRow("Answer first");
        // Backing out of the first prompt must not block the second one from opening afterwards.
        host.front().onBackPressed();
        host.runFor(1000);

        host.tapRow("Answer second");

        assertTrue(host.front() instanceof UserSettingPromptActivity);
        assertTrue(screen().contains("Second question"));
    }

    @Test
    public void passwordsAreAskedForOneAtATime() {
        startOn("eventcast-test.json");
        host.tapRow("Answer second");
        host.tap("Staff");
        host.tap("Crew");
        // Two choices are made before continuing, and the test expects no more than one dialog
        // showing at a time.
        host.front().findViewById(R.id.continueButton).performClick();
        host.runFor(1000);

        ArrayList<Dialog> showing = new ArrayList<>();
        // getShownDialogs also returns dialogs shown earlier, so only those still showing are
        // counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        assertEquals(1, showing.size());
    }

    @Test
    public void backOnTheStartPromptShowsItAgainAndItsAnswerShowsTheTabBar() {
        startOn("prompt-start.json");
        host.front().onBackPressed();
        host.runFor(1000);

        answerDeveloper("Start question");

        assertTabBarShows();
    }

    @Test
    public void aPromptRecreatedOnRotationReleasesItsBindingAndItsAnswerShowsTheTabBar() {
        startOn("prompt-start.json");
        // The Robolectric shadow keeps the ActivityController that built the prompt. Reading it by
        // reflection lets the prompt be recreated as on rotation, with the host's list swapping
        // the old instance for the new one.
        ActivityController<?> prompt = ReflectionHelpers.getField(shadowOf(host.front()), "controller");
        host.activities.remove(prompt.get());
        host.activities.add(prompt.recreate().get());
        host.runFor(1000);

        answerDeveloper("Start question");

        assertTabBarShows();
        // Exactly one unbound connection is expected: the binding of the destroyed prompt
        // instance.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void aStartPromptWhoseAnswerSavesNoSettingEndsInTheTabBar() {
        // This file's start prompt has an answer that saves no setting, yet the flow must still
        // reach the tab bar.
        startOn("prompt-saves-nothing.json");

        answerDeveloper("Start question");

        assertTabBarShows();
    }

    @Test
    public void aDisplaySettingWithNoPromptsShowsTheSettingsPromptThenTheTabBar() {
        // Here the display setting has no prompts of its own, so its setting's question is
        // expected first.
        startOn("prompt-setting-only.json");

        answerDeveloper("Track question");

        assertTabBarShows();
    }
}
