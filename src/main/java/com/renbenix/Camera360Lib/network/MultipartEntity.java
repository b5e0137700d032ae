/*
 * Collects file parts through addPart. writeTo then streams the given text fields and each file,
 * in insertion order, framed by one boundary built from the creation time, and getContentType
 * names that same boundary.
 */
package com.renbenix.Camera360Lib.network;

import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data body: text fields and file parts between boundaries.
 */
public class MultipartEntity {
    private static final String CRLF = "\r\n";
    /**
     * Fixed per instance, so the header from getContentType and the delimiters written by writeTo
     * always match.
     */
    private final String mBoundary = "----Camera360Lib" + System.currentTimeMillis();
    private final List<Object[]> mFileParts = new ArrayList<Object[]>();

    /**
     * Adds a file part sent under the field name with the given content type.
     */
    public void addPart(String name, File file, String mimeType) {
        // Each part is held as {name, file, mime type}, and writeTo reads them back by positions
        // 0, 1 and 2, so this order must match.
        mFileParts.add(new Object[]{name, file, mimeType});
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * Writes the text fields (UTF-8; params may be null), then the files, then the closing
     * boundary.
     */
    public void writeTo(OutputStream out, Map<String, String> params) throws IOException {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                write(out, "--" + mBoundary + CRLF + "Content-Disposition: form-data; name=\""
                        + e.getKey() + "\"" + CRLF + CRLF + e.getValue() + CRLF);
            }
        }
        for (Object[] part : mFileParts) {
            File file = (File) part[1];
            write(out, "--" + mBoundary + CRLF + "Content-Disposition: form-data; name=\"" + part[0]
                    + "\"; filename=\"" + file.getName() + "\"" + CRLF + "Content-Type: " + part[2]
                    + CRLF + CRLF);
            // The file is opened only when it is written, so a missing or unreadable file throws
            // IOException part way through, after the earlier parts are already in out.
            InputStream in = new FileInputStream(file);
            try {
                FileUtils.copyStream(in, out);
            } finally {
                FileUtils.close(in);
            }
            write(out, CRLF);
        }
        // The final delimiter is the boundary followed by "--", which marks the end of the body
        // for the receiver.
        write(out, "--" + mBoundary + "--" + CRLF);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
