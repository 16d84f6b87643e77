/*
 * Stores byte arrays and serialized objects as files in one directory, one file per key, with
 * optional expiry. Total bytes and file count are capped by evicting the least recently used
 * files. One instance is shared per directory within the process through a static map. The inner
 * tracker keeps a map from each file to its last-use time plus atomic totals, filled by a
 * background scan at start-up. A write removes the old entry, writes the new file and then
 * reserves space for it, evicting the oldest files until both limits hold. Expiring entries carry
 * a text header that reads strip, and an expired entry is deleted when it is read.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {


    /**
     * Keyed by the directory's absolute path plus the process id, so reopening a directory returns
     * the same instance.
     */
    private static Map instances = new HashMap();

    private LruFileTracker store;
    
    public class LruFileTracker {
        /**
         * Last-use time per cached file, which eviction relies on; the map is synchronized because
         * the start-up scan fills it from another thread.
         */
        private final Map fileTimes = Collections.synchronizedMap(new HashMap());
        protected File directory;
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;
        
        private void scanExisting() {
            // Scans on a new thread so construction does not wait for a directory listing; until
            // the scan finishes, the totals and recency map may be incomplete, and its final set()
            // replaces whatever totals were reached by then.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    int myTotalSize = 0;
                    int myCount = 0;
                    File[] files = directory.listFiles();
                    if(files != null){
                        for (File f : files) {
                            myTotalSize += fileSize(f);
                myCount++;
                fileTimes.put(f, f.lastModified());
                        }
                        totalSize.set(myTotalSize);
                        fileCount.set(myCount);
                    }
                }
            }).start();
        }
        
        private long fileSize(File f) {
            return f.length();
        }
        
        private File touchKey(String key) {
            // Stamps the file's modification time and, if the file exists, its recency entry, so
            // reads count as use for LRU ordering.
            File f = fileForKey(key);
            Long now = System.currentTimeMillis();
            f.setLastModified(now);
            if (f.exists()) {
                fileTimes.put(f, now);
            }
            return f;
        }
        
        private File fileForKey(String key) {
            // The file name is only the key's hash code, so keys with equal hash codes map to the
            // same file.
            return new File(this.directory, "" + key.hashCode());
        }
        
        private void reserveSpace(File f) {
            // Evicts oldest files until one more file fits under maxCount, then counts the new
            // file.
            int currCount = fileCount.get();
            while (currCount + 1 > maxCount) {
        long sizeRemoved = evictOldest();
        totalSize.addAndGet(-sizeRemoved);
        currCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);
            
            // The file is already written, so its real length is charged: with maxSize 100, 90
            // bytes used and a 30-byte file, old files go until at most 70 bytes remain.
            long fSize = fileSize(f);
            
            long currTotal = totalSize.get();
            while (currTotal + fSize > maxSize) {
        long sizeRemoved = evictOldest();
        currTotal = totalSize.addAndGet(-sizeRemoved);
            }
            totalSize.addAndGet(fSize);
            // The file is recorded only after the eviction loops, so it cannot be picked as the
            // oldest entry while space is being made for it.
            long now = System.currentTimeMillis();
            f.setLastModified(now);
            fileTimes.put(f, now);
        }
        
        private boolean deleteKey(String key){
            // Length is read before deletion because a deleted file reports 0; the totals change
            // only when deletion succeeds, and a missing file returns false.
            File f = touchKey(key);
            long fSize = fileSize(f);
            if (!f.delete()) {
                return false;
            }
            fileTimes.remove(f);
            totalSize.addAndGet(-fSize);
            fileCount.addAndGet(-1);
            return true;
        }
        
        private long evictOldest() {
            // An empty map yields 0, so the caller subtracts nothing.
            if (fileTimes.isEmpty()) return 0;
            
            Set entrySet = fileTimes.entrySet();
            Map.Entry oldest = null;
            // Iterating a synchronized map's view needs a lock on the map itself; the linear scan
            // keeps the entry with the smallest timestamp.
            synchronized(fileTimes) {
                for (Iterator it = entrySet.iterator(); it.hasNext(); ) {
                    Map.Entry e = (Map.Entry)it.next();
                    if (oldest == null) {
                        oldest = e;
                        continue;
                    }
                    Long oldestVal = (Long)oldest.getValue();
                    Long timestamp = (Long)e.getValue();
                    if (timestamp < oldestVal) {
                        oldest = e;
                    }
                }
            }
            File f = (File)oldest.getKey();
            long fSize = fileSize(f);
            
            // If deletion fails, the entry stays in the map, but its size is still returned and
            // subtracted by the caller.
            if (f.delete())
                fileTimes.remove(f);
            
            return fSize;
        }
        
        private LruFileTracker(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExisting();
        }
    }
    
    private DiskCache(File cacheDir, long maxSize, int maxCount) {
        // The directory must already exist or be creatable; otherwise construction throws.
        if ((!cacheDir.exists()) && (!cacheDir.mkdirs()))
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        this.store = new LruFileTracker(cacheDir, maxSize, maxCount);
    }
    
    public static DiskCache open(File cacheDir) {
        // Default limits are 100,000,000 bytes and no practical cap on the file count.
        return openWithLimits(cacheDir, 100000000L, Integer.MAX_VALUE);
    }
    
    public static DiskCache openWithLimits(File cacheDir, long maxSize, int maxCount) {
        DiskCache cache = (DiskCache)instances.get(cacheDir.getAbsoluteFile()+pidSuffix());
        if (cache == null) {
            cache = new DiskCache(cacheDir, maxSize, maxCount);
            instances.put(cacheDir.getAbsolutePath() + pidSuffix(), cache);
        }
        return cache;
    }
    
    private static String pidSuffix() {
        // Appends the current process id to the map key, for example "_1234".
        return "_" + android.os.Process.myPid();
    }
    
    public byte[] readBytes(String key) {
        RandomAccessFile raf = null;
        try {
            // Touching on read refreshes recency even for an entry that then turns out to be
            // expired.
            File cacheFile = store.touchKey(key);
            if (!cacheFile.exists()) return null;

            raf = new RandomAccessFile(cacheFile, "r");
            // The whole file is read into memory, so its length must fit in an int.
            byte[] data = new byte[(int)raf.length()];
            raf.read(data);
            // An expired entry's file is closed before it is removed and is then reported as
            // missing.
            if(ExpiryFormat.isExpired(data)){
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                remove(key);
                return null;
            }

            // Entries written without a header come back unchanged.
            return ExpiryFormat.removeHeader(data);
        } catch (Exception e) {
            // Any I/O or parse failure reads as a missing entry.
            e.printStackTrace();
            return null;
        } finally {
            if (raf != null)
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    
    public Object readObject(String key) {
        // Uses Java serialization; an absent entry or any deserialization failure returns null.
        byte[] objectBytes = readBytes(key);
        if (objectBytes != null) {
        ByteArrayInputStream bais = null;
    ObjectInputStream ois = null;
    try {
      bais  = new ByteArrayInputStream(objectBytes);
      ois = new ObjectInputStream(bais);
            
            return ois.readObject();
        } catch (Exception e) {
      e.printStackTrace();
        } finally {
      if (bais != null) {
        try {
          bais.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
        }
        return null;
    }
    
    public void writeObject(String key, Object value){
        // -1 means no expiry, so no header is written.
        writeObjectExpiring(key, value, -1);
    }

    public void writeObjectExpiring(String key, Object value, int expiringSec){
        ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            byte[] objectBytes = baos.toByteArray();
            // Only exactly -1 selects the plain write; 0 or any other negative lifetime goes
            // through the expiring path.
            if (expiringSec != -1) {
                writeBytesExpiring(key, objectBytes, expiringSec);
            }else{
                writeBytes(key, objectBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
      try {
        oos.close();
      } catch (IOException e) {
      }
    }
    }
    
    public void writeBytes(String key, byte[] value) {
        File cacheFile = store.fileForKey(key);
        // An overwritten file leaves the totals before the new one is counted.
        store.deleteKey(key);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            fos.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // Space is reserved in finally, even after a failed write, charging whatever length
            // the file ended up with.
            store.reserveSpace(cacheFile);
        }
    }
    
    /**
     * Text header for expiring entries: addHeader prefixes it, hasHeader recognises it,
     * parseHeader splits it into creation time and lifetime, and isExpired compares it with the
     * clock.
     */
    private static abstract class ExpiryFormat {
        /* Header: 13-digit creation time in ms, '-', lifetime in seconds, then a space */
        private static byte[] removeHeader(byte[] bytes){
            if (hasHeader(bytes)) {
                // Drops everything up to and including the first space.
                bytes = subBytes(bytes, indexOfByte(bytes, ' ') + 1, bytes.length);
            }
            return bytes;
        }

        private static byte[] subBytes(byte[] bytes, int start, int end){
            int totalBytes = end - start;
            if (totalBytes < 0) {
                throw new IllegalArgumentException(start + " > " + end);
            }
            byte[] newBytes = new byte[totalBytes];
            // Copies only bytes that exist and leaves the rest zero, so an end past the array pads
            // instead of throwing.
            int amountCopied = Math.min(bytes.length - start, totalBytes);
            System.arraycopy(bytes, start, newBytes, 0, amountCopied);
            return newBytes;
        }

        private static String makeHeader(int expiringSec){
            String now = "" + System.currentTimeMillis();
            // Left-pads the millisecond clock to 13 digits so that '-' always sits at index 13.
            while (now.length() < 13) {
                now = "0" + now;
            }
            return now + "-" + expiringSec + " ";
        }

        private static String[] parseHeader(byte[] bytes){
            if(hasHeader(bytes)){
                String createdTimeMillis = new String(subBytes(bytes, 0, 13));
                // The lifetime runs from index 14 up to the first space: "0000000000123-60 "
                // yields creation "0000000000123" and lifetime "60".
                String expireAfterSec = new String(subBytes(bytes, 14, indexOfByte(bytes, ' ')));
                return new String[]{createdTimeMillis, expireAfterSec};
            }
            return null;
        }

        private static boolean hasHeader(byte[] bytes){

            // Requires '-' at index 13 and a space after index 14, so the lifetime has at least
            // one digit.
            return bytes != null && bytes.length > 15 && bytes[13] == '-' && indexOfByte(bytes, ' ') > 14;
        }

        private static int indexOfByte(byte[] bytes, char b) {
            for (int i = 0; i < bytes.length; i ++) {
                if (bytes[i] == b) {
                    return i;
                }
            }
            return -1;
        }

        private static boolean isExpired(byte[] value){
            String[] pair = parseHeader(value);
            if(pair != null && pair.length == 2){
                String created = pair[0];
                while (created.startsWith("0")) {
                    created = created.substring(1, created.length());
                }
                long createTime = Long.valueOf(created);
                long expireTime = Long.valueOf(pair[1]);
                // The lifetime is in seconds and is scaled to milliseconds: an entry created at
                // 1000 ms with 60 s expires once the clock passes 61000.
                if(System.currentTimeMillis() > createTime + expireTime * 1000){
                    return true;
                }
            }
            return false;
        }

        private static byte[] addHeader(int expiringSec, byte[] resource) {
            // The header is encoded in the platform default charset; its digits, '-' and space are
            // ASCII.
            byte[] timeHeader = makeHeader(expiringSec).getBytes();
            byte[] newResource = new byte[timeHeader.length + resource.length];

            System.arraycopy(timeHeader, 0, newResource, 0, timeHeader.length);
            System.arraycopy(resource, 0, newResource, timeHeader.length, resource.length);

            return newResource;
        }
    }
    public void writeBytesExpiring(String key, byte[] value, int expiringSec) {
        // The stored file holds the header plus the value, so the header's bytes count toward
        // maxSize.
        writeBytes(key, ExpiryFormat.addHeader(expiringSec, value));
    }

    public boolean remove(String key) {
    // Returns false when no file existed or it could not be deleted.
    return this.store.deleteKey(key);
  }
}
