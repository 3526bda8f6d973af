/*
 * Drives the login, sign-up, forgot-password and about screens through Robolectric against
 * ServerTest's server. Each test fills EditTexts, clicks buttons and waits with waitFor until the
 * screen finishes or the expected toast appears. The assertions check the next started activity,
 * AppState's login fields, and what a later screen reads back from stored preferences or the
 * database.
 */
package com.synevan.baldiclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.synevan.testing.ServerTest;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ServerTest {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * from may be null to act like a launch without the extra. Clicking the ll_checkbox row is
     * what ticks cb_rememberme, as the assertion on the reopened screen shows.
     */
    private static LoginActivity login(String from, String email, String password, boolean remember) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", from);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(activity, R.id.et_login_email, email);
        type(activity, R.id.et_login_password, password);
        if (remember) {
            activity.findViewById(R.id.ll_checkbox).performClick();
        }
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    @Test
    public void loginOpensTheMainScreenAndRememberMeFillsTheFormNextTime() {
        LoginActivity activity = login(null, "student@example.com", "secret", true);
        // Login is asynchronous, so the test waits until the activity is finishing before it
        // checks which screen was started.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppState.isLogged);
        assertEquals("1", AppState.userInfo.getId());
        // This screen gets no extras; its fields are filled only because remember was ticked on
        // the first login.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("student@example.com", ((EditText) again.findViewById(R.id.et_login_email)).getText().toString());
        assertEquals("secret", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_rememberme)).isChecked());
    }

    @Test
    public void loginFromTheAppOnlyClosesAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity fromApp = login("app", "student@example.com", "secret", false);
        waitFor(fromApp::isFinishing);
        // A login that came from inside the app starts nothing and only closes.
        assertNull(shadowOf(fromApp).getNextStartedActivity());
        LoginActivity wrong = login(null, "student@example.com", "nope", false);
        waitFor(() -> "E-mail or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps the screen open.
        assertTrue(!wrong.isFinishing());
    }

    @Test
    public void loginFormRefusesEmptyAndInvalidInput() {
        // Validation runs before any request, so the error is set as soon as the click is handled
        // and no waiting is needed.
        LoginActivity activity = login(null, "", "secret", false);
        EditText email = activity.findViewById(R.id.et_login_email);
        assertEquals(activity.getString(R.string.cannot_empty), email.getError().toString());
        type(activity, R.id.et_login_email, "not an email");
        // The trailing space triggers the pass_end_space error while the email shows
        // error_invalid_email.
        type(activity, R.id.et_login_password, "secret ");
        activity.findViewById(R.id.button_login).performClick();
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals(activity.getString(R.string.pass_end_space), ((EditText) activity.findViewById(R.id.et_login_password)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginLinksOpenSkipSignUpAndForgotPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] links = {R.id.button_skip, R.id.tv_login_signup, R.id.tv_forgotpass};
        Class<?>[] screens = {MainActivity.class, RegisterActivity.class, ForgotPasswordActivity.class};
        // getNextStartedActivity takes the started intent off the queue, so each pass sees only
        // the screen started by that click.
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signUpRegistersOnceAndGoesBackToLogin() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_register_name, "New");
        type(activity, R.id.et_register_email, "new@example.com");
        type(activity, R.id.et_register_password, "pw");
        activity.findViewById(R.id.button_register).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Registered, you can log in now", ShadowToast.getTextOfLatestToast());
        // Logging in with the new account proves the registration reached the server.
        LoginActivity login = login(null, "new@example.com", "pw", false);
        waitFor(login::isFinishing);
        RegisterActivity twice = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(twice, R.id.et_register_name, "New");
        type(twice, R.id.et_register_email, "new@example.com");
        type(twice, R.id.et_register_password, "pw");
        twice.findViewById(R.id.button_register).performClick();
        // Registering the same email again is refused with the server's message, and the screen
        // stays open.
        waitFor(() -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!twice.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyAddressAndShowsTheServersAnswer() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // An empty address shows the enter_email toast at once, without a request.
        activity.findViewById(R.id.button_forgot_send).performClick();
        assertEquals(activity.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_forgot_email, "student@example.com");
        activity.findViewById(R.id.button_forgot_send).performClick();
        waitFor(() -> "Your password has been sent to your e-mail".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutShowsTheServersDetailsAndOfflineTheStoredOnes() {
        AboutActivity online = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView name = online.findViewById(R.id.textView_about_appname);
        // The about details arrive asynchronously, so the test waits for the name text to appear.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Class Wallpapers", name.getText().toString());
        assertEquals(View.VISIBLE, online.findViewById(R.id.ll_email).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.ll_contact).getVisibility());
        AppState.about = null;
        // With AppState.about cleared and the network off, the screen has to read the details the
        // online visit stored in the database.
        goOffline();
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Synevan", ((TextView) offline.findViewById(R.id.textView_about_company)).getText().toString());
        assertTrue(new WallpaperDatabase(offline).loadAbout());
    }
}
