package jb.activity.mbook.utils;

/**
 * The partner key, secret and type that RequestSigner signs the web login links with. The
 * values a release is given are not part of the source; this build has none.
 */
public class ApiKeyConfig {
	private static final String APP_KEY = "";
	private static final String APP_SECRET = "";
	private static final String APP_TYPE = "android";

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppSecret() {
		return APP_SECRET;
	}

	public static String getAppType() {
		return APP_TYPE;
	}
}
