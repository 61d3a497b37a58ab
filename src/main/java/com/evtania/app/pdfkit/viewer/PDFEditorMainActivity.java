/*
 * Runs the PDF editor screen: it sets up the toolbar, a navigation drawer and its menu, then gates
 * startup on write access to external storage. onCreate calls initialize, which checks each
 * required permission; if all are granted, initializeInternal runs at once, otherwise the pending
 * ones are requested and onRequestPermissionsResult decides whether to continue or finish the
 * activity. Drawer menu items and the toolbar close option become editor events broadcast with the
 * session id.
 */
package com.evtania.app.pdfkit.viewer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.evtania.app.R;
import com.evtania.app.pdfkit.viewer.internal.PDFEditorInternalActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.res.AppCompatResource;
import com.evtania.app.view.compat.ResourceCompatActivity;
import com.evtania.app.vm.PermissionRequirement;

import java.util.concurrent.atomic.AtomicBoolean;

public class PDFEditorMainActivity extends PDFEditorInternalActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Tags the permission request so onRequestPermissionsResult can tell its result apart from
     * others.
     */
    protected static final int PERMISSIONS_REQUEST_CODE = 308;
    /**
     * Static, so all instances share one required and pending list; the static block adds the
     * storage permission once per class load.
     */
    protected static final PermissionRequirement PERMISSION_REQUIREMENT = new PermissionRequirement();
    static {
        PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Set to true only while startup waits for the user's permission answer; postCheckPermissions
     * reads it to decide whether initializeInternal is still owed.
     */
    private AtomicBoolean pendingTaskOnPermission = new AtomicBoolean(false);

    public PDFEditorMainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getCompatResource().layout("rhmo_pdf_editor_activity_main"));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = getDrawerLayout();
        // The toggle links the toolbar's home button to the drawer, and syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.rhmo_navigation_drawer_open,
                R.string.rhmo_navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = getNavigationView();
        navigationView.setNavigationItemSelectedListener(this);

        this.initialize();
    }

    protected void requestPermission() {
        // Requests only what checkPermission left in the pending list, so that method must run
        // first.
        if(!PERMISSION_REQUIREMENT.permissionGranted()) {
            ActivityCompat.requestPermissions(this,
                    PERMISSION_REQUIREMENT.getPending().toArray(new String[0]),
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    protected void checkPermission() {
        // The pending list is rebuilt from scratch on each check, so permissions granted since the
        // last check drop out.
        PERMISSION_REQUIREMENT.clearPending();
        for(String permission : PERMISSION_REQUIREMENT.getRequired()) {
            if(PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, permission)) {
                PERMISSION_REQUIREMENT.getPending().add(permission);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(PERMISSIONS_REQUEST_CODE == requestCode) {
            // An empty result, as when the request is cancelled, leaves the pending list
            // unchanged. Every permission's result is read.
            if(grantResults.length > 0) {
                PERMISSION_REQUIREMENT.updatePending(permissions, grantResults);
            }
        }
        // Runs for any request code, so every result ends in either initialization or the activity
        // finishing.
        postCheckPermissions();
    }

    private void postCheckPermissions() {
        // Continues only if startup was waiting and every permission is now granted; in any other
        // case, including a result that arrives with no waiting task, the activity finishes.
        if(pendingTaskOnPermission.get() && PERMISSION_REQUIREMENT.permissionGranted()) {
            initializeInternal();
        } else {
            Log.v("DocViewer", "退出视图");
            PDFEditorMainActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise falls through to the default back
        // handling.
        DrawerLayout drawer = getDrawerLayout();
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        AppCompatResource resource = getCompatResource();
        int id = item.getItemId();
        // Item ids are looked up by resource name on each selection, so these names must match the
        // ones in the menu resource.
        if (id == resource.id("rhmo_pdf_editor_nav_save")) {
            // Save is skipped while an action blocks it, and returning here also leaves the drawer
            // open.
            if(IfAnyActionsBlockedSave.BLOCKED == exitAnyActionsBlockedSave()) {
                return true;
            }
            broadcastEvent(PDFSDKInternalEvent.FILE_SAVE, mSessionId);
        } else if (id == resource.id("rhmo_pdf_editor_nav_save_as")) {
            broadcastEvent(PDFSDKInternalEvent.FILE_SAVE_AS, mSessionId);
        } else if (id == resource.id("rhmo_pdf_editor_nav_close")) {
            broadcastEvent(PDFSDKInternalEvent.FILE_CLOSE, mSessionId);
        } else if (id == resource.id("rhmo_pdf_editor_nav_print")) {
            broadcastEvent(PDFSDKInternalEvent.FILE_PRINT, mSessionId);
        } else if (id == resource.id("rhmo_pdf_editor_about")) {
            // The about screen receives the current settings as an intent extra named settings.
            Intent intent = new Intent(this, PDFEditorAboutActivity.class);
            intent.putExtra("settings", getSettings());
            startActivity(intent);
        }
        // Every other path, including an unmatched item, closes the drawer and reports the
        // selection as handled.
        DrawerLayout drawer = getDrawerLayout();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing from the options menu sends the same FILE_CLOSE event as the drawer's close
        // item.
        if(item.getItemId() == R.id.rhmo_editor_close) {
            broadcastEvent(PDFSDKInternalEvent.FILE_CLOSE, mSessionId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        this.checkPermission();
        // With every permission granted, startup goes ahead at once; otherwise the flag records
        // that initializeInternal must run once the user grants access.
        if(PERMISSION_REQUIREMENT.permissionGranted()) {
            this.pendingTaskOnPermission.set(false);
            this.initializeInternal();
        } else {
            this.pendingTaskOnPermission.set(true);
            this.requestPermission();
        }
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        // Views are found by resource name through getCompatResource rather than by generated ids.
        return findViewById(getCompatResource().id("editor_app_bar_layout"));
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return findViewById(getCompatResource().id("rhmo_pdf_editor_drawer_layout"));
    }

    @Override
    public NavigationView getNavigationView() {
        return findViewById(getCompatResource().id("rhmo_pdf_editor_nav_view"));
    }

    @Override
    public ResourceCompatActivity getActivity() {
        return PDFEditorMainActivity.this;
    }
}
