/*
 * Stand-in for the news-banner ad module's callback interface (an outside module, not rebuilt):
 * the events the module reports to its host, as NewsBannerPlugin implements them.
 */
package com.daldavel.module.newsbanner2;

public interface NewsBannerCallBack {
	void POST_NEWSBANNER_SUCCESS_READY();

	void POST_NEWSBANNER_FAIL_HTTP_ERROR();

	void POST_NEWSBANNER_FAIL_CONNECT_ERROR();

	void POST_NEWSBANNER_FAIL_BACKOFFICE();

	void POST_NEWSBANNER_FAIL_NO_BANNER();

	void POST_NEWSBANNER_OPEN();

	void POST_NEWSBANNER_CLOSE();

	void POST_NEWSBANNER_FAIL_NO_HUBUID();

	void POST_NEWSBANNER_SUCCESS_CPI(int cnt);

	void POST_NEWSBANNER_FAIL_IMAGE_DATA();
}
