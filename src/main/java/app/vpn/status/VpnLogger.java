/*
 * Keeps the process-wide connection status and an in-memory log, and pushes both to registered
 * listeners. Status text enters through updateFromText, which derives a ConnectionStatus and a
 * string resource id and passes them via setStatus to notifyStatus; that stores message, detail
 * and status, marks the shared traffic monitor connected on CONNECTED, and calls each status
 * listener. The log helpers build LogItems and hand them to appendLog, which keeps a bounded
 * buffer and posts each item to every log receiver's handler. The static synchronized methods and
 * appendLog share the class lock, so status changes and log appends run one at a time.
 */
package app.vpn.status;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import app.ui.drawer.LogListAdapter;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Vector;

import romz.dev.vpn.utils.ConnectionStatus;
import romz.dev.vpn.utils.LogItem;

public abstract class VpnLogger {
	/**
	 * A Vector, so each single add or remove is synchronized on its own; addStatusListener keeps
	 * duplicates out.
	 */
	public static final Vector<StatusListener> statusListeners = new Vector<StatusListener>();
	/**
	 * Last state sent to listeners; a newly added listener receives these three values straight
	 * away.
	 */
	public static String currentMessage = new ObfuscatedString(new long[]{6939099406497769143L, 1075235773067239909L, 2802935875114272453L}).toString();
	public static String currentDetail = new ObfuscatedString(new long[]{-4030552884959292089L}).toString();
	public static ConnectionStatus currentStatus = ConnectionStatus.DISCONNECTED;

	/**
	 * Oldest entries first; appendLog keeps its size between 1,000 and 1,500 items.
	 */
	public static final LinkedList<LogItem> logBuffer = new LinkedList<LogItem>();
	/**
	 * Each element must be a LogListAdapter, because appendLog casts every one.
	 */
	public static final Vector<LogListener> logReceivers = new Vector<LogListener>();

	static {
		new ObfuscatedString(new long[]{1084047132423335858L, -291615165474974214L, 6502036597137863844L}).toString();
		new ObfuscatedString(new long[]{-8857550449468761608L, 9175583116695159257L}).toString();
		new ObfuscatedString(new long[]{-351233009656188678L, 2835964214263828113L, -3697707743807702759L}).toString();
		new ObfuscatedString(new long[]{4120404585734893973L, -5587900921312846754L, -1956129742374074079L}).toString();
		new ObfuscatedString(new long[]{-1313237663133532277L, 7671873322960877213L, 7459053030591798587L}).toString();
		new ObfuscatedString(new long[]{-4287332423044309344L, -5128691474722052332L, -1432958141741550360L}).toString();
		new ObfuscatedString(new long[]{8476781728562211474L, 1121875273543422042L}).toString();
		new ObfuscatedString(new long[]{-5824192018158812382L, 1752224827672505761L}).toString();
		// The field initializers above come first in the source, so logBuffer and logReceivers
		// exist when this call appends the device line as the first log entry.
		logDeviceInfo();
	}

	public static synchronized void addStatusListener(StatusListener statusListener) {
		// A listener already present is neither added again nor sent the state again.
		if (!statusListeners.contains(statusListener)) {
			statusListeners.add(statusListener);
			// Replays the current state so the newcomer need not wait for the next change; this
			// runs under the class lock.
			if (currentMessage != null)
				statusListener.updateState(currentMessage, currentDetail, currentStatus);
		}
	}

	public static synchronized void removeStatusListener(StatusListener statusListener) {
		statusListeners.remove(statusListener);
	}

	/**
	 * A screen that shows the status registers itself here.
	 */
	public static void init(Context context) {
		// Contexts that don't implement StatusListener are ignored.
		if (context instanceof StatusListener)
			addStatusListener((StatusListener) context);
	}

	/**
	 * A tunnel service has stopped: the status becomes DISCONNECTED.
	 */
	public static void onServiceStopped(Service service) {
		// The first argument is the same fixed text that getStateResId maps to
		// R.string.state_disconnected.
		setStatus(new ObfuscatedString(new long[]{-2637815799654679718L, 2547278437850185493L, 7662683947903495698L}).toString(),
				service.getString(R.string.state_disconnected), R.string.state_disconnected, ConnectionStatus.DISCONNECTED);
	}

	/**
	 * Exact, case-sensitive matches checked top to bottom; unmatched text gives
	 * R.string.unknown_state, and a null state throws NullPointerException.
	 */
	public static int getStateResId(String state) {
		if (state.equals(new ObfuscatedString(new long[]{5357943768805172207L, -3416247216397671818L, 4592676328893418068L}).toString()))
			return R.string.state_connecting;
		if (state.equals(new ObfuscatedString(new long[]{8122824064545846994L, -5297630960120680880L}).toString()))
			return R.string.state_nonetwork;
		if (state.equals(new ObfuscatedString(new long[]{3920138591288107061L, 1471944749621262560L, 5958920940092428900L}).toString()))
			return R.string.state_auth;
		if (state.equals(new ObfuscatedString(new long[]{-5932331539852172109L, -512581336267029227L, -4691352333377733675L}).toString()))
			return R.string.state_get_config;
		if (state.equals(new ObfuscatedString(new long[]{5941722943147991181L, 804919891770664801L, 4919505453100448677L}).toString()))
			return R.string.state_assign_ip;
		if (state.equals(new ObfuscatedString(new long[]{-5274397180720585597L, 788140432951601442L, 5104489763052226487L}).toString()))
			return R.string.state_add_routes;
		if (state.equals(new ObfuscatedString(new long[]{-7665744302568902639L, 2776026058702170585L, -6768702757919488019L}).toString()))
			return R.string.state_connected;
		if (state.equals(new ObfuscatedString(new long[]{-2637815799654679718L, 2547278437850185493L, 7662683947903495698L}).toString()))
			return R.string.state_disconnected;
		if (state.equals(new ObfuscatedString(new long[]{7426662622949736368L, -4718496171003014537L, 8134454277029002036L}).toString()))
			return R.string.state_reconnecting;
		if (state.equals(new ObfuscatedString(new long[]{-3441444050489520714L, 8284479665469648897L}).toString()))
			return R.string.state_starting;
		if (state.equals(new ObfuscatedString(new long[]{-4095937198817823759L, -4388111197896561857L}).toString()))
			return R.string.state_stopping;
		if (state.equals(new ObfuscatedString(new long[]{-6759204573482858967L, -5906619444419620258L}).toString()))
			return R.string.state_resolve;
		if (state.equals(new ObfuscatedString(new long[]{-6775661655613920558L, 8601817838584872905L, -6734323893909702924L}).toString()))
			return R.string.state_tcp_connect;
		if (state.equals(new ObfuscatedString(new long[]{-6423687094535930631L, -6411339539097991395L, -3806985689776466797L}).toString()))
			return R.string.state_auth_pending;
		return R.string.unknown_state;
	}

	public static void logDebug(String msg) {
		appendLog(new LogItem(LogLevel.DEBUG, msg));
	}

	public static void logResId(int resourceId) {
		// The item carries a resource id and no text or args; its final level is WARNING.
		LogItem l = new LogItem();
		l.args = null;
		l.message = null;
		l.level = LogLevel.INFO;
		l.timestamp = System.currentTimeMillis();
		l.resourceId = resourceId;
		l.level = LogLevel.WARNING;
		appendLog(l);
	}

	public static void logWarning(String msg) {
		appendLog(new LogItem(LogLevel.WARNING, msg));
	}

	public static void logException(Exception e) {
		// The full stack trace is printed into a string, then formatted together with the
		// exception message into a single WARNING item.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		appendLog(new LogItem(LogLevel.WARNING, String.format(new ObfuscatedString(new long[]{-3995099806143280451L, 8707257748575640969L, 6530601466557896777L}).toString(), e.getMessage(), sw)));
	}

	public static void logInfo(String msg) {
		appendLog(new LogItem(LogLevel.INFO, msg));
	}

	public static void logNoNetwork(Object... obj) {
		// INFO item with the R.string.state_nonetwork resource id; the varargs are stored
		// unchanged as its args.
		LogItem l = new LogItem();
		l.args = null;
		l.message = null;
		l.level = LogLevel.INFO;
		l.timestamp = System.currentTimeMillis();
		l.level = LogLevel.INFO;
		l.resourceId = R.string.state_nonetwork;
		l.args = obj;
		appendLog(l);
	}

	public static void logDeviceInfo() {
		// Joins build fingerprint, hardware, brand, model, product, manufacturer and SDK level,
		// with fixed text between some of them, into one INFO line.
		String s = new ObfuscatedString(new long[]{879415289190919127L, -6872742569453279942L, -5244368340478943555L}).toString();

		s += Build.FINGERPRINT;
		s += Build.HARDWARE;
		s += Build.BRAND;
		s += new ObfuscatedString(new long[]{5775499575812707751L, -4067370467752430035L}).toString();
		s += Build.MODEL;
		s += new ObfuscatedString(new long[]{-7934478942044300685L, -4488615978097459628L}).toString();
		s += Build.PRODUCT;
		s += new ObfuscatedString(new long[]{5862803232373474274L, -6667380604779631096L}).toString();
		s += Build.MANUFACTURER;
		s += new ObfuscatedString(new long[]{3091851161683600863L, -1844906907960546371L, 896777789066271231L}).toString();
		s += Build.VERSION.SDK_INT;
		logInfo(s);
	}

	public static void appendLog(LogItem li) {
		// Same lock as the static synchronized methods, so appends and status changes never
		// overlap.
		synchronized (VpnLogger.class) {
			logBuffer.addLast(li);
			// Trims only past 1,500 and then down to 1,000, so trimming happens once per 500
			// appends rather than on every one; e.g. the 1,501st item drops the 501 oldest.
			if (logBuffer.size() > 1500) {
				while (logBuffer.size() > 1000)
					logBuffer.removeFirst();
			}

			// each receiver gets the item posted to its handler
			for (LogListener ll : logReceivers) {
				// Any other LogListener type makes this cast throw ClassCastException.
				LogListAdapter adapter = (LogListAdapter) ll;
				// A fresh Message per receiver, since a Message already sent can't be queued
				// again; the item travels in a Bundle under a fixed key, with what set to 0.
				Message message = Message.obtain();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putParcelable(new ObfuscatedString(new long[]{-2832434552886306460L, -4588901804133068259L, 6437275150819679903L}).toString(), li);
				message.setData(bundle);
				// Delivery happens later on the handler's thread, outside this lock.
				adapter.handler.sendMessage(message);
			}
		}
	}

	public static synchronized void notifyStatus(String message, String detail, int resid, ConnectionStatus status) {
		// While CONNECTED, this one fixed message is only logged at DEBUG and dropped, leaving the
		// stored state and listeners untouched; a null message throws here.
		if (currentStatus == ConnectionStatus.CONNECTED && message.equals(new ObfuscatedString(new long[]{4228771155011145474L, 91671652155872231L, -5222448492266980635L}).toString())) {
			LogItem li = new LogItem(LogLevel.DEBUG, String.format(new ObfuscatedString(new long[]{3978381786122654872L, -6311503557975887138L, 7580057504404350998L, -3305586081950555892L, 3419747226322563587L, -5708057254968860248L, -3210241751572198055L, 1255843286047871039L}).toString(), message, status.toString(), detail));
			appendLog(li);
			return;
		}
		// All three values are replaced before any listener runs, so a listener added later gets
		// the same state.
		currentMessage = message;
		currentDetail = detail;
		currentStatus = status;
		// Every CONNECTED update restarts connectedSince, so connectedDuration counts from the
		// latest one.
		if (status == ConnectionStatus.CONNECTED)
			TrafficMonitorHolder.getInstance().getMonitor().markConnected();

		// Listeners run on the caller's thread while the class lock is held.
		for (StatusListener sl : statusListeners)
			sl.updateState(message, detail, status);
	}

	public static void updateFromText(String message, String detail) {
		ConnectionStatus status;

		String[] connectingStates = new String[]{
				new ObfuscatedString(new long[]{-2790330209183786126L, -6827462790190615072L}).toString(),
				new ObfuscatedString(new long[]{859073152170020913L, -5553395831556941324L, 6673439337985029578L}).toString(),
				new ObfuscatedString(new long[]{-1630904292018119214L, 4927729702255051396L}).toString(),
				new ObfuscatedString(new long[]{6444685185224962733L, -8152573249715105986L, 2180339682616730306L}).toString(),
				new ObfuscatedString(new long[]{-1050123000050489570L, -5198557729411815361L}).toString(),
				new ObfuscatedString(new long[]{-8905094250935068107L, 4844979354397737482L, 4001015466352938968L}).toString(),
		};

		String[] waitingStates = new String[]{
				new ObfuscatedString(new long[]{-8747243846063907946L, -5933834255460145259L, -2343174133469389645L}).toString(),
				new ObfuscatedString(new long[]{-355348257830095426L, 1907761530767829474L, -6566715856617570695L}).toString(),
				new ObfuscatedString(new long[]{-7148690900248900904L, 2699880739111974706L, 3723170390450934142L}).toString(),
				new ObfuscatedString(new long[]{-3956543166907810299L, 7644317388069662509L, 3099259173658345755L}).toString(),
				new ObfuscatedString(new long[]{-6218881910999654953L, -1037422014750981226L, 4778738169033417430L}).toString(),
		};

		String[] successStates = new String[]{
				new ObfuscatedString(new long[]{4613073360558971205L, 3064267932621621613L, 4494311910241085072L}).toString()
		};

		String[] errorStates = new String[]{
				new ObfuscatedString(new long[]{5486055138143810847L, -3315380544730386050L, -5425785696521692990L}).toString()
		};

		// First pass: the success text gives CONNECTED, the error text NOT_CONNECTED, anything
		// else UNRECOGNIZED; the loops below may then override it.
		if (message.equals(successStates[0])) {
			status = ConnectionStatus.CONNECTED;
		} else if (message.equals(errorStates[0])) {
			status = ConnectionStatus.NOT_CONNECTED;
		} else {
			status = ConnectionStatus.UNRECOGNIZED;
		}

		// A match in the waiting list replaces the first result with WAITING.
		for (int i = 0; i < waitingStates.length; i++) {
			if (message.equals(waitingStates[i])) {
				status = ConnectionStatus.WAITING;
				break;
			}
		}

		// connecting states take precedence over waiting states
		for (int i = 0; i < connectingStates.length; i++) {
			if (message.equals(connectingStates[i])) {
				status = ConnectionStatus.CONNECTING;
				break;
			}
		}

		// The resource id comes from getStateResId, apart from the status chosen here.
		setStatus(message, detail, getStateResId(message), status);
	}

	/**
	 * Adds no logic; Java locks are reentrant, so calling the synchronized notifyStatus under the
	 * same class lock doesn't block.
	 */
	public static synchronized void setStatus(String message, String detail, int resid, ConnectionStatus status) {
		notifyStatus(message, detail, resid, status);
	}

}
