/*
 * Bus event carrying a PrivateAd, which MainActivity.onShowAd shows in a dialog.
 */
package galdabex.flashlight.bus;

import galdabex.flashlight.push.PrivateAd;

public class EventShowAd {

    public PrivateAd ad;

    public EventShowAd(PrivateAd ad){
        this.ad = ad;
    }
}
