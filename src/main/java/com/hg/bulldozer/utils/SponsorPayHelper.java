/*
 * Opens SponsorPay offer walls, unlock offers and interstitials for the running Main activity,
 * passing its UUID as the user id. Each request is posted to the UI thread with runOnUiThread. The
 * two activity-based flows use request codes 255 (offer wall) and 254 (unlock), so their outcomes
 * come back through the activity's onActivityResult. The int overload of sponsorPayUnlock maps
 * shop item numbers to unlock ids, and getSponsorPayItemString turns an unlock id into a localized
 * title for the unlock screen.
 */
package com.hg.bulldozer.utils;

import android.content.Intent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

public class SponsorPayHelper {

    /**
     * Does nothing unless Main.instance.hasSponsorPay() is true.
     */
    public static void sponsorPayOfferWall() {
        if (Main.instance.hasSponsorPay()) {
            Main.instance.runOnUiThread(new Runnable() {
                public void run() {
                    Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(Main.instance, Main.instance.getUuid().toString());
                    Main.instance.startActivityForResult(offerWallIntent, 255);       
                }
            });
        }
    }

    /**
     * This overload does no SponsorPay check of its own; the int overload checks
     * Main.hasSponsorpay before calling it.
     */
    public static void sponsorPayUnlock(final String s) {
        Main.instance.runOnUiThread(new Runnable() {
            public void run() {
                Intent unlockIntent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(Main.instance, 
                        Main.instance.getUuid().toString(), s, getSponsorPayItemString(s));
                
                Main.instance.startActivityForResult(unlockIntent, 254);
            }
        });
    }
    
    public static void sponsorPayInterstitial() {
        Main.instance.runOnUiThread(new Runnable() {
            public void run() {
                SponsorPayPublisher.loadShowInterstitial(Main.instance, 
                        Main.instance.getUuid().toString(), null, false);
            }
        });
    }

    public static void sponsorPayUnlock(int item) {        
        // Runs only when SponsorPay is on and billing is available; item numbers other than the
        // six listed do nothing, e.g. 106 opens the UNLOCK_4X_MULTIPLIER offer.
        if(Main.hasSponsorpay == true && Main.isNoBilling == false) {
            switch(item) {
                case 101: {
                    sponsorPayUnlock("UNLOCK_BOMB");
                    break;   
                }
                case 108: {
                    sponsorPayUnlock("UNLOCK_HOVER_DOZER");
                    break;   
                }
                case 111: {
                    sponsorPayUnlock("UNLOCK_LIGHT_SABERS");
                    break;   
                }
                case 106: {
                    sponsorPayUnlock("UNLOCK_4X_MULTIPLIER");
                    break;   
                }
                case 110: {
                    sponsorPayUnlock("UNLOCK_MACHINE_GUNS");
                    break;   
                }
                case 112: {
                    sponsorPayUnlock("REMOVE_ADS");
                    break;   
                }
            }
        }
    }    
            
    /**
     * Matches by suffix, so an id with a prefix still resolves; an id matching none of the six
     * yields null.
     */
    private static String getSponsorPayItemString(String itemID) {
            String itemTitle = null;
            if (itemID.endsWith("UNLOCK_BOMB")) {
                itemTitle = ResHandler.getString(R.string.PICKUP_BOMB);
            }
            else
            if (itemID.endsWith("UNLOCK_HOVER_DOZER")) {
                itemTitle = ResHandler.getString(R.string.PICKUP_HOVER);
            }
            else
            if (itemID.endsWith("UNLOCK_LIGHT_SABERS")) {
                itemTitle = ResHandler.getString(R.string.PICKUP_LAZER);
            }
            else
            if (itemID.endsWith("UNLOCK_4X_MULTIPLIER")) {
                itemTitle = ResHandler.getString(R.string.PICKUP_X4);
            }
            else
            if (itemID.endsWith("UNLOCK_MACHINE_GUNS")) {
                itemTitle = ResHandler.getString(R.string.PICKUP_GUN);
            }
            else
            if (itemID.endsWith("REMOVE_ADS")) {
                itemTitle = ResHandler.getString(R.string.SHOP_SCENE_REMOVE_ADS);
            }
            
            return itemTitle;
        }

}
