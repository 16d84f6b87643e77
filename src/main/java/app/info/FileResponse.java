/*
 * Serves a file on disk as a response source. openStream opens the file only if it exists and is a
 * regular file. readGzipBytes compresses the whole file into an in-memory buffer, and buildResult
 * wraps those bytes with the key into a response body. A missing file or any I/O error surfaces as
 * null from buildResult.
 */
package app.info;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

class FileResponse implements ResponseSource {

    private final String key;
    private final String version;
    private final File file;

    FileResponse(String key, String version, File file) {
        this.key = key;
        this.version = version;
        this.file = file;
    }
    private byte[] readGzipBytes() {
        try (InputStream in = openStream();
             ByteArrayOutputStream bos = new ByteArrayOutputStream();
             GZIPOutputStream gzip = new GZIPOutputStream(bos)) {

            // A null stream means the file is unavailable; the output streams opened alongside it
            // are still closed by the try-with-resources block.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Reading stops when read returns -1 at end of file, or 0.
            while ((n = in.read(buffer)) > 0) {
                gzip.write(buffer, 0, n);
            }
            // finish writes the gzip trailer before the buffer is copied; without it the bytes
            // would be an incomplete archive.
            gzip.finish();
            return bos.toByteArray();

        } catch (IOException e) {
            return null;
        }
    }
    @Override
    public InputStream openStream() {
        if (!file.exists() || !file.isFile()){
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getKey() {
        return version;
    }

    @Override
    public api.Response.Body.Builder buildResult() {
        byte[] gzipBytes = readGzipBytes(); // 得不到就返回 null
        if (gzipBytes != null) {
            return api.Response.Body.Builder.newBuilder().setBytes(gzipBytes).setKey(key).build();
        } else {
            return null;
        }
    }
}
