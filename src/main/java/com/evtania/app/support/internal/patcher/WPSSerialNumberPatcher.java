/*
 * Rewrites every stored AppSerialNumbers row so that it carries the serial number given at
 * construction. patch checks its inputs and that the office app package is installed. It then
 * reads all rows and rebuilds each one with the same product and stored serial plus the new value.
 * Duplicates are dropped, and the table contents are replaced.
 */
package com.evtania.app.support.internal.patcher;

import android.content.Context;

import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.database.helper.SerialNumberDbHelper;
import com.evtania.app.utils.AppUtils;
import com.evtania.app.vm.AppSerialNumbers;

import java.util.ArrayList;
import java.util.List;

public class WPSSerialNumberPatcher implements Patcher{

    private String serialNumber;

    public WPSSerialNumberPatcher(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public boolean patch(Context context) {
        // Null or blank input, for example "   ", returns false before any database access.
        if (context == null || serialNumber == null || serialNumber.trim().length() <= 0) {
            return false;
        }
        if (!AppUtils.checkAppInstallation(context, "com.kingsoft.moffice_pro")) {
            return false;
        }
        SerialNumberDbHelper dbHelper = new SQLitDbHelper(context).getSerialNumberDbHelper();
        List<AppSerialNumbers> list = new ArrayList<>();
        for (AppSerialNumbers serialNumbers : dbHelper.queryAll()
                ) {
            // The local variable shadows the field, so this.serialNumber is the constructor value.
            // Duplicates are judged by AppSerialNumbers.equals.
            AppSerialNumbers serialNumber = new AppSerialNumbers(serialNumbers.getProduct(), serialNumbers.getSerialNumber(), this.serialNumber);
            if (!list.contains(serialNumber)) {
                list.add(serialNumber);
            }
        }

        // When the table is empty, nothing is deleted or saved, yet the method still returns true.
        if (!list.isEmpty()) {
            dbHelper.deleteAll();
            for (AppSerialNumbers serialNumbers : list
                    ) {
                dbHelper.save(serialNumbers);
            }
        }
        return true;
    }
}
