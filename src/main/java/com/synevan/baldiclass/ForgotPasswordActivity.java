/*
 * Lets a user request a password reset by email. The submit button checks connectivity and then a
 * non-blank email field, showing a toast when either check fails. Only when both pass does it call
 * sendResetRequest. That method sends a "forgot_pass" request through ApiHelper; its listener
 * shows a progress dialog at the start and reports the outcome as a toast at the end.
 */
package com.synevan.baldiclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.synevan.asynctask.ApiHelper;
import com.synevan.interfaces.ForgotPasswordListener;
import com.synevan.utils.ActivityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {
    private Button submitButton;
    private EditText emailInput;
    private ActivityHelper activityHelper;
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        Toolbar toolbar = findViewById(R.id.toolbar_forgostpass);
        activityHelper = new ActivityHelper(this);
        activityHelper.setupNavigationBar(getWindow());
        activityHelper.setupStatusBar(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        ImageView iv = findViewById(R.id.iv);
        TextView tv = findViewById(R.id.tv);

        // Tints the header icon with the primary color.
        iv.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));

        submitButton = findViewById(R.id.button_forgot_send);
        emailInput = findViewById(R.id.et_forgot_email);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        // The button's background is a rounded shape built by ActivityHelper from the primary
        // color.
        submitButton.setBackground(activityHelper.createRoundedBackground(getResources().getColor(R.color.colorPrimary)));
        submitButton.setTypeface(submitButton.getTypeface(), Typeface.BOLD);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before the field, so with no network the user sees the
                // connection toast even if the email is empty.
                if (activityHelper.isNetworkAvailable()) {
                    // Trimming only affects this check: whitespace-only input counts as empty, but
                    // the request later sends the untrimmed text.
                    if (!emailInput.getText().toString().trim().isEmpty()) {
                        sendResetRequest();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendResetRequest() {

        // The email text is read when the request is built and goes into the same buildRequest
        // slot that LoginActivity uses for its email.
        ApiHelper mForgotPasswordTask = new ApiHelper(new ForgotPasswordListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String errorCode, String status, String message) {
                progressDialog.dismiss();
                // With errorCode "1" the server's own message is shown whatever the status, so
                // both success and rejection texts come from the server; any other code gets a
                // generic no-connection toast.
                if (errorCode.equals("1")) {
                    Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }
        }, activityHelper.buildRequest("forgot_pass", 0, "", "", "", "", "", "", "", emailInput.getText().toString(), "", "", "", ""));
        // Runs asynchronously; the listener's onStart shows the dialog and onEnd closes it.
        mForgotPasswordTask.execute();
    }
}
