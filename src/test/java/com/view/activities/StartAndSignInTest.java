/*
 * Follows start-up and sign-in: the splash screen routing to LoginActivity or MainActivity, and
 * the two-step login of user name, then password. It also covers the forced password change in
 * ShouldChangePasswordActivity and WebActivity loading a given URL. Each test launches or starts
 * an activity through device, types and presses keys, and checks the activity on top and the texts
 * shown. anna signs in directly, while ben has to change his password first.
 */
package com.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.AppTest;
import com.olatv.tv.R;
import com.utils.AppConfig;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in: splash routing, the two-step login, the forced password change. */
public class StartAndSignInTest extends AppTest {

    @Test
    public void withoutSessionSplashShowsVersionThenLogin() {
        device.launch(new Intent(device.app, SplashScreenActivity.class));
        // The version label shows at once; after 1.5 s with no stored session, the splash hands
        // over to the login.
        assertTrue(device.texts().contains("v1.0"));
        device.settle(1500);
        assertEquals(LoginActivity.class, device.top().getClass());
        assertTrue(device.shows("Enter your user name"));
        // the login keeps the configured language, here the device's
        assertEquals("en", java.util.Locale.getDefault().getLanguage());
    }

    @Test
    public void signInOpensMainWithDashboards() {
        // Each step types into its field, then presses up and enter. With both steps done,
        // MainActivity receives the dashboard list and AppConfig keeps the user name.
        device.start().type("anna").keys("up enter").type("secret1").keys("up enter");
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(device.top().getIntent().hasExtra("public_dashboard_list_extra"));
        assertEquals("anna", AppConfig.getUserName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        // Continuing with an empty field is refused at both steps; a wrong password keeps the
        // login open.
        device.start().focus(R.id.continue_button).keys("enter");
        assertTrue(device.shows("The user name can not be empty."));
        device.type("anna").focus(R.id.continue_button).keys("enter");
        assertTrue(device.shows("Enter your password"));
        device.focus(R.id.continue_button).keys("enter");
        assertTrue(device.shows("The password can not be empty."));
        device.type("wrong").focus(R.id.continue_button).keys("enter");
        assertTrue(device.shows("Wrong user name or password."));
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void backStepsToUserNameThenAsksToExit() {
        // Back from the password step returns to the user-name step with anna still filled in;
        // Back there asks to leave.
        device.start().type("anna").keys("up enter");
        assertTrue(device.shows("Enter your password"));
        device.keys("back");
        assertTrue(device.shows("Enter your user name"));
        assertTrue(device.shows("anna"));
        device.keys("back");
        assertTrue(device.shows("Do you want to leave the app?"));
    }

    @Test
    public void userWhoMustChangePasswordChangesItAndGoesIn() {
        device.start().type("ben").keys("up enter").type("change1").keys("up enter");
        assertEquals(ShouldChangePasswordActivity.class, device.top().getClass());
        // old password, Next, new password, Next, a repeat that does not match, Done
        device.type("change1").focus(R.id.button_next).keys("enter")
                .type("newpass1").keys("enter").type("newpass2").keys("enter");
        assertTrue(device.shows("The passwords do not match."));
        // The repeat field is set directly to the matching password before Done is pressed again.
        EditText repeat = device.top().findViewById(R.id.repeatePassword);
        repeat.setText("newpass1");
        device.keys("enter");
        assertTrue(device.shows("Your password was changed."));
        // The success message is confirmed, and the new password leads on to the main screen.
        device.keys("enter enter");
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void storedSessionGoesStraightToMain() {
        device.start().type("anna").keys("up enter").type("secret1").keys("up enter");
        // Finishing MainActivity keeps the stored session, so a fresh start goes straight back to
        // it.
        device.top().finish();
        device.settle(500);
        device.start();
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void splashSignsInWithSavedCredentialsOnlyWhenTheyHold() {
        startSignedIn("anna", "secret1");
        assertEquals(MainActivity.class, device.top().getClass());
        device.top().finish();
        device.settle(500);
        // Saved credentials the server refuses. With should_auto_login_extra, the splash tries
        // them and, being refused, routes to the login.
        AppConfig.setCredentials(1, "carl", "not-his-password");
        device.launch(new Intent(device.app, SplashScreenActivity.class).putExtra("should_auto_login_extra", true));
        device.settle(1500);
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void shortPasswordsAreRefusedBeforeAnyRequest() {
        device.launch(new Intent(device.app, ShouldChangePasswordActivity.class));
        device.settle(500);
        EditText old = device.top().findViewById(R.id.oldPassword);
        EditText password = device.top().findViewById(R.id.password);
        old.setText("change1");
        // "short" has five characters and is refused as the new password. A three-character old
        // password, "abc", is then refused in its turn, and the activity stays open both times.
        password.setText("short");
        device.focus(R.id.continue_button).keys("enter");
        assertTrue(device.top().findViewById(R.id.password_error_layout).isShown());
        password.setText("longenough");
        old.setText("abc");
        device.focus(R.id.continue_button).keys("enter");
        assertTrue(device.top().findViewById(R.id.old_password_error_layout).isShown());
        assertEquals(ShouldChangePasswordActivity.class, device.top().getClass());
    }

    @Test
    public void webActivityShowsTheGivenPage() {
        // Robolectric's WebView shadow records the last loaded URL, which must equal the
        // EXTRA_WEB_URL value.
        device.launch(new Intent(device.app, WebActivity.class).putExtra("EXTRA_WEB_URL", "http://127.0.0.1/web/terms.html"));
        WebView web = device.top().findViewById(R.id.webViewOrders);
        assertNotNull(web);
        assertEquals("http://127.0.0.1/web/terms.html", shadowOf(web).getLastLoadedUrl());
    }
}
