package com.zenletro.sbcads;

public class SBCAdsConstants {
	// Strategy
	public static final long NEXT_TRY_TIME = 2*60*1000;  // 2 minutes
	public static final long REVIVE_TIME = 2*60*1000; // 2 minutes
	
	// Banner systems
	public static final int ADMOB = 0;
	public static final int LIQUIDM = 1;
	public static final int LEADBOLT = 2;
	public static final int AMAZON = 3;
	public static final int CHARTBOOST = 4;
	
	public static final String [] systemsNames = { "AdMob", "LiquidM", "Leadbolt", "Amazon", "Chartboost" };
	
	//---------------------------------------------------------------------
	
	// This table configures the real ads banner network probability. Setting zero probability prevents given system to apear.
	public static final int [] bannerSystems = { LIQUIDM, ADMOB };
	public static final int [] probability = { 50, 50 };
	
	// Admob specific information
	public static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
	public static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
	
	// Amazon specific information
	public static final long AMAZON_REFRESH_RATE = 2*60*1000; // 2 mins
	public static final String AMAZON_APP_KEY = "doplnit";
	
	//---------------------------------------------------------------------
	
	// This table configures the interstitial network systems.
	public static final int [] interstitialSystems = { CHARTBOOST, ADMOB };
	
	// Chartboost specific information
	public static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	public static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	/**
	 * The location argument of the Chartboost adapter indexes this array, so valid values are 0 to
	 * 5.
	 */
	public static final String [] CHARTBOOST_LOCATIONS = {
		"Default",
		"On game start",
		"Level 5",
		"Level 10",
		"Level 15",
		"Level 20"
	};
	
	//---------------------------------------------------------------------
}
