/*
 * Tests that VpnLogger lines reach LogActivity's LogListAdapter, and check the screen's filtering,
 * rendering, click, clear, trim, navigation and teardown behaviour. The first test walks the main
 * looper's queue by reflection and swaps each adapter message's bundle for a copy read back from a
 * Parcel before idling. This proves the adapter works on unparcelled LogItems, not on the logger's
 * own objects. The second test clears the log, floods it past its limit, refilters through a
 * handler message and checks that destroy unregisters the adapter.
 */
package romz.dev.vpn.logger;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.drawer.LogListAdapter;
import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import romz.dev.vpn.utils.LogItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    /**
     * Runs every pending main-looper message; this is the only way VpnLogger's posted messages
     * reach the adapter's handler.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // log lines reach the open log screen through the handler bundle; filter, row, click, long click
    @Test
    public void logLinesReachLogScreen() {
        LogActivity a = Robolectric.buildActivity(LogActivity.class).setup().get();
        LogListAdapter ad = a.logAdapter;
        // setup() has already added the adapter to VpnLogger's receivers, so later log calls post
        // to its handler.
        assertTrue(VpnLogger.logReceivers.contains(ad));
        // Flushes messages queued during setup, so the queue walk below counts only the three new
        // log lines.
        idle();
        VpnLogger.logDebug("quiet");
        VpnLogger.logResId(R.string.state_connected);
        VpnLogger.logInfo("hello <b>there</b>");
        // each queued Message is sent across a Parcel, as its bundle would be between processes
        int n = 0;
        // Walks MessageQueue's private linked list from mMessages through each next link without
        // removing anything, so the messages are still delivered on the later idle. Messages for
        // other handlers are skipped.
        for (Message m = (Message) field(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = (Message) field(m, "next")) {
            if (m.getTarget() != ad.handler) continue;
            Parcel p = Parcel.obtain();
            m.getData().writeToParcel(p, 0);
            p.setDataPosition(0);
            // Reads with LogItem's class loader so the LogItem stored in the bundle can be
            // rebuilt.
            Bundle b = p.readBundle(LogItem.class.getClassLoader());
            p.recycle();
            m.setData(b);
            n++;
        }
        // One message per log call, including the debug line that the default filter later hides.
        assertEquals(3, n);
        idle();
        int size = ad.visibleItems.size();
        // A different object with the same timestamp shows that the adapter holds the copy rebuilt
        // from the parcel.
        LogItem sent = VpnLogger.logBuffer.getLast(), got = ad.visibleItems.get(size - 1);
        assertNotSame(sent, got);
        assertEquals(sent.timestamp, got.timestamp);
        assertEquals("hello <b>there</b>", ad.visibleItems.get(size - 1).getMessage(a));
        assertEquals("Connected", ad.visibleItems.get(size - 2).getMessage(a));
        // The debug line is kept in logItems (third from the end, before the resource line and the
        // info line) but never appears in visibleItems.
        assertEquals("quiet", ad.logItems.get(ad.logItems.size() - 3).getMessage(a));
        for (LogItem i : ad.visibleItems) assertNotEquals("quiet", i.message);

        RecyclerView rv = a.findViewById(R.id.recyclerLog);
        // Holder for the last visible row, the info line. The markup is rendered, so its text ends
        // in "hello there" with the tags gone.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(size - 1);
        TextView t = h.itemView.findViewById(R.id.textLog);
        assertTrue(t.getText().toString().endsWith("hello there"));
        t.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("hello there"));
        // A long click copies the row's full text, prefix included, to the clipboard.
        t.performLongClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(t.getText().toString(), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * getDeclaredField sees only fields declared on the object's exact class, not inherited ones.
     * Reflection failures become AssertionError so the test fails at once.
     */
    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // clear FAB empties and re-logs the buffer, the adapter reloads; trim 50 over 1000; refilter; Up; destroy
    @Test
    public void clearTrimFilterUpAndDestroy() {
        ActivityController<LogActivity> c = Robolectric.buildActivity(LogActivity.class).setup();
        LogActivity a = c.get();
        LogListAdapter ad = a.logAdapter;
        // The clear button empties the buffer and logs two fresh lines, which the adapter reloads
        // after idle; the counts below are all 2.
        a.findViewById(R.id.clearLog).performClick();
        assertEquals(new ObfuscatedString(new long[]{-7653393105356245654L, 7402466560683204395L, 7191968068496518161L}).toString(),
                ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(2, VpnLogger.logBuffer.size());
        assertEquals(2, ad.logItems.size());
        assertEquals(2, ad.getItemCount());

        // Trace: 2 lines plus 999 info lines gives 1001 after l998, which is over 1000, so the
        // first 50 go (the two cleared lines and l0 to l47). That leaves 951 items starting at
        // l48, and dbg makes 952. Only 951 are visible because dbg is filtered out.
        for (int i = 0; i < 999; i++) VpnLogger.logInfo("l" + i);
        VpnLogger.logDebug("dbg");
        idle();
        assertEquals(952, ad.logItems.size());
        assertEquals("l48", ad.logItems.get(0).message);
        assertEquals(951, ad.getItemCount());
        // Raising levelFilter and sending message 3 makes the handler rebuild the visible list,
        // which now includes the debug line (952).
        ad.levelFilter = 4;
        ad.handler.sendEmptyMessage(3);
        idle();
        assertEquals(952, ad.getItemCount());

        assertTrue(a.onSupportNavigateUp());
        assertTrue(a.isFinishing());
        // Walking the lifecycle down to destroy must remove the adapter from VpnLogger's static
        // receiver list, which is shared by every test.
        c.pause().stop().destroy();
        assertFalse(VpnLogger.logReceivers.contains(ad));
    }
}
