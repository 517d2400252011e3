/*
 * Stand-in for the news-banner ad module (an outside ad service, not rebuilt). It fetches and
 * shows no banner: newsBannerInit reports through the host's callback that the banner is ready.
 */
package com.daldavel.module.newsbanner2;

import android.app.Activity;

public class NewsBanner {
	public NewsBanner(Activity activity) {
	}

	public void newsBannerInit(int orientation, int position, int offset, NewsBannerCallBack callback) {
		callback.POST_NEWSBANNER_SUCCESS_READY();
	}
}
