// Stand-in for the Chartboost SDK's CBLogging, which can't be had here (see README).
package com.chartboost.sdk.Libraries;

public class CBLogging {
	public enum Level { NONE, INTEGRATION, ALL }
}
