package com.daldavel.hub.api;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.User;

/**
 * Events the hub reports to the game, given to CSHub's initialize.
 */
public interface CSHubDelegate {
	/**
	 * This method will be called when user is logged in.
	 */
	public void userLoggedIn(CurrentUser user);

	/**
	 * This method will be called when user is logged out; user is null for a temporary user.
	 */
	public void userLoggedOut(User user);

	public void onDashboardAppear();

	public void onDashboardDisappear();
}
