/*
 * Small file helpers for SDK records and configs. Reads return null instead of throwing.
 */
package com.ew.intl.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FileUtils {

    /**
     * Adds every file under dir (recursively) to acc and returns acc. A null or missing dir
     * leaves acc unchanged.
     */
    public static List<File> listFiles(String dir, List<File> acc) {
        if (dir != null) {
            collect(new File(dir), acc);
        }
        return acc;
    }

    private static void collect(File file, List<File> acc) {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, acc);
            } else {
                acc.add(child);
            }
        }
    }

    /**
     * The whole content of the file, or null when it cannot be read.
     */
    public static StringBuilder readFile(File file, String charset) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return read(new InputStreamReader(in, charset));
        } catch (IOException e) {
            return null;
        }
    }

    public static StringBuilder readFile(String path, String charset) {
        return path == null ? null : readFile(new File(path), charset);
    }

    /**
     * Replaces the file's content with content (UTF-8), creating missing parent directories.
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Text of an asset (UTF-8), or null when it is missing.
     */
    public static String readAssetFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return read(new InputStreamReader(in, StandardCharsets.UTF_8)).toString();
        } catch (IOException e) {
            return null;
        }
    }

    private static StringBuilder read(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb;
    }
}
