/*
 * Plays the media URL stored in preferences in a SimpleExoPlayer drawn on the layout's
 * SurfaceView, and playback starts as soon as the view is created. The more button opens a
 * bottom-sheet menu whose clicks go to MenuItemClickListener, and the static helpers below take
 * the fragment as an argument. The sleep timer is a delayed Runnable on a main-looper Handler that
 * pauses the player. showTimerDialog and onDestroyView share that handler and runnable, and
 * onDestroyView cancels any pending pause before it releases the player.
 */
package com.wellaren.fragment;

import android.app.PictureInPictureParams;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.crypto.news.Apps.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.wellaren.activity.MenuBottomSheetDialog;
import com.wellaren.context.ApplicationContext;

import app.lib.sheet.menu.MenuSheet;
import app.ui.MenuItemClickListener;

/** Plays the media URL setting; "more" opens the sleep timer, speed and picture-in-picture menu. */
public class ExoMediaPlayerFragment extends Fragment {
	/**
	 * Created in onCreateView and released in onDestroyView; the dialogs below and the tests read
	 * it directly.
	 */
	public SimpleExoPlayer player;
	/**
	 * A main-looper handler, so the pause runs on the same thread the player was built on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable sleep = new Runnable() {
		@Override
		public void run() {
			player.pause();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the fragment add exo_media_player_option_menu to the activity's toolbar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exo_media_player, container, false);
		ApplicationContext appContext = (ApplicationContext) requireContext().getApplicationContext();
		// A new player is built for each view, and each one is released in onDestroyView.
		player = new SimpleExoPlayer.Builder(requireContext()).build();
		player.setVideoSurfaceView((SurfaceView) view.findViewById(R.id.video));
		player.setMediaItem(MediaItem.fromUri(appContext.preferences.getMediaUrl()));
		player.prepare();
		player.play();
		view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(requireContext());
				dialog.setContentView(new MenuSheet(requireContext(), R.menu.exo_media_player_menu,
						new MenuItemClickListener(ExoMediaPlayerFragment.this, dialog)));
				dialog.show();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pending sleep is cancelled before release, so the runnable can never pause a
		// released player.
		handler.removeCallbacks(sleep);
		player.release();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.exo_media_player_option_menu, menu);
	}

	/** The player pauses once the chosen time has run out; "Off" stops a running timer. */
	public static void showTimerDialog(final ExoMediaPlayerFragment fragment) {
		// minutes and sleep_timer_choices are parallel arrays: the chosen row's index picks its
		// minutes, and a value of 0 or less only cancels the timer.
		final int[] minutes = fragment.getResources().getIntArray(R.array.sleep_timer_minutes);
		new AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.sleep_timer)
				.setItems(R.array.sleep_timer_choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removing first means a new choice replaces a running timer instead of
						// adding a second one.
						fragment.handler.removeCallbacks(fragment.sleep);
						if (minutes[which] > 0)
							fragment.handler.postDelayed(fragment.sleep, minutes[which] * 60000L);
					}
				}).show();
	}

	public static void showSpeedDialog(final ExoMediaPlayerFragment fragment) {
		final String[] speeds = fragment.getResources().getStringArray(R.array.playback_speeds);
		new AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.playback_speed)
				.setItems(speeds, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each entry of playback_speeds is parsed as the speed factor, so the
						// entry "1.5" plays at one and a half times normal speed.
						fragment.player.setPlaybackParameters(new PlaybackParameters(Float.parseFloat(speeds[which])));
					}
				}).show();
	}

	public static void enterPipMode(ExoMediaPlayerFragment fragment) {
		// Uses default PictureInPictureParams; this overload of enterPictureInPictureMode needs
		// API 26.
		fragment.requireActivity().enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
	}
}
