/*
 * Builds a list of profile configurations from one of two sources, chosen by an exact path string:
 * the app's assets or the service's private files. loadConfigs lists the source's file names and
 * keeps those that AppUtils.isProfileFile accepts. It reads each one through the service and
 * evaluates the text with ClientAPI_OpenVPNClient.eval_config_static, adding a ProfileConfig only
 * when evaluation reports no error. The list is a raw ArrayList, and findByName casts every
 * element to ProfileConfig, so only ProfileConfig objects may be added.
 */
package vpn;

import android.util.Log;

import com.panda912.muddy.ObfuscatedString;

import java.io.IOException;
import java.util.ArrayList;

import net.openvpn.openvpn.ClientAPI_Config;
import net.openvpn.openvpn.ClientAPI_EvalConfig;
import net.openvpn.openvpn.ClientAPI_OpenVPNClient;

import romz.dev.vpn.service.OpenVPNService;
import romz.dev.vpn.utils.AppUtils;

public final class ConfigList extends ArrayList {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Used for the asset listing, the private file listing and each file read, and passed on to
     * every ProfileConfig built here.
     */
    public final OpenVPNService service;

    public ConfigList(OpenVPNService service) {
        this.service = service;
    }

    /**
     * Only two path values are accepted; any other path throws VpnException before anything is
     * read. Files that fail the AppUtils.isProfileFile check are skipped.
     */
    public static void loadConfigs(ConfigList configList, String path) throws IOException {
        String sourceName;
        String[] fileNames;
        boolean isFileOrDirectory;
        // The path must equal one of two fixed strings exactly. The flag set in each branch is
        // false for assets and true for private files, and it is stored in each ProfileConfig.
        if (path.equals(new ObfuscatedString(new long[]{-7412284499743430142L, 3647884329284247983L}).toString())) {
            sourceName = new ObfuscatedString(new long[]{-888259047752379185L, -1480675689734824009L}).toString();
            // An IOException from listing assets is not caught, so it leaves the method. An empty
            // listing adds nothing.
            fileNames = configList.service.getResources().getAssets().list(new ObfuscatedString(new long[]{702832662757915424L}).toString());
            isFileOrDirectory = false;
        } else if (path.equals(new ObfuscatedString(new long[]{5572889584574582812L, 7867569110108030835L}).toString())) {
            sourceName = new ObfuscatedString(new long[]{-1097115753794033123L, 3294056889123732168L, -4548369121158257933L, 2014696212003776566L}).toString();
            // Context.fileList names only the top-level files in the service's private directory
            // and can return an empty array, which adds nothing.
            fileNames = configList.service.fileList();
            isFileOrDirectory = true;
        } else {
            throw new VpnException();
        }
        for (String fileName : fileNames) {
            if (AppUtils.isProfileFile(fileName)) {
                String profileContent;
                try {
                    // readFile receives the original path and the file name. sourceName is only
                    // used to label log messages.
                    profileContent = configList.service.readFile(path, fileName);
                } catch (IOException e) {
                    String tag = new ObfuscatedString(new long[]{-6206559649906931238L, -6834770809309198430L, -5313353068163951258L}).toString();
                    String format = new ObfuscatedString(new long[]{4268736252442327008L, 3980770603728087847L, -4193784150462688138L, -2897405490388999078L, 2282260347538696306L, -1510482344678941707L}).toString();
                    Object[] args = {fileName, sourceName};
                    Log.i(tag, String.format(format, args));
                    // A read failure is only logged. The null content still goes on to evaluation,
                    // and an exception there skips only this file.
                    profileContent = null;
                }
                try {
                    ClientAPI_Config config = new ClientAPI_Config();
                    config.setContent(profileContent);
                    // Called statically, so no client instance is needed. The result carries an
                    // error flag and a message that are checked next.
                    ClientAPI_EvalConfig evalConfig = ClientAPI_OpenVPNClient.eval_config_static(config);
                    if (evalConfig.getError()) {
                        String tag = new ObfuscatedString(new long[]{8944519306797923550L, -8860012312430543103L, 332171426771275102L}).toString();
                        String format = new ObfuscatedString(new long[]{-4004214812225121102L, -8156794933887029031L, -7805889265558698346L, -8437696658275390500L, 3279217020858234537L}).toString();
                        Object[] args = {fileName, evalConfig.getMessage()};
                        Log.i(tag, String.format(format, args));
                    } else {
                        // Each accepted file becomes one entry, in the order the source listed it.
                        // The evaluation result is kept together with the path and file name.
                        configList.add(new ProfileConfig(configList.service, path, fileName, isFileOrDirectory, evalConfig));
                    }
                } catch (Exception e) {
                    String tag = new ObfuscatedString(new long[]{7507542400515787701L, 1916218216126564071L, -2798700859220250911L}).toString();
                    String message = new ObfuscatedString(new long[]{1562038422968779044L, -2835445611605085614L, 4781954649653414659L, -813551968755675147L, 5828919739792769761L, -375246839116387538L}).toString();
                    Log.e(tag, message, e);
                    // An exception skips only this file; loading moves on to the next one.
                    continue;
                }
            }
        }
    }

    /**
     * Linear search on name that returns the first match. A null name or no match returns
     * null.
     */
    public final ProfileConfig findByName(String name) {
        if (name != null) {
            for (Object item : this) {
                ProfileConfig config = (ProfileConfig) item;
                // The comparison is name.equals(config.name), so an entry whose name is null never
                // matches.
                if (name.equals(config.name)) {
                    return config;
                }
            }
        }
        return null;
    }
}
