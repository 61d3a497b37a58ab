/*
 * Applies an OEM theme to a PDF viewer screen before its views exist. onCreate calls
 * applyOEMTheme, which reads the UI specification carried in the launching intent's extras. When
 * theming is enabled there, it builds a style name from the theme string and the activity type the
 * subclass supplies, then hands the resolved style to setTheme. queryPDFUISpecification gives
 * another source, the first row of the OEM theme table, but applyOEMTheme does not call it.
 */
package com.evtania.app.pdfkit.viewer.theme;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evtania.app.database.helper.OEMThemeDbHelper;
import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.res.AppCompatResourceImpl;
import com.evtania.app.view.compat.ResourceCompatActivity;
import com.evtania.app.vm.OEMTheme;

import java.util.List;

public abstract class PDFThemedActivity extends ResourceCompatActivity {

    /**
     * Returns null when the intent has no extras or no parcelable under "settings"; otherwise it
     * returns the UI specification those settings hold, which may itself be null.
     */
    protected PDFUISpecification getPDFUISpecification() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return null;
        PDFSettings pdfSettings = bundle.getParcelable("settings");
        if (pdfSettings != null) {
            return pdfSettings.getUiSpecification();
        }
        return null;
    }

    /**
     * The table is created first so that queryAll also works on a fresh database. Only the first
     * stored row is used, and a null or empty result gives null.
     */
    protected PDFUISpecification queryPDFUISpecification() {
        SQLitDbHelper helper = new SQLitDbHelper(this);
        OEMThemeDbHelper oemThemeDbHelper = helper.getOEMThemeDbHelper();
        oemThemeDbHelper.createTableIfNotExists();
        List<OEMTheme> oemThemes = oemThemeDbHelper.queryAll();
        if (oemThemes != null && oemThemes.size() > 0) {
            OEMTheme theme = oemThemes.get(0);
            PDFUISpecification uiSpecification = new PDFUISpecification();
            uiSpecification.setCustomizeThemeEnabled(true);
            uiSpecification.setCustomizedTheme(theme.getVendor(), theme.getName());
            return uiSpecification;
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // the theme must be set before the activity creates its views
        applyOEMTheme();
        super.onCreate(savedInstanceState);
    }

    private void applyOEMTheme() {
        PDFUISpecification pdfuiSpecification = getPDFUISpecification();
        if (pdfuiSpecification != null && pdfuiSpecification.isCustomizeThemeEnabled()) {
            PDFActivityType type = getActivityType();
            String theme = pdfuiSpecification.getCustomizedTheme();
            // For example, theme "Blue" and type name "Reader" give "RHMOAppTheme.OEM.BlueReader".
            String resName = "RHMOAppTheme.OEM." + theme + type.getTypeName();
            int resId = AppCompatResourceImpl.of(this).style(resName);
            try {
                // An unknown style name resolves to id 0, so getResourceName throws
                // NotFoundException here before setTheme runs, and the activity keeps its default
                // theme.
                Log.i("DocKit", "自定义主题的名称: " + getResources().getResourceName(resId));
                setTheme(resId);
            } catch (Resources.NotFoundException e) {
                Log.e("DocKit", "获取自定义主题失败");
            }
        }
    }

    protected abstract PDFActivityType getActivityType();

}
