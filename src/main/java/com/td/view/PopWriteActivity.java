/*
 * Handwriting input screen with two drawing pads. Each finished character becomes a small image
 * appended to a read-only EditText, and its stroke data is kept in handdatas. Each pad is created
 * on the first pre-draw of its layout, given myHandler and a view number; myHandler's case 1 reads
 * from contentView1 and case 2 from contentView2, storing the strokes, inserting a 50x50 thumbnail
 * and clearing that pad. The list and the text are kept in step so undo and clear can remove both
 * together. Confirm returns the list under "writeDataList" with result code 1, cancel returns code
 * 2, and both release the pads first.
 */
package com.td.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.TongDagov.R;
import com.caltemex.showpdf.DJContentView;

import java.util.ArrayList;

/**
 * 编写模块中手写输入界面
 *
 */
public class PopWriteActivity extends Activity {

    private DJContentView contentView1, contentView2;
    /**
     * Each flag lets its pre-draw listener build the pad once; the listener stays registered but
     * does nothing after that.
     */
    private boolean isListener1 = true, isListener2 = true;
    private LinearLayout contentLayout1, contentLayout2;
    private Button b_queding, b_quxiao, b_qingkong, button_chexiao, button_kongge, button_center;
    private static int g = 0;
    private static int b = 0;

    private static int r = 255;
    private static int s = 5;
    private EditText text;
    /**
     * One entry per item in the text, in the same order: stroke data for a character or "-2" for a
     * line break.
     */
    private ArrayList<String> handdatas = new ArrayList<String>();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwrite);
        context = PopWriteActivity.this;
        contentLayout1 = (LinearLayout) findViewById(R.id.contentLayout1);
        // One background bitmap is shared by both pads.
        final Bitmap backgrond = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tian);
        contentLayout1.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    public boolean onPreDraw() {
                        // Runs at most once, because the body sets the flag to false; returning
                        // true lets drawing go on.
                        while (isListener1) {
                            contentView1 = new DJContentView(context, true, 300, 300, 0, true, backgrond);
                            contentLayout1.addView(contentView1);
                            contentView1.setMyhandler(myHandler);
                            // This number matches the message code handled in myHandler for this
                            // pad.
                            contentView1.setViewNo(1);
                            contentView1.setPenProp(12, 0);
                            isListener1 = false;
                        }
                        return true;
                    }
                }
        );
        contentLayout2 = (LinearLayout) findViewById(R.id.contentLayout2);
        contentLayout2.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    public boolean onPreDraw() {
                        while (isListener2) {
                            contentView2 = new DJContentView(context, true, 300, 300, 0, true, backgrond);
                            contentLayout2.addView(contentView2);
                            contentView2.setMyhandler(myHandler);
                            contentView2.setViewNo(2);
                            contentView2.setPenProp(12, 0);
                            isListener2 = false;
                        }
                        return true;
                    }
                }
        );
        b_queding = (Button) findViewById(R.id.queding);
        b_quxiao = (Button) findViewById(R.id.quxiao);
        b_qingkong = (Button) findViewById(R.id.qingkong);
        button_chexiao = (Button) findViewById(R.id.chexiao);
        button_kongge = (Button) findViewById(R.id.kongge);
        button_center = (Button) findViewById(R.id.enterB);

        text = (EditText) findViewById(R.id.showHand);
        // Consumes every touch, so the text changes only through the buttons and the handler.
        text.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        button_chexiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable eb = text.getText();
                // A handwritten character takes 4 characters of text ("hand" under an image) and a
                // line break takes 2. Undo removes the last list entry and its characters together,
                // and does nothing when the list is empty.
                if (!handdatas.isEmpty()) {
                    String last = handdatas.remove(handdatas.size() - 1);
                    int n = "-2".equals(last) ? 2 : 4;
                    // E.g. text of length 10 with "-2" as the last entry deletes from 8 to 10,
                    // removing the "\r\n".
                    eb.delete(text.length() - n, text.length());
                }
            }
        });
        b_queding.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PopWriteActivity.this, OpenFileActivity.class);
                Bundle bundle = new Bundle();
                // The caller receives the ordered stroke list under "writeDataList" with result
                // code 1.
                bundle.putStringArrayList("writeDataList", handdatas);
                intent.putExtras(bundle);
                setResult(1, intent);

                // Both pads are released before the screen closes.
                contentView1.disposeResource();
                contentView2.disposeResource();
                finish();
            }

        });
        b_quxiao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PopWriteActivity.this, OpenFileActivity.class);
                // Result code 2 carries no data.
                setResult(2, intent);

                contentView1.disposeResource();
                contentView2.disposeResource();
                finish();
            }
        });
        b_qingkong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both pads, the list and the text together so they stay in step.
                contentView1.undoAll(true);
                contentView2.undoAll(true);
                handdatas.clear();
                text.setText("");
            }
        });

        button_kongge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        button_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "\r\n" is two characters, which is why undo removes 2 for a "-2" entry.
                text.append("\r\n");
                handdatas.add("-2");
            }
        });

    }

    /**
     * Built during construction on the main thread, so it runs there and can touch the views
     * directly.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String hexArray = contentView1.getNodes();
                    // A null thumbnail records nothing and leaves the pad as it is.
                    Bitmap smallBitmap = contentView1.getcurrSmallBitmap(50, 50);
                    if (smallBitmap != null) {
                        handdatas.add(hexArray);
                        BitmapDrawable bm = new BitmapDrawable(context.getResources(), smallBitmap);
                        insertPicutreToEditText(bm);
                        // The pad is cleared once its character has been captured, so the next one
                        // starts blank.
                        contentView1.undoAll(true);
                    }
                    break;
                case 2:
                    String hexArray2 = contentView2.getNodes();
                    Bitmap smallBitmap2 = contentView2.getcurrSmallBitmap(50, 50);
                    if (smallBitmap2 != null) {
                        handdatas.add(hexArray2);
                        BitmapDrawable bm = new BitmapDrawable(context.getResources(), smallBitmap2);
                        insertPicutreToEditText(bm);
                        contentView2.undoAll(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void insertPicutreToEditText(Drawable drawable) {
        // ImageSpan needs bounds to draw; the intrinsic size here is that of the 50x50 thumbnail.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // The span covers all four placeholder characters, so the image shows in their place; this
        // is the 4 that undo removes.
        SpannableString spannable = new SpannableString("hand");
        spannable.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.append(spannable);
        // Keeps the cursor after the newest item.
        Selection.setSelection(text.getText(), text.length());
    }

}
