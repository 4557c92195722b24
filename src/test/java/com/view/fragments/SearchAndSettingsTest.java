/*
 * Drives the app through Device, a remote-control harness, to check searching with the on-screen
 * keyboard and the cards of the settings screen. Letters go in key by key: key() focuses the view
 * named key_<letter> and presses the centre key, so text enters as a remote would type it.
 * openSettingsCard reaches a settings card by counting down and right presses from the first card,
 * so each test depends on the order of rows and cards. Tests that change the language or the PIN
 * set them back before they end.
 */
package com.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.AppTest;
import com.olatv.tv.R;
import com.utils.AppConfig;
import com.view.activities.LoginActivity;
import com.view.activities.MainActivity;
import com.view.activities.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import static org.robolectric.Shadows.shadowOf;

/** Search with the on-screen keyboard, and the settings screen. */
public class SearchAndSettingsTest extends AppTest {

    /** Presses the on-screen keys of these letters, each by its own focus and Enter. */
    private void press(String letters) {
        // For "road" this presses key_r, key_o, key_a and key_d in turn. Each letter costs a focus
        // and a press with their pauses, so long strings are slow to type.
        for (char c : letters.toCharArray()) key("key_" + c);
    }

    private void key(String name) {
        // The key ids are built from strings, so each view id is looked up by its resource name at
        // run time. Device.focus retries for a while and throws if the view never takes focus.
        device.focus(device.app.getResources().getIdentifier(name, "id", device.app.getPackageName()));
        // press goes straight through the window's input queue and skips the 1200 ms wait that
        // keys() adds, hence the short settle after it.
        device.press(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        device.settle(150);
    }

    private String searchText() {
        return ((EditText) device.top().findViewById(R.id.search_bar)).getText().toString();
    }

    @Test
    public void searchTypedOnTheKeyboardListsCategoriesAndOpensAResult() {
        startSignedIn("anna", "secret1");
        device.keys("search");
        assertTrue(screen() instanceof SearchFragment);
        press("road");
        // Gives the search time to be answered over the network before the category counts are
        // read.
        device.settle(1500);
        assertEquals("road", searchText());
        // shows compares whole texts, so the label must match exactly, including the spaces around
        // the count.
        assertTrue(device.shows("Movies ( 2 )"));
        assertTrue(device.shows("TV series ( 0 )"));
        device.focus(R.id.resultsGrid).keys("right");
        assertTrue(device.shows("The Long Road"));
        device.keys("down enter");
        assertTrue(screen() instanceof OpenVideoFragment);
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() {
        startSignedIn("anna", "secret1");
        device.keys("search");
        press("zzz");
        device.settle(1500);
        assertTrue(device.shows("No results"));
    }

    @Test
    public void keyboardShiftDeleteAtTheCursorLayoutSwitchAndFields() {
        startSignedIn("anna", "secret1");
        device.keys("search");
        key("button_shift");
        press("ab");
        key("button_shift");
        press("c");
        // Shift stays on until it is pressed again, so a and b come out upper case and c lower
        // case, giving ABc.
        assertEquals("ABc", searchText());
        key("button_move_left");
        // Moving left puts the cursor between B and c, so delete removes the B rather than the
        // last letter: ABc becomes Ac.
        key("button_delete");
        assertEquals("Ac", searchText());
        key("button_keyboard_layout_special");
        assertTrue(device.top().findViewById(R.id.keyboard_layout_special).isShown());
        // The symbol goes in at the cursor, still right after A, which the final check confirms as
        // A@c.
        key("key_sym_at");
        key("button_keyboard_layout_abc");
        assertTrue(device.top().findViewById(R.id.keyboard_layout_abc).isShown());
        assertEquals("A@c", searchText());

        // Next and Prev move between the fields of a form
        device.top().finish();
        device.settle(300);
        device.launch(new Intent(device.app, com.view.activities.ShouldChangePasswordActivity.class));
        device.settle(500);
        press("x");
        key("button_next");
        press("y");
        key("button_prev");
        press("z");
        // x went into the first field, Next moved to the second for y, and Prev came back so that
        // z was appended after x, giving xz and y.
        assertEquals("xz", ((EditText) device.top().findViewById(R.id.oldPassword)).getText().toString());
        assertEquals("y", ((EditText) device.top().findViewById(R.id.password)).getText().toString());
    }

    /** Settings, then the card at this index of this row (0 subscription, 1 app settings, 2 profile, 3 info, 4 sign-in). */
    private void openSettingsCard(int row, int index) {
        focusDrawerEntry("Settings");
        device.keys("enter");
        // step pauses 200 ms per move instead of the 1200 ms of keys(), which keeps long runs of
        // moves short.
        for (int i = 0; i < row; i++) device.step("down");
        for (int i = 0; i < index; i++) device.step("right");
        device.keys("enter");
    }

    @Test
    public void pickersChangeTheSettingsAndThePlanRestartsTheScreen() {
        startSignedIn("anna", "secret1");
        openSettingsCard(1, 0);
        assertTrue(device.shows("es"));
        device.keys("down enter");
        assertEquals("es", AppConfig.getLanguage());
        // Kept so the check below can show that choosing a plan restarts MainActivity: the
        // activity on top must then be another instance.
        MainActivity before = (MainActivity) device.top();
        device.keys("right right enter");
        assertTrue(device.shows("BASIC"));
        device.keys("enter");
        assertTrue(device.top() != before);
        assertTrue(screen() instanceof SettingsFragment);
        // Puts back the language that the change checked above replaced.
        AppConfig.setLanguage("en");
    }

    @Test
    public void changePasswordAndThePinWhoseOldValueMustBeRight() {
        startSignedIn("anna", "secret1");
        openSettingsCard(2, 0);
        assertTrue(device.texts().contains("Change password"));
        assertTrue(device.top().findViewById(R.id.oldPassword).isShown());
        device.keys("back");
        openSettingsCard(2, 2);
        assertTrue(screen() instanceof ChangePinFragment);
        ((EditText) device.top().findViewById(R.id.old_pin)).setText("9999");
        ((EditText) device.top().findViewById(R.id.new_pin)).setText("4321");
        // The PIN fields are filled directly, and only the continue button is reached by focus and
        // Enter.
        device.focus(R.id.continue_button).keys("enter");
        // 9999 is not the current PIN, so the change is refused and a message is shown.
        assertTrue(device.shows("Wrong PIN"));
        ((EditText) device.top().findViewById(R.id.old_pin)).setText("1234");
        device.focus(R.id.continue_button).keys("enter");
        // With the right old PIN, 1234, the PIN becomes 4321 and a toast confirms it.
        assertEquals("PIN changed", ShadowToast.getTextOfLatestToast());
        // and back, for the other tests
        openSettingsCard(2, 2);
        ((EditText) device.top().findViewById(R.id.old_pin)).setText("4321");
        ((EditText) device.top().findViewById(R.id.new_pin)).setText("1234");
        device.focus(R.id.continue_button).keys("enter");
        assertTrue(screen() instanceof SettingsFragment);
    }

    @Test
    public void infoRowsOpenTheirDocumentsAndLogoutAsksFirst() {
        startSignedIn("anna", "secret1");
        openSettingsCard(3, 0);
        assertEquals(WebActivity.class, device.top().getClass());
        // Only the end of the loaded address is checked, so whatever host the app uses doesn't
        // matter.
        assertTrue(shadowOf((android.webkit.WebView) device.top().findViewById(R.id.webViewOrders)).getLastLoadedUrl().endsWith("/web/terms.html"));
        device.keys("back");
        assertEquals(MainActivity.class, device.top().getClass());
        // Back returns the focus to the first info card, and three moves right reach the card that
        // loads the FAQ.
        device.keys("right right right enter");
        assertTrue(shadowOf((android.webkit.WebView) device.top().findViewById(R.id.webViewOrders)).getLastLoadedUrl().endsWith("/web/faq.html"));
        device.keys("back");
        device.keys("up");
        // Up leaves the info row for the profile row, whose fifth card asks before signing out.
        for (int i = 0; i < 4; i++) device.step("right");
        device.keys("enter");
        assertTrue(device.shows("Do you want to sign out?"));
        // button1 is the dialog's positive button, and confirming it must end on the login screen.
        device.focus(android.R.id.button1).keys("enter");
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void theSignInCardOpensTheLogin() {
        startSignedIn("anna", "secret1");
        openSettingsCard(4, 0);
        assertEquals(LoginActivity.class, device.top().getClass());
    }
}
