/*
 * Helpers, plus a manual entry point, that run the app's launcher under Robolectric. open builds
 * the activity named by the manifest's launch intent and idles the main looper until its loading
 * dialog closes. click finds a visible button by its text, searching the showing dialog before the
 * activity, then idles so the click takes effect. start uses switch 2, creates the service the
 * launcher started, and after each click prints new dialogs, started activities, ad log lines and
 * whether the launcher is finishing.
 */
package com.lorlavik.muban.jianbuch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.LoopbackServer;

// The start: Robolectric hosts the app. mvn -q test -Dtest=Launch -Dclicks=开始游戏,退出游戏,确定
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * Counts of the dialogs and log lines already printed, so each report prints only the new
	 * ones.
	 */
	private int dialogsShown, logsShown;

	@Test
	public void start() throws Exception {
		LoopbackServer server = new LoopbackServer("2");
		try {
			Activity launcher = open();
			Application app = RuntimeEnvironment.getApplication();
			// Robolectric only records the service intent the launcher sent, so the service is
			// created here by hand to run its onCreate.
			Intent started = shadowOf(app).getNextStartedService();
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
			report(launcher);
			for (Button button : buttons(launcher.getWindow().getDecorView())) {
				System.out.println("button: " + button.getText());
			}
			// An empty or absent property splits into one empty string, which the isEmpty check
			// skips.
			for (String what : System.getProperty("clicks", "").split(",")) {
				if (!what.isEmpty()) {
					System.out.println("> " + what);
					click(launcher, what);
					report(launcher);
				}
			}
		} finally {
			// Frees the fixed port even if a click throws.
			server.stop();
		}
	}

	// Creates the manifest's launcher activity as Android would and waits until its loading dialog closes.
	public static Activity open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		// The latest dialog right after setup is taken to be the loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		// Waits up to 400 rounds of 50 ms, about 20 s, running whatever background work posted to
		// the main looper each round. It returns even if the dialog is still showing.
		for (int i = 0; i < 400 && loading.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return launcher;
	}

	// Clicks a button of the showing dialog or of the activity by its text, or presses back.
	public static void click(Activity activity, String what) {
		// back is sent as a single key-down event, with no key-up.
		if ("back".equals(what)) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			List<Button> found = new ArrayList<Button>();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The showing dialog's buttons are listed first, so if a label appears in both the
			// dialog and the activity, the dialog's button is clicked.
			if (dialog != null && dialog.isShowing()) {
				found = buttons(dialog.getWindow().getDecorView());
			}
			found.addAll(buttons(activity.getWindow().getDecorView()));
			for (Button button : found) {
				// Only the first visible match is clicked and hidden ones are passed over. A label
				// with no match clicks nothing, and the test does not fail.
				if (what.contentEquals(button.getText()) && button.isShown()) {
					button.performClick();
					break;
				}
			}
		}
		// Runs the tasks the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first walk that collects Buttons in child order; it does not search inside a Button.
	 */
	private static List<Button> buttons(View view) {
		List<Button> found = new ArrayList<Button>();
		if (view instanceof Button) {
			found.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	private void report(Activity launcher) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			Dialog dialog = dialogs.get(dialogsShown);
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | "
					+ (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "")
					+ (dialog.isShowing() ? "" : " (closed)"));
		}
		// Drains every queued started-activity intent, so each one is printed once.
		for (Intent intent; (intent = shadowOf(launcher).getNextStartedActivity()) != null;) {
			System.out.println("activity started: " + intent.getComponent().getClassName());
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DTN.AdPublisher");
		for (; logsShown < logs.size(); logsShown++) {
			System.out.println("log: " + logs.get(logsShown).msg);
		}
		System.out.println("launcher finished: " + launcher.isFinishing());
	}
}
