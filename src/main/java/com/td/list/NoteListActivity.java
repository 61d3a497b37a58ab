/*
 * Shows the activity_note_list layout and nothing else; it holds no state, listeners or data
 * loading of its own.
 */
package com.td.list;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.TongDagov.R;

public class NoteListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);

    }
}
