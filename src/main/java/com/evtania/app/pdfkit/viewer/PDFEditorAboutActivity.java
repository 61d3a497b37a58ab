/*
 * Builds a plain about screen entirely in code. It sets a title and up-navigation on the action
 * bar, then shows a scrolling text view that lists the reading settings passed with the launching
 * intent.
 */
package com.evtania.app.pdfkit.viewer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtania.app.pdf.PDFSettings;

/**
 * "关于"界面：显示组件名称和当前文档的阅读设置（由 extra "settings" 传入）
 */
public class PDFEditorAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null under themes without an action bar, so both calls are
        // guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("关于");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The extra is null when it was not supplied; the check below then leaves only the
        // heading.
        PDFSettings settings = getIntent().getParcelableExtra("settings");
        StringBuilder text = new StringBuilder("PDF 文档阅读与批注组件\n\n");
        if (settings != null) {
            text.append("打开模式: ").append(settings.getViewMode()).append('\n')
                    .append("只读: ").append(settings.isReadOnly() ? "是" : "否").append('\n')
                    .append("批注方式: ").append(settings.getCommentType()).append('\n')
                    .append("安全批注: ").append(settings.isSecureAnnotations() ? "是" : "否").append('\n')
                    .append("翻页方向: ").append(settings.getOrientation()).append('\n');
        }

        // Converts 16 dp to pixels and rounds the result, so the padding looks the same across
        // screen densities. For example, at density 2.0 it gives 32 px.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        TextView textView = new TextView(this);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        // A ScrollView accepts one direct child, so the text view is wrapped to let long text
        // scroll.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen instead of starting a parent activity. Returning true marks the
        // event as handled.
        finish();
        return true;
    }
}
