/*
 * Shares a localized promotional text through the platform's share sheet: share picks a row of
 * TEXT_TABLE by language index, fills an ACTION_SEND plain-text intent, and starts a chooser from
 * the game activity.
 */
package com.zenletro.social;

import android.content.Intent;

import com.zenletro.sbcengine.SBCGameActivity;

public class SocialHelper 
{
	static final String title = "Shards - the Brick Breaker Pro";
	static final String link = "https://play.google.com/store/apps/details?id=com.zenletro.shards";
	
	/**
	 * Each row holds the chooser title, the subject and the body, and the row index is the
	 * language number.
	 */
	static final String[][] TEXT_TABLE = {
		{"Share with ...", title, "Modern approach to the classic brick breaking / arkanoid game. "+link },
		{"Sd\u00edlet p\u0159es ...", title, "Modern\u00ed p\u0159\u00edstup ke klasick\u00e9 h\u0159e s rozb\u00edjen\u00edm cihli\u010dek (brick breaker). "+link },
		{"Partager avec ...", title, "Shard a une approche moderne du classique jeu de casse-briques. "+link },
		{"Teile mit ...", title, "Shards ist ein modernes Konzept angelehnt an klassische Arkanoid Spiele. "+link  },
	};
	
	public static void share(int aLanguage)
	{
		// aLanguage must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		String[] texts = TEXT_TABLE[aLanguage];
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, texts[1]);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, texts[2]);
		// Uses the activity from the static getter, so a game activity must exist before share is
		// called.
		SBCGameActivity.getSBCGameActivity().startActivity(Intent.createChooser(sharingIntent, texts[0]));
	}
	
	
}
