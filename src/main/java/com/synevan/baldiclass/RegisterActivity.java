/*
 * Collects a name, e-mail and password, checks them on the device and posts a user_register
 * request through ApiHelper. A blocking progress dialog covers the request. The server's message
 * is shown afterwards, and the screen closes only when the reply's success flag is "1".
 */
package com.synevan.baldiclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synevan.asynctask.ApiHelper;
import com.synevan.interfaces.ForgotPasswordListener;
import com.synevan.utils.ActivityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Sign-up: name, e-mail and password, checked like the login form, then back to login.
 */
public class RegisterActivity extends AppCompatActivity {
    private EditText nameInput, emailInput, passwordInput;
    private ActivityHelper activityHelper;
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activityHelper = new ActivityHelper(this);
        activityHelper.setupNavigationBar(getWindow());
        activityHelper.setupStatusBar(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the form can't be sent twice while a request runs.
        progressDialog.setCancelable(false);
        nameInput = findViewById(R.id.et_register_name);
        emailInput = findViewById(R.id.et_register_email);
        passwordInput = findViewById(R.id.et_register_password);
        Button registerButton = findViewById(R.id.button_register);
        registerButton.setBackground(activityHelper.createRoundedBackground(getResources().getColor(R.color.colorPrimary)));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    private void attemptRegister() {
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Fields are checked from the bottom of the form up, so the last assignment leaves the
        // top-most invalid field here to take focus.
        EditText invalid = null;
        // A password ending in a space is rejected; an empty password is checked after this and
        // its message replaces this one.
        if (password.endsWith(" ")) {
            passwordInput.setError(getString(R.string.pass_end_space));
            invalid = passwordInput;
        }
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.cannot_empty));
            invalid = passwordInput;
        }
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.cannot_empty));
            invalid = emailInput;
        } else if (!email.contains("@") || email.contains(" ")) {
            emailInput.setError(getString(R.string.error_invalid_email));
            invalid = emailInput;
        }
        // Checked last so it wins focus: with an empty name and a bad e-mail, both fields show
        // errors but focus goes to the name.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.cannot_empty));
            invalid = nameInput;
        }
        if (invalid != null) {
            invalid.requestFocus();
        } else if (activityHelper.isNetworkAvailable()) {
            new ApiHelper(new ForgotPasswordListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String result, String success, String message) {
                    progressDialog.dismiss();
                    // A result other than "1" means the reply could not be read, so the server's
                    // own message is unavailable.
                    if (!result.equals("1")) {
                        Toast.makeText(RegisterActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The server's message is shown for both outcomes, but the screen closes only
                    // on success "1".
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (success.equals("1")) {
                        finish();
                    }
                }
            }, activityHelper.buildRequest("user_register", 0, "", "", "", "", "", "", "", email, password, name, "", "")).execute();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }
}
