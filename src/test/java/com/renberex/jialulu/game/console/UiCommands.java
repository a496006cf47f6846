package com.renberex.jialulu.game.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dh.framework.manager.CacheManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.GuestRoutes;
import standin.ServerStandIn;

/**
 * Console commands that act as the user on what the SDK shows (GameConsole hands "!click",
 * "!item", "!cancel", "!toast", "!server", "!config", "!wait", "!google" and "!account" lines here):
 *   !click ID          clicks the view with that id name in the dialog on top (or the activity);
 *                      an id the app lacks is taken from android's (button1 is a dialog's OK)
 *   !type ID TEXT      types TEXT into the text field with that id name
 *   !item ID POSITION  clicks row POSITION of the list with that id name
 *   !cancel            cancels the dialog on top (as the back key does)
 *   !toast             prints the text of the latest toast
 *   !server down|up    stops or starts the server stand-in
 *   !config KEY VALUE  puts a config value, as a config answer of the server would (CacheManager)
 *   !wait SECONDS      lets the app run that long (main looper and clock included)
 *   !google cancel|ok  the Google sign-in picker's next answers: the user cancels, or picks the account
 *   !account STATE [CODE]  sets the server stand-in's state of this device's guest account
 *                      (unactivated CODE, deleting, deleted, or "" for usable)
 */
public class UiCommands {

    static void run(Activity activity, List<String> words) throws Exception {
        switch (words.get(0)) {
            case "!click":
                find(activity, words.get(1)).performClick();
                break;
            case "!type":
                ((TextView) find(activity, words.get(1))).setText(words.get(2));
                break;
            case "!item":
                AdapterView<?> list = (AdapterView<?>) find(activity, words.get(1));
                int position = Integer.parseInt(words.get(2));
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                break;
            case "!cancel":
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                for (int i = dialogs.size() - 1; i >= 0; i--) {
                    if (dialogs.get(i).isShowing()) {
                        dialogs.get(i).cancel();
                        break;
                    }
                }
                break;
            case "!server":
                if (words.get(1).equals("down")) ServerStandIn.stop(); else ServerStandIn.start();
                break;
            case "!config":
                CacheManager.put(words.get(1), words.get(2));
                break;
            case "!wait":
                for (long i = Long.parseLong(words.get(1)) * 20; i > 0; i--) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(50);
                }
                break;
            case "!google":
                GoogleSignIn.cancel = words.get(1).equals("cancel");
                break;
            case "!toast":
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                break;
            default:
                GuestRoutes.setState(words.size() > 1 ? words.get(1) : "", words.size() > 2 ? words.get(2) : "");
        }
    }

    /** The view with that id name in the newest showing dialog that has one, else in the activity. */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            View view = dialog.isShowing() && dialog.getWindow() != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on screen");
        }
        return view;
    }
}
