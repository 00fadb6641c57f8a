/*
 * Sends a file's bytes to a URL as a single-part multipart/form-data POST and reports whether the
 * answer was HTTP 200. The body is written by hand: the opening boundary, part headers naming the
 * field "file" and the file's name, the raw bytes copied in 4096-byte chunks, and then the closing
 * boundary.
 */
package com.selrobex.starrtcsdk.core.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file as a multipart/form-data POST.
 */
public class PostHttpFile {
    private static final String BOUNDARY = "----StarRtcLogBoundary";

    /**
     * Returns true when the server answers HTTP 200.
     */
    public static boolean postFile(String url, File f) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(f);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The leading CRLF ends the file bytes, and the trailing "--" marks this part as the
            // last one.
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.flush();
            out.close();
            // Reading the response code sends the request and waits for the answer; any status
            // other than 200 returns false.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            // Runs on every path, including when writing or reading throws.
            conn.disconnect();
        }
    }
}
