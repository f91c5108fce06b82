/*
 * Runs MainActivity under Robolectric and calls its public methods by reflection from a call
 * script, printing every log line to standard output. Each call is split on spaces. The first word
 * names the method and the rest become String arguments, so the method is looked up with that many
 * String parameters. After each call the main looper is idled, and a dialog that the call opened
 * is printed with its title and items. The activity is paused at the end.
 */
package com.galrozo.feichaibrother.egame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: launches MainActivity as Android does, then calls its public methods by
 * name, as Unity's scripts do, from the system property unity.calls ("Method arg arg;Method ...").
 * Run: mvn test -Dtest=UnityHost -Dunity.calls="Pay 3 Shop OnPaid;OnAboutInfo"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Used when the unity.calls property is unset.
     */
    private static final String ALL_CALLS = "Pay 3 Shop OnPaid;order;UpdatePayVersionData;JustInit;"
            + "SendEvent level level-3|mode-hard;OnMoreGame;OnAboutInfo;OnExitGame";

    @Test
    public void run() throws Exception {
        // Log lines then appear among the "Unity calls" lines they belong to.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (String call : System.getProperty("unity.calls", ALL_CALLS).split(";")) {
            String[] words = call.trim().split(" ");
            // E.g. "Pay 3 Shop OnPaid" looks up Pay(String, String, String). Two spaces in a row
            // give an empty word and so one more argument.
            Class<?>[] types = new Class<?>[words.length - 1];
            Arrays.fill(types, String.class);
            System.out.println("Unity calls " + call.trim());
            // Compared by identity after the call to tell whether this call opened a new dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            // getMethod finds only public methods. A wrong name or argument count throws and ends
            // the run.
            MainActivity.class.getMethod(words[0], types)
                    .invoke(controller.get(), (Object[]) Arrays.copyOfRange(words, 1, words.length));
            // Runs work the call posted to the main thread before the dialog check.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != before) {
                ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
                System.out.println("Dialog " + dialog.getTitle() + ": " + Arrays.toString(dialog.getItems()));
            }
        }
        // Pausing logs the onPause calls as the last output.
        controller.pause();
    }
}
