/*
 * Shows the properties of one stamp annotation and lets the user delete it or change its password,
 * sending each change back to the viewer as a broadcast event. onCreate reads the stamp data, page
 * index, image id, session id and editable flag from the launching intent, then either builds the
 * property rows in inflateView or finishes with result 404. Each button disables itself, then
 * either acts at once or, when the stamp has a password, opens a password dialog whose
 * PasswordHandle checks the entry and calls the matching internal method. Every successful action
 * broadcasts a PDFStampContentEditEvent carrying the stamp, page and image id, then finishes.
 */
package com.evtania.app.pdfkit.viewer.internal.views.stamps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.PDFStampCorrectionInfo;
import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampContentEditEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.theme.PDFActivityType;
import com.evtania.app.pdfkit.viewer.theme.PDFThemedActivity;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.callback.DocumentsEvents;
import com.evtania.app.utils.StringUtils;
import com.evtania.app.view.compat.AppCompatAlertDialog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;

public class StampPropertiesActivity extends PDFThemedActivity {
    /**
     * Tags given to PasswordHandle to say which action a password dialog guards; the handler only
     * compares them for equality, so only their distinctness matters.
     */
    private static final int STAMP_MENU_PASSWORD_EDIT               = 1;
    private static final int STAMP_MENU_PASSWORD_ANNOTATE_MODIFY    = 4;
    private static final int STAMP_MENU_PASSWORD_DELETE             = 2;
    private static final int STAMP_MENU_PASSWORD_VERIFY             = 3;

    private SerializableSessionId   mSessionId;
    private PDFStampData            mData;
    /**
     * Stays -1 when the intent has no page index, which makes onCreate finish.
     */
    private int                     mPageIndex;
    private String                  mImageId;
    /**
     * True when the settings say historical stamps are not preserved; stays false when no settings
     * were passed.
     */
    private boolean                 mDeleteOverwrite;
    /**
     * Decides whether the delete and password buttons can appear; false unless the intent says
     * otherwise.
     */
    private boolean                 mEditable;

    private Button mPasswordBtn;
    private Button mDeleteBtn;
    private Button mEditBtn;
    private LinearLayout mTableLayout;

    /**
     * Filled by inflateView: mQueries maps keys to the values shown as rows, and mLabels maps keys
     * to their display names.
     */
    HashMap<String, String> mLabels;
    HashMap<String, String> mQueries;

    /**
     * Percent-decodes property values as UTF-8 before they are shown; for example "a%20b+c"
     * becomes "a b c".
     */
    private final class LabelProcessor implements DocumentsEvents.AnnotationPropertyValueProcessor {
        @Override
        public String process(String value) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            } catch (IllegalArgumentException e) {
                // A malformed escape such as "100%" throws IllegalArgumentException, and the raw
                // value is shown instead of losing the row.
                return value;
            }
        }
    }

    /**
     * Shows a warning dialog with one confirm button and a null listener; callers turn their own
     * button back on after calling this.
     */
    private void alert(String message) {
        AppCompatAlertDialog.showAlert(
                this,
                "警告",
                message,
                "确定",
                null);
    }

    @Override
    protected PDFActivityType getActivityType() {
        return PDFActivityType.STAMP_PROPERTIES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rhmo_activity_stamp_properties);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("批注参数和属性");

        mTableLayout = (LinearLayout) findViewById(R.id.rhmo_custom_properties_table);
        mPasswordBtn = (Button) findViewById(R.id.rhmo_password_btn);
        mDeleteBtn = (Button) findViewById(R.id.rhmo_delete_btn);
        mEditBtn = (Button) findViewById(R.id.rhmo_edit_btn);
        // Each button disables itself before acting so a second tap cannot start the same flow
        // twice. PasswordHandle enables it again when a password is wrong or the dialog reports
        // what 1.
        mPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordBtn.setEnabled(false);
                mPasswordBtn.setClickable(false);
                updatePassword();
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteBtn.setEnabled(false);
                mDeleteBtn.setClickable(false);
                onDeleteStamp();
            }
        });
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditBtn.setEnabled(false);
                mEditBtn.setClickable(false);
                onEditStamp();
            }
        });
        // The stamp data, a non-negative page index and an image id are all required. Without them
        // the activity sets result 404 and closes without building any rows.
        Bundle params = getIntent().getExtras();
        if (null != params) {
            mSessionId = params.getParcelable("SessionId");
            mData = params.getParcelable("StampData");
            mImageId = params.getString("ImageId");
            mPageIndex = params.getInt("PageIndex", -1);
            mEditable = params.getBoolean("Editable", false);

            PDFSettings settings = params.getParcelable("settings");
            if (null != settings) {
                mDeleteOverwrite = !settings.isHistoricalStampsPreserved();
            }

            if (null != mData && mPageIndex > -1 && null != mImageId) {
                inflateView();
                return;
            }
        }
        setResult(404);
        finish();
    }

    /**
     * PasswordHandle reads the stamp through this after getting the activity from its weak
     * reference.
     */
    public PDFStampData getStampData() {
        return mData;
    }

    /**
     * A password accepted by StringUtils.validString sends the flow through the dialog with the
     * EDIT tag; otherwise the edit goes out at once.
     */
    private void onEditStamp() {
        if (StringUtils.validString(mData.getPassword())) {
            AppCompatAlertDialog.showPasswordAlert(this, "请输入批注的密码", new PasswordHandle(this, STAMP_MENU_PASSWORD_EDIT));
        } else {
            editStampInternal();
        }
    }

    /**
     * Broadcasts synchronously for this session, then closes the screen, so the event must carry
     * everything needed: data, page and image id.
     */
    private void editStampInternal() {
        PDFStampContentEditEvent event = new PDFStampContentEditEvent(PDFStampContentEditEvent.Type.EDIT);
        event.setData(mData);
        event.setPageIndex(mPageIndex);
        event.setImageId(mImageId);

        PDFInternalIntents.broadcastSync(this, PDFSDKInternalEvent.CONTENT_STAMP_EDIT, event, mSessionId);
        finish();
    }

    private void onDeleteStamp() {
        if (StringUtils.validString(mData.getPassword())) {
            AppCompatAlertDialog.showPasswordAlert(this, "请输入批注的密码", new PasswordHandle(this, STAMP_MENU_PASSWORD_DELETE));
        } else {
            deleteStampInternal();
        }
    }

    /**
     * Same steps as editStampInternal, but with the DELETE type and the CONTENT_STAMP_DELETE
     * action.
     */
    private void deleteStampInternal() {
        PDFStampContentEditEvent event = new PDFStampContentEditEvent(PDFStampContentEditEvent.Type.DELETE);
        event.setData(mData);
        event.setPageIndex(mPageIndex);
        event.setImageId(mImageId);

        PDFInternalIntents.broadcastSync(this, PDFSDKInternalEvent.CONTENT_STAMP_DELETE, event, mSessionId);
        finish();
    }

    /**
     * Changing an existing password first verifies the old one with the VERIFY tag; on success the
     * new-password dialog opens. A stamp without a password goes straight to that dialog.
     */
    private void updatePassword() {
        if (StringUtils.validString(mData.getPassword())) {
            AppCompatAlertDialog.showPasswordAlert(this, "请输入批注的原始密码", new PasswordHandle(this, STAMP_MENU_PASSWORD_VERIFY));
        } else {
            updatePasswordInternal();
        }
    }

    /**
     * The second button offers to stop using a password; PasswordHandle treats that choice (what
     * -1) as clearing the password.
     */
    private void updatePasswordInternal() {
        AppCompatAlertDialog.showPasswordAlert(this, "请输入新的密码", "不再使用密码", new PasswordHandle(this, STAMP_MENU_PASSWORD_ANNOTATE_MODIFY));
    }

    /**
     * Null or invalid input is stored as an empty string, so the stop-using-a-password choice
     * clears the password instead of leaving null. The changed mData is then broadcast as UPDATE
     * and the screen closes.
     */
    private void doUpdatePassword(String newPassword) {
        if (StringUtils.validString(newPassword)) {
            mData.setPassword(newPassword);
        } else {
            mData.setPassword("");
        }
        PDFStampContentEditEvent event = new PDFStampContentEditEvent(PDFStampContentEditEvent.Type.UPDATE);
        event.setData(mData);
        event.setPageIndex(mPageIndex);
        event.setImageId(mImageId);

        PDFInternalIntents.broadcastSync(this, PDFSDKInternalEvent.CONTENT_STAMP_UPDATE, event, mSessionId);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes with result code 3 and sends no event.
        if (item.getItemId() == android.R.id.home) {
            setResult(3);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("StampData", mData);
        outState.putInt("PageIndex", mPageIndex);
        outState.putString("ImageId", mImageId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mData = savedInstanceState.getParcelable("StampData");
        mPageIndex = savedInstanceState.getInt("PageIndex");
        mImageId = savedInstanceState.getString("ImageId");
    }

    /**
     * Adds rows in a fixed order: user, data type, time and correction count. Then it adds a
     * notice when there are no handwriting extras, then one row per user-defined query. Button
     * visibility is set last, from mEditable and the password.
     */
    private void inflateView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mTableLayout.addView(createPropertyRow("用户", getUserName()), params);
        mTableLayout.addView(createPropertyRow("数据类型", getExtrasTypeAsString()), params);
        mTableLayout.addView(createPropertyRow("时间", formatDate(mData.getTime())), params);
        mTableLayout.addView(createPropertyRow("更正记录", countCorrections(mData.getCorrections())), params);

        if (mData.getExtras() == null || mData.getExtras().length == 0) {
            mTableLayout.addView(createPropertyRow("可编辑的笔迹数据", "未提供"));
        }

        LabelProcessor processor = new LabelProcessor();

        // Both maps go through processParams with the same LabelProcessor, so percent-encoded
        // keys' values are decoded before display.
        mQueries = DocumentsEvents.OnAnnotationAction.Utilities.processParams(mData.getUserDefinedQueries(), processor);
        mLabels = DocumentsEvents.OnAnnotationAction.Utilities.processParams(mData.getUserDefinedLabels(), processor);

        if (null != mQueries && !mQueries.isEmpty()) {
            // HashMap iteration order is unspecified, so query rows can appear in any order. A key
            // missing from mLabels is shown under its own name.
            for (String key : mQueries.keySet()) {
                String value = mQueries.get(key);
                String label = mLabels.get(key);
                mTableLayout.addView(createPropertyRow(null == label ? key : label, value), params);
            }
        }

        // 是不是可以编辑批注?
        if (!mEditable) {
            mEditBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
        }

        // 如果不能编辑了那么不管有没有密码也不能修改密码了
        if (null != mData.getPassword() && mEditable) {
            mPasswordBtn.setVisibility(View.VISIBLE);
        } else {
            // 没有批注密码也不能设置
            mPasswordBtn.setVisibility(View.GONE);
        }

        // 已经取消编辑按钮了
        mEditBtn.setVisibility(View.GONE);
    }

    private String getUserName() {
        // A null user name is shown as an unknown-user text.
        return mData.getUserName() == null ? "批注用户未知" : mData.getUserName();
    }

    /**
     * Builds one vertical block with the name at 16sp above the value at 12sp in the accent
     * colour. The paddings are raw pixels, not dp.
     */
    private LinearLayout createPropertyRow(String name, String value) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

        LinearLayout ll = new LinearLayout(this);

        TextView nameView = new TextView(this);
        TextView valueView = new TextView(this);
        nameView.setTextSize(16f);
        nameView.setText(name);
        valueView.setTextSize(12f);
        valueView.setText(value);
        valueView.setTextColor(ContextCompat.getColor(this, R.color.rhmo_pdf_accent_light));
        valueView.setPadding(3, 3, 3, 3);

        ll.setPadding(5, 10, 5, 5);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(nameView, params);
        ll.addView(valueView, params);
        return ll;
    }

    private String countCorrections(PDFStampCorrectionInfo[] items) {
        // For example, three correction entries give a text saying the stamp was edited 3 times;
        // null or an empty array gives the no-record text.
        return (null != items && items.length != 0) ? ("批注共被编辑了" + items.length + "次") : "无更正记录";
    }

    private String formatDate(long timestamp) {
        // -1 marks an unknown time. Any other value is epoch milliseconds, formatted in local time
        // as year, month, day and kk:mm, where kk runs from 1 to 24.
        if (-1L == timestamp) {
            return "批注时间未知";
        }
        return DateFormat.format("yyyy年MM月dd日 kk:mm", new Date(timestamp)).toString();
    }

    public String getExtrasTypeAsString () {
        int type = mData.getExtrasType();
        // Extras types 1 and 2 are labelled as the user's own handwriting; every other value,
        // including 0, is labelled as a stamp or other image.
        if (1 == type || 2 == type) {
            return "用户原笔迹批注数据";
        }
        return "图章或其他图像数据";
    }

    /**
     * Receives password dialog results, with type saying which action the dialog guards. The
     * activity is held weakly, so a pending message neither keeps it alive nor runs once it has
     * been collected.
     */
    private static class PasswordHandle extends Handler {
        WeakReference<StampPropertiesActivity> ref;
        private final int type;

        PasswordHandle(StampPropertiesActivity activity, int type) {
            ref = new WeakReference<>(activity);
            this.type = type;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == ref || null == ref.get()) {
                return;
            }
            StampPropertiesActivity activity = ref.get();
            PDFStampData data = activity.getStampData();
            if (null == data) {
                return;
            }

            Bundle bundle = msg.getData();
            // A missing bundle or key leaves the entry empty, which verifies only if the stored
            // password is also an empty string.
            String password = "";
            if (null != bundle) {
                password = bundle.getString("Password", "");
            }

            // In the new-password dialog, what 0 saves the typed text and what -1 clears the
            // password. No check happens here because the old password was already verified, or
            // there was none.
            if (type == STAMP_MENU_PASSWORD_ANNOTATE_MODIFY) {
                switch (msg.what) {
                    case 0:
                        activity.doUpdatePassword(password);
                        break;
                    case -1:
                        // 不再使用密码
                        activity.doUpdatePassword(null);
                    default:
                        break;
                }
                return;
            }

            // Because equals is called on the typed text, a null stored password never verifies.
            // Example: with stored "abc" and the DELETE tag, typing "abc" calls
            // deleteStampInternal, while typing "abd" shows an alert and enables the delete button
            // again.
            boolean verified = password.equals(data.getPassword());
            switch (msg.what) {
                case 0:
                    if (type == STAMP_MENU_PASSWORD_EDIT) {
                        if (verified) {
                            activity.editStampInternal();
                        } else {
                            activity.alert("输入的密码和批注密码不一致！");
                            activity.mEditBtn.setEnabled(true);
                            activity.mEditBtn.setClickable(true);
                        }
                    } else if (type == STAMP_MENU_PASSWORD_DELETE) {
                        if (verified) {
                            activity.deleteStampInternal();
                        } else {
                            activity.alert("输入的密码错误，无法删除当前的批注！");
                            activity.mDeleteBtn.setEnabled(true);
                            activity.mDeleteBtn.setClickable(true);
                        }
                    } else if (type == STAMP_MENU_PASSWORD_VERIFY) {
                        if (verified) {
                            activity.updatePasswordInternal();
                        } else {
                            activity.alert("批注密码验证失败！");
                            activity.mPasswordBtn.setEnabled(true);
                            activity.mPasswordBtn.setClickable(true);
                        }
                    }
                    break;
                // what 1 enables all three buttons again and leaves the screen open.
                case 1:
                    activity.mEditBtn.setEnabled(true);
                    activity.mEditBtn.setClickable(true);
                    activity.mDeleteBtn.setEnabled(true);
                    activity.mDeleteBtn.setClickable(true);
                    activity.mPasswordBtn.setEnabled(true);
                    activity.mPasswordBtn.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    }
}
