/*
 * Shows one user setting prompt from the Firebase Realtime Database as a grid of responses, and
 * turns the chosen responses into database writes and follow-up prompts. The activity binds to
 * PromptManager and registers itself once connected. It then relies on the manager to queue
 * further prompts and to dismiss this screen. Continuing runs an asynchronous chain: load the
 * chosen answers' setting values, ask in turn for any passwords they require, queue the prompt's
 * post-response prompts, record the chosen response ids and setting values, queue prompts named by
 * chosen responses, then dismiss after a short pause. Each asynchronous stage uses paired
 * CounterHelper counters, and only the callback that brings the done count up to the expected
 * count starts the next stage.
 */
package com.dorsavia.eventcast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingValue;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingPromptVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * selectedResponseIds, canContinue and the password helpers are shared between the adapter
 * callback, the continue chain and the Firebase listener callbacks that the chain starts.
 */
public class UserSettingPromptActivity extends Activity  {
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ //
    // START
    // Instance Data
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ //

    // Non-Bound Data
    UserSettingPrompt userSettingPrompt;
    /**
     * Built from the prompt in onCreate; it supplies the banner title and subtitle and is handed
     * to the grid adapter.
     */
    UserSettingPromptVM userSettingPromptVM;

    /**
     * Spinner shown only during the two-second pause before the screen is dismissed.
     */
    ProgressBar progressBar2;
    /**
     * Shows the adapter's instruction text and shakes when Continue is pressed before the
     * selection allows it.
     */
    TextView instructionsLabel;
    /**
     * Continue button, its rounded background and the bottom bar; for prompts other than
     * multi_select, onCreate hides the first two and shrinks the bar.
     */
    Button continueButton;
    LinearLayout continueButtonBackground;
    RelativeLayout bottomRelativeLayout;


    // Bound Data
    PromptManager promptManager;
    /**
     * Holds this activity so the anonymous ServiceConnection, where this means the connection, can
     * pass it to PromptManager.
     */
    UserSettingPromptActivity userSettingPromptActivity;

    /**
     * Created in onCreate before bindService and passed to unbindService in onDestroy.
     */
    private ServiceConnection connection;
    /**
     * True between onServiceConnected and onServiceDisconnected.
     */
    Boolean bound = false;

    /**
     * The continue chain counts shown prompts with local CounterHelper objects of the same names,
     * which hide these fields inside carryOutResponseResults and carryOutAnyPostResults.
     */
    int showUserSettingPromptResultsAccountedFor = 0;
    int showUserSettingPromptResultsToAccountFor = 0;

    /**
     * Response keys last reported by the adapter; replaced as a whole on each adapter update and
     * read by continueAction and carryOutResponseResults.
     */
    Set<String> selectedResponseIds = new HashSet<>();
    /**
     * Set from the adapter only for multi_select prompts; decides whether Continue starts the
     * chain or shakes the instructions.
     */
    Boolean canContinue = false;
    /**
     * Rebuilt at the start of every continueAction, so a retry after a wrong or cancelled password
     * asks for every password again.
     */
    ArrayList<UserSettingValuePasswordRequiredHelper> userSettingValuePasswordRequiredHelpers = new ArrayList<>();

    /**
     * One password that a chosen answer's setting value requires, with the title and hint for its
     * dialog.
     */
    class UserSettingValuePasswordRequiredHelper {
        /**
         * null until answered, true once matching input is submitted; a wrong entry leaves it
         * unchanged, and askForNextPassword skips helpers where it is true.
         */
        Boolean enteredCorrectly = null;
        String correctPassword;
        String prompt;
        String promptHint = null;

        public UserSettingValuePasswordRequiredHelper(String correctPassword, String prompt, String promptHint) {
            this.correctPassword = correctPassword;
            this.prompt = prompt;
            this.promptHint = promptHint;
        }
    }

    /**
     * Mutable int holder: anonymous listener classes can capture only effectively final locals, so
     * callbacks share progress by changing count on a final CounterHelper.
     */
    class CounterHelper {
        int count;

        public CounterHelper(int count) {
            this.count = count;
        }
    }
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ //
    // End
    // Instance Data
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ //


    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ //
    // START
    // Live Cycle
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ //
    @Override
    public void onBackPressed() {
        // promptManager is null until the service connection arrives, so a back press before then
        // skips the manager.
        if (promptManager != null) {
            promptManager.userSettingPromptActivitySelectedBack(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity reads the prompt from savedInstanceState instead of from
        // the launch intent.
        outState.putSerializable("userSettingPrompt", userSettingPrompt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a configuration change the replacement activity binds and calls activityLoaded again,
        // so this instance is taken off the manager's list and load count, otherwise the same
        // screen would be counted twice.
        if (isChangingConfigurations() && promptManager != null) {
            //the recreated activity loads in place of this one
            promptManager.userSettingPromptActivitiesLoaded -= 1;
            promptManager.userSettingPromptActivities.remove(this);
        }
        // Runs on every destroy, including configuration changes, matching the bindService made in
        // each onCreate.
        unbindService(connection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSettingPromptActivity = this;


        // Binding is asynchronous: promptManager stays null until onServiceConnected runs after
        // onCreate has returned, so code reached before then finds it null.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                //returned when bound to PromptManager
                PromptManager.PromptManagerBinder binder = (PromptManager.PromptManagerBinder) service;
                promptManager = binder.getService();
                bound = true;

                // Registers this activity with the manager as soon as the binder is available.
                promptManager.activityLoaded(userSettingPromptActivity);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                bound = false;
            }
        };

        Intent intent = new Intent(this, PromptManager.class);
        // BIND_AUTO_CREATE starts PromptManager if it is not already running.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);


        setContentView(R.layout.activity_user_setting_prompt);

        // A fresh launch reads the prompt from the intent extras; a recreation reads the copy
        // stored by onSaveInstanceState. With neither extras nor saved state the prompt stays
        // null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                userSettingPrompt= null;
            } else {
                userSettingPrompt = (UserSettingPrompt) extras.getSerializable("userSettingPrompt");
            }
        } else {
            userSettingPrompt = (UserSettingPrompt) savedInstanceState.getSerializable("userSettingPrompt");
        }



        userSettingPromptVM = new UserSettingPromptVM(userSettingPrompt, null);

        progressBar2 = (ProgressBar)findViewById(R.id.progressBar2);
        progressBar2.setVisibility(View.INVISIBLE);

        TextView bannerTextView = (TextView)findViewById(R.id.bannerTextView);
        bannerTextView.setText(userSettingPromptVM.userSettingPromptTitle());

        TextView subtitleTextView = (TextView)findViewById(R.id.subtitleTextView);
        subtitleTextView.setText(userSettingPromptVM.userSettingPromptSubtitle());
        // Hidden when the view model gives an empty subtitle; it is also removed from its parent
        // further down.
        if (subtitleTextView.getText().equals(""))
        {
            subtitleTextView.setVisibility(View.GONE);
        }




        instructionsLabel = (TextView)findViewById(R.id.instructionsLabel);



        continueButton = (Button)findViewById(R.id.continueButton);
        continueButtonBackground = (LinearLayout)findViewById(R.id.continueButtonBackground);
        bottomRelativeLayout = (RelativeLayout)findViewById(R.id.bottomRelativeLayout);

        // Does nothing while the prompt is null; otherwise it starts the continue chain, or shakes
        // the instructions to signal that the selection is not yet enough.
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (userSettingPrompt != null) {
                    if (canContinue) {
                        continueAction();
                    } else {
                        Log.d ("Rowan", "No Shake");
                        Animation shake = AnimationUtils.loadAnimation(EventCastApplication.getContext(), R.anim.shake);
                        instructionsLabel.startAnimation(shake);
                    }
                }
            }
        });





        // Only multi_select prompts keep the Continue button; for any other type a selection in
        // the grid continues at once through the adapter listener, so the button is hidden and the
        // bottom bar shrunk.
        if (!userSettingPrompt.type.equals("multi_select")) {
            //Init the metric information
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float density = metrics.density;



            //Set the bottom margin of the instructions label
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)instructionsLabel.getLayoutParams();
            // Layout params take pixels, so dp values are scaled by density: at density 2.0 this
            // margin is 20 px, at 3.0 it is 30 px.
            params.bottomMargin = Math.round(10 * density);
            instructionsLabel.setLayoutParams(params);



            //Set the height of bottom rectangle
            ViewGroup.LayoutParams buttonRectangleParams = bottomRelativeLayout.getLayoutParams();
            // A bar 40 dp high; at density 2.0 this is 80 px.
            buttonRectangleParams.height = Math.round(40 * density);


            //Remove the continue button
            continueButton.setVisibility(View.GONE);
            continueButtonBackground.setVisibility(View.GONE);
        }

        if (subtitleTextView.getText().equals(""))
        {
            ((LinearLayout) subtitleTextView.getParent()).removeView(subtitleTextView);
        }



        GridView gridview = (GridView) findViewById(R.id.gridview);
        // The adapter reports each selection change through this listener, passing the new
        // selection, whether continuing is allowed, the instruction text and whether to animate.
        UserSettingPromptAdapter userSettingPromptAdapter = new UserSettingPromptAdapter(this, userSettingPromptVM, new UserSettingPromptAdapter.UserSettingPromptAdapterListener() {
            @Override
            public void userSettingPromptSCDidUpdate(Boolean canContinue, String instructions, Set<String> selectedResponseIds, Boolean animated, UserSettingPromptAdapter userSettingPromptAdapter) {
                Log.d ("Rowan", "canContinue " + canContinue + " instructions " + instructions);

                // Stored first so continueAction, called below for other prompt types, sees the
                // new selection.
                UserSettingPromptActivity.this.selectedResponseIds = selectedResponseIds;


                // multi_select waits for Continue and only restyles the button background and
                // instructions; every other type continues on each update.
                if (userSettingPrompt.type.equals("multi_select")) {
                    UserSettingPromptActivity.this.canContinue = canContinue;
                    if (animated) {
                        // Primary-colour background when continuing is allowed, grey otherwise.
                        if (canContinue) {
                            TypedValue typedValue = new TypedValue();
                            Resources.Theme theme = UserSettingPromptActivity.this.getTheme();
                            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
                            @ColorInt int color = typedValue.data;
                            continueButtonBackground.setBackgroundResource(R.drawable.rounded_corner_primary_color_image_background);
                        } else {
                            continueButtonBackground.setBackgroundResource(R.drawable.rounded_corner_grey_color_image_background);
                        }
                        instructionsLabel.setText(instructions);
                    } else {
                        if (canContinue) {
                            continueButtonBackground.setBackgroundResource(R.drawable.rounded_corner_primary_color_image_background);
                        } else {
                            continueButtonBackground.setBackgroundResource(R.drawable.rounded_corner_grey_color_image_background);
                        }
                        instructionsLabel.setText(instructions);
                    }
                } else {
                    // Starts the continue chain immediately with the selection just stored.
                    continueAction();
                }
            }
        });
        gridview.setAdapter(userSettingPromptAdapter);

        // Item clicks are left to the adapter and its listener.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });


        // Marks the prompt as viewed for the signed-in user under the _current node of the
        // User_UserSettingPrompt class version, stamped with time and user id. updateChildren
        // writes only these keys, so sibling keys such as responseIds stay in place.
        if (FirebaseHelper.currentUserId() != null && userSettingPrompt != null) {
            DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingPromptWithUserIdWithUserSettingPromptId(FirebaseHelper.currentUserId(), userSettingPrompt.key);
            ref = ref.child(User_UserSettingPrompt.objectClassVersion());
            ref = ref.child("_current");

            Map<String, Object> valuesForKeys = new HashMap<>();
            valuesForKeys.put("_createdAt", System.currentTimeMillis());
            valuesForKeys.put("_createdBy", FirebaseHelper.currentUserId());
            valuesForKeys.put("viewed", true);

            ref.updateChildren(valuesForKeys);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public String feedbackTest (String string) {
        return string;
    }

    /**
     * Only replaces the field; the view model, views and adapter built in onCreate keep the prompt
     * they were given.
     */
    void reset (UserSettingPrompt userSettingPrompt) {
        this.userSettingPrompt = userSettingPrompt;
    }

    /**
     * First stage of the chain: for each chosen response it loads the setting value behind every
     * save_user_setting result that names one, and collects a helper for each value with a
     * password. Two counter levels track completion. Example: chosen A has two such results and
     * chosen B none, so responsesToAccountFor is 2; B finishes at once giving 1, A finishes on its
     * second callback giving 2, and askForNextPassword runs once.
     */
    void continueAction() {
        Log.d("Atlanta", "1");
        userSettingValuePasswordRequiredHelpers = new ArrayList<>();

        // With nothing chosen only multi_select goes on, and askForNextPassword then finds no
        // helpers; other types stop here.
        if (selectedResponseIds.size() == 0) {
            if (userSettingPrompt.type.equals("multi_select")) {
                askForNextPassword();
            }
        } else {
            Log.d("Atlanta", "1.1");
            final CounterHelper responsesToAccountFor = new CounterHelper(0);
            final CounterHelper responsesAccountedFor = new CounterHelper(0);

            // Totals are counted before any request is sent, so no callback can compare against a
            // partial total and finish early.
            for (UserSettingPrompt.Response response : userSettingPrompt.responses) {
                if (selectedResponseIds.contains(response.key)) {
                    Log.d("Atlanta", "1.2");
                    responsesToAccountFor.count++;
                }
            }

            for (UserSettingPrompt.Response response : userSettingPrompt.responses) {
                if (selectedResponseIds.contains(response.key)) {
                    Log.d("Atlanta", "1.3");

                    // Per-response counters, captured only by this response's callbacks.
                    final CounterHelper resultsToAccountFor = new CounterHelper(0);
                    final CounterHelper resultsAccountedFor = new CounterHelper(0);

                    for (UserSettingPrompt.Response.Result result : response.results) {
                        if (result.type.equals("save_user_setting") && result.userSettingValueId() != null) {
                            resultsToAccountFor.count++;
                        }
                    }


                    for (final UserSettingPrompt.Response.Result result : response.results) {
                        if (result.type.equals("save_user_setting") && result.userSettingValueId() != null) {
                            DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUserSettingValue(result.userSettingValueId());
                            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Log.d("Atlanta", "1.4");
                                    UserSettingValue userSettingValue = new UserSettingValue(dataSnapshot);
                                    if (userSettingValue != null) {
                                        Log.d("Atlanta", "1.5");

                                        // A value with a password needs a helper; the dialog title
                                        // is the value's title, or a fixed word when it has none,
                                        // followed by " Requires Password".
                                        if (userSettingValue.password != null) {

                                            UserSettingValuePasswordRequiredHelper userSettingValuePasswordRequiredHelper = new UserSettingValuePasswordRequiredHelper(userSettingValue.password, (userSettingValue.title == null ? "Anwser" : userSettingValue.title) + " Requires Password", userSettingValue.passwordHint);
                                            userSettingValuePasswordRequiredHelpers.add(userSettingValuePasswordRequiredHelper);
                                        }
                                    }

                                    // The callback that finishes the last result of the last
                                    // response starts the next stage.
                                    resultsAccountedFor.count++;
                                    if (resultsAccountedFor.count == resultsToAccountFor.count) {
                                        responsesAccountedFor.count++;
                                        if (responsesAccountedFor.count == responsesToAccountFor.count) {
                                            askForNextPassword();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                    // A chosen response without such results is complete at once; if it is the
                    // last one to finish, the next stage starts here instead of in a callback.
                    if (resultsToAccountFor.count == 0) {
                        responsesAccountedFor.count++;
                        if (responsesAccountedFor.count == responsesToAccountFor.count) {
                            askForNextPassword();
                        }
                    }
                }

            }
        }
    }

    /**
     * Shows one password dialog at a time for the first helper not yet entered correctly, then
     * returns. A correct submission marks that helper and calls this method again, which moves on
     * to the next one; once every helper is marked, carryOutAnyPostResults runs.
     */
    void askForNextPassword() {
        Log.d("Atlanta", "2");

        // No passwords needed: go straight on; the loop below then has nothing to visit.
        if (userSettingValuePasswordRequiredHelpers.size() == 0) {
            Log.d("Atlanta", "2.5");
            carryOutAnyPostResults();
        }

        // Counts leading helpers already entered correctly. With helpers [done, pending], index
        // reaches 1 and the second one's dialog opens; after it is answered correctly the rerun
        // counts 1, then 2, equal to the size, and proceeds.
        int index = 0;
        for (final UserSettingValuePasswordRequiredHelper userSettingValuePasswordRequiredHelper : userSettingValuePasswordRequiredHelpers) {
            Log.d("Atlanta", "3");
            if (!(userSettingValuePasswordRequiredHelper.enteredCorrectly != null && userSettingValuePasswordRequiredHelper.enteredCorrectly)) {
                Log.d("Atlanta", "Asking question");

                AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingPromptActivity.this);
                builder.setTitle(userSettingValuePasswordRequiredHelper.prompt);
                if (userSettingValuePasswordRequiredHelper.promptHint != null) {
                    builder.setMessage(userSettingValuePasswordRequiredHelper.promptHint);
                }

                final EditText input = new EditText(UserSettingPromptActivity.this);
                // Text input shown masked as a password.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Plain string comparison of the entry with the stored password.
                        if (input.getText().toString().equals(userSettingValuePasswordRequiredHelper.correctPassword)) {
                            userSettingValuePasswordRequiredHelper.enteredCorrectly = true;
                            askForNextPassword();
                        } else {
                            // The password dialog has closed with its button; this one only shows
                            // the error and hint, and the chain goes no further until Continue is
                            // pressed again.
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(UserSettingPromptActivity.this);
                            builder2.setTitle("Incorrect Password");

                            if (userSettingValuePasswordRequiredHelper.promptHint != null) {
                                builder2.setMessage(userSettingValuePasswordRequiredHelper.promptHint);
                            }
                            builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder2.show();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog and the chain stops here.
                        dialog.cancel();
                    }
                });

                builder.show();
                // Returning keeps a single password dialog open; later helpers wait until this one
                // is answered correctly.
                return;
            } else {
                index++;
                if (index == userSettingValuePasswordRequiredHelpers.size()) {
                    carryOutAnyPostResults();
                }
            }
        }
    }

    /**
     * Final stage. It records the chosen response ids, works out per setting which value ids to
     * save, and meanwhile queues the prompts named by chosen responses before dismissing the
     * screen. The setting writes and the dismissal are tracked by separate counters, so the
     * dismissal does not wait for the writes to finish.
     */
    void carryOutResponseResults() {
        Log.d("Atlanta", "carryOutResponseResults");
        if (userSettingPrompt != null) {

            if (FirebaseHelper.currentUserId() != null) {
                DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingPromptWithUserIdWithUserSettingPromptId(FirebaseHelper.currentUserId(), userSettingPrompt.key);
                ref = ref.child(User_UserSettingPrompt.objectClassVersion());
                ref = ref.child("_current");

                Map<String, Object> valuesForKeys = new HashMap<>();

                // Response ids are stored as a map from each id to itself, giving a node keyed by
                // id.
                Map<String, Object> dict = new HashMap<>();
                for (String responseId : selectedResponseIds) {
                    dict.put(responseId, responseId);
                }
                valuesForKeys.put("responseIds", dict);

                valuesForKeys.put("_createdAt", System.currentTimeMillis());
                valuesForKeys.put("_createdBy", FirebaseHelper.currentUserId());

                ref.updateChildren(valuesForKeys);
            }





            // Maps each user setting id to the value ids to save for it, filled in as lookups
            // return.
            final HashMap<String, ArrayList<String>> userSettingUserSettingValuesToSet = new HashMap<>();
            final CounterHelper resultsToCover = new CounterHelper(0);
            final CounterHelper resultsCovered = new CounterHelper(0);

            // Counts every save_user_setting result with a setting id across all responses, chosen
            // or not, with the same test as the loop below, so every counted result later adds one
            // to resultsCovered once its path completes.
            for (UserSettingPrompt.Response response : userSettingPrompt.responses) {
                for (UserSettingPrompt.Response.Result result : response.results) {
                    if (result.type.equals("save_user_setting") && result.userSettingId() != null) {
                        resultsToCover.count++;
                    }
                }
            }

            for (UserSettingPrompt.Response response : userSettingPrompt.responses) {
                for (final UserSettingPrompt.Response.Result result : response.results) {
                    //save_user_setting
                    Log.d("Atlanta", "carryOutResponseResults 1");
                    if (result.type.equals("save_user_setting") && result.userSettingId() != null) {
                        // Every setting named by any response gets an entry, so a setting reached
                        // only by unchosen responses is still written, with an empty value map.
                        if (!userSettingUserSettingValuesToSet.containsKey(result.userSettingId())) {
                            userSettingUserSettingValuesToSet.put(result.userSettingId(), new ArrayList<String>());
                        }

                        if (selectedResponseIds.contains(response.key)) {
                            // Chosen response: the setting is loaded to check that the result's
                            // value id is one of its allowed values before adding it.
                            DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUserSetting(result.userSettingId());
                            ValueEventListener valueEventListener = new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    UserSetting userSetting = null;
                                    try {
                                        userSetting = new UserSetting(dataSnapshot);
                                    } catch (Error e) {

                                    }
                                    // A result whose value id is missing or not among the
                                    // setting's value ids is still counted but not saved.
                                    if (userSetting != null
                                            && result.userSettingValueId() != null
                                            && userSetting.userSettingValueIds().contains(result.userSettingValueId())
                                        ) {
                                        Log.d("Atlanta", "carryOutResponseResults 2");

                                        // Copies the current list, appends the value id, and
                                        // stores the copy back under the same setting id.
                                        if (userSettingUserSettingValuesToSet.containsKey(result.userSettingId())) {
                                            ArrayList<String> userSettingValuesToSet = userSettingUserSettingValuesToSet.get(result.userSettingId());
                                            ArrayList<String> userSettingValuesToSet2 = new ArrayList<>();
                                            userSettingValuesToSet2.addAll(userSettingValuesToSet);
                                            userSettingValuesToSet2.add(result.userSettingValueId());
                                            userSettingUserSettingValuesToSet.put(result.userSettingId(), userSettingValuesToSet2);
                                        } else {
                                            ArrayList<String> userSettingValuesToSet2 = new ArrayList<>();
                                            userSettingValuesToSet2.add(result.userSettingValueId());
                                            userSettingUserSettingValuesToSet.put(result.userSettingId(), userSettingValuesToSet2);
                                        }
                                    }
                                    resultsCovered.count++;

                                    // When the last counted result finishes, one write per
                                    // setting: its value ids as an id-to-id map plus this prompt's
                                    // key, under the _current node of the User_UserSetting class
                                    // version.
                                    if (resultsCovered.count == resultsToCover.count) {
                                        for (String userSettingId : userSettingUserSettingValuesToSet.keySet()) {
                                            ArrayList<String> userSettingValueIds = userSettingUserSettingValuesToSet.get(userSettingId);
                                            if (FirebaseHelper.currentUserId() != null) {
                                                String userId = FirebaseHelper.currentUserId();
                                                if (userId != null) {
                                                    DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(userId, userSettingId);
                                                    ref = ref.child(User_UserSetting.objectClassVersion());
                                                    ref = ref.child("_current");

                                                    HashMap<String, Object> valuesForKeys = new HashMap<>();

                                                    HashMap<String, Object> dict = new HashMap<>();
                                                    for (String userSettingValueId : userSettingValueIds) {
                                                        dict.put(userSettingValueId, userSettingValueId);
                                                    }
                                                    valuesForKeys.put("userSettingValues", dict);

                                                    valuesForKeys.put("userSettingPromptId", userSettingPrompt.key);

                                                    ref.updateChildren(valuesForKeys);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            };
                            ref.addListenerForSingleValueEvent(valueEventListener);


                        } else {
                            // Unchosen responses add no values but still count toward the total;
                            // if no chosen result needs a lookup, the writes happen here,
                            // synchronously during the loop.
                            resultsCovered.count++;

                            if (resultsCovered.count == resultsToCover.count) {
                                for (String userSettingId : userSettingUserSettingValuesToSet.keySet()) {
                                    ArrayList<String> userSettingValueIds = userSettingUserSettingValuesToSet.get(userSettingId);
                                    if (FirebaseHelper.currentUserId() != null) {
                                        String userId = FirebaseHelper.currentUserId();
                                        if (userId != null) {
                                            DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(userId, userSettingId);
                                            ref = ref.child(User_UserSetting.objectClassVersion());
                                            ref = ref.child("_current");

                                            HashMap<String, Object> valuesForKeys = new HashMap<>();

                                            HashMap<String, Object> dict = new HashMap<>();
                                            for (String userSettingValueId : userSettingValueIds) {
                                                dict.put(userSettingValueId, userSettingValueId);
                                            }
                                            valuesForKeys.put("userSettingValues", dict);

                                            valuesForKeys.put("userSettingPromptId", userSettingPrompt.key);

                                            ref.updateChildren(valuesForKeys);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // Second part: queue the prompts named by show_user_setting_prompt results of chosen
            // responses, then dismiss, using the same two-level counting as continueAction.
            final CounterHelper responsesToAccountFor = new CounterHelper(0);
            final CounterHelper responsesAccountedFor = new CounterHelper(0);

            for (UserSettingPrompt.Response response : userSettingPrompt.responses) {
                if (selectedResponseIds.contains(response.key)) {
                    responsesToAccountFor.count++;
                }
            }

            // Requests are started from the last response to the first.
            for (int i = userSettingPrompt.responses.size() - 1; i >= 0; i--) {
                UserSettingPrompt.Response response = userSettingPrompt.responses.get(i);
                if (selectedResponseIds.contains(response.key)) {

                    final CounterHelper showUserSettingPromptResultsToAccountFor = new CounterHelper(0);
                    final CounterHelper showUserSettingPromptResultsAccountedFor = new CounterHelper(0);

                    for (UserSettingPrompt.Response.Result userSettingPromptResponseResult : response.results) {
                        if (userSettingPromptResponseResult.type.equals("show_user_setting_prompt")) {
                            showUserSettingPromptResultsToAccountFor.count++;
                        }
                    }

                    for (UserSettingPrompt.Response.Result userSettingPromptResponseResult : response.results) {
                        if (userSettingPromptResponseResult.type.equals("show_user_setting_prompt")) {
                            // A result without a prompt id is counted as done without a request.
                            if (userSettingPromptResponseResult.userSettingPromptId() != null) {
                                DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUserSettingPrompt(userSettingPromptResponseResult.userSettingPromptId());
                                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        UserSettingPrompt userSettingPrompt = null;

                                        try {
                                            // A snapshot that cannot be parsed into a prompt
                                            // leaves it null; it is then counted but not queued.
                                            userSettingPrompt = new UserSettingPrompt(dataSnapshot);
                                        } catch (Exception e) {
                                            userSettingPrompt = null;
                                        }

                                        if (userSettingPrompt != null) {
                                            if (promptManager != null) {
                                                // Queued with true as the second argument; when the
                                                // manager is not bound the prompt is not queued but
                                                // still counted.
                                                promptManager.addUserSettingPromptToQueue(userSettingPrompt, true);
                                            }

                                            showUserSettingPromptResultsAccountedFor.count++;
                                            if (showUserSettingPromptResultsAccountedFor.count == showUserSettingPromptResultsToAccountFor.count) {
                                                responsesAccountedFor.count++;
                                                if (responsesAccountedFor.count == responsesToAccountFor.count) {
                                                    pauseBeforeDismissCurrentUserSettingPromptVC();
                                                }
                                            }
                                        } else {
                                            showUserSettingPromptResultsAccountedFor.count++;
                                            if (showUserSettingPromptResultsAccountedFor.count == showUserSettingPromptResultsToAccountFor.count) {
                                                responsesAccountedFor.count++;
                                                if (responsesAccountedFor.count == responsesToAccountFor.count) {
                                                    pauseBeforeDismissCurrentUserSettingPromptVC();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            } else {


                                showUserSettingPromptResultsAccountedFor.count++;
                                if (showUserSettingPromptResultsAccountedFor.count == showUserSettingPromptResultsToAccountFor.count) {
                                    responsesAccountedFor.count++;
                                    if (responsesAccountedFor.count == responsesToAccountFor.count) {
                                        pauseBeforeDismissCurrentUserSettingPromptVC();
                                    }
                                }
                            }
                        } else if (userSettingPromptResponseResult.type.equals("register_for_push_notifications")) {
                        }
                    }

                    // A chosen response with no prompt results is complete at once.
                    if (showUserSettingPromptResultsToAccountFor.count == 0) {
                        responsesAccountedFor.count++;
                        if (responsesAccountedFor.count == responsesToAccountFor.count) {
                            pauseBeforeDismissCurrentUserSettingPromptVC();
                        }
                    }
                }
            }

            // With nothing chosen no counter above is ever compared, so the dismissal is started
            // directly.
            if (responsesToAccountFor.count == 0) {
                pauseBeforeDismissCurrentUserSettingPromptVC();
            }



        }
    }

    /**
     * Shows the spinner, then after 2000 ms on the current thread's looper hides it and asks
     * PromptManager to dismiss this prompt screen.
     */
    void pauseBeforeDismissCurrentUserSettingPromptVC() {
        progressBar2.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar2.setVisibility(View.INVISIBLE);
                promptManager.dismissCurrentUserSettingPromptActivity();
            }}, 2000);
    }

    /**
     * Runs after the password step: fetches and queues the prompt behind each
     * show_user_setting_prompt result in postResponseResults, whatever was chosen, and calls
     * carryOutResponseResults once all are accounted for, or directly when there are none. Prompts
     * from postResponseResults therefore reach the queue before those of chosen responses. A null
     * prompt ends the chain here.
     */
    void carryOutAnyPostResults() {
        Log.d("Atlanta", "carryOutAnyPostResults");
         if (userSettingPrompt != null) {
             final CounterHelper showUserSettingPromptResultsToAccountFor = new CounterHelper(0);
             final CounterHelper showUserSettingPromptResultsAccountedFor = new CounterHelper(0);

             for (UserSettingPrompt.Response.Result userSettingPromptResponseResult : userSettingPrompt.postResponseResults) {
                 if (userSettingPromptResponseResult.type.equals("show_user_setting_prompt")) {
                     showUserSettingPromptResultsToAccountFor.count++;
                 }
             }

             for (UserSettingPrompt.Response.Result userSettingPromptResponseResult : userSettingPrompt.postResponseResults) {
                 if (userSettingPromptResponseResult.type.equals("show_user_setting_prompt")) {
                     if (userSettingPromptResponseResult.userSettingPromptId() != null) {
                         DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUserSettingPrompt(userSettingPromptResponseResult.userSettingPromptId());
                         ref.addListenerForSingleValueEvent(new ValueEventListener() {
                             @Override
                             public void onDataChange(DataSnapshot dataSnapshot) {
                                 UserSettingPrompt userSettingPrompt = new UserSettingPrompt(dataSnapshot);
                                 if (userSettingPrompt != null) {
                                     if (promptManager != null) {
                                         promptManager.addUserSettingPromptToQueue(userSettingPrompt, true);
                                     }

                                     showUserSettingPromptResultsAccountedFor.count++;
                                     // The last fetched prompt, queued or not, hands over to the
                                     // next stage.
                                     if (showUserSettingPromptResultsAccountedFor.count == showUserSettingPromptResultsToAccountFor.count) {
                                         carryOutResponseResults();
                                     }
                                 } else {
                                     showUserSettingPromptResultsAccountedFor.count++;
                                     if (showUserSettingPromptResultsAccountedFor.count == showUserSettingPromptResultsToAccountFor.count) {
                                         carryOutResponseResults();
                                     }
                                 }
                             }

                             @Override
                             public void onCancelled(DatabaseError databaseError) {

                             }
                         });
                     }
                     else
                     {

                         showUserSettingPromptResultsAccountedFor.count++;
                         // A result without a prompt id is counted as done without a request.
                         if (showUserSettingPromptResultsAccountedFor.count == showUserSettingPromptResultsToAccountFor.count) {
                             carryOutResponseResults();
                         }
                     }
                 } else if (userSettingPromptResponseResult.type.equals("register_for_push_notifications")) {
                 }
             }

             if (showUserSettingPromptResultsToAccountFor.count == 0) {
                 carryOutResponseResults();
             }
         }
     }
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ //
    // END
    // Live Cycle
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ //
}
