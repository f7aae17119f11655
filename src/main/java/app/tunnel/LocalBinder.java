/*
 * A final subclass of android.os.Binder that adds no fields or methods of its own.
 */
package app.tunnel;

import android.os.Binder;

public final class LocalBinder extends Binder {

}
