/*
 * Two readers load a whole file into memory in chunks of 4096. readAsset reads app assets as
 * UTF-8, and readFile reads a file path in the charset the caller names. Failures are logged as
 * warnings and never thrown.
 */
package com.lorneren.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    private static final String TAG = LogUtils.makeLogTag("FileUtils");

    /**
     * Reads an asset as UTF-8 text; a missing or unreadable asset gives null.
     */
    public static String readAsset(Context context, String fileName) {
        // try-with-resources closes the stream whether reading succeeds or fails.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.w(TAG, "readAsset fail: " + fileName, e);
            return null;
        }
    }

    /**
     * Never null: a missing or unreadable file gives an empty StringBuilder.
     */
    public static StringBuilder readFile(String path, String charset) {
        StringBuilder sb = new StringBuilder();
        // An unknown charset name also ends in the catch, since UnsupportedEncodingException is an
        // IOException.
        try (Reader reader = new InputStreamReader(new FileInputStream(path), charset)) {
            char[] buf = new char[4096];
            int len;
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "readFile fail: " + path, e);
            // Drops any text read before the failure, so part of a file is never returned.
            sb.setLength(0);
        }
        return sb;
    }
}
