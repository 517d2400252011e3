package com.daldavel.hub.api.resource;

import android.content.Context;

import com.daldavel.hub.internal.CSHubInternal;

/**
 * Finds resource ids by name at run time, through the resources of the hub's main activity, so
 * the ids are the ones of the package the hub is linked into, not those of a generated R class.
 */
public class Resource {

	/**
	 * Takes a name written as in code, "R.type.name", e.g. "R.string.HUB_NETWORK_LOADING", and
	 * looks it up in the main activity's package. An unknown name gives 0.
	 */
	public static int R(String id) {
		Context ctx = CSHubInternal.getInstance().getMainActivity().getApplicationContext();
		// "R.type.name": the type is the second part, the name everything after it.
		int typeStart = id.indexOf('.') + 1;
		// For "R.string.HUB_NETWORK_LOADING", typeStart is 2 and nameStart is 9, giving type
		// "string" and name "HUB_NETWORK_LOADING". The id must hold two dots, or substring throws.
		int nameStart = id.indexOf('.', typeStart) + 1;
		return R(ctx.getPackageName(), id.substring(typeStart, nameStart - 1), id.substring(nameStart));
	}

	/**
	 * Looks up the resource of the given type ("layout", "id", "string", ...) and name in the
	 * given package. An unknown name gives 0.
	 */
	public static int R(String packageName, String type, String name) {
		Context ctx = CSHubInternal.getInstance().getMainActivity().getApplicationContext();
		return ctx.getResources().getIdentifier(name, type, packageName);
	}
}
