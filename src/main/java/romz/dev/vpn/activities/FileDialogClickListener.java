package romz.dev.vpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.panda912.muddy.ObfuscatedString;

/**
 * One listener for several dialog buttons. Action 0 returns the selected file, 1 opens name input,
 * 2 cancels, and any other value returns a typed name.
 */
public final class FileDialogClickListener
        implements View.OnClickListener {

    public final int action;
    public final FileDialog dialog;

    public FileDialogClickListener(FileDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                // With no selection the press is ignored and the dialog stays open.
                if (dialog.selectedFile != null) {
                    Intent res = dialog.getIntent();
                    // The result reuses the dialog's launching intent, so any extras the caller
                    // put there are returned too.
                    res.putExtra(new ObfuscatedString(new long[]{-2075100419764698832L, -7502797362490337925L, 4370545877525120061L}).toString(), dialog.selectedFile.getPath());
                    dialog.setResult(Activity.RESULT_OK, res);
                    dialog.finish();
                }
                break;
            }
            case 1: {
                // Switches from the file list to name input with OK disabled.
                dialog.inputGroup.setVisibility(View.VISIBLE);
                dialog.listGroup.setVisibility(View.GONE);
                dialog.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                dialog.okButton.setEnabled(false);
                dialog.nameInput.setText(new ObfuscatedString(new long[]{-5269900163834646393L}).toString());
                dialog.nameInput.requestFocus();
                break;
            }
            case 2: {
                dialog.setResult(Activity.RESULT_CANCELED, dialog.getIntent());
                dialog.finish();
                break;
            }
            default: {
                // An empty name is ignored. The returned path is basePath, a fixed joining string
                // and the typed name.
                if (dialog.nameInput.getText().length() > 0) {
                    Intent result = dialog.getIntent();
                    result.putExtra(new ObfuscatedString(new long[]{6281067976905664440L, 2597378389315171964L, -5849163941566714253L}).toString(), dialog.basePath + new ObfuscatedString(new long[]{-7933788694277278510L, -7702308832718276687L}).toString() + dialog.nameInput.getText());
                    dialog.setResult(Activity.RESULT_OK, result);
                    dialog.finish();
                }
                break;
            }
        }
    }
}
