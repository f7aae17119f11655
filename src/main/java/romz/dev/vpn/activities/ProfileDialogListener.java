/*
 * Dialog button handler for profile and proxy actions, chosen by action code. The first
 * constructor serves kinds 0 and 1, reading typed text from an EditText to create a connect
 * shortcut or rename a profile. The second fixes the kind at 2 and removes the named entry from a
 * ProxyList, saves it and resets the UI. Only the positive button acts in every kind.
 */
package romz.dev.vpn.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import net.openvpn.openvpn.ProxyList;

public final class ProfileDialogListener implements DialogInterface.OnClickListener {

    /**
     * Set to 0 or 1 by the first constructor and fixed at 2 by the second, with target holding an
     * EditText or a ProxyList to match.
     */
    public final int action;
    public final OpenVPNClient client;
    public final String name;
    /**
     * Typed as Object so both constructors can share it; each branch casts it back, and an action
     * that does not match the target type throws ClassCastException.
     */
    public final Object target;

    public ProfileDialogListener(OpenVPNClient client, String profileName, EditText renameInput, int action) {
        this.action = action;
        this.client = client;
        this.name = profileName;
        this.target = renameInput;
    }

    public ProfileDialogListener(OpenVPNClient client, ProxyList proxyList, String profileName) {
        this.action = 2;
        this.client = client;
        this.target = proxyList;
        this.name = profileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        String name = this.name;
        OpenVPNClientBase base = this.client;
        Object target = this.target;
        switch (action){
            case 0:
                EditText shortcutNameInput = (EditText) target;


                // Negative or neutral clicks let the dialog close with nothing changed.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    String newName = shortcutNameInput.getText().toString();
                    // The typed text is passed as is, so an empty field gives an empty shortcut
                    // name; no trimming or check happens here.
                    base.createConnectShortcut(name, newName);
                }

                break;
            case 1:
                EditText renameInput = (EditText) target;


                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String newName = renameInput.getText().toString();
                    base.submitRenameProfileIntent(name, newName);
                }

                break;
            default:
                ProxyList proxyList = (ProxyList) target;



                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // A null list, possible through the second constructor, turns the click into a
                    // no-op instead of a failure.
                    if (proxyList != null){
                        proxyList.remove(name);
                        proxyList.save();

                        // The UI reset runs only after the removal has been saved, and only when a
                        // list existed.
                        base.gen_ui_reset_event(false);
                    }

                }
                break;
        }
    }
}
