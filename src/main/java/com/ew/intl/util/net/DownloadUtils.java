/*
 * Blocking file download over HTTP(S); call it off the main thread.
 */
package com.ew.intl.util.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {
    private static final int TIMEOUT_MS = 15000;

    /**
     * GETs url and saves the body as dirPath/(last path segment of url), replacing an older file.
     * Returns the file, or null on any failure (including a status other than 200).
     */
    public static File download(String url, String dirPath) {
        if (url == null || dirPath == null) {
            return null;
        }
        HttpURLConnection conn = null;
        File file = null;
        try {
            URL u = new URL(url);
            String path = u.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            File dir = new File(dirPath);
            if (name.isEmpty() || (!dir.isDirectory() && !dir.mkdirs())) {
                return null;
            }
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            file = new File(dir, name);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
