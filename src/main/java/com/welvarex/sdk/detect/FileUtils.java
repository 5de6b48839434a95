package com.welvarex.sdk.detect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small file helpers for the liveness output.
 */
public class FileUtils {

    /** Writes text to dir/name, creating dir and replacing an older file. */
    public static void writeTxtToFile(String dir, String name, String text) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // If mkdirs fails, the open below throws FileNotFoundException, which is caught and
            // printed.
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Without append the stream truncates any existing file.
            out = new FileOutputStream(new File(folder, name));
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // Errors are only printed; the caller can't tell that the write failed.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
