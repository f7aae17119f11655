/*
 * An Activity that lists one folder at a time and returns a file to its caller. showFolder
 * rebuilds entries and the adapter's names in the same order, so a list position indexes both.
 * onItemClick either opens a folder or records selectedFile. The OK button is enabled only when
 * there is something to return: a selected file in list mode, or a non-empty name in input mode.
 */
package romz.dev.vpn.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tpv.plus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File browser started for a result (requests 2 and 3 of OpenVPNClient). Tapping a folder opens
 * it, tapping a file selects it; the buttons are FileDialogClickListener's: OK returns the
 * selected file (or, in name input, the typed name in the current folder), New switches to name
 * input, Cancel returns RESULT_CANCELED.
 */
public class FileDialog extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

    /**
     * The file OK returns in list mode; it is reset to null whenever a folder is shown.
     */
    public File selectedFile;
    public View inputGroup;
    public View listGroup;
    public InputMethodManager inputMethodManager;
    public Button okButton;
    public EditText nameInput;
    public String basePath;
    public TextView pathText;
    public ListView listView;
    /**
     * Runs parallel to the adapter's names: index i in both refers to the same row.
     */
    public final ArrayList<File> entries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog);
        pathText = findViewById(R.id.fd_path);
        listView = findViewById(R.id.fd_list);
        listGroup = findViewById(R.id.fd_list_group);
        inputGroup = findViewById(R.id.fd_input_group);
        nameInput = findViewById(R.id.fd_name_input);
        okButton = findViewById(R.id.fd_ok);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        listView.setOnItemClickListener(this);
        okButton.setOnClickListener(this);
        findViewById(R.id.fd_new).setOnClickListener(new FileDialogClickListener(this, 1));
        findViewById(R.id.fd_cancel).setOnClickListener(new FileDialogClickListener(this, 2));
        nameInput.addTextChangedListener(this);
        inputGroup.setVisibility(View.GONE);

        File start = Environment.getExternalStorageDirectory();
        // Falls back to the root folder when external storage is missing or cannot be read.
        if (start == null || !start.canRead()) {
            start = new File("/");
        }
        showFolder(start);
    }

    public void showFolder(File folder) {
        basePath = folder.getPath();
        // A file picked in the previous folder no longer applies, so OK stays disabled until a new
        // file is tapped.
        selectedFile = null;
        okButton.setEnabled(false);
        pathText.setText(basePath);

        entries.clear();
        ArrayList<String> names = new ArrayList<>();
        // Only the root has no parent, so the ../ row is left out there alone. For example, in
        // /sdcard the first row leads to /.
        File parent = folder.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add("../");
        }
        // listFiles returns null on an I/O error or when access is denied; the list then holds
        // only the ../ row.
        File[] children = folder.listFiles();
        if (children != null) {
            // Arrays.sort uses File.compareTo, which on Android compares paths case-sensitively.
            // For example, Zeta sorts before alpha.
            Arrays.sort(children);
            // folders first, then files
            for (File child : children) {
                if (child.isDirectory()) {
                    entries.add(child);
                    names.add(child.getName() + "/");
                }
            }
            for (File child : children) {
                if (!child.isDirectory()) {
                    entries.add(child);
                    names.add(child.getName());
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            // Tapping an unreadable folder does nothing; the current listing and selection stay as
            // they are.
            if (file.canRead()) {
                showFolder(file);
            }
        } else {
            selectedFile = file;
            pathText.setText(file.getPath());
            okButton.setEnabled(true);
        }
    }

    // OK returns the selected file, or the typed name while name input is shown.
    @Override
    public void onClick(View view) {
        // Action 3 handles a typed name and action 0 the selected file. The mode is checked when
        // the button is tapped, so the same button serves both modes.
        int action = inputGroup.getVisibility() == View.VISIBLE ? 3 : 0;
        new FileDialogClickListener(this, action).onClick(view);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves name input and restores the list-mode rule for OK; only a second Back
        // closes the dialog.
        if (inputGroup.getVisibility() == View.VISIBLE) {
            inputGroup.setVisibility(View.GONE);
            listGroup.setVisibility(View.VISIBLE);
            okButton.setEnabled(selectedFile != null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // In input mode OK needs at least one character. For example, clearing the field disables
        // it again.
        okButton.setEnabled(s.length() > 0);
    }
}
