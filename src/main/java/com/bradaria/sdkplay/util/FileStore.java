/*
 * Writes and reads whole UTF-8 text files under a folder relative to the external storage root.
 * Write failures are printed and swallowed, and read failures become "", so callers cannot tell a
 * missing file from an empty one.
 */
package com.bradaria.sdkplay.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A text file in shared storage, under a folder relative to its root.
 */
public final class FileStore {
    private FileStore() {
    }

    public static void writeFile(String content, String dirPath, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirPath);
        try {
            // The result of mkdirs is not checked: an existing folder is fine, and a folder that
            // could not be made surfaces as the IOException from Files.write.
            dir.mkdirs();
            // Files.write creates the file or truncates it first, so the content replaces the
            // whole file.
            Files.write(new File(dir, fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Returns "" when the file can't be read. */
    public static String readFile(String dirPath, String fileName) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), dirPath), fileName);
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
