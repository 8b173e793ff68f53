/*
 * Hosts the game as an Android activity that owns the GL surface where SBCEngine renders, plus the
 * purchase helper, the interstitial manager and Batch SDK hooks. Lifecycle callbacks are forwarded
 * to those helpers. Messages to the engine go through sendMessage, which queues them onto the GL
 * thread. Messages from the engine enter through the static receiveMessage, which posts them to
 * the UI thread for processMessage. A static reference set in onCreate lets the static entry
 * points reach the activity, so they depend on onCreate having run. Resuming the GL view after a
 * pause waits until the window regains focus.
 */
package com.zenletro.sbcengine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.zenletro.batch.BatchHandler;
import com.zenletro.fruitdatingl.R;
import com.zenletro.sbcads.SBCInterstitialManager;
import com.zenletro.sbcpurchases.SBCPurchases;
import com.zenletro.social.SocialHelper;

public class SBCGameActivity extends Activity{
	/**
	 * Codes the engine sends in. processMessage handles four of them, and the rest reach its
	 * default branch, where they are only logged.
	 */
	public static final int MESSAGE_IN_PURCHASE = 0x0081;
	public static final int MESSAGE_IN_ACCELERATOR_ON = 0x0083;
	public static final int MESSAGE_IN_ACCELERATOR_OFF = 0x0084;
	public static final int MESSAGE_IN_START_ADS = 0x0085;
	public static final int MESSAGE_IN_STOP_ADS = 0x0086;
	public static final int MESSAGE_IN_CACHE_INTERSTITIAL = 0x0087;
	public static final int MESSAGE_IN_SHOW_INTERSTITIAL = 0x0088;
	public static final int MESSAGE_IN_UPGRADE_ACHIEVEMENT = 0x0089;
	public static final int MESSAGE_IN_DISPLAY_ACHIEVEMENTS = 0x008A;
	public static final int MESSAGE_IN_SHOW_VIDEO_AD = 0x008B;
	public static final int MESSAGE_IN_SHOW_OFFERWALL = 0x008C;
	public static final int MESSAGE_IN_SHARE = 0x008D;
	
	
	/**
	 * Codes sent to the engine through sendMessage. Some values repeat IN codes, such as 0x0081
	 * and 0x0083, and the direction alone keeps them apart.
	 */
	public static final int MESSAGE_OUT_BACK_PRESSED = 0x0001;
	public static final int MESSAGE_OUT_PURCHASE = 0x0081;
	public static final int MESSAGE_OUT_PURCHASE_ADS_REMOVED = 0x0082;
	public static final int MESSAGE_OUT_INTERSTITIAL_ENDED = 0x0083;
	public static final int MESSAGE_OUT_ACCELERATOR_MOVEMENT = 0x00C1;


	public static final String TAG = "SBCGameActivity";
	
    /**
     * Set in onCreate and read by every static helper below. Until then those helpers have no
     * activity to use.
     */
    public static SBCGameActivity mSBCGameActivity;
	
	private SBCEngine mSBCEngine;

    /**
     * Set in onResume when the activity comes back from a pause, and cleared once
     * onWindowFocusChanged resumes the GL view.
     */
    private boolean mToBeResumed = false;
    /**
     * True after onPause and whenever the window lacks focus. It decides whether onResume may
     * resume the GL view directly.
     */
    private boolean mLostFocus = false;
            
    private GLSurfaceView mSBCGLView = null;
    /**
     * Both stay -1 until setGLViewDimension is called.
     */
    private static int mGLViewWidth = -1;
    private static int mGLViewHeight = -1;

	private SBCInterstitialManager mSBCInterstitialManager = null;
    
	private SBCPurchases mSBCPurchases;
	
	protected  void onCreate(Bundle savedInstance)
	{
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstance);
		
        mSBCGameActivity = this;

		mSBCEngine = SBCEngine.getInstance();
		// The engine singleton gets the application context, which outlives this activity.
		mSBCEngine.setContext(this.getApplicationContext());
		
		Installation.clearID();
		Installation.id(this);	
		
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.main);
		
		mSBCGLView = findViewById(R.id.sbcglview);
		// The renderer is attached here in onCreate, before any onResume reaches the view.
		mSBCGLView.setRenderer(mSBCEngine);

		Log.d("SBCEngine", "Activity with GLSurface created...");
		
		mSBCPurchases = new SBCPurchases(this);
		mSBCPurchases.start();
		
		// Built in onCreate so it exists before onStart and the other lifecycle calls forward to
		// it.
		mSBCInterstitialManager = new SBCInterstitialManager(this);
		
		Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
		
	}
	
	@Override
	protected void onStart()
	{
		Log.d(TAG, "onStart");
		super.onStart();
		
		mSBCInterstitialManager.onStart();
		
		BatchHandler batchHandler = new BatchHandler(this);
		Batch.Unlock.setUnlockListener(batchHandler);
		Batch.onStart(this);
	}
	
	@Override
	protected void onStop()
	{
		Log.d(TAG, "onStop");
		Batch.onStop(this);
	    super.onStop();

	    mSBCInterstitialManager.onStop();
	}
	
	@Override
	protected  void onPause()
	{
		Log.d(TAG, "onPause");
		
	    mLostFocus = true;
		
		super.onPause();
		
	    mSBCInterstitialManager.onPause();		
		
	    mSBCGLView.onPause();
	}
	
	@Override
	protected  void onResume()
	{
		Log.d(TAG, "onResume");
		
		super.onResume();
		
	    mSBCInterstitialManager.onResume();		
	    
        
        Tools.logThreadSignature(); 
                
        // Example: onPause sets mLostFocus, so onResume sets mToBeResumed and skips the GL resume.
        // The next focus gain then resumes the view and clears the flag. Without a prior pause the
        // view resumes here at once.
        mToBeResumed = mLostFocus;
        
        if (!mLostFocus) mSBCGLView.onResume();
	}	
	
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		
		Batch.onDestroy(this);
		
		super.onDestroy();
		
		mSBCPurchases.stop();
		
	    mSBCInterstitialManager.onDestroy();		
	}
	
	@Override
	protected void onNewIntent(Intent aIntent)
	{
		Batch.onNewIntent(this, aIntent);
		super.onNewIntent(aIntent);
	}
        
   @Override
	public void finish()
	{
        Log.d(TAG, "Finish()");
    	Tools.logThreadSignature();
    	// The engine stop is queued onto the GL thread so that it runs there alongside rendering
    	// instead of on the UI thread.
    	mSBCGLView.queueEvent(new Runnable()
    	{
    		public void run()
    		{
                mSBCEngine.stop(true);
            }
        });

        super.finish();        
	}
     
    @Override
    public void onWindowFocusChanged(boolean aHasFocus)
    {        
        super.onWindowFocusChanged(aHasFocus);
        
        mLostFocus = !aHasFocus;      
        
        if (mToBeResumed && aHasFocus)
        {
            mToBeResumed = false;
            mSBCGLView.onResume();             
        }    
    }
     
    @Override  
    public void onBackPressed()
    {
    	Log.d(TAG, "onBackPressed");
    	
    	// Falls back to the default back behaviour only when no interstitial system consumes the
    	// key.
    	if (!mSBCInterstitialManager.onBackPressed()) super.onBackPressed();            	
    }    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d("In-App purchasing", "onActivityResult("+ requestCode +","+resultCode+","+data);
    	
    	if (!mSBCPurchases.handleResult(requestCode, resultCode, data))
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	else
    	{
    		Log.d("In-App purchasing", "onActivityResult handled by IABUtil.");    		
    	}
    }    

    /**
     * The values are captured for the GL thread and delivered to the engine in queue order, so
     * callers on any thread never touch the engine directly.
     */
    public void sendMessage(final int aMessage, final int aParameter1, final int aParameter2)
    {
    	mSBCGLView.queueEvent(new Runnable()
    	{
    		public void run()
    		{              	
            	mSBCEngine.sendMessage(aMessage, aParameter1, aParameter2);
            }
        });    	
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean result = true;

    	// Only the first back event is consumed. An interstitial on screen gets the first chance
    	// at it, else it goes to the engine. Repeats and other keys fall through to the default
    	// handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    	{
    		if (!mSBCInterstitialManager.onBackPressed()) sendMessage(SBCGameActivity.MESSAGE_OUT_BACK_PRESSED, 0, 0);
    	}
    	else
    	{
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
    
    /**
     * Engine entry point, callable from any thread. It hops to the UI thread because
     * processMessage drives views and helpers. It needs the activity to have been created, or
     * getSBCGameActivity has nothing to return.
     */
    public static void receiveMessage(final int aMessage, final int aParameter1, final int aParameter2)
    {
    	final SBCGameActivity gameActivity = getSBCGameActivity();
    	gameActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			gameActivity.processMessage(aMessage, aParameter1, aParameter2);
            }
        });
    }

    public void processMessage(int aMessage, int aParameter1, int aParameter2)
	{
		switch(aMessage)
		{
			case MESSAGE_IN_PURCHASE:
			{
				mSBCPurchases.purchaseItem(aParameter1);
				break;
			}
			
			case MESSAGE_IN_CACHE_INTERSTITIAL:
			{				
				mSBCInterstitialManager.cacheInterstitial(aParameter1);
				break;
			}
			
			case MESSAGE_IN_SHOW_INTERSTITIAL:
			{
				// On first run a show request is answered at once with ended -1 and no ad is
				// attempted.
				if (!Installation.isFirstRun())
				{
					mSBCInterstitialManager.showInterstitial();
				}
				else
				{
					sendMessage(SBCGameActivity.MESSAGE_OUT_INTERSTITIAL_ENDED, -1, 0);
				}
				break;
			}

			case MESSAGE_IN_SHARE:
			{
				SocialHelper.share(aParameter1);
				break;
			}
			
			default:
			{
                Log.d("SBCEngine", "Unknown message " + aMessage + " with param1:" + aParameter1 + " param2:" + aParameter2 + " ...");
			}

		}
		
		return;
	}
       
    public static SBCGameActivity getSBCGameActivity()
    {
        return mSBCGameActivity;
    }
    
    
    public static void setGLViewDimension(int aGLViewWidth, int aGLViewHeight)
    {
    	mGLViewWidth = aGLViewWidth;
    	mGLViewHeight = aGLViewHeight;
    }
    	
    public static int getGLViewWidth()
    {
    	return mGLViewWidth;
    }
    
    public static int getGLViewHeight()
    {
    	return mGLViewHeight;
    }
    
    public static String getLanguage()
    {
    	return Tools.getLanguage();
    }
    
    public static String getInternalDataStoragePath()
    {
        return Tools.getInternalDataStoragePath();
    }
    
    public static String getExternalDataStoregePath()
    {
		return Tools.getExternalDataStoregePath();
    }
    
  	/**
  	 * Reports true when the package manager finds the package. A NameNotFoundException means it is
  	 * not installed.
  	 */
  	public static boolean isAppInstalled(String aAppName)
  	{
  		boolean installed = false;
  		
  		PackageManager pm = getSBCGameActivity().getPackageManager();
  	    try
    	{
        	pm.getPackageInfo(aAppName, PackageManager.GET_ACTIVITIES);
        	installed = true;
    	}
    	catch (PackageManager.NameNotFoundException e)
    	{
    	  	installed = false;
    	}
  	    
  	    return installed;
  	}
    
  	public static void redirectToMarket(final String aPackageName)
	{
		Tools.logThreadSignatureCustom("Redirect out..."); 
  		final SBCGameActivity gameActivity = getSBCGameActivity();  		
  		gameActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{              	
    			Tools.logThreadSignatureCustom("Redirect in..."); 
                Uri marketUri = Uri.parse("market://details?id="+aPackageName);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // The store page opens only if some installed app can handle the market URI.
                // Otherwise the request does nothing.
                if (marketIntent.resolveActivity(gameActivity.getPackageManager()) != null)
                {
                	gameActivity.startActivity(marketIntent);
                }
            }
        });    			
	}
    
  	/**
  	 * Finishing is posted to the UI thread, so -1 returns to the caller before finish has run.
  	 */
  	public static int finishApp()
  	{
  		final SBCGameActivity gameActivity = getSBCGameActivity();  		
  		gameActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{              	
    			getSBCGameActivity().finish();
            }
        });
  		
  		return -1;
  	}
}
