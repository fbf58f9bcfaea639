/*
 * Shows one person's details as a single-row list under an image view sized from the screen width.
 * The person from the launching intent is shown at once, then a value listener on its database
 * path replaces it and rebuilds the row on every change. onDestroy removes that listener.
 */
package com.dorsavia.eventcast.controllers.vcs.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.adapters.details.PersonDetailAdapter;
import com.dorsavia.eventcast.model.firebase_objects.objects.Person;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.PersonDetailVM;

public class PersonDetailActivity extends Activity
{
    public ListView listView;
    public ImageView imageView;

    public Person person;
    private DatabaseReference personReference;
    private ValueEventListener personListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);

        {
            listView = (ListView)findViewById(R.id.listview);
            imageView = (ImageView)findViewById(R.id.imageView);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels; final int width = metrics.widthPixels;
        // The height is 0.5625 of the width after int truncation: a width of 1080 gives 607.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(width * 0.5625))); //sets image height to the 1080 x 608 aspect ratio
        Intent intent = getIntent();
        // The launching intent must carry extras with a serializable Person under "person"; its
        // refExtension is read right after.
        person = (Person)intent.getExtras().getSerializable("person");

        observeAnyRelevantChanges();

        // Renders immediately from the intent's Person, before the first snapshot arrives.
        performUpdates();
    }
    void observeAnyRelevantChanges()
    {
        personReference = FirebaseDatabase.getInstance().getReference().child(person.refExtension);
        personListener = personReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // If building the Person throws an Error, the assignment and rebuild are skipped
                // and the previous person stays on screen.
                try {
                    Person aPerson = new Person(snapshot);
                    person = aPerson;
                    performUpdates();
                }
                catch(Error e){
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }
    @Override
    protected void onDestroy()
    {
        // Both fields are set during onCreate, so the listener added there is the one removed.
        personReference.removeEventListener(personListener);
        super.onDestroy();
    }
    void performUpdates()
    {
        // Each call makes a new single-row adapter and replaces the previous one outright.
        PersonDetailAdapter personDetailAdapter = new PersonDetailAdapter(new PersonDetailVM(person, null));
        listView.setAdapter(personDetailAdapter);
    }
}
