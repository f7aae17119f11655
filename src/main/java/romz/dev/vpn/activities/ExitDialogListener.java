/*
 * Dialog button handler that ends the whole process with System.exit(0), whichever button was
 * pressed.
 */
package romz.dev.vpn.activities;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
