/*
 * Game entry activity whose behaviour all comes from SBCGameActivity.
 */
package com.zenletro.fruitdatingl;

import android.os.Bundle;

import com.zenletro.sbcengine.SBCGameActivity;

public class FruitDating extends SBCGameActivity {
	
    @Override
    public void onCreate(Bundle aBundle) {
        super.onCreate(aBundle);
    }
}
