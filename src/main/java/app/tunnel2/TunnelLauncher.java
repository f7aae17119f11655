/*
 * Starts a native executable from the app's native library directory with a JSON config built from
 * AppPreferences, and streams its output to a TunnelCallback through two KeepAliveThread pumps.
 * run() first resolves the configured host and schedules a VpnTask retry when the failure text
 * holds a fixed marker. It then writes fileContents to a file, builds and writes the JSON config,
 * starts the process and blocks until it exits. interrupt() stops both pumps, destroys the process
 * and deletes configFile, and it shares the object lock with the start step, so an interrupt never
 * leaves a process running.
 */
package app.tunnel2;

import android.content.Context;
import android.content.SharedPreferences;

import app.tunnel.TunnelCallback;
import app.tunnel.VpnTask;
import app.vpn.status.AppPreferences;
import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import stream.KeepAliveThread;

// ─── Orchestrator ────────────────────────────────────────────────────────────
// Resolves the host, writes the JSON config and runs the native binary with it.

public final class TunnelLauncher extends Thread {

    public final Context context;
    public final TunnelCallback callback;
    public final String filesDirPath;
    /**
     * This path is passed to the executable inside the JSON; which of two fixed suffixes it gets
     * depends on whether writing fileContents succeeded.
     */
    public String configPath;
    public Process process;
    public final AppPreferences settings;
    /**
     * Both pumps are created and started by run() and stopped by interrupt(), which sets stopped,
     * interrupts them and clears the field.
     */
    public KeepAliveThread stdoutPump;
    public KeepAliveThread stderrPump;
    public JSONObject configJson;
    public File configFile;
    /**
     * Fixed text written to a file in the files directory on every run, before the JSON config is
     * built.
     */
    public final String fileContents = new ObfuscatedString(new long[]{-378197525429689394L, 7806873408430407341L,
            8363343791043419089L, 1489384842311518795L, 2089619520158058191L, 2196529340357350038L,
            4542784360109687961L, 2636066556023664279L, 7876449080508020550L, 6722749487819151617L,
            -6863828807730653474L, -845004441476895417L, 6197893232125457171L, 3856165671527752908L,
            8570385416810470757L, -572810603489700999L, 5070706287196948361L, 2224913981916531397L, 463729474938600985L,
            -5259403373524863891L, 6288352427706622574L, 3522908302185643978L, -5465227273262097222L,
            -2326944935489133824L, -7732681884793052365L, 2573299416140938679L, 3428192283070583486L,
            -8257012909737885867L, 2311187577067502583L, 7151569513724783693L, 5359327093204454738L,
            5573684956066720719L, 2716936337324083334L, -8000099104164116563L, 8367728849541623365L,
            1782242983892452335L, 9174501295250838737L, 6557040362406347090L, 5689607175844113293L,
            -8966270959704919331L, -870556876184069179L, 8937586157296924442L, -1647754321142441334L,
            -5676656364786811554L, -7643015692050576149L, 7116593105404767058L, 2316563494556700939L,
            -2659142104903672180L, -4259562335120030824L, 4702030035068046188L, -2495015736730994689L,
            -6273526004626627436L, 774170005329390280L, -897501552462559623L, 5779899209696797846L,
            -8814359976805054041L, 1328331025185483370L, -6433484916170297016L, 8640551597079405856L,
            -8244894597831443239L, -5751871801716645535L, 7597997130346118247L, -2818243772574412294L,
            7334800543391903770L, 3723254070619221977L, -744087702862954776L, 1502279876609345590L,
            1932774052688692225L, 6104014249419292546L, 480718084347759229L, 7144893676506550077L, 8772254932983035172L,
            5274456820140697033L, 1387403824892983294L, -2051089950718752138L, 8449162882594204827L,
            8073496619600937656L, -2076657823705695511L, 5431025021486124052L, -1650261646382338838L,
            -8378260590971745870L, -4138764986151857022L, 1436605175084112386L, -1163434062135436191L,
            -14598035170512788L, 2128406608844170767L, -3558691236112642440L, 4088429654433853091L,
            -4700439319632722571L, 915251375014564453L, -7050689030980453062L, 1433484939366612961L,
            -6474330653269236223L, -3416098802084382548L, 6442613390160832207L, -8981557626543253799L,
            8981311500444317217L, -1740545647482535303L, 48257510595996590L, 412506297023291248L, 9119434037240191137L,
            3066187541908153470L, 2487946954309847994L, 6929341543547047981L, -1446470150076502647L,
            -2514152334888879573L, -6460878303434979488L, -991771676588016200L, 4586230248924698449L,
            -8414851372249019969L, -1727595749621676641L, -1854371562072729773L, 5869166234046268187L,
            7676225465555326131L, 2720598930624191929L, 8236070188938070329L, 3988348196965472308L,
            2081250831611188481L, 1538425654312099751L, -1865575376108219235L, -109899829141163565L,
            865280140559281882L, 8668681881878722871L, 5008669042250626341L, -4246923680473834657L,
            -5399157088611118394L, -1350564142050380273L, 8955033012950249739L, 8800760195891145608L,
            -8478129068541940498L, -7843890783411911803L, 6406045004595000811L, 4080851568131221090L,
            -3358967231408149522L, -1420404496089930343L, -6625548664744024440L, -6204934791718156469L,
            -2835394238467818933L, -5939922013174011732L, 2494517409593806859L, -1796310371580190795L,
            -6097664592605086707L, 4123151403059509102L, 6684051345966841992L, 882771601585687584L,
            -6880869227404915737L, -1327333336116800177L, -171075411594450291L, -6530474568174204195L,
            1516742172678340426L, 1327157792204721219L, 8504493265789968293L, 5257309097980938092L,
            2171152339831852299L, 8627948050991400847L, -2518579779655400604L, -1548282680608360852L,
            4003459027315170324L, 5102837464670244003L, -6907317057204251597L, 5196002233239595992L,
            8029137408889257995L}).toString();

    public TunnelLauncher(Context context, TunnelCallback callback) {
        this.context = context;
        // The files directory path is read once here, so every file this class writes sits
        // directly under it.
        filesDirPath = context.getFilesDir().getPath();
        settings = new AppPreferences(context);
        this.callback = callback;
    }

    /**
     * PrintWriter(File) truncates an existing file, so the content replaces it entirely; any
     * failure is printed and reported as false instead of being thrown.
     */
    public static boolean writeFile(File target, String content) {
        try {
            PrintWriter writer = new PrintWriter(target);
            writer.write(content);
            writer.flush();
            writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void scheduleRetry() {
        // The retry runs on a new thread, with this launcher and the value 6 passed to VpnTask, so
        // run() goes on without waiting for it.
        new Thread(new VpnTask(this, 6)).start();
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────

    @Override
    public final synchronized void interrupt() {
        // Each field is cleared after its pump is stopped, so a second call to interrupt() skips
        // pumps that are already stopped.
        if (stdoutPump != null) {
            stdoutPump.stopped = true;
            stdoutPump.interrupt();
            stdoutPump = null;
        }
        if (stderrPump != null) {
            stderrPump.stopped = true;
            stderrPump.interrupt();
            stderrPump = null;
        }
        if (process != null) {
            process.destroy();
            process = null;
        }
        // The JSON file is deleted only after the process that reads it has been destroyed; the
        // result of delete is ignored.
        if (configFile != null && configFile.exists()) {
            configFile.delete();
        }
        // Sets the flag that run() checks inside the lock, and wakes a waitFor() in progress with
        // InterruptedException.
        super.interrupt();
    }

    // ── Main orchestration ────────────────────────────────────────────────────

    @Override
    public final void run() {
        AppPreferences cfg = settings;

        // Resolve the host to its first IPv4 address
        String host = cfg.getHost();
        // Starts empty, so when the host is unknown the loop has nothing to scan and ipv4 stays
        // null.
        InetAddress[] addrs = new InetAddress[0];
        try {
            addrs = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            int len = addrs.length;
            Inet4Address ipv4 = null;
            for (int i = 0; i < len; i++) {
                if (addrs[i] instanceof Inet4Address) {
                    ipv4 = (Inet4Address) addrs[i];
                    break;
                }
            }
            // The result is discarded; when no IPv4 address was found, ipv4 is null, so this
            // throws NullPointerException and the catch below runs.
            ipv4.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = String.valueOf(e);
            String retryMarker = new ObfuscatedString(new long[]{5175682743223880871L, -3244532833712216028L, -3394788724273863434L, -2579676448009668775L, -5902984003436215449L}).toString();
            // Only an exception whose string form contains the marker logs a message and schedules
            // a retry; in every case run() goes on to write the config and start the binary.
            if (errMsg.contains(retryMarker)) {
                VpnLogger.logInfo(new ObfuscatedString(new long[]{1570012044188020038L, -3990128262109919169L, 2233393247041802311L, 8926771379474746111L, 6650885859484705439L, 5886103174071178961L, 3654802420406406943L, -6751833993531581957L, -7989605932255096940L}).toString());
                scheduleRetry();
            }
        }

        // Write the config and start the native binary
        File jsonFile = new File(filesDirPath, new ObfuscatedString(new long[]{2610363001015761044L, 3959674169309903873L, 3400731839233531388L}).toString());
        // configFile is set before anything is written so that interrupt() can delete the file
        // from this point on.
        configFile = jsonFile;

        String contentsPath = new File(filesDirPath, new ObfuscatedString(new long[]{-2246077157967854044L, 8416055560637656773L, 4046419302748667761L}).toString()).getAbsolutePath();
        // On success configPath is the files directory plus one fixed suffix, and on failure plus
        // another; the concatenation calls toString on the suffix object implicitly.
        if (writeFile(new File(contentsPath), fileContents)) {
            configPath = filesDirPath + new ObfuscatedString(new long[]{746498675567792315L, -5295235166224714812L, 3502388195066484725L});
        } else {
            configPath = filesDirPath + new ObfuscatedString(new long[]{-6559142147644452150L, -2184179623563062049L, -1672451463111526816L});
        }

        String serverHost = cfg.getHost();
        SharedPreferences pref = cfg.prefs;
        // The server string is the host, a fixed separator and a stored value that falls back to a
        // fixed default when its key is absent.
        String fullServer = serverHost + new ObfuscatedString(new long[]{4437576809251329931L, -6069374312160059510L}).toString() + pref.getString(new ObfuscatedString(new long[]{-5534960917297182496L, 7748714645807057343L}).toString(), new ObfuscatedString(new long[]{7685092354740191955L}).toString());
        // Both stored values are read under fixed keys with fixed defaults, so a config is
        // complete even when the preferences were never written.
        String firstStored = pref.getString(new ObfuscatedString(new long[]{6925184543683460603L, 3425696648424792363L}).toString(), new ObfuscatedString(new long[]{-6776884886008997554L}).toString());
        String secondStored = pref.getString(new ObfuscatedString(new long[]{-5627473800402021153L, 1114883292923744115L}).toString(), new ObfuscatedString(new long[]{-6765400587453260893L}).toString());
        String firstNestedValue = new ObfuscatedString(new long[]{-997584970223155074L, 8542512240216412366L, 4259014641308063952L}).toString();
        String secondNestedValue = new ObfuscatedString(new long[]{-4568982168160005591L, 7897858833993628319L, -1487448870678855834L}).toString();
        try {
            // A new object is built on every run; the catch only prints, so if a put throws, the
            // object as built so far is still written below.
            configJson = new JSONObject();
            configJson.put(new ObfuscatedString(new long[]{-3397770439205194656L, -7429896320250955531L}).toString(), fullServer);
            configJson.put(new ObfuscatedString(new long[]{-3231371885711135219L, 2298209672510292030L}).toString(), firstStored);
            configJson.put(new ObfuscatedString(new long[]{-3318549979499247491L, -3524807798362604569L}).toString(), secondStored);
            // These integers and the boolean below are fixed in code; only the server string, the
            // two stored values and configPath can differ between runs.
            configJson.put(new ObfuscatedString(new long[]{448647300409186061L, 8068198877309309683L}).toString(), 1);
            configJson.put(new ObfuscatedString(new long[]{5703324947149745599L, -6052401553117171405L, -7274079372839528396L}).toString(), 2);
            configJson.put(new ObfuscatedString(new long[]{5979610704104915094L, -4425921244285891296L}).toString(), 3);
            configJson.put(new ObfuscatedString(new long[]{-5842607320138637633L, 7703320323405478672L, -6394267938977642499L}).toString(), 1);

            JSONObject firstNested = new JSONObject();
            firstNested.put(new ObfuscatedString(new long[]{-9058408165465583205L, -6150639457940887168L}).toString(), firstNestedValue);
            configJson.put(new ObfuscatedString(new long[]{4576495974020893324L, 867063636411551445L}).toString(), firstNested);

            JSONObject secondNested = new JSONObject();
            secondNested.put(new ObfuscatedString(new long[]{7665761025615732354L, -4108753221099553551L}).toString(), secondNestedValue);
            configJson.put(new ObfuscatedString(new long[]{3963852978143188917L, 3805171718776849550L}).toString(), secondNested);

            configJson.put(new ObfuscatedString(new long[]{6052640779244225582L, -5635184262136207119L}).toString(), true);
            configJson.put(new ObfuscatedString(new long[]{-5274623092976888929L, -4017279271000136502L}).toString(), configPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the JSON cannot be written, no process is started, and interrupt() on this thread
        // deletes any file that exists and sets the interrupt flag.
        if (writeFile(jsonFile, configJson.toString())) {
            // The executable is taken from the directory where the app's packaged native libraries
            // are installed, not from the files directory.
            String nativeDir = context.getApplicationInfo().nativeLibraryDir;
            String exeName = new ObfuscatedString(new long[]{-4804448803409005400L, -4559129105774506858L, 7998095487582832127L}).toString();
            String exePath = new File(nativeDir, exeName).getAbsolutePath();

            String mode = new ObfuscatedString(new long[]{7774257628165600889L, 2260142730567742072L}).toString();
            String flag = new ObfuscatedString(new long[]{-6998954042703314405L, -7526873116109625108L}).toString();
            // The command is the executable, two fixed arguments and the absolute path of the JSON
            // file just written.
            String[] runCmd = {exePath, mode, flag, configFile.getAbsolutePath()};

            // One callback, created with this thread and the value 7, is shared by both pumps.
            TunnelCallback cb = new TunnelCallback(this, 7);

            try {
                Process started;
                // interrupt() takes the same lock, so it runs either before the start, and then
                // no process is started, or after it, and then it destroys the process.
                synchronized (this) {
                    if (isInterrupted()) throw new InterruptedException();
                    ProcessBuilder builder = new ProcessBuilder(runCmd);
                    // With the error stream merged into stdout, the stream read by stderrPump ends
                    // at once, and all output reaches the callback through stdoutPump.
                    builder.redirectErrorStream(true);
                    process = builder.start();

                    InputStream stdout = process.getInputStream();
                    stdoutPump = new KeepAliveThread(stdout, cb);

                    InputStream stderr = process.getErrorStream();
                    stderrPump = new KeepAliveThread(stderr, cb);

                    // stopped is cleared before each start so that neither pump begins in the
                    // stopped state.
                    stdoutPump.stopped = false;
                    stdoutPump.start();
                    stderrPump.stopped = false;
                    stderrPump.start();
                    started = process;
                }

                // Waiting happens outside the lock so interrupt() can run during the wait; the
                // InterruptedException it raises is caught and printed like any other failure.
                started.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the JSON write failed: interrupt() deletes any file that exists and
            // sets the flag, and no process is started.
            interrupt();
        }
    }
}
