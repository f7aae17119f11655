/*
 * Static helpers plus one shared service reference. twoDigits and formatBytes build display text,
 * v2rayAssetPath touches the file system, and the last two test or normalise names.
 */
package romz.dev.vpn.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import romz.dev.vpn.service.OpenVPNService;

/**
 * Small shared helpers: the live OpenVPN service, time and size text, the V2Ray asset folder and
 * profile file names.
 */
public final class AppUtils {
    /**
     * The running OpenVPNService (set in its onCreate, cleared in onDestroy).
     */
    public static OpenVPNService openVpnService;

    /**
     * Two-digit form of a clock field: 7 gives "07".
     */
    public static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Readable size: a byte total, or with perSecond a rate ("1.5 MB/s").
     */
    public static String formatBytes(double bytes, boolean perSecond) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. For example, 1536000
        // bytes becomes 1500, then 1.46, which prints as "1.5 MB". Anything past TB stays in TB.
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        // Plain bytes print with no decimals ("512 B"). Locale.US forces a dot as the decimal
        // separator on every device.
        return String.format(Locale.US, unit == 0 ? "%.0f %s" : "%.1f %s", bytes, units[unit]) + (perSecond ? "/s" : "");
    }

    /**
     * The V2Ray environment folder (geo data), created under the files directory.
     */
    public static String v2rayAssetPath(Context context) {
        File dir = new File(context.getFilesDir(), "assets");
        // mkdirs returns false when the folder already exists, which is the usual case after the
        // first call. The path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * True for a profile file name (ending in ".ovpn").
     */
    public static boolean isProfileFile(String fileName) {
        // Case-sensitive, so "a.OVPN" gives false. Null gives false instead of throwing.
        return fileName != null && fileName.endsWith(".ovpn");
    }

    /**
     * The display name, or null when there is none.
     */
    public static String emptyToNull(String name) {
        // Only "" becomes null; a blank name such as " " passes through unchanged.
        return name == null || name.isEmpty() ? null : name;
    }
}
