/*
 * Login screen that validates the email and password locally, then posts a "user_login" request
 * through LoginTask. On success it records the user in AppState and sets the logged-in flag
 * through AdManager. The "from" intent extra decides where success leads: "app" just finishes, and
 * anything else, including a missing extra, opens MainActivity first. A "remember me" checkbox
 * chooses between saving the entered credentials and clearing them; saved ones pre-fill the form
 * in onCreate. The skip, sign-up and forgot-password controls move to other activities without
 * logging in.
 */
package com.synevan.baldiclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.library.SmoothCheckBox;

import com.synevan.tasks.LoginTask;
import com.synevan.listeners.LoginListener;
import com.synevan.models.UserInfo;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AdManager;
import com.synevan.utils.AppState;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LoginActivity extends AppCompatActivity {

    EditText emailInput;
    EditText passwordInput;
    Button loginButton, skipButton;
    TextView signupLink, forgotPasswordLink;
    /**
     * The AdManager instance this screen uses for saved credentials and the logged-in flag.
     */
    AdManager credentialStore;
    ActivityHelper activityHelper;
    ProgressDialog progressDialog;
    SmoothCheckBox rememberCheckBox;
    LinearLayout rememberLayout;
    /**
     * Replaced in onCreate by the "from" extra, which is null when the intent carries no such
     * extra.
     */
    private String source = "";

    private boolean isValidEmail(String mEmail) {
        return mEmail.contains("@") && !mEmail.contains(" ");
    }

    private boolean isNotEmpty(String mPassword) {
        return mPassword.length() > 0;
    }

    private void attemptLogin() {

        // Clearing old errors first means only the failures of this attempt are shown.
        emailInput.setError(null);
        passwordInput.setError(null);
        View focusView = null;
        String mEmail, mPassword;
        mEmail = emailInput.getText().toString();
        mPassword = passwordInput.getText().toString();
        boolean cancel = false;

        // Password checks run before email checks, and each failure overwrites focusView; when
        // both fields are wrong both show errors but the email field gets focus.
        if (TextUtils.isEmpty(mPassword) || !isNotEmpty(mPassword)) {
            passwordInput.setError(getString(R.string.error_password_sort));
            focusView = passwordInput;
            cancel = true;
        }

        // An empty password cannot end with a space, so this and the check above never both fire;
        // "secret " is rejected here.
        if (passwordInput.getText().toString().endsWith(" ")) {
            passwordInput.setError(getString(R.string.pass_end_space));
            focusView = passwordInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(mEmail)) {
            emailInput.setError(getString(R.string.cannot_empty));
            focusView = emailInput;
            cancel = true;
        } else if (!isValidEmail(mEmail)) {
            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }

        // cancel is only true when some branch also set focusView, so requestFocus has a target.
        if (cancel) {
            focusView.requestFocus();
        } else {
            performLogin();
        }
    }

    private void performLogin() {
        // With no network the user gets a toast and no request is sent.
        if (activityHelper.isNetworkAvailable()) {
            LoginTask mLoginTask = new LoginTask(new LoginListener() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String errorCode, String status, String message, String userID, String sessionToken) {
                    progressDialog.dismiss();

                    Toast toast;
                    // Success needs errorCode "1" and status "1"; errorCode "1" with any other
                    // status shows the server's message, and any other errorCode shows a generic
                    // no-connection toast.
                    if (errorCode.equals("1")) {
                        if (status.equals("1")) {
                            // The user is built from the server's userID and session token plus
                            // the typed email, with an empty fourth value.
                            AppState.userInfo = new UserInfo(userID, sessionToken, emailInput.getText().toString(), "");
                            // The checkbox state at the moment of success decides between
                            // saveCredentials, which also gets the typed password, and
                            // clearCredentials.
                            if (rememberCheckBox.isChecked()) {
                                credentialStore.saveCredentials(AppState.userInfo, rememberCheckBox.isChecked(), passwordInput.getText().toString());
                            } else {
                                credentialStore.clearCredentials(false);
                            }
                            credentialStore.setLoggedIn(true);
                            AppState.isLogged = true;
                            Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                            // The literal is on the left so a null source compares as not "app"
                            // instead of throwing.
                            if (!"app".equals(source)) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the
                                // task and clears everything above it, instead of stacking a new
                                // one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            finish();
                            // The return skips toast.show below, since toast is never assigned on
                            // this path.
                            return;
                        } else {
                            toast = Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    } else {
                        toast = Toast.makeText(LoginActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            }, activityHelper.buildRequest("user_login", 0, "", "", "", "", "", "", "", emailInput.getText().toString(), passwordInput.getText().toString(), "", "", ""));
            mLoginTask.execute();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The skip path: MainActivity opens without any login state being set, and this screen
     * finishes.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        source = getIntent().getStringExtra("from");
        credentialStore = new AdManager(this);
        activityHelper = new ActivityHelper(this);
        activityHelper.setupNavigationBar(getWindow());
        activityHelper.setupStatusBar(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        rememberLayout = findViewById(R.id.ll_checkbox);
        rememberCheckBox = findViewById(R.id.cb_rememberme);
        emailInput = findViewById(R.id.et_login_email);
        passwordInput = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.button_login);
        skipButton = findViewById(R.id.button_skip);
        signupLink = findViewById(R.id.tv_login_signup);
        forgotPasswordLink = findViewById(R.id.tv_forgotpass);
        loginButton.setBackground(activityHelper.createRoundedBackground(getResources().getColor(R.color.colorPrimary)));
        skipButton.setBackground(activityHelper.createRoundedBackground(Color.WHITE));
        skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        ((TextView) findViewById(R.id.tv)).setTypeface(((TextView) findViewById(R.id.tv)).getTypeface(), Typeface.BOLD);
        forgotPasswordLink.setTypeface(forgotPasswordLink.getTypeface(), Typeface.BOLD);
        signupLink.setTypeface(signupLink.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        // Pre-fills both fields and ticks the checkbox when credentials were saved, so a
        // remembered user only has to press login.
        if (credentialStore.hasSavedCredentials()) {
            emailInput.setText(credentialStore.getSavedEmail());
            passwordInput.setText(credentialStore.getSavedPassword());
            rememberCheckBox.setChecked(true);
        }
        // Tapping anywhere on the row flips the checkbox, not just the box itself.
        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });

        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration without finishing this screen, so back returns to login.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }
}
