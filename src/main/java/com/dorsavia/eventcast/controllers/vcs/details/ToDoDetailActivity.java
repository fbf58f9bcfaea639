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
import com.dorsavia.eventcast.controllers.adapters.details.ToDoDetailAdapter;
import com.dorsavia.eventcast.model.firebase_objects.objects.ToDo;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.ToDoDetailVM;

public class ToDoDetailActivity extends Activity {
    public ToDo toDo;
    public ListView listView;
    public ImageView imageView;
    private DatabaseReference toDoReference;
    private ValueEventListener toDoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);

        listView = (ListView) findViewById(R.id.listview);

        imageView = (ImageView) findViewById(R.id.imageView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // The height is width times 0.5625, truncated: 1080 pixels wide gives 607 pixels high.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 0.5625)));

        Intent intent = getIntent();
        this.toDo = (ToDo) intent.getExtras().getSerializable("toDo");


        observeAnyRelevantChanges();

        performUpdates();
    }


    void observeAnyRelevantChanges() {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();

        toDoReference = myRef.child(this.toDo.refExtension);
        toDoListener = toDoReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    ToDo toDo = new ToDo(dataSnapshot);
                    ToDoDetailActivity.this.toDo = toDo;
                    performUpdates();
                } catch (Error e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This removes the listener kept from observeAnyRelevantChanges so that no callbacks reach
        // this activity after it is gone.
        toDoReference.removeEventListener(toDoListener);
        super.onDestroy();
    }

    void performUpdates() {
        // A new adapter replaces the old one on every call instead of updating it in place.
        final ToDoDetailAdapter toDoDetailAdapter = new ToDoDetailAdapter(new ToDoDetailVM(this.toDo, null));

        listView.setAdapter(toDoDetailAdapter);
    }
}
