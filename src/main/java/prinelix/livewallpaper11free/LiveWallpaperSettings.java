/*
 * Shows the wallpaper's settings screen, stored in the preference file livewallpapersettings,
 * together with ads and optional promotion buttons. Each creation advances an interstitial counter
 * kept in Preview and shows, reloads or creates that interstitial. It then builds the preference
 * list, the buttons and, when Play services are present, a banner that retries after failed loads.
 * When the background preference changes to 3 it opens the image picker. The chosen path is
 * written to the private file pathcf1 and read back into filePathSeleccionFoto1, while
 * estadoSeleccionFoto moves from waiting to success or failure for other code to read.
 */
package prinelix.livewallpaper11free;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LiveWallpaperSettings extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {




    private static final int REQUEST_SELECT_PHOTO = 1;
    public final static int ESTADO_SELECCION_FOTO_NADA=0;
    public final static int ESTADO_SELECCION_FOTO_ESPERANDO=1;
    public final static int ESTADO_SELECCION_FOTO_EXITO=2;
    public final static int ESTADO_SELECCION_FOTO_FALLO=3;
    /**
     * When false, the store, share and rate buttons stay hidden.
     */
    public static boolean autoPublicidad=true;
    /**
     * Static so other code can see the picker outcome; selectImage sets waiting, and
     * onActivityResult sets failure or success.
     */
    public static int estadoSeleccionFoto=ESTADO_SELECCION_FOTO_NADA;
    public static String filePathSeleccionFoto1 ="";


    public static boolean esDemo=true;

    /**
     * Set in onDestroy and checked before each queued banner retry, so no load starts after the
     * banner is destroyed.
     */
    volatile boolean haTerminado=false;



    private AdView adView;
    AdRequest adRequest;
    /**
     * True only when the banner was created; it guards every later adView call.
     */
    boolean usaAdView;

    private InterstitialAd mInterstitialAd;
    private AdRequest.Builder adRequestBuilder;






    /**
     * True only when Google Play services reports SUCCESS; any other status counts as unavailable.
     */
    private boolean servicioAdmobDisponible() {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LiveWallpaperSettings.this);
            if (status != ConnectionResult.SUCCESS) {

                return false;
            }
            else return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The counter rises on every opening. An interstitial that is already loaded is shown;
        // otherwise a new load is requested only on even counts, that is on every second opening.
        // With no interstitial at all, one is created if services are available.
        Preview.contadorInterstitial+=1;
        if (Preview.mInterstitialAd!=null) {
            if (Preview.mInterstitialAd.isLoaded()) {
                Preview.mInterstitialAd.show();
            }else{

                if (Preview.contadorInterstitial%2==0) {
                    if (servicioAdmobDisponible())
                        Preview.mInterstitialAd.loadAd(Preview.adRequestBuilder.build());
                }
            }
        }else{
            if (servicioAdmobDisponible())
                Preview.creaInterstitial(this); //try again!!

        }

        // The file name must be set before the XML is inflated, so the preferences read and write
        // livewallpapersettings rather than the default file.
        getPreferenceManager().setSharedPreferencesName("livewallpapersettings");
        addPreferencesFromResource(R.xml.livewallpaper_settings);

        setContentView(R.layout.botones);


        // Registered here and removed in onDestroy; this listener is what opens the image picker.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);




        ImageButton botondemo2=(ImageButton) findViewById(R.id.botondemo2);

        // Hidden first and shown only under autoPublicidad; a failed launch, such as when no store
        // app is installed, is swallowed.
        botondemo2.setVisibility(View.GONE);
        if (autoPublicidad) {

            botondemo2.setVisibility(View.VISIBLE);

            botondemo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                    Uri uri = Uri.parse("market://search?q=pub:Acme Studio");

                    Intent a=new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(a);
                    }catch(Exception aa){}
                }});}


        LinearLayout BotonCompartir=(LinearLayout) findViewById(R.id.boton_compartir);
        BotonCompartir.setVisibility(View.GONE);
        LinearLayout BotonPuntuar=(LinearLayout) findViewById(R.id.boton_puntuar);
        BotonPuntuar.setVisibility(View.GONE);
        if (autoPublicidad) {
            BotonCompartir.setVisibility(View.VISIBLE);
            BotonPuntuar.setVisibility(View.VISIBLE);
            // Sends a plain-text message through the system chooser, with a link built from this
            // class's package name.
            BotonCompartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * botón compartir la app con los amigos
                     *
                     */

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");

                    try{
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Moonlight Wallpaper HD");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "\nLet me recommend you this app:\n\n"+
                            "https://play.google.com/store/apps/details?id=" + LiveWallpaperSettings.class.getPackage().getName() +
                            "\n\n");

                    startActivity(Intent.createChooser(emailIntent, "Choose one"));}catch(Exception aaa){}
                }});

            BotonPuntuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    try{
                        // Opens the store page for LiveWallpaper's package; launch errors are
                        // ignored.
                        Uri uri = Uri.parse("market://details?id=" + LiveWallpaper.class.getPackage().getName()); //abre la pagina
                        Intent a=new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(a);
                    }catch(Exception aa){}
                }});
        }


        // Loads any path saved by an earlier selection into the static field.
        leerPathFoto();

        usaAdView=false;
        if (servicioAdmobDisponible()) {
            usaAdView=true;


            /**
             * Banner
             */
            // Create an ad.
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.LARGE_BANNER);


            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.

            LinearLayout lineaBanner=(LinearLayout) findViewById(R.id.para_banner);

            lineaBanner.addView(adView);

            // Create an ad request.
            adRequest = new AdRequest.Builder().build();

            // reintenta la carga con pausas crecientes si falla
            adView.setAdListener(new AdListener() {
                int pausa=1000;
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    // The wait runs on a new thread so the UI thread is not blocked; the reload
                    // itself is posted back to the UI thread.
                    Thread hilo=new Thread(){
                        public void run(){
                            try {

                                Log.w("falloSettings", "Fallo al cargar anuncio=" + errorCode + "   pausa="+pausa);
                                sleep(pausa);
                                pausa+=1000;

                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        // Skips the reload once the activity has been destroyed.
                                        if (haTerminado) return;
                                        adRequest = new AdRequest.Builder().build();
                                        adView.loadAd(adRequest);
                                    }
                                });

                            }
                            catch (Exception e) {
                                Log.e("tag", e.getMessage());
                            }}};

                    hilo.start();

                }




                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        // Only touches the banner when it exists.
        if (usaAdView) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (usaAdView) adView.resume();
    }

    @Override
    protected void onDestroy() {
        // Stops preference callbacks and frees the banner; haTerminado then cancels any retries
        // still waiting.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (usaAdView) adView.destroy();
        super.onDestroy();
        haTerminado=true;

    }




	/**
	 * Reacts only to the background key, and only when its new value equals 3 (ignoring case,
	 * default 2); other keys and values are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		//si hay cambio en background
		if (key.compareTo("livewallpaper_background") == 0) {
			if (sharedPreferences.getString("livewallpaper_background", "2").compareToIgnoreCase("3")==0) {
				selectImage();
			}
		}
	}	

    /**
     * Marks the selection as waiting before the picker opens, then asks for READ_EXTERNAL_STORAGE
     * with the same request code. The pick result and the permission answer arrive in separate
     * callbacks.
     */
    public void selectImage() {
        estadoSeleccionFoto=ESTADO_SELECCION_FOTO_ESPERANDO;

            Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                   ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_SELECT_PHOTO);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SELECT_PHOTO: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // A denial only shows a message; estadoSeleccionFoto is not changed here.
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PHOTO) {
            // Set first so that every early return below, including a cancelled pick or a null
            // cursor, leaves the failure state.
            estadoSeleccionFoto=ESTADO_SELECCION_FOTO_FALLO;
            if (resultCode == RESULT_OK){

                Uri uri		=data.getData();
                // Asks the media provider for the file-system path column of the picked item, so a
                // file path is kept instead of the content URI.
                String[] filePathColumn = {android.provider.MediaStore.Images.Media.DATA};

                Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor==null) return;
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String ruta = cursor.getString(columnIndex);
                cursor.close();
                // sin ruta el campo queda como estaba y el estado en FALLO
                if (ruta==null) return;
                filePathSeleccionFoto1 = ruta;
                // Saving and then re-reading leaves the static field exactly as later reads of the
                // file will see it, capped at 300 characters. A path that was not saved leaves FALLO.
                boolean guardado=guardarPathFoto();
                leerPathFoto();

                if (guardado) estadoSeleccionFoto=ESTADO_SELECCION_FOTO_EXITO;




            }
        }
    }


    //guarda los path de las fotos seleccionadas


	public boolean leerPathFoto() {
		// Reads at most 300 characters of pathcf1, in a single read, into filePathSeleccionFoto1.
		// Returns true only when the text contains a dot, such as a name ending in .jpg; an empty
		// file gives an empty string and false. A missing file throws FileNotFoundException, which
		// is an IOException, so the method returns false and leaves the field unchanged.
		FileInputStream fis;
		try {
			fis = openFileInput("pathcf1");
			InputStreamReader isr = new InputStreamReader(fis);
			char[] inputBuffer = new char[300];
	    int leidos=isr.read(inputBuffer);
	   
	    // solo los caracteres leídos, sin el relleno del búfer
	    filePathSeleccionFoto1=leidos>0 ? new String(inputBuffer, 0, leidos) : "";
	    isr.close();
	    
	    
	    
	    int ult_pos_punto=filePathSeleccionFoto1.lastIndexOf('.');

	    if (ult_pos_punto==-1)
	    {
	    	return false;
	    }
	    
	    return true;
	}
	catch (IOException e) {
		  return false;
	}
		
	}	  

	/**
	 * A null path is not written. Otherwise the file is overwritten, and IO errors are printed.
	 * Returns true only when the path was written.
	 */
	public boolean guardarPathFoto() {

	  FileOutputStream fos;
	  
	  if (filePathSeleccionFoto1==null) return false;
	  
	try {
		fos = openFileOutput("pathcf1", Context.MODE_PRIVATE);
		OutputStreamWriter osw = new OutputStreamWriter(fos);
		// The writer is closed even when the write fails; the exception still reaches the outer
		// catch, which returns false.
		try {
		osw.write(filePathSeleccionFoto1);
		osw.flush();
		} finally {
		osw.close();
		}
		return true;
	}catch (IOException e) {
	    e.printStackTrace();
	    return false;
	}
	}







}
