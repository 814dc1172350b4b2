/*
 * Downloads a single file over HTTP, blocking the calling thread, into a given directory. The body
 * is written first to a temporary file next to the target and moved into place only after it has
 * been read to the end. Every failure is logged or swallowed and returned as null.
 */
package com.lorneren.net;

import com.lorneren.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载（阻塞，需在后台线程调用）
 */
public class FileDownloader {

    private static final String TAG = LogUtils.makeLogTag("FileDownloader");
    private static final int TIMEOUT = 15000;

    /**
     * Downloads url into dirPath under the last segment of the URL path; an existing file of that
     * name is replaced only after a complete download.
     *
     * @return the file, or null on any failure (bad URL, HTTP status other than 200, I/O error)
     */
    public static File download(String url, String dirPath) {
        HttpURLConnection conn = null;
        File tmp = null;
        try {
            URL u = new URL(url);
            String path = u.getPath();
            // For example, a URL path of /a/b/pack.zip gives pack.zip. A path ending in '/' gives
            // an empty name and is refused below.
            String name = path.substring(path.lastIndexOf('/') + 1);
            File dir = new File(dirPath);
            // A missing directory is created. The download fails if the path exists as a file or
            // if the directories cannot be made.
            if (name.isEmpty() || (!dir.isDirectory() && !dir.mkdirs())) {
                LogUtils.w(TAG, "download: bad target for " + url);
                return null;
            }
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 fails, including codes such as 206 or 304.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.w(TAG, "download: http " + conn.getResponseCode() + " for " + url);
                return null;
            }
            // The temporary name is the target name plus .tmp, so a partial body never shows up
            // under the real name.
            tmp = new File(dir, name + ".tmp");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            File file = new File(dir, name);
            // && binds tighter than ||. The download fails if an old file exists and cannot be
            // deleted, or if the rename fails.
            if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
                return null;
            }
            return file;
        } catch (Exception e) {
            LogUtils.w(TAG, "download fail: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // This runs on every path. After a successful rename the temp file no longer exists,
            // so only partial or leftover temp files are deleted here.
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }
        }
    }
}
