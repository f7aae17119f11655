/*
 * Fills the form from AppPreferences. On tap, it writes the trimmed user name and the password to
 * two places: AppPreferences, and the default SharedPreferences under OpenVPNClient's key names.
 * It then clears the logged-in flag and finishes, so the stored login stays unconfirmed until the
 * next account check.
 */
package romz.dev.vpn.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tpv.plus.R;

import app.vpn.status.AppPreferences;

/**
 * Account login: stores the user name and password the main screen connects and checks the
 * account with. Only a valid reply of the account check (ControlCallback) logs the user in.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText usernameEdit;
    public EditText passwordEdit;
    public AppPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        settings = AppPreferences.get(this);
        usernameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        usernameEdit.setText(settings.getUsername());
        passwordEdit.setText(settings.getPassword());
        ((Button) findViewById(R.id.login_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the user name is trimmed; spaces in the password are kept as typed.
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // A name made only of spaces counts as empty after trimming.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Enter user name and password", Toast.LENGTH_SHORT).show();
            return;
        }
        settings.setUsername(username);
        settings.setPassword(password);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(OpenVPNClient.usernamePrefKey, username)
                .putString(OpenVPNClient.passwordPrefKey, password).apply();
        // New credentials reset the flag, so an earlier valid check never vouches for them.
        settings.setLoggedIn(false);
        finish();
    }
}
