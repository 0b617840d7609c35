package com.quadatix.android.gatasdkbase;

/**
 * The GATA server's address, the country the SDK reports for, and the results a task can end
 * with.
 */
public class GATAConstant {

	public enum GATACountry {
		GATA_CHINA
	}

	public enum GATAResult {
		GATA_Succ, GATA_Fail
	}

	/** The GATA server's address, ending in "/". Runs and tests point it at the stand-in server. */
	public static String GATA_SERVER = "https://gata.studio-one.example/";

	/**
	 * GATA_CHINA is the only country, so this is also the default.
	 */
	private static GATACountry country = GATACountry.GATA_CHINA;

	public static void setCountry(GATACountry gataCountry) {
		country = gataCountry;
	}

	public static GATACountry getCountry() {
		return country;
	}

	/**
	 * Puts back the server and country an earlier run saved, for a process that did not go through
	 * initGATA's config load (a push arriving first).
	 */
	public static void restoreServer(String server, GATACountry savedCountry) {
		// The new server applies to every URL built after this call.
		GATA_SERVER = server;
		setCountry(savedCountry);
	}

	public static String getConfigUrl() {
		return GATA_SERVER + "gata/config";
	}

	public static String getPostUrl() {
		return GATA_SERVER + "gata/post";
	}
}
