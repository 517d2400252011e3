/*
 * Holds the email and username of a login as two fields.
 */
package com.daldavel.hub.activity;

class LastLoginInformation {

	String email;
	String username;
}
