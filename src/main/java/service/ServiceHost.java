/*
 * Four callbacks; isHandled returns whether this host accepts a given request code.
 */
package service;

import android.app.Service;

/**
 * What a tunnel owner offers the code that drives it (app.tunnel2.ServiceController).
 */
public interface ServiceHost {
    void onAttach();

    Service getService();

    void onRevoke();

    boolean isHandled(int requestCode);
}
