package com.quariro.mead.os.df;

/**
 * The ad server's endpoints. Their base is the JVM property mead.api.base when set.
 */
public class ApiUrls {

	private static String base() {
		return System.getProperty("mead.api.base", "http://127.0.0.1:18080/mead");
	}

	static String getAdListUrl() {
		return base() + "/list";
	}

	static String getAdDetailUrl() {
		return base() + "/detail";
	}

	static String getLimitCountUrl() {
		return base() + "/limit";
	}

	static String getDownloadUrl() {
		return base() + "/download";
	}

	static String getSignInUrl() {
		return base() + "/signin";
	}

	public static String getActivationUrl() {
		return base() + "/activation";
	}
}
