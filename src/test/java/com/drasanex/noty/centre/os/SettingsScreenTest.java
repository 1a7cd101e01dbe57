/*
 * Tests the settings activity against the overlay it drives. Each test clicks a row of the
 * activity and calls idle(). It then checks what was saved in the default SharedPreferences and
 * what the overlay windows show, reached through Phone.find. The activity, notification listener
 * and notification list come from AppRunning. Dialog tests go through open(), which returns the
 * latest dialog shown, so every open() must directly follow its click.
 */
package com.drasanex.noty.centre.os;

import static com.drasanex.noty.centre.os.Phone.app;
import static com.drasanex.noty.centre.os.Phone.find;
import static com.drasanex.noty.centre.os.Phone.font;
import static com.drasanex.noty.centre.os.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasanex.noty.centre.os.services.BottomControlService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsScreenTest extends AppRunning {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * The idle lets the dialog show before ShadowDialog is asked for the most recent one.
     */
    private Dialog open(int row) {
        activity.findViewById(row).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private int color(int id) {
        // Throws if the view's background is not a plain ColorDrawable.
        return ((ColorDrawable) find(id).getBackground()).getColor();
    }

    @Test
    public void startServiceRowOpensNotificationAccessSettings() {
        activity.findViewById(R.id.start_service).performClick();
        // Only the action is checked: the row must start the system's notification access screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void bottomControlSwitchStartsAndStopsItsService() {
        activity.findViewById(R.id.layout_bottom_control).performClick();
        // The default is the opposite of the expected value, so a key that was never saved fails
        // the assertion; the same holds for the true default below.
        assertTrue(prefs().getBoolean("BOTTOM_CONTROL_STAT", false));
        // Starting and stopping are checked through the shadow's queues of started and stopped
        // services.
        assertEquals(BottomControlService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        activity.findViewById(R.id.switch_bottom_control).performClick();
        assertFalse(prefs().getBoolean("BOTTOM_CONTROL_STAT", true));
        assertEquals(BottomControlService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /** Taps the row, then its switch: the setting is saved on, then off, and the overlay view follows. */
    private void assertSwitchShowsAndHides(int row, int toggle, String key, int shown) {
        activity.findViewById(row).performClick();
        // Without the idle, the overlay may not have applied the change before its visibility is
        // read.
        idle();
        assertTrue(prefs().getBoolean(key, false));
        assertEquals(View.VISIBLE, find(shown).getVisibility());
        activity.findViewById(toggle).performClick();
        idle();
        assertFalse(prefs().getBoolean(key, true));
        assertEquals(View.GONE, find(shown).getVisibility());
    }

    @Test
    public void signalSwitchShowsAndHidesTheSignalIcon() {
        assertSwitchShowsAndHides(R.id.layout_signal, R.id.switch_signal, "SHOW_SIGNAL", R.id.image_view_signal);
    }

    @Test
    public void batteryLevelSwitchShowsAndHidesTheLevel() {
        assertSwitchShowsAndHides(R.id.layout_battery_level, R.id.switch_battery_level, "SHOW_BATTERY", R.id.battery_level);
    }

    /** Touches the dialog's colour picker at that share of its width and height. */
    private void pick(Dialog dialog, int id, float x, float y) {
        View view = dialog.findViewById(id);
        // Turns shares into pixels, e.g. 0.3 of a 300-px-wide view touches at x = 90.
        Phone.tap(view, x * view.getWidth(), y * view.getHeight());
    }

    @Test
    public void statusBarColourIsPickedWithoutAlphaAndCancelKeepsIt() {
        Dialog dialog = open(R.id.layout_change_status_color);
        // The status bar colour is picked without its alpha slider, so the saved colour must come
        // out opaque.
        assertEquals(View.GONE, dialog.findViewById(R.id.v_alpha_slider).getVisibility());
        pick(dialog, R.id.color_picker_view, 0.3f, 0.2f);
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
        // -1 marks a key that was never written.
        int picked = prefs().getInt("BACKGROUND_COLOR_STATUS", -1);
        assertNotEquals(-1, picked);
        assertEquals(255, Color.alpha(picked));
        assertEquals(picked, color(R.id.status_bar_view));
        assertFalse(dialog.isShowing());

        // A second pick at a different point, then cancel: both the saved value and the bar must
        // keep the first pick.
        dialog = open(R.id.layout_change_status_color);
        pick(dialog, R.id.color_picker_view, 0.8f, 0.8f);
        dialog.findViewById(R.id.tv_cancel).performClick();
        idle();
        assertEquals(picked, prefs().getInt("BACKGROUND_COLOR_STATUS", -1));
        assertEquals(picked, color(R.id.status_bar_view));
    }

    @Test
    public void panelColourIsPickedWithItsAlpha() {
        Dialog dialog = open(R.id.layout_change_background_color);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_alpha_slider).getVisibility());
        pick(dialog, R.id.color_picker_view, 0.5f, 0.5f);
        // A touch at half the slider's width gives about 255 × 0.5, so alpha 127; the delta of 2
        // allows for rounding.
        pick(dialog, R.id.v_alpha_slider, 0.5f, 0.5f);
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
        int picked = prefs().getInt("BACKGROUND_COLOR_PANEL", -1);
        assertEquals(127, Color.alpha(picked), 2);
        // The colour bits must not all be zero, so a pick that set only the alpha fails.
        assertNotEquals(0, picked & 0xFFFFFF);
        assertEquals(picked, color(R.id.noti_layout));
    }

    @Test
    public void networkNameIsSavedAndShownAndAnEmptyOneShowsTheCarrier() {
        shadowOf(app().getSystemService(android.telephony.TelephonyManager.class)).setNetworkOperatorName("Carrier");
        Dialog dialog = open(R.id.layout_change_network_name);
        // With the field empty, done must leave the dialog open and save no name.
        Phone.tap(dialog.findViewById(R.id.done), 5, 5);
        assertTrue(dialog.isShowing());
        assertFalse(prefs().contains("NETWORK_NAME"));
        // This broadcast makes the overlay read the name again; with none saved it must show the
        // carrier name set above.
        app().sendBroadcast(new android.content.Intent("com.change.network.name"));
        idle();
        assertEquals("Carrier", ((TextView) find(R.id.network_name)).getText().toString());

        EditText name = dialog.findViewById(R.id.edt_network_name);
        name.setText("Home");
        // Typing and then clearing the field checks that done turns unclickable on empty text, not
        // just when the field starts empty.
        name.setText("");
        assertFalse(dialog.findViewById(R.id.done).isClickable());
        name.setText("Home");
        assertTrue(dialog.findViewById(R.id.done).isClickable());
        dialog.findViewById(R.id.done).performClick();
        idle();
        assertEquals("Home", prefs().getString("NETWORK_NAME", ""));
        assertEquals("Home", ((TextView) find(R.id.network_name)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fontDialogRedrawsTheAppInTheChosenFontAndDefaultResetsIt() {
        // Posting a notification first gives the list a row whose title font can be checked.
        listener.get().onNotificationPosted(Phone.notification("com.example.mail", 1, "Mail", "Hello", 0));
        idle();
        Dialog dialog = open(R.id.layout_change_font);
        assertEquals("fonts/DejaVuSansMono.ttf", font(dialog.findViewById(R.id.tv_font_7)));
        dialog.findViewById(R.id.tv_font_7).performClick();
        idle();
        // The preference keeps only the file name, while the view's font path keeps the fonts/
        // prefix.
        assertEquals("DejaVuSansMono.ttf", prefs().getString("FONT_APPLICATION", ""));
        View label = ((android.view.ViewGroup) activity.findViewById(R.id.layout_change_font)).getChildAt(0);
        // The chosen font must reach the settings row's label, the overlay's network name and
        // clock, and the notification row's title.
        for (View text : new View[]{label, find(R.id.network_name), find(R.id.status_clock), list.getChildAt(0).findViewById(R.id.title_noti)}) {
            assertEquals("fonts/DejaVuSansMono.ttf", font(text));
        }
        dialog = open(R.id.layout_change_font);
        // A dialog opened after the change uses the chosen font for its own title.
        assertEquals("fonts/DejaVuSansMono.ttf", font(dialog.findViewById(R.id.tv_title)));
        dialog.findViewById(R.id.tv_font_0).performClick();
        idle();
        assertEquals("Default", prefs().getString("FONT_APPLICATION", ""));
        // Default must return each of these texts to the default typeface, shown by font()
        // returning "".
        for (View text : new View[]{label, find(R.id.network_name), list.getChildAt(0).findViewById(R.id.title_noti)}) {
            assertEquals("", font(text));
        }
    }

    @Test
    public void namesWithoutAFontFallBackToTheDefaultTypeface() {
        Dialog dialog = open(R.id.layout_change_font);
        // With no font chosen yet, the dialog's title and its Default option use the default
        // typeface.
        assertEquals("", font(dialog.findViewById(R.id.tv_title)));
        assertEquals("", font(dialog.findViewById(R.id.tv_font_0)));
        // commit writes the value synchronously, so the broadcast below sees it; the name has no
        // matching asset, and the row must fall back to the default typeface.
        prefs().edit().putString("FONT_APPLICATION", "Missing.ttf").commit();
        app().sendBroadcast(new android.content.Intent("com.change.font"));
        idle();
        assertEquals("", font(((android.view.ViewGroup) activity.findViewById(R.id.layout_change_font)).getChildAt(0)));
    }
}
