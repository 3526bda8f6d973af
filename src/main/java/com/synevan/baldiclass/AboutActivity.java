/*
 * Shows the app's about screen: name, version, logo, optional email, website, company and contact
 * rows, and an HTML description rendered in a WebView. When the network is up, onCreate runs
 * AppDetailsTask with a "get_app_details" request. On a successful reply, fillDetails fills the
 * views and the database saves the details. Offline, fillDetails runs only if
 * WallpaperDatabase.loadAbout returns true. Because fillDetails reads everything from the shared
 * AppState.about object, it runs only after one of those two paths reports data. A non-cancelable
 * progress dialog covers the request from onStart until onResult.
 */
package com.synevan.baldiclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.synevan.tasks.AppDetailsTask;
import com.synevan.listeners.AppDetailsListener;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AboutActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private WebView webView;
    private ActivityHelper activityHelper;
    private ProgressDialog progressDialog;

    private String appVersion;
    private String appName;
    private String email;
    private String website;
    private String description;
    private String logoUrl;
    private String company;
    private String contact;
    private WallpaperDatabase database;

    private TextView appNameView;
    private TextView emailView;
    private TextView siteView;
    private TextView companyView;
    private TextView contactView;
    private TextView appVersionView;
    private ImageView logoView;
    private LinearLayout emailLayout;
    private LinearLayout websiteLayout;
    private LinearLayout companyLayout;
    private LinearLayout contactLayout;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates; it has to happen here, before setContentView runs in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        database = new WallpaperDatabase(this);
        activityHelper = new ActivityHelper(this);
        activityHelper.setupStatusBar(getWindow());
        activityHelper.setupNavigationBar(getWindow());
        toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Non-cancelable, so the user cannot close it while the request is pending; onResult is
        // the only place in this class that dismisses it.
        progressDialog.setCancelable(false);

        webView = findViewById(R.id.webView);
        appNameView = findViewById(R.id.textView_about_appname);
        emailView = findViewById(R.id.textView_about_email);
        siteView = findViewById(R.id.textView_about_site);
        companyView = findViewById(R.id.textView_about_company);
        contactView = findViewById(R.id.textView_about_contact);
        appVersionView = findViewById(R.id.textView_about_appversion);
        logoView = findViewById(R.id.imageView_about_logo);
        emailLayout = findViewById(R.id.ll_email);
        websiteLayout = findViewById(R.id.ll_website);
        contactLayout = findViewById(R.id.ll_contact);
        companyLayout = findViewById(R.id.ll_company);

        if (activityHelper.isNetworkAvailable()) {
            AppDetailsTask mAppDetailsTask = new AppDetailsTask(new AppDetailsListener() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String errorCode, String status, String message) {
                    // Checked first so dismiss is only called on a dialog that onStart actually
                    // showed.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Only errorCode "1" goes further; any other code ends here with the dialog
                    // gone, no details filled and no message shown.
                    if (errorCode.equals("1")) {
                        // Within a "1" reply, status "-1" shows the server's message in an
                        // unauthorized-access dialog, and any other status counts as success.
                        if (!status.equals("-1")) {
                            fillDetails();
                            // Saved only after a successful fetch; the offline branch below reads
                            // back through loadAbout.
                            database.saveAbout();
                        } else {
                            activityHelper.showDialog(getString(R.string.error_unauth_access), message);
                        }
                    }
                }
            }, activityHelper.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", ""));
            mAppDetailsTask.execute();
        } else {
            // Offline, loadAbout's boolean decides whether cached details exist; when it returns
            // false the views keep whatever the layout gives them.
            if (database.loadAbout()) {
                fillDetails();
            }
        }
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

    /**
     * Copies the eight values from AppState.about into fields, then into the views. The four
     * optional rows are made visible only when their value is non-blank after trimming, so a
     * website of "   " leaves its row in its layout visibility.
     */
    public void fillDetails() {
        appName = AppState.about.getName();
        logoUrl = AppState.about.getLogo();
        description = AppState.about.getDesc();
        appVersion = AppState.about.getVersion();
        company = AppState.about.getAuthor();
        contact = AppState.about.getContact();
        email = AppState.about.getEmail();
        website = AppState.about.getWebsite();
        appNameView.setText(appName);

        if (!email.trim().isEmpty()) {
            emailLayout.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
        if (!website.trim().isEmpty()) {
            websiteLayout.setVisibility(View.VISIBLE);
            siteView.setText(website);
        }
        if (!company.trim().isEmpty()) {
            companyLayout.setVisibility(View.VISIBLE);
            companyView.setText(company);
        }
        if (!contact.trim().isEmpty()) {
            contactLayout.setVisibility(View.VISIBLE);
            contactView.setText(contact);
        }
        // A blank version leaves the version view's layout text unchanged.
        if (!appVersion.trim().isEmpty()) {
            appVersionView.setText(appVersion);
        }

        // A blank logo path hides the image entirely; otherwise the path is appended to
        // AppState.baseUrl, so a base ending in "/" plus "logo.png" loads the concatenated URL.
        if (logoUrl.trim().isEmpty()) {
            logoView.setVisibility(View.GONE);
        } else {
            Picasso.get()
                    .load(AppState.baseUrl + logoUrl)
                    .into((logoView));
        }

        // The description goes into the body unescaped, so its HTML markup renders; the inline
        // style forces black, left-aligned text.
        String text = "<html><head>"
                + "<style> body{color: #000 !important;text-align:left}"
                + "</style></head>"
                + "<body>"
                + description
                + "</body></html>";

        // Below Lollipop the page is loaded with plain loadData; from Lollipop on it uses
        // loadDataWithBaseURL with a fixed placeholder base and an empty history URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView.loadData(text, "text/html;charset=UTF-8", "utf-8");
        } else {
            webView.loadDataWithBaseURL("blarg://ignored", text, "text/html;charset=UTF-8", "utf-8", "");
        }
    }
}
