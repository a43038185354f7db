/*
 * Static helpers that read a text file into a String and write a String to a file, using the
 * platform default charset. Failures are logged rather than thrown, so callers test for a null
 * read result.
 */
package org.torvotro.difference.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class StorageManager {

    /**
     * Returns null if the file is missing or unreadable.
     */
    public static String readFile(File file) {
        String result = null;
        try {
            InputStream in = new FileInputStream(file);
            // Passing false joins the lines without separators, so a file holding "a" and "b" on
            // two lines reads back as "ab".
            result = readStream(in, false);
        } catch (Exception e) {
            Log.w("StorageManager", "Error reading file " + file.getName());
        }
        return result;
    }


    /**
     * Reads every line and closes the stream once the read succeeds. If reading fails, it logs and
     * returns null.
     */
    private static String readStream(InputStream is, boolean addNewlines) {
        String result = null;
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader rd = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
                if (addNewlines)
                    sb.append('\n');
            }
            is.close();
            return sb.toString();
        } catch (Exception e) {
            Log.w("StorageManager", "Error reading from inputstream");
        }
        return result;

    }

    public static void writeFile(File file, String content) {
        FileOutputStream fos = null;
        try {
            // The file is truncated and overwritten, not appended to.
            fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(content);
            // Closing the writer flushes its buffer, and only then does the content reach the
            // file.
            osw.close();
        } catch (Exception e) {
            Log.w("StorageManager", "Error writing file: " + file.getAbsolutePath());
        } finally {
            // Closed here too, so a failed write does not keep the file open.
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                Log.w("StorageManager", "Error closing file: " + file.getAbsolutePath());
            }
        }
    }

}
