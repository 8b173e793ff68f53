/*
 * Runs in-app billing for the game through an IabHelper: start decodes a key from mData, builds
 * the helper and, once setup succeeds, queries owned items. Purchases and restored items come back
 * through the listener fields, which map each SKU to a numeric item id and report it to the engine
 * with sendMessage. Consumable SKUs are consumed before the engine is told, while the two
 * remove_ads SKUs are reported directly and are never consumed here. The host activity must
 * forward activity results through handleResult and call stop to release the helper.
 */
package com.zenletro.sbcpurchases;

import android.content.Intent;
import android.util.Log;

import com.zenletro.sbcengine.SBCGameActivity;

import java.util.ArrayList;
import java.util.List;

public class SBCPurchases 
{
    /**
     * Store product ids; purchaseItem and the listeners map them to item ids 0 to 5 in the same
     * order in both directions.
     */
    static final String SKU_50_STARS = "50_stars";      
    static final String SKU_150_STARS = "150_stars";      
    static final String SKU_KEY = "fd_key";
    static final String SKU_SOLUTION = "fd_solution";
    static final String SKU_50_STARS_REMOVE_ADS = "50_stars_remove_ads";
    static final String SKU_150_STARS_REMOVE_ADS = "150_stars_remove_ads";
    
    /**
     * Receives every sendMessage report and hosts the purchase flow.
     */
    SBCGameActivity mSBCEngine = null;
    
	public SBCPurchases(SBCGameActivity aSBCEngine)
	{
		mSBCEngine = aSBCEngine;
	}
	
	//-----------------------------------------------------------------------------------------------------	
	//-----------------------------------------------------------------------------------------------------
	// IN-APP PURCHASES ---------------------------------------------------------------------------------------
	IabHelper mHelper = null;
	
	// Encoded license key; each character is XORed with the preceding element
	public static final short mData[] = {0};
	
	/*
	Decodes the license key from mData and sets up in-app billing.
	*/
	public void start()
	{
		StringBuilder b = new StringBuilder();
		// The first element only seeds the running key and yields no output character.
		char k = (char) mData[0];
		for( int i = 1; i < mData.length; i++ )
		{
			final char c1 = (char) mData[i];
			// For example, elements {5, 7, 2} give 7^5 = 2 and then 2^7 = 5, so each output uses
			// the raw previous element, not the decoded one.
			final char key = (char) ((mData[i] ^ k)&0xffff);
			// The raw element, not the decoded character, becomes the next key, so decoding must
			// run strictly in order.
			k = c1;
			b.append( key );
	    }
		String data = b.toString();
		
		mHelper = new IabHelper(mSBCEngine, data);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
		   public void onIabSetupFinished(IabResult result) 
		   {
			   if (!result.isSuccess()) 
			   {
				   // Oh noes, there was a problem.
				   Log.d("In-App purchasing", "Problem setting up In-app Billing: " + result);
				   // Nulling the helper makes handleResult return false and stop skip dispose.
				   mHelper.dispose();
				   mHelper = null;
			   }	
			   else
			   {
				   // Restores owned items as soon as billing is ready.
				   queryPurchased();
			   }
		   }
		});
	}
	
	public void stop()
	{
		if ( mHelper != null )
			mHelper.dispose();
		mHelper = null;
	}
	  
	/**
	 * Returns true only when the helper consumed the result, such as the one for request code
	 * 10001 from purchaseItem.
	 */
	public boolean handleResult( int aRequestCode, int aResultCode, Intent aData )
	{
		if ( mHelper == null )
			return false;
		return mHelper.handleActivityResult(aRequestCode, aResultCode, aData);
	}
	
	public void queryAvailable()
	{
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(SKU_50_STARS_REMOVE_ADS);
		additionalSkuList.add(SKU_150_STARS_REMOVE_ADS);
		additionalSkuList.add(SKU_50_STARS);
		additionalSkuList.add(SKU_150_STARS);
		additionalSkuList.add(SKU_KEY);
		additionalSkuList.add(SKU_SOLUTION);
		
		// The true flag asks for details of the listed SKUs; mQueryFinishedListener receives the
		// result.
		mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
	}
	
	/**
	 * Like queryAvailable and purchaseItem, this dereferences mHelper unchecked, so it needs a
	 * successful setup first.
	 */
	public void queryPurchased()
	{
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}
	
	public void purchaseItem( int aItemID )
	{
		// An id outside 0 to 5 leaves sku empty, and the check below then skips the purchase flow.
		String sku = "";
		if ( aItemID == 0 ) 
		{
			sku = SKU_50_STARS_REMOVE_ADS;
			Log.e("In-App purchasing", "purchase key");
		}
		else if ( aItemID == 1 )
		{
			sku = SKU_150_STARS_REMOVE_ADS;
			Log.e("In-App purchasing", "purchase solution");
		}
		else if ( aItemID == 2 )
		{
			sku = SKU_50_STARS;
			Log.e("In-App purchasing", "purchase 1x key + 1x solution");
		}
		else if ( aItemID == 3 )
		{
			sku = SKU_150_STARS;
			Log.e("In-App purchasing", "purchase 2x key + 2x solution");
		}
		else if ( aItemID == 4 )
		{
			sku = SKU_KEY;
			Log.e("In-App purchasing", "purchase remove ads");
		}
		else if ( aItemID == 5 )
		{
			sku = SKU_SOLUTION;
			Log.e("In-App purchasing", "purchase remove ads + 3x key + 3x solution");
		}
		
		Log.e("In-App purchasing", "purchasing !");
		
		if( sku.length() > 0 )
		{
			// Passed as the developer payload of the purchase.
			String payload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
			// Request code 10001 ties the resulting activity result to this flow through
			// handleResult.
			mHelper.launchPurchaseFlow( mSBCEngine, sku, 10001, mPurchaseFinishedListener, payload);
		}
	}
	
	//-----------------------------------------------------------------------------------------------------	
	// Listener that's called when a purchase flow finishes
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
	   public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	   {
	      if (result.isFailure()) 
	      {
	         Log.d("In-App purchasing", "Error purchasing: " + result);
	      }
	      else
	      {
	    	  // Reverses the id mapping of purchaseItem; an unknown SKU stays -1 and is ignored.
	    	  int itemId = -1;
	    	  if( purchase.getSku().equals(SKU_50_STARS_REMOVE_ADS) )  itemId = 0;
	    	  else if( purchase.getSku().equals(SKU_150_STARS_REMOVE_ADS) )  itemId = 1;
	    	  else if( purchase.getSku().equals(SKU_50_STARS) ) itemId = 2;
	    	  else if( purchase.getSku().equals(SKU_150_STARS) ) itemId = 3;
	    	  else if( purchase.getSku().equals(SKU_KEY) ) itemId = 4;
	    	  else if( purchase.getSku().equals(SKU_SOLUTION) ) itemId = 5;
	    	  
	    	  // The remove_ads SKUs are reported at once with message 129 and kept owned, while
	    	  // ids 2 to 5 are reported only after consumption succeeds.
	    	  if( itemId == 0 || itemId == 1 ) 
	    	  {
	    		  Log.d("In-App purchasing", "Purchase completed!");
	    		  mSBCEngine.sendMessage(129, itemId, 0);
	    	  }
	    	  else if( itemId != -1 )
	    	  {
	    		  Log.d("In-App purchasing", "Purchase completed! - start consuming");
	    		  
	    		  mHelper.consumeAsync(purchase, mOnConsumeFinishedListener);
	    	  }
	      }
	   }
	};

	// Listener that's called when we finish querying the available items
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	   {
	      // Is it a failure?
	      if (result.isFailure()) 
	      {
	         return;
	      }
	   }
	};
	
	//---------------------------------------------------------------------		
	// Listener that's called when we finish querying the purchased items
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	  // Handles the owned-items query started by queryPurchased after setup.
	  public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	  {
		  // Is it failure?
		  if (result.isFailure()) 
		  {
		      return;
		  }
		  
		  boolean removeAds = false;
		  if( inventory.hasPurchase(SKU_50_STARS_REMOVE_ADS) || inventory.hasPurchase(SKU_150_STARS_REMOVE_ADS) )
		  {
			  removeAds = true;
		  }
		  
		  // Message 130 is sent only with value 1; when neither SKU is owned, nothing is sent.
		  if( removeAds )
			  mSBCEngine.sendMessage(130, removeAds ? 1 : 0, 0);
		  
		  // Only the first owned consumable in this chain is consumed per query, and with no
		  // listener, so the engine receives no 129 message for it.
		  if( inventory.hasPurchase(SKU_50_STARS) )
		  {
			  Log.d("In-App purchasing", "Removing previous purchase! "+SKU_50_STARS);
			  mHelper.consumeAsync(inventory.getPurchase(SKU_50_STARS), null);
		  }
		  else if( inventory.hasPurchase(SKU_150_STARS) )
		  {
			  Log.d("In-App purchasing", "Removing previous purchase! "+SKU_150_STARS);
			  mHelper.consumeAsync(inventory.getPurchase(SKU_150_STARS), null);
		  }
		  else if(  inventory.hasPurchase(SKU_KEY) )
		  {
			  Log.d("In-App purchasing", "Removing previous purchase! "+SKU_KEY);
			  mHelper.consumeAsync(inventory.getPurchase(SKU_KEY), null);
		  }
		  else if(  inventory.hasPurchase(SKU_SOLUTION) )
		  {
			  Log.d("In-App purchasing", "Removing previous purchase! "+SKU_SOLUTION);
			  mHelper.consumeAsync(inventory.getPurchase(SKU_SOLUTION), null);
		  }
	  }
	};
	
	// Callback for when consuming a purchase is finished
	IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
	   public void onConsumeFinished(Purchase aPurchase, IabResult result)
	   {

	      // A failed consume sends nothing, so the engine is not told of the item.
	      if (result.isFailure()) 
	      {
	         Log.d("In-App purchasing", "Error when consuming");
	      }
	      else
	      {
	    	  // Maps only the consumable SKUs 2 to 5; any other SKU is still sent, as -1.
	    	  int itemId = -1;
	    	  if( aPurchase.getSku().equals(SKU_50_STARS) ) 
	    		  itemId = 2;
	    	  else if( aPurchase.getSku().equals(SKU_150_STARS) ) 
	    		  itemId = 3;
	    	  else if( aPurchase.getSku().equals(SKU_KEY) ) 
	    		  itemId = 4;
	    	  else if( aPurchase.getSku().equals(SKU_SOLUTION) ) 
	    		  itemId = 5;
	    	  
	    	  mSBCEngine.sendMessage(129, itemId, 0);
	      }
	   }
	};		
}
