package com.daldavel.module.util;

/**
 * A module version of three numbers. toString gives them joined by dots, for example "1.3.0".
 */
public class Version {
	private final int major;
	private final int minor;
	private final int build;

	public Version(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	@Override
	public String toString() {
		// Plain decimal without padding: Version(1, 10, 0) gives "1.10.0".
		return major + "." + minor + "." + build;
	}
}
