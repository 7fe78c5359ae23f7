package com.tencent.imsdk.android.tools;

import java.io.Closeable;
import java.io.IOException;

/**
 * Replacement for the IMSDK file helper.
 */
public class FileUtils {
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
