/*
 * Dialog click listener whose handler does nothing for any button.
 */
package romz.dev.vpn.activities;

import android.content.DialogInterface;

public final class EmptyDialogClickListener
        implements DialogInterface.OnClickListener {

    public EmptyDialogClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {}
}
