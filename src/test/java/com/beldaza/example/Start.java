/*
 * Prints the init dialog's title, message and both button labels, then the label of the button it
 * presses. It asserts nothing, so it fails only when a step throws, for example when no dialog was
 * shown.
 */
package com.beldaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): Android creates MainApplication from the manifest, the game's activity
 * starts the SDK, the init dialog is shown and its success button pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Robolectric.buildActivity(GameActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
				+ " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
				+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		System.out.println("pressing [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the click run before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
