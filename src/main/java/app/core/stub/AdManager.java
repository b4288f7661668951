// Stand-in for the ad service: the banner is a placeholder view that this shows and hides.
package app.core.stub;

import android.view.View;

public class AdManager {
	private View banner;

	public void setBanner(View banner) {
		this.banner = banner;
	}

	public void showBanner() {
		if (banner != null)
			banner.setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		if (banner != null)
			banner.setVisibility(View.GONE);
	}
}
