/*
 * Handles taps in the media player's menu sheet. It first closes the bottom sheet dialog if it is
 * still showing. It then, by item id, opens the timer or speed dialog or enters picture-in-picture
 * on the given fragment.
 */
package app.ui;

import android.view.MenuItem;

import com.wellaren.activity.MenuBottomSheetDialog;
import com.wellaren.fragment.ExoMediaPlayerFragment;
import com.crypto.news.Apps.R;

import app.lib.sheet.menu.MenuSheet;

public class MenuItemClickListener implements MenuSheet.OnMenuItemClickListener {
    public final MenuBottomSheetDialog dialog;
    public final ExoMediaPlayerFragment fragment;

    public MenuItemClickListener(ExoMediaPlayerFragment fragment, MenuBottomSheetDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (item.getItemId() == R.id.menu_exo_media_player_timer) {
            ExoMediaPlayerFragment.showTimerDialog(fragment);
        } else if (item.getItemId() == R.id.menu_exo_media_player_speed) {
            ExoMediaPlayerFragment.showSpeedDialog(fragment);
        } else if (item.getItemId() == R.id.menu_exo_media_player_pip) {
            ExoMediaPlayerFragment.enterPipMode(fragment);
        }
        // Returns true for every item, including ids that match no branch, so the click always
        // counts as handled.
        return true;
    }
}
