/*
 * Handles the file dialog's buttons by an action code fixed at construction, reading and writing
 * the dialog's public fields. Code 0 returns the selected file's path and code 1 switches to a
 * name-entry view. Code 2 cancels, and any other code returns a path built from the base path and
 * the typed name. Each returned path is put under two extra keys on the dialog's own launching
 * intent before the dialog finishes.
 */
package romz.dev.vpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.panda912.muddy.ObfuscatedString;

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
                // With no file selected, the press does nothing and the dialog stays open.
                if (dialog.selectedFile != null) {
                    Intent res = dialog.getIntent();
                    res.putExtra(new ObfuscatedString(new long[]{-6454781030627009634L, -5157299748519479213L, 8981248363482277751L}).toString(), dialog.selectedFile.getPath());
                    // Both extras carry the same path, so a reader of either key gets it.
                    res.putExtra(new ObfuscatedString(new long[]{-8370465182507941820L, -7334345525332461385L, 8494204769072180887L}).toString(), dialog.selectedFile.getPath());
                    dialog.setResult(Activity.RESULT_OK, res);
                    dialog.finish();
                }
                break;
            }
            case 1: {
                dialog.inputGroup.setVisibility(View.VISIBLE);
                dialog.listGroup.setVisibility(View.GONE);
                // The keyboard is hidden using the clicked view's window token, and OK is then
                // disabled while the name view is shown.
                dialog.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                dialog.okButton.setEnabled(false);
                // The name field is set to a fixed string and focused for typing.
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
                // An empty name leaves the dialog open with no result.
                if (dialog.nameInput.getText().length() > 0) {
                    Intent result = dialog.getIntent();
                    // The path is basePath, then a fixed string, then the typed name.
                    result.putExtra(new ObfuscatedString(new long[]{-6454781030627009634L, -5157299748519479213L, 8981248363482277751L}).toString(), dialog.basePath + new ObfuscatedString(new long[]{-7933788694277278510L, -7702308832718276687L}).toString() + dialog.nameInput.getText());
                    // The second key copies the first key's value, matching the two-key result of
                    // code 0.
                    result.putExtra(new ObfuscatedString(new long[]{-8370465182507941820L, -7334345525332461385L, 8494204769072180887L}).toString(), result.getStringExtra(new ObfuscatedString(new long[]{-6454781030627009634L, -5157299748519479213L, 8981248363482277751L}).toString()));
                    dialog.setResult(Activity.RESULT_OK, result);
                    dialog.finish();
                }
                break;
            }
        }
    }
}
