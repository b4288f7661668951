/*
 * Drives ExoMediaPlayerFragment through its menu sheet under Robolectric, covering the sleep
 * timer, playback speed and picture-in-picture items. It also checks the tint of the cast button
 * in the toolbar. The paused main looper lets the test move time forward to fire the timer.
 */
package com.wellaren.fragment;

import static com.wellaren.test.Screens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.crypto.news.Apps.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.provider.MediaRouteActionProviderEx;
import com.wellaren.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import app.lib.sheet.menu.MenuSheet;

@RunWith(RobolectricTestRunner.class)
public class ExoMediaPlayerFragmentTest {

	/** Opens the menu sheet, clicks its row `index`, then item `choice` of the dialog that follows. */
	private static void choose(ExoMediaPlayerFragment player, int index, int choice) {
		player.getView().findViewById(R.id.more).performClick();
		Dialog sheetDialog = ShadowDialog.getLatestDialog();
		MenuSheet sheet = (MenuSheet) ((ViewGroup) sheetDialog.findViewById(android.R.id.content)).getChildAt(0);
		// The sheet's three rows are used here as timer, speed and picture-in-picture, at indexes
		// 0, 1 and 2.
		assertEquals(3, sheet.getChildCount());
		sheet.getChildAt(index).performClick();
		// Clicking a row must dismiss the sheet before any follow-up dialog opens.
		assertFalse(sheetDialog.isShowing());
		// A negative choice skips the follow-up dialog, since picture-in-picture has none.
		if (choice >= 0) {
			ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
		}
		// Runs the posted main-looper work, so the click's effects have landed before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuSheetRunsTimerSpeedAndPictureInPicture() {
		MainActivity activity = Screens.start();
		ExoMediaPlayerFragment player = (ExoMediaPlayerFragment) show(activity, R.id.menu_player);
		assertTrue(player.player.getPlayWhenReady());
		// Timer row, choice 1: the pause lands between 59 s and 61 s, so this choice is one
		// minute.
		choose(player, 0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(player.player.getPlayWhenReady());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player.player.getPlayWhenReady());

		// Speed choice 4 is expected to set 1.5 times normal speed.
		choose(player, 1, 4);
		assertEquals(1.5f, player.player.getPlaybackParameters().speed, 0f);

		choose(player, 2, -1);
		assertTrue(activity.isInPictureInPictureMode());
	}

	@Test
	public void castButtonIsTintedWithThePrimaryColour() throws Exception {
		MainActivity activity = Screens.start();
		show(activity, R.id.menu_player);
		MenuItem cast = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_cast);
		MediaRouteActionProviderEx provider = (MediaRouteActionProviderEx) MenuItemCompat.getActionProvider(cast);
		// Asking for the action view makes the provider create its MediaRouteButton.
		cast.getActionView();
		MediaRouteButton button = provider.getMediaRouteButton();
		// Reads two private fields by reflection: the button's remote indicator drawable, then the
		// tint list of that drawable's container state.
		Field indicator = MediaRouteButton.class.getDeclaredField("mRemoteIndicator");
		indicator.setAccessible(true);
		Drawable.ConstantState state = ((Drawable) indicator.get(button)).getConstantState();
		Field tint = DrawableContainer.DrawableContainerState.class.getDeclaredField("mTintList");
		tint.setAccessible(true);
		assertEquals(activity.getColor(R.color.primary), ((ColorStateList) tint.get(state)).getDefaultColor());
	}
}
