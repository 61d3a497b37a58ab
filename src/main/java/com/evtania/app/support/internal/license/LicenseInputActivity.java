/*
 * Screen where the user enters a serial number. onCreate fills the field from the first stored
 * serial, and if the screen was launched with an InvalidLicenseEvent under "LicenseArgs", it uses
 * that event's short message as the title. validateAndSaveLicense locks the form and starts a
 * LicenseTask with this activity as its callback. onLicenseVerificationResult closes the screen on
 * success or a null result; otherwise it shows an error and unlocks the form for another try.
 */
package com.evtania.app.support.internal.license;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evtania.app.R;
import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.view.compat.AppCompatAlertDialog;
import com.evtania.app.vm.AppSerialNumbers;
import com.evtania.app.vm.SerialNumberVerification;

import java.util.List;

public class LicenseInputActivity extends AppCompatActivity implements LicenseVerificationCallback {

    EditText input;
    Button button;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that a touch outside the window does not close the
        // screen.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rhmo_activity_license_input);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        setTitle("应用授权");

        // The title becomes the failure reason when the launcher passed one; otherwise the fixed
        // title set above stays.
        Parcelable args = getIntent().getParcelableExtra("LicenseArgs");
        if (args != null && args instanceof InvalidLicenseEvent) {
            InvalidLicenseEvent e = ((InvalidLicenseEvent) args);
            setTitle(e.toShortString());
        }

        input = (EditText) findViewById(R.id.rhmo_license_number_input);
        button = (Button) findViewById(R.id.rhmo_validate_and_save);
        progressBar = (ProgressBar) findViewById(R.id.rhmo_progressbar);

        input.setEnabled(true);
        progressBar.setVisibility(View.GONE);

        // Fills the field only when a stored row exists and its serial is not null; otherwise the
        // field starts empty.
        AppSerialNumbers sn = querySN();
        if (sn != null) {
            if (sn.getSerialNumber() != null) {
                input.setText(sn.getSerialNumber());
            }
        }
    }

    /**
     * Returns the first row of the serial-number table, or null when the query gives null or an
     * empty list; any further rows are ignored.
     */
    private AppSerialNumbers querySN() {
        SQLitDbHelper dbHelper = new SQLitDbHelper(this);
        List<AppSerialNumbers> snList = dbHelper.getSerialNumberDbHelper().queryAll();
        if (snList != null && !snList.isEmpty()) {
            return snList.get(0);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rhmo_license_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.rhmo_close_license_window) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can act as a click handler. Hiding the button while the request is
     * pending stops a second submission, and onLicenseVerificationResult restores the button on
     * failure. The text is sent exactly as typed, untrimmed.
     */
    public void validateAndSaveLicense(View view) {
        input.setEnabled(false);
        button.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        LicenseTask task = new LicenseTask(this, null);
        task.setPostEvent(false);
        task.setCallback(this);
        task.doLicense(input.getText().toString());
    }

    @Override
    public void onLicenseVerificationResult(SerialNumberVerification snv) {
        // A null verification closes the screen without showing any message.
        if (snv == null) {
            finish();
            return;
        }
        String message = LicenseVerificationResult.toShortString(snv.getResult());
        // If valid, shows a brief toast and closes. If not, shows an alert with the same message
        // and returns the input, button and progress bar to their starting state so the user can
        // edit and retry.
        if (snv.valid()) {
            Toast.makeText(LicenseInputActivity.this, message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            AppCompatAlertDialog.showAlert(LicenseInputActivity.this,
                    "错误",
                    message);
            input.setEnabled(true);
            button.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }
}
