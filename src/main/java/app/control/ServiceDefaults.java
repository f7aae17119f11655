/*
 * Static holders: the shared DefaultProvider, a listener that starts null, and an isEnabled flag
 * the static initializer fixes to true.
 */
package app.control;

import core.ConnectionParams;

public abstract class ServiceDefaults {
	public static final DefaultProvider defaultProvider = DefaultProvider.INSTANCE;
	public static ConnectionParams listener = null;
	public static final boolean isEnabled;

	static {
		ConnectionState state = ConnectionState.CONNECTED;
		isEnabled = true;
	}
}
