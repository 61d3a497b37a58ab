/*
 * Lets the user choose how a stamp image is split into a paging seal across document pages, and
 * previews the result on three sample pages. The strokes item, three preview page files, page
 * count, page size and page scale come from the launch intent or from saved state. StampDecodeTask
 * decodes the stamp and the previews off the main thread and hands them to postOnStampDecoded,
 * which configures the fragment's StampSlice and fills its placeholders. The fragment owns that
 * StampSlice, and the spinner, radio buttons, switches and seek bar all edit it before calling
 * updateDrawable, which cuts the source with calculateSlices and draws the three parts. Accepting
 * from the menu broadcasts the strokes item with the final slice settings and closes the screen.
 */
package com.evtania.app.pdfkit.viewer.internal.views.stamps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evtania.app.R;
import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampSlicesBatchSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.pdfkit.viewer.theme.PDFActivityType;
import com.evtania.app.pdfkit.viewer.theme.PDFThemedActivity;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.utils.ImageUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

/**
 * 骑缝章样式选择
 */
public class StampsStyleChooser extends PDFThemedActivity {

    /**
     * Read only from the intent and passed as the session argument of the accept broadcast;
     * onSaveInstanceState does not store it, so after recreation it comes from the intent again in
     * onCreate.
     */
    private SerializableSessionId mSessionId;
    /**
     * Stamp whose data file StampDecodeTask decodes into the source bitmap; if it is null, the
     * activity shows a toast and finishes.
     */
    private StrokesItem mStrokesItem;

    /**
     * Sample page images shown behind the left, center and right slices; all three must be
     * non-null or the activity exits before decoding.
     */
    private File mLeftPreviewFile;
    private File mCenterPreviewFile;
    private File mRightPreviewFile;
    /**
     * Decides which styles are offered and which style is the default, and divides the source
     * width in calculateSlices; a missing extra gives 0.
     */
    private int mPagesCount;
    /**
     * Copied into the StampSlice once decoding finishes; the scale is also passed to every
     * drawStamp call.
     */
    private PointF mPageSize;
    private float mPageScale;

    /**
     * Bitmaps produced by StampDecodeTask; this activity owns them and recycles them in onDestroy.
     */
    private Bitmap mStampBitmap;
    private Bitmap mLeftPreviewBitmap;
    private Bitmap mCenterPreviewBitmap;
    private Bitmap mRightPreviewBitmap;

    /**
     * Bundle keys; PREVIEW_FILE is suffixed with 0, 1 and 2 for the left, center and right files
     * in saved state.
     */
    public static final String PREVIEW_FILE = "image_preview";
    public static final String PAGES_COUNT = "pages_count";
    public static final String PAGES_SIZE = "pages_size";
    public static final String PAGES_SCALE = "pages_scale";
    public static final String STROKE_FILE = "file_strokes";

    @Override
    protected PDFActivityType getActivityType() {
        return PDFActivityType.STAMP_STYLE_PICKER;
    }

    @Override
    protected PDFUISpecification getPDFUISpecification() {
        return queryPDFUISpecification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With this set to false, a touch outside the window does not finish the activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rhmo_stamps_style_chooser);

        // Must run before the spinner is filled, because the list of styles depends on the page
        // count read here.
        decodeIntent();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Spinner spinner = (Spinner) findViewById(R.id.styles_spinner);
        String[] dataset = null;
        // The upper bound is exclusive, so a count from 3 to 20 offers both labels (e.g. 5 pages),
        // while 2 or 21 pages offers only the symmetric label.
        if (mPagesCount >= 3 && mPagesCount < 21) {
            dataset = new String[]{
                    "单侧骑缝章",
                    "对称骑缝章"
            };
        } else {
            dataset = new String[]{
                    "对称骑缝章"
            };
        }

        // Built with the toolbar's context, so the adapter's dropdown helper takes its theme from
        // the toolbar.
        spinner.setAdapter(new StylesAdapter(toolbar.getContext(), dataset));

        // The fragment creates its StampSlice in onCreateView, which runs only after this
        // transaction executes.
        mPlaceholderFragment = new StampsPlaceholderFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mPlaceholderFragment).commit();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // A style change is applied only when the slice reports itself valid, so
                // selections made before the stamp is decoded do not redraw anything.
                if (mPlaceholderFragment.getStampSlice().valid()) {
                    mPlaceholderFragment.updateStyle(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Checked after the toolbar, spinner and fragment are set up; missing data ends the
        // activity with a toast instead of starting a decode.
        if (mStrokesItem == null || mLeftPreviewFile == null || mCenterPreviewFile == null || mRightPreviewFile == null) {
            exitOnNullStamp();
            return;
        }

        // Decoding is asynchronous; the results arrive later through postOnStampDecoded.
        decodeImages();

    }

    /**
     * The session id, strokes item and the three files use literal extra keys, while the page
     * values use the public constants; absent numeric extras default to 0.
     */
    private void decodeIntent() {
        Intent intent = getIntent();
        mSessionId = intent.getParcelableExtra("session_id");

        mStrokesItem = intent.getParcelableExtra("strokes");

        mPagesCount = intent.getIntExtra(PAGES_COUNT, 0);

        mPageSize = intent.getParcelableExtra(PAGES_SIZE);
        mPageScale = intent.getFloatExtra(PAGES_SCALE, 0f);

        mLeftPreviewFile = safeConvertFile(intent.getSerializableExtra("strokes_file_left"));
        mCenterPreviewFile = safeConvertFile(intent.getSerializableExtra("strokes_file_center"));
        mRightPreviewFile = safeConvertFile(intent.getSerializableExtra("strokes_file_right"));
    }

    /**
     * instanceof is false for null, so an absent extra or one of another type yields null, which
     * callers treat as invalid input.
     */
    private File safeConvertFile(Serializable serializableExtra) {
        if (serializableExtra != null && serializableExtra instanceof File) {
            return (File) serializableExtra;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rhmo_stamps_style_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The event carries the strokes item together with the fragment's current StampSlice, so
        // every option the user set is included; the activity finishes right after broadcasting.
        if (id == R.id.action_accept) {
            InternalIntents.broadcastSync(this, InternalEventType.TypeName.PDF_STAMP_BATCH_ADD_SIDES,
                    new PDFStampSlicesBatchSaveEvent(mStrokesItem, mPlaceholderFragment.getStampSlice()), mSessionId);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onRestoreInstanceState reads back.
        outState.putParcelable(STROKE_FILE, mStrokesItem);

        outState.putSerializable(PREVIEW_FILE + 0, mLeftPreviewFile);
        outState.putSerializable(PREVIEW_FILE + 1, mCenterPreviewFile);
        outState.putSerializable(PREVIEW_FILE + 2, mRightPreviewFile);

        outState.putParcelable(PAGES_SIZE, mPageSize);
        outState.putInt(PAGES_COUNT, mPagesCount);
        outState.putFloat(PAGES_SCALE, mPageScale);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate on recreation, so the saved values replace the ones read from the
        // intent before the null check and decode.
        super.onRestoreInstanceState(savedInstanceState);

        mStrokesItem = savedInstanceState.getParcelable(STROKE_FILE);

        mLeftPreviewFile = safeConvertFile(savedInstanceState.getSerializable(PREVIEW_FILE + 0));
        mCenterPreviewFile = safeConvertFile(savedInstanceState.getSerializable(PREVIEW_FILE + 1));
        mRightPreviewFile = safeConvertFile(savedInstanceState.getSerializable(PREVIEW_FILE + 2));

        mPagesCount = savedInstanceState.getInt(PAGES_COUNT, 0);
        mPageSize = savedInstanceState.getParcelable(PAGES_SIZE);
        mPageScale = savedInstanceState.getFloat(PAGES_SCALE, 0f);

        if (mStrokesItem == null || mLeftPreviewFile == null || mCenterPreviewFile == null || mRightPreviewFile == null) {
            exitOnNullStamp();
            return;
        }
        decodeImages();
    }

    @Override
    protected void onDestroy() {
        // Recycled before super.onDestroy; recycleBitmaps skips any bitmap that is still null
        // because decoding has not finished or failed.
        recycleBitmaps(mStampBitmap, mLeftPreviewBitmap, mCenterPreviewBitmap, mRightPreviewBitmap);
        super.onDestroy();
    }

    private void recycleBitmaps(Bitmap... params) {
        for (Bitmap b : params) {
            if (b != null) {
                b.recycle();
            }
        }
    }

    /**
     * Shared exit path for missing input and failed decoding.
     */
    private void exitOnNullStamp() {
        Toast.makeText(StampsStyleChooser.this, "无效的图章", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void decodeImages() {
        // Files are passed in left, center, right order to match files[0], files[1] and files[2]
        // in doInBackground.
        new StampDecodeTask(StampsStyleChooser.this).execute(mLeftPreviewFile, mCenterPreviewFile, mRightPreviewFile);
    }

    private void postOnStampDecoded(Bitmap[] bitmaps) {
        // A null array means decoding threw an exception in the background task.
        if (bitmaps == null || bitmaps.length == 0) {
            exitOnNullStamp();
            return;
        }

        // Index order is fixed by doInBackground: stamp first, then the left, center and right
        // previews.
        mStampBitmap = bitmaps[0];
        mLeftPreviewBitmap = bitmaps[1];
        mCenterPreviewBitmap = bitmaps[2];
        mRightPreviewBitmap = bitmaps[3];

        // Page data is written into the slice before initPlaceholder runs, because calculateSlices
        // divides by the page count and drawing uses the scale.
        StampSlice stampSlice = mPlaceholderFragment.getStampSlice();
        stampSlice.setPageScale(mPageScale);
        stampSlice.setPageCount(mPagesCount);
        stampSlice.setPageSize(mPageSize);

        // Same range as the spinner, so the default style matches the first entry offered there:
        // PAGING_STAMP for 3 to 20 pages, SYM_ON_SIDE otherwise.
        if (mPagesCount >= 3 && mPagesCount < 21) {
            stampSlice.setStyle(StampSlice.Style.PAGING_STAMP);

        } else {
            stampSlice.setStyle(StampSlice.Style.SYM_ON_SIDE);
        }
        mPlaceholderFragment.initPlaceholder(mStampBitmap, mLeftPreviewBitmap, mCenterPreviewBitmap, mRightPreviewBitmap);
    }

    /**
     * Implements ThemedSpinnerAdapter so the spinner can pass its popup theme to the helper, which
     * then inflates dropdown rows with that theme.
     */
    private static class StylesAdapter extends ArrayAdapter<String> implements ThemedSpinnerAdapter {
        private final ThemedSpinnerAdapter.Helper mDropDownHelper;

        StylesAdapter(Context context, String[] data) {
            super(context, android.R.layout.simple_list_item_1, data);
            mDropDownHelper = new ThemedSpinnerAdapter.Helper(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a new one only when
            // convertView is null.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = mDropDownHelper.getDropDownViewInflater();
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(getItem(position));

            return view;
        }

        @Override
        public Resources.Theme getDropDownViewTheme() {
            return mDropDownHelper.getDropDownViewTheme();
        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            mDropDownHelper.setDropDownViewTheme(theme);
        }
    }

    /**
     * Created in onCreate and used by the spinner listener, postOnStampDecoded and the accept
     * action.
     */
    private StampsPlaceholderFragment mPlaceholderFragment;

    /**
     * Public, static and with an empty constructor, as the FragmentManager requires in order to
     * re-create the fragment.
     */
    public static class StampsPlaceholderFragment extends Fragment {
        public StampsPlaceholderFragment() {
        }

        private RadioButton mAddTop;
        private RadioButton mAddCenter;
        private RadioButton mAddBottom;
        private ImageView mLeftImageView;
        private ImageView mCenterImageView;
        private ImageView mRightImageView;
        private StampRepositionLayout mLeftImageDrawer;
        private StampRepositionLayout mCenterImageDrawer;
        private StampRepositionLayout mRightImageDrawer;
        private LinearLayout mLayoutDir;
        private LinearLayout mLayoutSize;
        private LinearLayout mLayoutWidth;
        private FrameLayout mLayoutRight;
        private HorizontalScrollView mScrollView;
        private SwitchCompat mDirectionSwitch;
        private SwitchCompat mWidthSwitch;
        private AppCompatSeekBar mWidthSeeker;
        private TextView mWidthLabel;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.rhmo_stamps_style_item, container, false);

            mAddTop = (RadioButton) rootView.findViewById(R.id.rhmo_add_top);
            mAddCenter = (RadioButton) rootView.findViewById(R.id.rhmo_add_center);
            mAddBottom = (RadioButton) rootView.findViewById(R.id.rhmo_add_bottom);
            mLeftImageView = (ImageView) rootView.findViewById(R.id.rhmo_page_left_image_placeholder);
            mCenterImageView = (ImageView) rootView.findViewById(R.id.rhmo_page_center_image_placeholder);
            mRightImageView = (ImageView) rootView.findViewById(R.id.rhmo_page_right_image_placeholder);
            mLeftImageDrawer = (StampRepositionLayout) rootView.findViewById(R.id.rhmo_page_left_image_drawer);
            mCenterImageDrawer = (StampRepositionLayout) rootView.findViewById(R.id.rhmo_page_center_image_drawer);
            mRightImageDrawer = (StampRepositionLayout) rootView.findViewById(R.id.rhmo_page_right_image_drawer);

            mLayoutDir = (LinearLayout) rootView.findViewById(R.id.rhmo_side_dir);
            mLayoutSize = (LinearLayout) rootView.findViewById(R.id.rhmo_side_size);
            mLayoutWidth = (LinearLayout) rootView.findViewById(R.id.rhmo_side_width);
            mLayoutRight = (FrameLayout) rootView.findViewById(R.id.rhmo_page_right);
            mScrollView = (HorizontalScrollView) rootView.findViewById(R.id.rhmo_previews_scroll);
            // The three radio buttons form a group by hand: checking one unchecks the other two,
            // and the unchecked callbacks this triggers do nothing because they only act when
            // checked is true.
            mAddTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        mAddCenter.setChecked(false);
                        mAddBottom.setChecked(false);

                        mStampSlice.setPosition(StampSlice.Position.TOP);
                        updateDrawable();
                    }
                }
            });
            mAddCenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        mAddTop.setChecked(false);
                        mAddBottom.setChecked(false);

                        mStampSlice.setPosition(StampSlice.Position.CENTER);
                        updateDrawable();
                    }
                }
            });
            mAddBottom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        mAddTop.setChecked(false);
                        mAddCenter.setChecked(false);

                        mStampSlice.setPosition(StampSlice.Position.BOTTOM);
                        updateDrawable();
                    }
                }
            });

            mDirectionSwitch = (SwitchCompat) rootView.findViewById(R.id.rhmo_direction);
            // Checked before the listener is attached, so no callback fires here, when mStampSlice
            // does not exist yet.
            mDirectionSwitch.setChecked(true);
            mDirectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        mStampSlice.setDirection(StampSlice.Direction.CLOCKWISE);
                        mDirectionSwitch.setText(getText(R.string.rhmo_stamp_direction_default));
                    } else {
                        mStampSlice.setDirection(StampSlice.Direction.COUNTER_CLOCKWISE);
                        mDirectionSwitch.setText(getText(R.string.rhmo_stamp_direction_counter));
                    }
                    updateDrawable();
                }
            });

            mWidthSwitch = (SwitchCompat) rootView.findViewById(R.id.rhmo_eq_switch);
            mWidthSeeker = (AppCompatSeekBar) rootView.findViewById(R.id.rhmo_width_seeker);
            mWidthLabel = (TextView) rootView.findViewById(R.id.rhmo_width_label);

            // When the switch is on, the head width is 0, which calculateSlices treats as an even
            // split by page count; turning it off restores the seek bar's current value as the
            // head width.
            mWidthSwitch.setChecked(false);
            mWidthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        mWidthSeeker.setActivated(false);
                        mWidthSeeker.setEnabled(false);
                        mWidthLabel.setText("图章使用相同的可见宽度");
                        mStampSlice.setHeadSliceWidth(0);
                    } else {
                        mWidthSeeker.setActivated(true);
                        mWidthSeeker.setEnabled(true);
                        int progress = mWidthSeeker.getProgress();
                        mWidthLabel.setText(formatLabel(mWidthSeeker.getProgress()));
                        mStampSlice.setHeadSliceWidth(progress);
                    }
                    updateDrawable();
                }
            });

            // Set before the listener is attached, so no callback fires; 20 matches the head width
            // given to the slice below and in initPlaceholder.
            mWidthSeeker.setProgress(20);
            mWidthSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Progress below 10 snaps back to 10, which calls this listener again with 10.
                    // For example, dragging to 4 ends with the label and the head width at 10, so
                    // the head width is never below 10 percent.
                    if (i < 10) {
                        seekBar.setProgress(10);
                    } else {
                        mWidthLabel.setText(formatLabel(i));
                        mStampSlice.setHeadSliceWidth(i);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // The label and slice follow the drag continuously, but the slices are cut and
                // drawn again only when the drag ends.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    updateDrawable();
                }
            });

            // Created last, after all listeners are attached; the defaults here match the initial
            // widget states (center checked, clockwise, 20 percent).
            mStampSlice = new StampSlice();
            mStampSlice.setHeadSliceWidth(20);

            mStampSlice.setDirection(StampSlice.Direction.CLOCKWISE);
            mStampSlice.setPosition(StampSlice.Position.CENTER);
            mStampSlice.setStyle(StampSlice.Style.SYM_ON_SIDE);
            return rootView;
        }

        public StampSlice getStampSlice() {
            return mStampSlice;
        }

        private StampSlice mStampSlice;

        /**
         * MessageFormat puts the percentage into the label text; for example, a progress of 20
         * shows 20%.
         */
        private String formatLabel(int progress) {
            return MessageFormat.format("第一页图章的可见宽度不低于{0}%", progress);
        }

        /**
         * Sets the decoded stamp as the slice source and resets direction, head width and position
         * to their defaults. A preview is shown only if its bitmap exists and has not been
         * recycled.
         */
        public void initPlaceholder(Bitmap stampBitmap, Bitmap leftPreviewBitmap, Bitmap centerPreviewBitmap, Bitmap rightPreviewBitmap) {

            mStampSlice.setSource(stampBitmap);

            mStampSlice.setDirection(StampSlice.Direction.CLOCKWISE);
            mStampSlice.setHeadSliceWidth(20);
            mStampSlice.setPosition(StampSlice.Position.CENTER);

            if (leftPreviewBitmap != null && !leftPreviewBitmap.isRecycled()) {
                mLeftImageView.setImageBitmap(leftPreviewBitmap);
                mLeftImageView.setVisibility(View.VISIBLE);
            }
            if (rightPreviewBitmap != null && !rightPreviewBitmap.isRecycled()) {
                mRightImageView.setImageBitmap(rightPreviewBitmap);
                mRightImageView.setVisibility(View.VISIBLE);
            }
            if (centerPreviewBitmap != null && !centerPreviewBitmap.isRecycled()) {
                mCenterImageView.setImageBitmap(centerPreviewBitmap);
                mCenterImageView.setVisibility(View.VISIBLE);
            }

            // Passes the style's type value as the index that updateStyle expects, where 0 selects
            // PAGING_STAMP and any other value selects SYM_ON_SIDE.
            updateStyle(mStampSlice.getStyle().getTypeValue());
        }

        /**
         * Index 0 shows the direction, size and width controls and the right page; any other index
         * hides them. The scroll position is reset before redrawing.
         */
        private void updateStyle(int index) {

            if (index == 0) {

                mStampSlice.setStyle(StampSlice.Style.PAGING_STAMP);

                mLayoutDir.setVisibility(View.VISIBLE);
                mLayoutSize.setVisibility(View.VISIBLE);
                mLayoutWidth.setVisibility(View.VISIBLE);
                mLayoutRight.setVisibility(View.VISIBLE);
            } else {
                mStampSlice.setStyle(StampSlice.Style.SYM_ON_SIDE);

                mLayoutDir.setVisibility(View.GONE);
                mLayoutSize.setVisibility(View.GONE);
                mLayoutWidth.setVisibility(View.GONE);
                mLayoutRight.setVisibility(View.GONE);
            }
            mScrollView.scrollTo(0, 0);
            updateDrawable();
        }

        private void updateDrawable() {
            // Made visible on every redraw, because a failed paging cut below hides it.
            mScrollView.setVisibility(View.VISIBLE);
            switch (mStampSlice.getStyle()) {
                // The left and right pages get the same left half, both drawn with RIGHT order,
                // and the center page gets the right half with LEFT order.
                case SYM_ON_SIDE:
                    Bitmap[] parts = calculateSlices(true, null);
                    if (parts != null && parts.length == 3) {
                        mLeftImageDrawer.drawStamp(parts[0], mStampSlice.getPageScale(), mStampSlice.getPosition(), StampSlice.Order.RIGHT);
                        mCenterImageDrawer.drawStamp(parts[1], mStampSlice.getPageScale(), mStampSlice.getPosition(), StampSlice.Order.LEFT);
                        mRightImageDrawer.drawStamp(parts[2], mStampSlice.getPageScale(), mStampSlice.getPosition(), StampSlice.Order.RIGHT);
                    }
                    break;
                case PAGING_STAMP:

                    parts = calculateSlices(false, mStampSlice.getDirection());

                    if (parts != null && parts.length == 3) {
                        // All three pages share one order: RIGHT when clockwise, LEFT when
                        // counter-clockwise.
                        boolean clockwise = mStampSlice.getDirection() == StampSlice.Direction.CLOCKWISE;

                        mLeftImageDrawer.drawStamp(parts[0], mStampSlice.getPageScale(), mStampSlice.getPosition(), clockwise ? StampSlice.Order.RIGHT : StampSlice.Order.LEFT);
                        mCenterImageDrawer.drawStamp(parts[1], mStampSlice.getPageScale(), mStampSlice.getPosition(), clockwise ? StampSlice.Order.RIGHT : StampSlice.Order.LEFT);
                        mRightImageDrawer.drawStamp(parts[2], mStampSlice.getPageScale(), mStampSlice.getPosition(), clockwise ? StampSlice.Order.RIGHT : StampSlice.Order.LEFT);
                    } else {
                        // When the paging cut yields nothing, the previews are hidden. The
                        // symmetric case has no such branch, so a failed symmetric cut leaves the
                        // previous drawing as it was.
                        mScrollView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        /**
         * Returns three slices for the left, center and right previews, or null when there is no
         * usable source or a page slice would be 0 wide. Only three page slices are cut, because
         * only three preview pages exist.
         */
        private Bitmap[] calculateSlices(boolean symmetric, StampSlice.Direction direction) {
            Bitmap source = mStampSlice.getSource();
            if (source == null || source.isRecycled()) {
                return null;
            }

            int height = source.getHeight();
            int width = source.getWidth();

            Bitmap[] bitmaps = null;
            int pageSliceWidth = 0;
            int capWidth = 0;

            if (symmetric) {
                // Integer halving: a width of 300 gives halves [0,150) and [150,300); a width of
                // 301 drops its last column.
                width = width / 2;
                bitmaps = new Bitmap[3];

                bitmaps[0] = Bitmap.createBitmap(source, 0, 0, width, height);
                bitmaps[1] = Bitmap.createBitmap(source, width, 0, width, height);
                // The right preview reuses the same left-half bitmap instead of creating a new
                // one.
                bitmaps[2] = bitmaps[0];

            } else {

                if (mStampSlice.getHeadSliceWidth() == 0) {

                    // This is int division, so the value is truncated before Math.round sees it;
                    // for example, width 300 and 5 pages give 60, and width 4 with 5 pages gives
                    // 0.
                    pageSliceWidth = Math.round(width / mStampSlice.getPageCount());

                    if (pageSliceWidth == 0) {
                        return null;
                    }

                    // Counter-clockwise takes slices from the left edge: with 60-pixel slices they
                    // start at x=0, 60 and 120.
                    if (StampSlice.Direction.COUNTER_CLOCKWISE == direction) {

                        bitmaps = new Bitmap[3];
                        bitmaps[0] = Bitmap.createBitmap(source, 0, 0, pageSliceWidth, height);
                        bitmaps[1] = Bitmap.createBitmap(source, pageSliceWidth, 0, pageSliceWidth, height);
                        bitmaps[2] = Bitmap.createBitmap(source, Math.min(pageSliceWidth * 2, width), 0, pageSliceWidth, height);

                    } else {

                        bitmaps = new Bitmap[3];
                        // Clockwise takes slices from the right edge: with width 300 and 60-pixel
                        // slices they start at x=240, 180 and 120.
                        bitmaps[0] = Bitmap.createBitmap(source, width - pageSliceWidth, 0, pageSliceWidth, height);
                        bitmaps[1] = Bitmap.createBitmap(source, Math.max(0, width - pageSliceWidth * 2), 0, pageSliceWidth, height);
                        bitmaps[2] = Bitmap.createBitmap(source, Math.max(0, width - pageSliceWidth * 3), 0, pageSliceWidth, height);
                    }
                } else {

                    // With a head width of 20 and a source width of 300, the cap is 60, the
                    // remaining width is 240, and 5 pages give page slices of 48 (int division).
                    float headWidth = mStampSlice.getHeadSliceWidth() / 100f;

                    capWidth = Math.round(width * headWidth);

                    int remainWidth = (width - capWidth);

                    pageSliceWidth = Math.round(remainWidth / mStampSlice.getPageCount());

                    if (pageSliceWidth == 0) {
                        return null;
                    }

                    if (StampSlice.Direction.COUNTER_CLOCKWISE == direction) {

                        bitmaps = new Bitmap[3];
                        // Counter-clockwise puts the cap first: [0,60), then [60,108) and
                        // [108,156) with the numbers above.
                        bitmaps[0] = Bitmap.createBitmap(source, 0, 0, capWidth, height);
                        bitmaps[1] = Bitmap.createBitmap(source, capWidth, 0, pageSliceWidth, height);
                        bitmaps[2] = Bitmap.createBitmap(source, capWidth + pageSliceWidth, 0, pageSliceWidth, height);

                    } else {

                        bitmaps = new Bitmap[3];
                        // Clockwise puts the cap at the right end, [240,300), followed by
                        // [192,240) and [144,192), moving leftward.
                        bitmaps[0] = Bitmap.createBitmap(source, remainWidth, 0, capWidth, height);
                        bitmaps[1] = Bitmap.createBitmap(source, remainWidth - pageSliceWidth, 0, pageSliceWidth, height);
                        bitmaps[2] = Bitmap.createBitmap(source, remainWidth - pageSliceWidth * 2, 0, pageSliceWidth, height);
                    }
                }
            }

            return bitmaps;
        }

    }

    /**
     * Static and holding a WeakReference, so a running decode does not keep the activity
     * reachable; results are delivered only if the activity is still referenced.
     */
    public static class StampDecodeTask extends AsyncTask<File, Void, Bitmap[]> {

        private WeakReference<StampsStyleChooser> chooserRef;

        StampDecodeTask(StampsStyleChooser activity) {
            this.chooserRef = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap[] doInBackground(File... files) {
            StampsStyleChooser chooser = chooserRef.get();
            StrokesItem strokesItem = chooser.mStrokesItem;
            File strokesDataFile = strokesItem.getDataFile();

            try {
                Bitmap sourceBitmap = strokesItem.isImagePlaceHolder() ? ImageUtils.decodeFile(strokesDataFile) : ImageUtils.decodeStrokeFile(strokesDataFile);
                Bitmap left = ImageUtils.decodeFile(files[0]);
                Bitmap center = ImageUtils.decodeFile(files[1]);
                Bitmap right = ImageUtils.decodeFile(files[2]);

                return new Bitmap[]{sourceBitmap, left, center, right};
            } catch (Exception e) {
                // decoding failed, reported as a missing stamp
            }
            // Reached when any decode throws; postOnStampDecoded turns the null into a toast and
            // finish.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            // Runs on the main thread, so the activity and fragment views can be updated directly
            // here.
            StampsStyleChooser chooser = chooserRef != null ? chooserRef.get() : null;
            if (chooser != null) {
                chooser.postOnStampDecoded(bitmaps);
            }

        }
    }
}
