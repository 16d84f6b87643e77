/*
 * Checks CommonUtils.formatRelativeTime's time bands and DiskCache's reads, writes, expiry and
 * size limits. The ago helper builds time strings in UTC+8, and each cache test works in a folder
 * from the TemporaryFolder rule.
 */
package app.util;

import static org.junit.Assert.*;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String ago(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The strings are written in Asia/Shanghai time, the zone formatRelativeTime is expected
        // to read them in.
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void formatRelativeTimeBands() {
        WLTApplication app = WLTApplication.getInstance();
        long min = 60 * 1000;
        assertEquals(app.getString(R.string.str_just_now), CommonUtils.formatRelativeTime(ago(10 * 1000)));
        // 5 minutes and 5 seconds is rounded down to 5 minutes.
        assertEquals("5" + app.getString(R.string.str_min_ago), CommonUtils.formatRelativeTime(ago(5 * min + 5000)));
        assertEquals("1" + app.getString(R.string.str_hour_ago), CommonUtils.formatRelativeTime(ago(90 * min)));
        // 11 hours 59 minutes still shows as 11 hours; the band ends before 12.
        assertEquals("11" + app.getString(R.string.str_hour_ago), CommonUtils.formatRelativeTime(ago(12 * 60 * min - min)));
        Date old = new Date(System.currentTimeMillis() - 13 * 60 * min);
        // 13 hours back gives month and day, formatted in the default zone.
        assertEquals(new SimpleDateFormat("MM-dd").format(old), CommonUtils.formatRelativeTime(ago(13 * 60 * min)));
        // A string that does not match the format gives an empty string.
        assertEquals("", CommonUtils.formatRelativeTime("2024-05-01T12:00"));
    }

    @Test
    public void diskCacheReadWriteExpiry() throws Exception {
        DiskCache cache = DiskCache.open(tmp.getRoot());
        // Opening the same folder again returns the same instance.
        assertSame(cache, DiskCache.open(tmp.getRoot()));
        assertNull(cache.readObject("missing"));

        cache.writeObject("list", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), cache.readObject("list"));

        cache.writeObjectExpiring("long", "v", 60);
        assertEquals("v", cache.readObject("long"));
        // An expiry of 0 seconds is already past, and the sleep makes sure of it before the read.
        cache.writeObjectExpiring("short", "v", 0);
        Thread.sleep(20);
        // an expired entry reads as missing and is deleted
        assertNull(cache.readObject("short"));
        // The read already deleted the expired entry, so remove finds nothing and returns false.
        assertFalse(cache.remove("short"));
        assertTrue(cache.remove("list"));
        assertNull(cache.readObject("list"));
    }

    @Test
    public void diskCacheLimitsCountRewrittenAndRemovedKeysOnce() throws Exception {
        // Opened with limits of 1000 and Integer.MAX_VALUE on a new folder of its own.
        DiskCache cache = DiskCache.openWithLimits(tmp.newFolder(), 1000, Integer.MAX_VALUE);
        Thread.sleep(200); // the scan of the empty folder
        // rewriting one key counts it once, so it never evicts itself
        for (int i = 0; i < 4; i++) cache.writeBytes("list", new byte[300]);
        assertNotNull(cache.readBytes("list"));
        // a removed key no longer counts, so it and two more fit again
        assertTrue(cache.remove("list"));
        // Three 300-byte entries make 900, under 1000, whereas counting the removed entry as well
        // would make 1200.
        for (String key : Arrays.asList("list", "a", "b")) {
            // The sleeps keep the writes apart in time, so each entry has a distinct age.
            Thread.sleep(5);
            cache.writeBytes(key, new byte[300]);
        }
        assertNotNull(cache.readBytes("list"));
    }
}
