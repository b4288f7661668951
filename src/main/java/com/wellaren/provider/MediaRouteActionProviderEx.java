/*
 * Extends the media route action provider so that any button it creates or returns gets its remote
 * indicator drawable tinted with the app's primary color.
 */
package com.wellaren.provider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.R;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

public class MediaRouteActionProviderEx extends MediaRouteActionProvider {

	public MediaRouteActionProviderEx(Context context) {
		super(context);
	}

	// Tints the remote indicator drawable of the button with the app's primary color.
	public final void tintRemoteIndicator(@Nullable MediaRouteButton mediaRouteButton) {
		if (mediaRouteButton == null) {
			return;
		}
		// Wrapping the context in Theme_MediaRouter makes mediaRouteButtonStyle resolve within
		// that theme, so the drawable is read from its button style.
		Context ctx = new ContextThemeWrapper(getContext(),
				com.crypto.news.Apps.R.style.Theme_MediaRouter);
		TypedArray typedArray = ctx.obtainStyledAttributes(null, R.styleable.MediaRouteButton,
				com.crypto.news.Apps.R.attr.mediaRouteButtonStyle, 0);

		Drawable drawable = typedArray.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
		// The typed array is recycled right after the drawable is read; only the drawable is used
		// afterwards.
		typedArray.recycle();
		DrawableCompat.setTint(drawable, getContext().getResources().getColor(com.crypto.news.Apps.R.color.primary));

		// Copying the button's current drawable state makes the new drawable match the button's
		// present state at once.
		drawable.setState(mediaRouteButton.getDrawableState());
		mediaRouteButton.setRemoteIndicatorDrawable(drawable);
	}

	@Nullable
	@Override
	public MediaRouteButton getMediaRouteButton() {
		MediaRouteButton mediaRouteButton = super.getMediaRouteButton();
		// The drawable is reloaded and tinted on every fetch, so each call replaces the button's
		// remote indicator.
		tintRemoteIndicator(mediaRouteButton);

		return mediaRouteButton;
	}

	@Override
	public MediaRouteButton onCreateMediaRouteButton() {
        MediaRouteButton mediaRouteButton =  super.onCreateMediaRouteButton();
        tintRemoteIndicator(mediaRouteButton);
        return mediaRouteButton;
    }

}
