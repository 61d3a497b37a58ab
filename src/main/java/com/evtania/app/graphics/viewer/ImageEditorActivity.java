/*
 * Shows an editing screen for one image file named by intent extras: "fileName" sets the toolbar
 * title and "filePath" names the file to decode. The file is decoded on a background AsyncTask,
 * and the bitmap is handed to notifyImageDecoded on the main thread. Without any extras, the
 * activity returns ImageViewer.ERROR_PARAMS and closes.
 */
package com.evtania.app.graphics.viewer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evtania.app.R;
import com.evtania.app.utils.ImageUtils;

import java.io.File;
import java.util.Objects;

public class ImageEditorActivity extends AppCompatActivity {
    /**
     * Bound to the layout view in onCreate.
     */
    private DrawableSubsamplingImageView mPhotoEditorView;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rhmo_activity_image_editor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        mPhotoEditorView = (DrawableSubsamplingImageView) findViewById(R.id.photoEditorView);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button only shows a snackbar message whose action has no listener.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // requireNonNull throws if the theme provides no action bar, so the title calls below can
        // rely on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            String filename = bundle.getString("fileName");
            // A missing or whitespace-only name falls back to a fixed default title.
            if (null == filename || filename.trim().equals("")) {
                getSupportActionBar().setTitle("图像编辑");
            } else {
                getSupportActionBar().setTitle(filename);
            }

            String filePath = bundle.getString("filePath");
            // A missing path or a file that does not exist leaves the activity open without
            // starting a decode.
            if (null != filePath) {
                final File imageFile = new File(filePath);

                if (imageFile.exists()) {
                    // Decoding runs off the main thread; onPostExecute runs on the main thread, so
                    // notifyImageDecoded can touch views.
                    new AsyncTask<File, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(File... params) {

                            return ImageUtils.decodeFile(params[0]);
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            notifyImageDecoded(bitmap);
                        }
                    }.execute(imageFile);
                }
            }
        } else {
            // Only the case with no extras at all ends the activity with the error result.
            setResult(ImageViewer.ERROR_PARAMS);
            finish();
        }

    }

    private void notifyImageDecoded(Bitmap bitmap) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rhmo_image_editor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both editor menu items are reported as handled, so they never reach the superclass.
        if (item.getItemId() == R.id.rhmo_free_draw) {
            return true;
        }
        else if (item.getItemId() == R.id.rhmo_free_img) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
