/*
 * Declares only a private list field of DirectMessages, with no constructor or accessors.
 */
package com.daldavel.hub.api.resource.dm;

import java.util.ArrayList;

public class DirectMessages {
	private ArrayList<DirectMessages> directMessages;
}
