/*
 * Plain serializable settings holder; disallowedApps starts as an empty list, so readers can
 * iterate it without a null check.
 */
package core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a V2Ray host needs to run one connection; sent to the host as an intent extra.
 */
public class ConnectionParams implements Serializable {
    public String sessionName;
    public ArrayList<String> disallowedApps = new ArrayList<>();
    public int localPort;
    public boolean reportTraffic;
    public String config;
    public String address;
    public int port;
}
