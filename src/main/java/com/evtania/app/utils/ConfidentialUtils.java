/*
 * Writes the configured confidential-document warning lines to the writer, or one default line
 * when none are configured, then flushes.
 */
package com.evtania.app.utils;

import com.evtania.app.support.Params;

import java.io.PrintWriter;

public class ConfidentialUtils {

    public static void createWarning(PrintWriter writer) {

        String[] warnings = Params.CONFIDENTIAL_FILE_WARNINGS;
        if (null == warnings || 0 == warnings.length) {
            writer.println("无法查看此机密文档!");
        } else {
            for (String warning : warnings) {
                writer.println(warning);
            }
        }

        writer.flush();
    }


}
