package prinelix.livewallpaper11free;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps the interstitial across openings of the settings screen: the counter of openings, the
 * interstitial itself and the request builder used to reload it.
 */
public class Preview {

    public static int contadorInterstitial=0;
    public static InterstitialAd mInterstitialAd=null;
    public static AdRequest.Builder adRequestBuilder;

    //crea el interstitial y pide el primer anuncio
    public static void creaInterstitial(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adRequestBuilder = new AdRequest.Builder();
        mInterstitialAd.loadAd(adRequestBuilder.build());
    }
}
