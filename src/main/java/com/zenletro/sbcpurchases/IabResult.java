package com.zenletro.sbcpurchases;

/**
 * The outcome of an in-app billing operation: a response code, 0 for success, and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int aResponse, String aMessage)
	{
		mResponse = aResponse;
		mMessage = aMessage;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
