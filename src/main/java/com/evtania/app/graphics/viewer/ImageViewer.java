/*
 * Displays one image file named by intent extras, either in a single zoomable view or, for TIFF
 * files, as a pager of per-page fragments. For TIFF, a background task first decodes the page
 * count; its progress report sets mDecodedTifPages and refreshes the pager adapter, whose
 * fragments each start their own page decode. The rotate buttons act on whichever view
 * findImageView picks, and mTiffInView chooses between the single view and the pager's current
 * fragment. Tapping an image view fades the control bar in or out, and decode errors end the
 * activity with a toast.
 */
package com.evtania.app.graphics.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtania.app.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.pdfkit.viewer.theme.PDFActivityType;
import com.evtania.app.pdfkit.viewer.theme.PDFThemedActivity;
import com.evtania.app.support.Params.RawFileType;
import com.evtania.app.utils.FilesIO;
import com.evtania.app.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.beyka.tiffbitmapfactory.exceptions.CantOpenFileException;
import org.beyka.tiffbitmapfactory.exceptions.DecodeTiffException;
import org.beyka.tiffbitmapfactory.exceptions.NotEnoughtMemoryException;

public class ImageViewer extends PDFThemedActivity {
    /**
     * Result codes this activity sets for its caller; ImageEditorActivity also uses ERROR_PARAMS.
     */
    public static final int OK_PARAMS = 10200;
    public static final int ERROR_PARAMS = 10404;

    /**
     * True while a control-bar fade animation runs, so taps during a fade are ignored instead of
     * starting a second animation.
     */
    private final AtomicBoolean mFading = new AtomicBoolean(false);
    /**
     * Set once a TIFF is being shown, so findImageView looks in the pager instead of the single
     * view.
     */
    private final AtomicBoolean mTiffInView = new AtomicBoolean(false);
    private ViewPager viewPager;
    private TiffImagePagerAdapter tiffImagePagerAdapter;
    private String fileName;
    private RawFileType fileType;
    private File file;
    private SubsamplingScaleImageView imageView;
    private RelativeLayout imageViewLayout;
    private ProgressBar mTifDecodingProgressBar;
    private LinearLayout mControllers;
    /**
     * Page count reported by the size decoder; it stays 0 until then, so the pager shows no pages.
     */
    private int mDecodedTifPages = 0;

    @Override
    protected PDFActivityType getActivityType() {
        return PDFActivityType.IMAGE_VIEWER;
    }

    @Override
    protected PDFUISpecification getPDFUISpecification() {
        return queryPDFUISpecification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rhmo_activity_image_viewer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The progress bar starts hidden and is shown only on the TIFF path.
        mTifDecodingProgressBar = (ProgressBar) findViewById(R.id.rhmo_tiff_decoding_progressbar);
        mTifDecodingProgressBar.setVisibility(ProgressBar.GONE);
        mTifDecodingProgressBar.setIndeterminate(true);

        mControllers = (LinearLayout) findViewById(R.id.rhmo_image_controllers);
        mControllers.setVisibility(View.VISIBLE);

        imageViewLayout = (RelativeLayout) findViewById(R.id.rhmo_image_viewer);

        viewPager = (ViewPager) findViewById(R.id.rhmo_image_pages_view);

        // Created empty; getCount reads mDecodedTifPages, so pages appear only after
        // notifyDataSetChanged in onTifSizeDecoded.
        tiffImagePagerAdapter = new TiffImagePagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(tiffImagePagerAdapter);

        imageView = (SubsamplingScaleImageView) findViewById(R.id.rhmo_basic_image_viewer);

        // The same listener is given to every TIFF page fragment's view, so any image tap toggles
        // the controls.
        imageView.setOnClickListener(onViewClicked);
        // Zoom is limited to between 1x and 5x.
        imageView.setMaxScale(5.0f);
        imageView.setMinScale(1.0f);
        imageView.setPanEnabled(true);
        imageView.setZoomEnabled(true);

        PDFNavTabButton rotateClockwiseBtn = findViewById(R.id.rhmo_image_rotation_left);
        PDFNavTabButton rotateCounterClockwiseBtn = findViewById(R.id.rhmo_image_rotation_right);
        PDFNavTabButton saveImgBtn = findViewById(R.id.rhmo_image_save);

        rotateClockwiseBtn.setText("顺时针翻转");
        rotateClockwiseBtn.setIcon(R.drawable.ic_rotate_right_white_24dp);
        rotateClockwiseBtn.setTextTintList(R.color.rhmo_image_viewer_button_states);
        rotateClockwiseBtn.setImageTintList(R.color.rhmo_image_viewer_button_states);
        rotateClockwiseBtn.setBackground(R.drawable.rhmo_image_viewer_controller_button_bg);
        rotateClockwiseBtn.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {

                SubsamplingScaleImageView iv = findImageView();

                if(null!=iv){
                    // The switch steps the orientation a quarter turn forward: 0 to 90, 90 to 180,
                    // 180 to 270, and 270 back to 0; -1 is treated like 0.
                    int orientation = iv.getOrientation();
                    int newOrientation = -1;

                    switch (orientation) {
                        case -1:
                        case SubsamplingScaleImageView.ORIENTATION_0:
                            newOrientation = SubsamplingScaleImageView.ORIENTATION_90;
                            break;

                        case SubsamplingScaleImageView.ORIENTATION_90:
                            newOrientation = SubsamplingScaleImageView.ORIENTATION_180;
                            break;

                        case SubsamplingScaleImageView.ORIENTATION_180:
                            newOrientation = SubsamplingScaleImageView.ORIENTATION_270;
                            break;

                        case SubsamplingScaleImageView.ORIENTATION_270:
                            newOrientation = SubsamplingScaleImageView.ORIENTATION_0;

                        default:
                            break;
                    }

                    iv.setOrientation(newOrientation);
                }

            }
        });

        rotateCounterClockwiseBtn.setText("逆时针翻转");
        rotateCounterClockwiseBtn.setIcon(R.drawable.ic_rotate_left_white_24dp);
        rotateCounterClockwiseBtn.setBackground(R.drawable.rhmo_image_viewer_controller_button_bg);
        rotateCounterClockwiseBtn.setTextTintList(R.color.rhmo_image_viewer_button_states);
        rotateCounterClockwiseBtn.setImageTintList(R.color.rhmo_image_viewer_button_states);
        rotateCounterClockwiseBtn.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {

                SubsamplingScaleImageView iv = findImageView();

                if(null!=iv){

                    int orientation = iv.getOrientation();
                    int newOrientation = -1;

                    // The opposite cycle: 0 to 270, 270 to 180, 180 to 90, and 90 back to 0; -1 is
                    // treated like 0.
                    switch (orientation) {
                        case -1:
                        case SubsamplingScaleImageView.ORIENTATION_0:
                            newOrientation = SubsamplingScaleImageView.ORIENTATION_270;
                            break;

                        case SubsamplingScaleImageView.ORIENTATION_90:
                            newOrientation = SubsamplingScaleImageView.ORIENTATION_0;
                            break;

                        case SubsamplingScaleImageView.ORIENTATION_180:
                            newOrientation = SubsamplingScaleImageView.ORIENTATION_90;
                            break;

                        case SubsamplingScaleImageView.ORIENTATION_270:
                            newOrientation = SubsamplingScaleImageView.ORIENTATION_180;

                        default:
                            break;
                    }

                    iv.setOrientation(newOrientation);

                }

            }
        });

        saveImgBtn.setText("保存到磁盘");
        saveImgBtn.setIcon(R.drawable.ic_save_white_24dp);
        saveImgBtn.setTextTintList(R.color.rhmo_image_viewer_button_states);
        saveImgBtn.setImageTintList(R.color.rhmo_image_viewer_button_states);
        saveImgBtn.setBackground(R.drawable.rhmo_image_viewer_controller_button_bg);
        saveImgBtn.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onButtonClicked(PDFNavTabButton button) {

                // Copies the original file's bytes in the background to the external storage root,
                // named as the source file name followed by the file type's suffix; file and
                // fileType must already be set from the extras.
                new AsyncTask<File, Void, Boolean>(){

                    @Override
                    protected Boolean doInBackground(File... files) {
                        try {
                            // Any IOException while opening or copying reports failure instead of
                            // propagating.
                            FilesIO.copyLarge(new FileInputStream(files[0]), new FileOutputStream(files[1]));
                        } catch (IOException e) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean executeResult) {
                        notifyImageSaved(executeResult);
                    }
                }.execute(file, new File(Environment.getExternalStorageDirectory(), file.getName()+fileType.getSuffix()));

            }
        });

        // Every exit below that does not reach the return ends with ERROR_PARAMS: no extras, no
        // path, or a missing file.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            fileName = bundle.getString("fileName");
            getSupportActionBar().setTitle(fileName);

            // The "fileType" extra must name a RawFileType constant; Enum.valueOf throws on an
            // unknown or null name.
            fileType = RawFileType.valueOf(
                    bundle.getString("fileType"));

            getSupportActionBar().setTitle(fileName);


            String filePath = bundle.getString("filePath");
            if (null != filePath) {
                file = new File(filePath);

                if (file.exists()) {

                    if (!RawFileType.TIFF.equals(fileType)) {

                        // Non-TIFF files are decoded right here on the main thread and shown in
                        // the single view.
                        Bitmap bitmap = ImageUtils.decodeFile(file);
                        imageView.setImage(ImageSource.bitmap(bitmap));

                    } else {

                        // For TIFF, the single view is removed, a spinner replaces it, and the
                        // controls are hidden until the page count is known.
                        imageViewLayout.removeView(imageView);
                        mTifDecodingProgressBar.setVisibility(ProgressBar.VISIBLE);
                        mTifDecodingProgressBar.setIndeterminate(true);
                        mControllers.setVisibility(View.INVISIBLE);
                        mTiffInView.set(true);

                        // Only the page count is requested here; each page's bitmap is decoded
                        // later by its own fragment.
                        TiffDecodeParams param = TiffDecodeParams.pageSize(file);
                        new TifSizeDecoder(this).execute(param);
                    }

                    // Returning here skips the error result below.
                    return;
                }
            }
        }
        setResult(ERROR_PARAMS);
        finish();
    }

    /**
     * Returns the view to rotate: the single view, or, when a TIFF is shown and the pager has a
     * current page, that page fragment's view.
     */
    private SubsamplingScaleImageView findImageView() {

        SubsamplingScaleImageView ret = imageView;

        if(mTiffInView.get()){
            Fragment currentFragment = tiffImagePagerAdapter.getCurrentFragment();
            if(null!=currentFragment){
                // The cast holds because getItem creates only TiffImageViewerFragment pages.
                TiffImageViewerFragment tiffImageViewerFragment = (TiffImageViewerFragment) currentFragment;
                ret = tiffImageViewerFragment.getImageView();
            }
        }

        return ret;
    }

    /**
     * Posts to the UI thread so it can be called from any thread; shows the message and then
     * closes the activity.
     */
    private void finishWithReason(final String err) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(ImageViewer.this, err, Toast.LENGTH_SHORT).show();
                ImageViewer.this.finish();
            }
        });
    }

    private void notifyImageSaved(Boolean executeResult) {

        // A null result counts as failure.
        boolean success = null != executeResult && executeResult;
        Toast.makeText(this, success? "文件保存成功" : "另存为文件失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Leaving through the Up button reports OK_PARAMS to the caller.
            setResult(OK_PARAMS);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the page-count result and forwards it to the activity, if the activity still
     * exists.
     */
    static class TifSizeDecoder extends TiffDecoderTask {

        /**
         * A weak reference lets the pending task avoid keeping a closed activity alive.
         */
        WeakReference<ImageViewer> viewerRef;

        TifSizeDecoder(ImageViewer viewer) {
            this.viewerRef = new WeakReference<>(viewer);
        }

        @Override
        protected void onProgressUpdate(TiffDecodeProgress... values) {


            TiffDecodeProgress progress = values[0];

            ImageViewer viewer = viewerRef.get();

            if(null!=viewer){
                // The task is cancelled on its first report, since a single page-count result is
                // all it needs.
                cancel(true);
                viewer.onTifSizeDecoded(progress);
            }
        }
    }

    /**
     * Handles the page-count report: an error closes the activity, and a count rebuilds the pager.
     */
    private void onTifSizeDecoded(TiffDecodeProgress progress) {

        switch (progress.getProgressType()) {
            case DECODE_ERROR:

                finishWithError(progress.getThrowable());
                break;

            case PAGE_SIZE_DECODED:

                // The count must be stored before notifyDataSetChanged, because the adapter reads
                // it in getCount.
                mDecodedTifPages = progress.getPageSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Hides the spinner, brings the controls back unless they are GONE, and
                        // makes the pager visible.
                        if(mTifDecodingProgressBar.getVisibility()!=View.GONE){
                            mTifDecodingProgressBar.setVisibility(View.GONE);
                        }

                        if(mControllers.getVisibility()!=View.GONE){
                            mControllers.setVisibility(View.VISIBLE);
                        }

                        if(viewPager.getVisibility()==View.GONE){
                            viewPager.setVisibility(View.VISIBLE);
                        }

                        // Makes the pager call getCount again, which creates the pages.
                        tiffImagePagerAdapter.notifyDataSetChanged();
                    }
                });

            default:

                    break;
        }

    }

    /**
     * throwable must be non-null; the exception type picks the toast message, and types not listed
     * get the same message as a TIFF decode failure.
     */
    private void finishWithError(final Throwable throwable) {

        throwable.printStackTrace();

        if (throwable instanceof DecodeTiffException) {

            finishWithReason("解析Tiff文档失败！");
        } else if (throwable instanceof CantOpenFileException) {

            finishWithReason("打开Tiff文档失败！");
        } else if (throwable instanceof NotEnoughtMemoryException) {

            finishWithReason("内存不足！");
        } else if (throwable instanceof FileNotFoundException) {

            finishWithReason("文档不存在！");
        } else {

            finishWithReason("解析Tiff文档失败！");
        }

    }


    /**
     * Toggles the control bar: it fades in over 100 ms when invisible, and otherwise fades out
     * over 500 ms and then becomes INVISIBLE.
     */
    private View.OnClickListener onViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Taps are ignored until the running animation's end callback clears the flag.
            if (!mFading.get()) {

                mFading.set(true);

                if (mControllers.getVisibility() == View.INVISIBLE) {

                    mControllers.setVisibility(View.VISIBLE);
                    mControllers.animate().setDuration(100).alpha(1).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            mFading.set(false);
                        }
                    }).start();

                } else {

                    mControllers.animate().setDuration(500).alpha(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Set INVISIBLE after the fade so that the next tap takes the fade-in
                            // branch.
                            mControllers.setVisibility(View.INVISIBLE);
                            mFading.set(false);
                        }
                    }).start();
                }

            }
        }
    };


    /**
     * Supplies one fragment per TIFF page and records which page is currently shown.
     */
    public class TiffImagePagerAdapter extends FragmentPagerAdapter {

        private Fragment mCurrentFragment;

        TiffImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            // setPrimaryItem is called for the page being shown; storing it lets findImageView
            // rotate that page.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {

            // Each page fragment gets the activity's file and its zero-based position as the page
            // index.
            return TiffImageViewerFragment.newInstance(file, position);
        }

        @Override
        public int getCount() {

            // 0 until the size decoder reports, so the pager shows nothing before then.
            return mDecodedTifPages;
        }
    }

    /**
     * Shows one TIFF page; it reads the file and page index from its arguments and decodes that
     * page in the background.
     */
    public static class TiffImageViewerFragment extends Fragment {

        File tiffImage;
        int pageIndex;
        SubsamplingScaleImageView imageView;

        public TiffImageViewerFragment() {

        }

        /**
         * Stores the page index and absolute file path in arguments, so the framework can rebuild
         * the fragment through the empty constructor.
         */
        public static TiffImageViewerFragment newInstance(File tiffImage, int pageIndex) {

            TiffImageViewerFragment fragment = new TiffImageViewerFragment();
            Bundle args = new Bundle();

            args.putInt("tiff_page_index", pageIndex);
            args.putString("tiff_file_path", tiffImage.getAbsolutePath());

            fragment.setArguments(args);

            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.rhmo_fragment_tiff_image_viewer, container, false);

            imageView = rootView.findViewById(R.id.rhmo_tiff_image_view);
            // This cast requires the host activity to be an ImageViewer.
            imageView.setOnClickListener(((ImageViewer)getActivity()).onViewClicked);
            imageView.setMaxScale(5.0f);
            imageView.setMinScale(1.0f);
            imageView.setPanEnabled(true);
            imageView.setZoomEnabled(true);

            final Bundle args = getArguments();

            // The page index defaults to 0 if the argument is absent; tiffImage stays null if the
            // path is absent, and that blocks decoding.
            pageIndex = args.getInt("tiff_page_index");
            String imgPath = args.getString("tiff_file_path");

            if(null!=imgPath){
                tiffImage = new File(imgPath);
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Decoding starts only after onCreateView has assigned imageView, which the decode
            // result needs.
            updateImageView();
        }

        public SubsamplingScaleImageView getImageView() {
            return imageView;
        }

        void updateImageView() {

            // Decoding is skipped for a missing file or a negative index.
            if (null != tiffImage && tiffImage.exists() && this.pageIndex >= 0) {

                TiffDecodeParams param = TiffDecodeParams.pageIndex(tiffImage, this.pageIndex);
                new TifPageDecoder(this).execute(param);
            }
        }
    }

    /**
     * Receives one decoded page and shows it in its fragment, or closes the activity on an error.
     */
    static class TifPageDecoder extends TiffDecoderTask {

        WeakReference<TiffImageViewerFragment> fragmentRef;

        TifPageDecoder(TiffImageViewerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onProgressUpdate(TiffDecodeProgress... values) {

            TiffDecodeProgress progress = values[0];

            // Read before the type is checked; for an error report this is null and is not used.
            final DecodedTiffImage image = progress.getDecodedTiffImage();

            // Cancelled on the first report, since one page bitmap is all this task produces.
            cancel(true);

            final TiffImageViewerFragment fragment = fragmentRef.get();

            // A fragment that was collected or detached from its activity drops the result.
            if(null==fragment || null==fragment.getActivity()){
                return;
            }

            switch (progress.getProgressType()) {

                case PAGE_IMAGE_DECODED:

                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A missing image or bitmap leaves the page blank.
                            if(null!=image && null!=image.getImage()){

                                fragment.getImageView().setImage(ImageSource.bitmap(image.getImage()));
                            }
                        }
                    });
                    break;

                // A decode error on any single page closes the whole viewer.
                case DECODE_ERROR:

                    ((ImageViewer) fragment.getActivity()).finishWithError(progress.getThrowable());
                    break;

                default:

                    break;

            }
        }
    }
}
