/*
 * Builds the app's cache paths and public folder paths, recognises image types from a file's first
 * bytes, trims a cache folder by deleting its oldest files, and saves a bitmap or image file into
 * the shared Pictures/Evrorel folder. Type detection feeds ImageSaver: the extension detected for
 * a source file picks the saved name and MIME type, and a file with no recognised signature is
 * refused. The static initialiser fills the signature table when the class loads, before any
 * detection can run. Saving branches on the Android version: from Q on it inserts through
 * MediaStore, and before Q it writes the file directly and then runs a media scan.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.bramemex.app.wowtu.core.WLTApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;

/**
 * Static helpers for the app's cache folders, image type detection from header bytes, cache
 * trimming, and saving images into the public Pictures/Evrorel folder.
 */
public abstract class CacheUtils {
    private static final String DIR_NAME_CACHE = "cache";
    private static final String DIR_NAME_ARTICLE = "article";
    private static final String DIR_NAME_PICTURE = "picture";
    private static final String DIR_NAME_EVROREL = "Evrorel";
    private static final String DIR_NAME_SHARE_TMP = "share_tmp";
    private static final String DIR_NAME_UPLOAD_TMP = "upload_tmp";

    /**
     * Trim threshold of 100 × 1024 × 1024 = 104,857,600 bytes; the L suffix makes the product a
     * long.
     */
    private final static long MAX_MEMORY_CACHE_SIZE = 100L * 1024 * 1024;



    public static String getCacheDir() {
        // Internal files dir plus "cache", e.g. <filesDir>/cache; the article and picture folders
        // below nest under it.
        return WLTApplication.getInstance().getFilesDir() + File.separator + DIR_NAME_CACHE;
    }

    public static String getArticleCacheDir() {
        return getCacheDir() + File.separator + DIR_NAME_ARTICLE;
    }

    public static String getPictureCacheDir() {
        return getCacheDir() + File.separator + DIR_NAME_PICTURE;
    }

    public static String getEvrorelDocumentsDir() {
        // Public external Documents folder with an Evrorel subfolder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + File.separator + DIR_NAME_EVROREL;
    }

    public static String getEvrorelPicturesDir() {
        // Public external Pictures folder with an Evrorel subfolder; the pre-Q branch of
        // ImageSaver.save writes here.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + DIR_NAME_EVROREL;
    }

    /**
     * Sums length() of the direct children only, so a subdirectory adds its own length() and not
     * the size of what it holds. Returns 0 when listFiles gives null or an empty array.
     */
    private static long directorySize(File file) {
        long size = 0;
        File[] subFiles = file.listFiles();
        if (subFiles != null && subFiles.length > 0) {
            for (File f: subFiles) {
                size += f.length();
            }
        }

        return size;
    }

    /**
     * Turns bytes into lowercase two-digit hex, e.g. {0x0A, (byte) 0xFF} gives "0aff"; returns
     * null for a null or empty array.
     */
    public static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src != null && src.length > 0) {
            for (int i = 0; i < src.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
                // yields "ff" and not a sign-extended int.
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                // Values below 16 give a single digit, so a leading 0 keeps every byte at two
                // characters and the signatures line up.
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    // Maps file extensions to the hex signatures their headers start with
    public static final Map fileSignatures = new HashMap();

    static {
        initSignatures();
    }

    /**
     * Reads up to the first 50 bytes and matches them against the signature table. Returns null
     * when the file cannot be opened or read, or when no signature matches. In a file shorter than
     * 50 bytes, the rest of the buffer stays zero.
     */
    public static String detectFileType(File file) {
        String fileClass = null;
        byte[] fileHeaderArr = new byte[50];

        try (InputStream inputStream = new FileInputStream(file)) {
            inputStream.read(fileHeaderArr);
            fileClass = detectTypeFromBytes(fileHeaderArr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileClass;
    }

    /**
     * The hex is uppercased because bytesToHex emits lowercase and the table holds uppercase; e.g.
     * a header starting 89 50 4E 47 gives "89504E47…" and returns "png". A null hex result becomes
     * the text "null" through String.valueOf, which matches no entry. No signature is a prefix of
     * another, so at most one entry can match and HashMap order does not change the result.
     */
    public static String detectTypeFromBytes(byte[] fileHeaderArr) {
        String fileHeaderStr = String.valueOf(bytesToHex(fileHeaderArr));

        for (Object o : fileSignatures.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String fileSignatureStr = (String) entry.getValue();
            if (fileHeaderStr.toUpperCase().startsWith(fileSignatureStr)) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    /**
     * Does nothing when the folder is missing, empty or already under MAX_MEMORY_CACHE_SIZE.
     * Otherwise it deletes files oldest first by lastModified and re-measures after each
     * successful delete. It stops as soon as the total drops below the limit; when a delete fails,
     * it moves on to the next file.
     */
    public static void trimCache(final File cacheDir) {
        if (!cacheDir.exists()) {
            return;
        }

        File[] files = cacheDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        if (directorySize(cacheDir) < MAX_MEMORY_CACHE_SIZE) {
            return;
        }

        // Arrays.asList wraps the array without copying, so sorting the list reorders the array
        // itself.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator<File>() {
            public int compareByLastModified(File file1, File file2) {
                // Ascending timestamps put the oldest file first.
                return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
            }

            @Override
            public int compare(File lhs, File rhs) {
                return compareByLastModified(lhs, rhs);
            }
        });

        // Delete oldest files first until the directory is below the limit
        for (File file : fileList) {
            if (file.delete()) {
                if (directorySize(cacheDir) < MAX_MEMORY_CACHE_SIZE) {
                    break;
                }
            }
        }
    }

    /**
     * Keys are the extensions that detection returns; values are the uppercase hex prefixes those
     * files begin with.
     */
    private static void initSignatures() {
        fileSignatures.put("jpg", "FFD8FF");
        fileSignatures.put("png", "89504E47");
        fileSignatures.put("gif", "47494638");
        fileSignatures.put("tif", "49492A00");
        fileSignatures.put("bmp", "424D");
    }

    public static String getShareTmpDir() {
        // Lives under the external cache dir, unlike getCacheDir, which is under internal storage.
        return WLTApplication.getInstance().getExternalCacheDir() + File.separator + DIR_NAME_SHARE_TMP;
    }

    public static String getUploadTmpDir() {
        return WLTApplication.getInstance().getExternalCacheDir() + File.separator + DIR_NAME_UPLOAD_TMP;
    }



    /**
     * Re-encodes the bitmap as a JPEG named with the current milliseconds.
     */
    public static ApiResult saveBitmap(Context context, Bitmap bitmap) {
        ImageSaver saver = new ImageSaver(context, bitmap);
        return saver.save();
    }

    /**
     * Copies the file's bytes unchanged under the extension detected from its header; fails when
     * no signature matches.
     */
    public static ApiResult saveImageFile(Context context, File file) {
        ImageSaver imageSaver = new ImageSaver(context, file);
        return imageSaver.save();
    }

    /**
     * Holds either a bitmap or a source file: each constructor sets the other to null, and save()
     * picks its write path by which one is present.
     */
    private static class ImageSaver {
        final Context context;
        final Bitmap bitmap;
        final File file;
        final String extension;

        ImageSaver(Context context, Bitmap bitmap) {
            this.context = context;
            this.bitmap = bitmap;
            this.file = null;
            // compressToStream always encodes bitmaps as JPEG, so the name and MIME type follow
            // that format.
            this.extension = "jpg";
        }

        ImageSaver(Context context, File file) {
            this.context = context;
            this.bitmap = null;
            this.file = file;
            // Null for an unreadable or unrecognised file; save() then reports the format as
            // unsupported.
            this.extension = detectFileType(file);
        }

        /**
         * Closes the stream after writing, so callers hand it over and must not reuse it; quality
         * 100 is the highest JPEG setting.
         */
        private void compressToStream(Bitmap bitmap, OutputStream outputStream) throws IOException {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }

        private void copyFile(File file, FileOutputStream fos) throws IOException {
            // Declaring fos as a resource makes this method close the passed stream as well as its
            // own input.
            try (FileInputStream fis = new FileInputStream(file); FileOutputStream out = fos) {
                FileChannel inChannel = fis.getChannel();
                FileChannel outChannel = out.getChannel();
                // Copies from position 0 for the input's full size, channel to channel.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
        }

        ApiResult save() {
            // The checks run in order: a source must exist, external storage must be mounted, and
            // the extension must be known. Each failing check returns its own failure message.
            if (file == null && bitmap == null) {
                return ResponseUtils.failure("源文件不存在");
            }

            if (file != null && !file.exists()) {
                return ResponseUtils.failure("源文件不存在");
            }

            if (!CommonUtils.isExternalStorageMounted()) {
                return ResponseUtils.failure("当前存储不可用");
            }

            if (CommonUtils.isEmpty(extension)) {
                return ResponseUtils.failure("文件格式不支持");
            }

            // A millisecond timestamp name such as 1234567890123.png keeps saves apart unless two
            // fall in the same millisecond.
            String bitmapFileName = System.currentTimeMillis() + "." + extension;

            // From Android Q on, the image is written through MediaStore into Pictures/Evrorel by
            // relative path. No direct file path is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, bitmapFileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + extension);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + DIR_NAME_EVROREL + "/");

                // IS_PENDING 1 keeps the new row hidden from other apps while its bytes are
                // written; it is cleared below.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = null;
                try {
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        return ResponseUtils.failure("insert uri is null");
                    }
                    if (file != null) {
                        // copyFile closes the stream that wraps the descriptor. Closing pdf then
                        // releases the descriptor itself.
                        try (ParcelFileDescriptor pdf = resolver.openFileDescriptor(uri, "w")) {
                            copyFile(file, new FileOutputStream(pdf.getFileDescriptor()));
                        }
                    } else {
                        // compressToStream closes this stream.
                        OutputStream outputStream = resolver.openOutputStream(uri);
                        compressToStream(bitmap, outputStream);
                    }

                    // Clearing drops the name, MIME and path columns, so the update only sets
                    // IS_PENDING to 0 and makes the image visible.
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                    return ResponseUtils.success(null);
                } catch (Exception e) {
                    // The hidden pending row is dropped.
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    }
                    return ResponseUtils.failure("保存图片失败");
                }
            } else {
                // Before Q, a real file is written under the public Pictures/Evrorel folder.
                try {
                    final File bitmapFile = new File(getEvrorelPicturesDir() + File.separator + bitmapFileName);
                    if (!bitmapFile.getParentFile().exists()) {
                        bitmapFile.getParentFile().mkdirs();
                    }
                    // A file with the same name is replaced, not appended to.
                    if (bitmapFile.exists()) {
                        bitmapFile.delete();
                    }
                    bitmapFile.createNewFile();

                    if (file != null) {
                        FileOutputStream fos = new FileOutputStream(bitmapFile);
                        copyFile(file, fos);
                    } else {
                        OutputStream outputStream = new FileOutputStream(bitmapFile);
                        compressToStream(bitmap, outputStream);
                    }


                    // Asks the media scanner to index the new file so galleries list it; with a
                    // null callback, the result is not awaited.
                    MediaScannerConnection.scanFile(context, new String[]{bitmapFile.toString()},
                            new String[]{"image/" + extension}, null);

                    return ResponseUtils.success(null);
                } catch (Exception e) {
                    return ResponseUtils.failure("保存图片失败");
                }
            }
        }


    }

    /**
     * False for a null or missing file; otherwise compares lengths, e.g. a 512-byte file passes
     * for 512 and fails for 513.
     */
    public static boolean isFileAtLeast(File file, long fileLength) {
        return file != null && file.exists() && file.length() >= fileLength;
    }
}
