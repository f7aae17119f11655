/*
 * Handles a dialog button press according to an action code. Code 0 deletes the profile named by
 * the argument, but only for the positive button. Any other code runs the argument as a Runnable,
 * whichever button was pressed.
 */
package romz.dev.vpn.activities;

import android.content.DialogInterface;

public final class ConfirmDialogClickListener
        implements DialogInterface.OnClickListener {

    public final OpenVPNClientBase client;
    public final int action;
    public final Object argument;

    public ConfirmDialogClickListener(OpenVPNClientBase client, Object argument, int action) {
        this.action = action;
        this.client = client;
        this.argument = argument;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0: {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    client.submitDeleteProfileIntent((String) argument);
                break;
            }
            default: {
                // A null argument is allowed here and is simply skipped.
                Runnable onDone = (Runnable) argument;
                if (onDone != null)
                    onDone.run();
                break;
            }
        }
    }
}
