package prinelix.livewallpaper11free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Wallpaper service whose only job is to hand out a new TestPatternEngine for each wallpaper
 * instance the system asks for.
 */
public class LiveWallpaper extends WallpaperService {

	public static final String SHARED_PREFS_NAME = "livewallpapersettings";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new TestPatternEngine();
	}

	/**
	 * One engine per wallpaper surface. It redraws itself about every 20 ms while visible, reloads
	 * settings whenever the shared preferences change, and treats pinch and drag as photo zoom and
	 * pan only in the preview.
	 */
	class TestPatternEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			ScaleGestureDetector.OnScaleGestureListener {

		//posiciones de alineacion de sprites
		public static final int POS_UP_LEFT=0;
		public static final int POS_UP_RIGHT=1;
		public static final int POS_DOWN_LEFT=2;
		public static final int POS_DOWN_RIGHT=3;
		public static final int POS_CENTER=4;
		public static final int POS_UP_CENTER=5;
		public static final int POS_DOWN_CENTER=6;

		/**
		 * Sprite slots run from 0 to 49. Slot Grafico_foto (0) holds the photo, Grafico_fondo (4)
		 * the background and Grafico_fondo+1 (5) the overlay drawn on top of it.
		 */
		private static final int MaxSprites = 50;
		private final Handler mHandler = new Handler();
		private final Runnable mDrawPattern = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		public Canvas engineCanvas;

		private boolean mVisible;
		private boolean mHorizontal = false;

	    GradientDrawable mGradient;
	    
	    private MediaPlayer mPlayer=null;
	    /**
	     * Holds raw resource ids, indexed 0 to 4 by loadMusic and playMusic.
	     */
	    private int [] Music = new int[5]; //lista de maximo 5 musicas;
		
	    private boolean musicplaying=false;
		

		private SharedPreferences mPreferences;
		
	    long nowTiempo=0;
	    long lastTiempo=0;
	    
	    public long contadorCiclos=0;

	    
	    /**
	     * Hour, minute and second packed into one number by pintarWallpaper. For example, 13:30:45
	     * gives 13000 + 510 + 15 = 13525.
	     */
	    int horaDelDia1000=0;
		
		public int AnchoDevice=100;
		public int AltoDevice=100;
		public int MaxDevice=100;
		public int MinDevice=100;
		
		
		//constantes de configuracion
		private String miTexto1="";
		private int color=0xffd06060;
		private int tipoBackgroundInt=1; //imagen del usuario
		private int tipoBackgroundInt2=1; //fondo de luna
		private int numeroReflejos=1; 
		private int scalaFuente=10; //tamaño fuente en textos
		private int speedInt=1; //velocidad del fundido de la foto
		private int activarMusica=0;
		
		
		private Boolean fairies1 = true;
		private Boolean fairies2 = true;
		private Boolean skyrockets1 = false;
		
		private float lastX=0;
		private float lastY=0;
		
		private int EngineInDensity=240; //nos permitira escalar sprites de forma automatica
		
		private Bitmap [] Sprites= new Bitmap[MaxSprites]; //vector de bitmaps para carga de sprites
		
		public volatile boolean usaOldOffset=false;
		/**
		 * Target horizontal pan, kept between 0 and 1. MiXOffsetAux follows it smoothly frame by
		 * frame, and drawing uses MiXOffsetAux.
		 */
		public volatile float MiXOffset=0.5f; //parte visible de la imagen de fondo 0=totalmente izquierda; 1= totalmente derecha
		public volatile float MiXOffsetAux=0.5f; 
		
		int xxGlobal=0;
		double scaleGlobal=1.0d;

		int xTest=0;
		int yTest=0;

		String ultimoPathCargado="";
		
		//Pan y Zoom de fotos
		public volatile float ajusteX=0.0f;
		public volatile float ajusteY=0.0f;
		public volatile float ajusteZoom=1.0f;
		public volatile int ajusteUltimoFondo=-1;
		public volatile boolean ajusteGuardar=false;
		
		//Escala de fotos
		ScaleGestureDetector mScaleDetector;
		public volatile float distanciaScale=0.0f;

		//declaro 3D
		Camera mCamera = new Camera();
		Matrix mMatrix = new Matrix();
		
		//particulas
		Fairies myFairies=new Fairies(getResources());
		
		private Paint MiColor= new Paint();
		private Paint FiltroSprite;
		
		Typeface fuente1;
		Typeface fuente2;
		Typeface fuente3;
		

		public static final int Grafico_foto=0;
		public static final int Grafico_fondo=4;

		TestPatternEngine() {
			//para dibujar en Canvas
			MiColor.setAntiAlias(true);
			MiColor.setTextSize(10.0f);
			MiColor.setARGB(255, 255, 255, 255); //color blanco

			FiltroSprite = new Paint();
			FiltroSprite.setAntiAlias(true);
			FiltroSprite.setARGB(255, 255, 255, 255); //color blanco
			
			//escala actual
			mScaleDetector = new ScaleGestureDetector(getBaseContext(), this);
			
			// cargo graficos provisionales de fondo
			loadSprite(Grafico_fondo,R.drawable.icon);
			// Placeholder bitmaps go in first so the first frame has something in every slot it
			// reads before the preferences choose the real images.
			loadSprite(Grafico_fondo+1,R.drawable.icon);
			//cargo foto ejemplo, mientras no se selecciona otra
			loadSprite(Grafico_foto,R.drawable.fotoejemplo);
			
	    	//fuentes
	    	fuente1 = Typeface.createFromAsset(getAssets(), "yukafont.otf");
	    	fuente2 = Typeface.createFromAsset(getAssets(), "41309.ttf");
	    	fuente3 = Typeface.createFromAsset(getAssets(), "6860.ttf");
	    	MiColor.setTypeface(fuente1);
	    	
			mPreferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			// The listener is registered before the stored path is read and before the forced full
			// reload below, so the first load already sees the saved photo path.
			mPreferences.registerOnSharedPreferenceChangeListener(this);

			//cargo fotos
			leerPathFoto();//lee la foto seleccionada de prefs si la hay

			// A null key is turned into "" inside the handler, and "" means reload every image
			// instead of just the one tied to the changed key.
			onSharedPreferenceChanged(mPreferences, null);
		}


	    /**
	     * Reads the stored photo path into LiveWallpaperSettings.filePathSeleccionFoto1. Returns
	     * false when the file can't be read or the text contains no '.'.
	     */
	    public boolean leerPathFoto()
        {
        	try
        	{
        	FileInputStream fIn = openFileInput ("pathcf1");
            InputStreamReader isr = new InputStreamReader ( fIn ) ;
            // Only one read of up to 300 characters is done, and only the characters read are
            // kept, whatever the length of the extension.
            char[] inputBuffer = new char[300];
            int leidos=isr.read ( inputBuffer ) ;
            LiveWallpaperSettings.filePathSeleccionFoto1 = leidos>0 ? new String (inputBuffer, 0, leidos ) : "";

            isr.close() ;
	        int ult_pos_punto=LiveWallpaperSettings.filePathSeleccionFoto1.lastIndexOf('.');
	        
	    	if (ult_pos_punto==-1)
	    	{
	    		return false; //no ha podido leer nada
	    	}
        	}
        	catch (IOException ioe) 
        	{
        		//no se ha podido leer el path nueva foto
        		return false;
        	}
        	return true;
        }
	    
		/**
		 * Every change clears all particles. A value that matches none of the listed options
		 * leaves the previous setting in place, and only the image slots tied to the changed key
		 * (or all of them when the key is "") are reloaded.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
		{
			if (key==null) key="";
			
			myFairies.borraTodasParticulas();
			
			
			//estilo background
			String result = prefs.getString("livewallpaper_background", "1");
			if (result.compareToIgnoreCase("0") == 0) {
				//non image
				tipoBackgroundInt=0;
			} else if (result.compareToIgnoreCase("1") == 0) {
				//image1 premade
				tipoBackgroundInt=1;
			} else if (result.compareToIgnoreCase("2") == 0) {
				//image example in ui
				tipoBackgroundInt=2;
			} else if (result.compareToIgnoreCase("3") == 0) {
				//image from user
				tipoBackgroundInt=3;
			}
			

			
			//estilo background2
			result = prefs.getString("livewallpaper_background2", "1");
			if (result.compareToIgnoreCase("1") == 0) {
				tipoBackgroundInt2=1;
			} else if (result.compareToIgnoreCase("2") == 0) {
				tipoBackgroundInt2=2;
			} else if (result.compareToIgnoreCase("3") == 0) {
				tipoBackgroundInt2=3;
			} else if (result.compareToIgnoreCase("4") == 0) {
				tipoBackgroundInt2=4;
			}
			
			
			//estilo ajustes: solo al recargar todo o cuando cambian los guardados, para no perder los no guardados
			if (key.length()==0 || key.startsWith("ajuste")) {
			ajusteX = prefs.getFloat("ajustex", 0.0f);
			ajusteY = prefs.getFloat("ajustey", 0.0f);
			ajusteZoom = prefs.getFloat("ajustezoom", 1.0f);
			}
			
					//para resetear ajustes por cambio de fondo
					if (tipoBackgroundInt2!=ajusteUltimoFondo && ajusteUltimoFondo!=-1)
					{
						// Saved pan and zoom belong to one background. Switching backgrounds
						// resets them and marks them for saving. On the very first call
						// ajusteUltimoFondo is -1, so the stored values are kept.
						ajusteX = 0.0f;
						ajusteY = 0.0f;
						ajusteZoom = 1.0f;
						ajusteGuardar=true;
					}
					ajusteUltimoFondo=tipoBackgroundInt2;
					
			//Velocidad del fundido
			result = prefs.getString("livewallpaper_speed", "2");
			if (result.compareToIgnoreCase("1") == 0) {
				speedInt=1;
			} else if (result.compareToIgnoreCase("2") == 0) {
				//valor por defecto
				speedInt=2;
			} else if (result.compareToIgnoreCase("3") == 0) {
				speedInt=3;
			} else if (result.compareToIgnoreCase("4") == 0) {
				speedInt=4;
			}

			
			//Forma particulas
			result = prefs.getString("livewallpaper_shape", "1");
			if (result.compareToIgnoreCase("1") == 0) {
				myFairies.graficoParticula=0;
			} else if (result.compareToIgnoreCase("2") == 0) {
				myFairies.graficoParticula=1;
			} else if (result.compareToIgnoreCase("3") == 0) {
				myFairies.graficoParticula=2;
			} else if (result.compareToIgnoreCase("4") == 0) {
				myFairies.graficoParticula=3;
			} else if (result.compareToIgnoreCase("5") == 0) {
				myFairies.graficoParticula=4;
			}
			
			//Numero de reflejos en agua
			result = prefs.getString("livewallpaper_reflejos", "2");
			if (result.compareToIgnoreCase("1") == 0) {
				//none
				numeroReflejos=0;
			} else if (result.compareToIgnoreCase("2") == 0) {
				numeroReflejos=1;
			} else if (result.compareToIgnoreCase("3") == 0) {
				numeroReflejos=2;
			} else if (result.compareToIgnoreCase("4") == 0) {
				numeroReflejos=3;
			}
				
				
				//color del texto
			result = prefs.getString("livewallpaper_color", "1");
			if (result.compareToIgnoreCase("1") == 0) {
				//blanco
				color= 0xffffffff;
			} else if (result.compareToIgnoreCase("2") == 0) {
				color= 0xffdcfa3d;
			} else if (result.compareToIgnoreCase("3") == 0) {
				color= 0xffff1940;
			} else if (result.compareToIgnoreCase("4") == 0) {
				color= 0xff2469eb;
			}


			//Fuente del texto
			result = prefs.getString("livewallpaper_font", "1");
			if (result.compareToIgnoreCase("1") == 0) {
				MiColor.setTypeface(fuente1); 
				scalaFuente=7;
			} else if (result.compareToIgnoreCase("2") == 0) {
				MiColor.setTypeface(fuente2);
				scalaFuente=10;
			} else if (result.compareToIgnoreCase("3") == 0) {
				MiColor.setTypeface(fuente3);
				scalaFuente=7;
			}

			
		    // Estas variables reciben el estado de las casillas de verificacion 
		    fairies1 = prefs.getBoolean("livewallpaper_fairies1", true);
		    fairies2 = prefs.getBoolean("livewallpaper_fairies2", true);
		    skyrockets1 = prefs.getBoolean("livewallpaper_skyrockets", false);
		    	
			//ponemos la imagen de fondo
			if (key.equals("livewallpaper_background") || key.equals("")) {
				
				// With tipoBackgroundInt 0 nothing is loaded here. The photo is then simply not
				// drawn (see the tipoBackgroundInt!=0 checks).
				if (tipoBackgroundInt==1)  loadSprite(Grafico_foto,R.drawable.yourpicture);
				
				if (tipoBackgroundInt==2)  loadSprite(Grafico_foto,R.drawable.fotoejemplo);

				if (tipoBackgroundInt==3)  cargaFoto1();

			}

			//ponemos la imagen de fondo 2
			if (key.equals("livewallpaper_background2") || key.equals("")) {
				
					// Each background option replaces the image pair: the background in slot 4 and
					// its overlay in slot 5.
					if (tipoBackgroundInt2==1){ 
						loadSprite(Grafico_fondo,R.drawable.fondoluna);
						loadSprite(Grafico_fondo+1,R.drawable.alfaluna);
						}
					if (tipoBackgroundInt2==2){ 
						loadSprite(Grafico_fondo,R.drawable.fondoluna2);
						loadSprite(Grafico_fondo+1,R.drawable.alfaluna2);
					}
					if (tipoBackgroundInt2==3){ 
						loadSprite(Grafico_fondo,R.drawable.fondoluna4);
						loadSprite(Grafico_fondo+1,R.drawable.alfaluna4);
					}
					if (tipoBackgroundInt2==4){ 
						loadSprite(Grafico_fondo,R.drawable.fondoluna5);
						loadSprite(Grafico_fondo+1,R.drawable.alfaluna5);
					}
					

			}

			miTexto1 = prefs.getString("livewallpaper_texto1", "");
			
		//control de musica
		if (musicplaying) stopMusic();
			
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			
			//para controlar escala imagen
			setTouchEventsEnabled(true);

		}

		/**
		 * Pan and zoom are written only if they changed. commit() blocks until the write finishes,
		 * and any exception is ignored. The pending redraw is cancelled last.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			
			//guardo ajustes
			if (ajusteGuardar)
			{
				ajusteGuardar= false;
				try
				{ 
			    SharedPreferences.Editor editor = mPreferences.edit();
					
					editor.putFloat("ajustex", ajusteX);
					editor.putFloat("ajustey", ajusteY);
					editor.putFloat("ajustezoom", ajusteZoom);
					editor.commit(); 
				}
				catch (Exception e)
				{}
			}
			
			
			mHandler.removeCallbacks(mDrawPattern);
		}

		/**
		 * Pinch zoom works only in the preview. Zoom moves by 0.002 per pixel of change in finger
		 * span, so spreading the fingers 100 px adds 0.2, and the result is held between 0.7 and
		 * 2.0.
		 */
		public boolean onScale(ScaleGestureDetector detector) {
		
			if (!isPreview()) return true;	
			
	         float distanciaActual = detector.getCurrentSpan();
	         float movDistancia= distanciaActual-distanciaScale;
	         
	         // distanciaScale holds the span from the previous event (set first in onScaleBegin),
	         // so each event adds only the change since the last one.
	         ajusteZoom=ajusteZoom+ movDistancia*0.002f;
	         
	         if (ajusteZoom>2.0f) ajusteZoom=2.0f;
	         if (ajusteZoom<0.7f) ajusteZoom=0.7f;
	         
	         distanciaScale=distanciaActual;	    
	         
	         ajusteGuardar=true;
	         
			return true;
		}

		/**
		 * Takes the starting span so the first onScale doesn't jump by the full finger distance.
		 */
		public boolean onScaleBegin(ScaleGestureDetector detector) {
	         distanciaScale=detector.getCurrentSpan();
	         return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			
			if (musicplaying) stopMusic();
			
			if (visible) {
				drawFrame();
				
				//particulas al inicio
				if (fairies1==true)
				{
					// Particles created on becoming visible: 6 for shape 0 and 4, 3 for shapes 1
					// to 3.
					int iMax=6;
					if ((myFairies.graficoParticula==2) || (myFairies.graficoParticula==3) || (myFairies.graficoParticula==1)) iMax=3;
					for (int i=0;i<iMax; i++) myFairies.creaParticulaPantalla();
				}
				
				
			} else {
				mHandler.removeCallbacks(mDrawPattern);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			initFrameParams();
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			
			if (usaOldOffset) MiXOffset=xOffset;
			drawFrame();
		}

		/**
		 * Touch drives the wallpaper itself. Every event is then passed on to the scale detector
		 * and to the base engine.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				// A tap in the outer quarter of either axis moves xTest or yTest by one step.
				if (x>AnchoDevice*3/4) xTest++;
				if (x<AnchoDevice*1/4) xTest--;
				if (y>AltoDevice*3/4) yTest++;
				if (y<AltoDevice*1/4) yTest--;
				
				//inicio contador de movimiento en pantalla
				activarMusica=0;
				// lastX and lastY are reset on every press so the first move event measures from
				// this point.
				lastX=x;
				lastY=y;
				
				//particula
				if (mVisible && fairies2==true)
				{
					int iMax=1;
					// Shapes 2 and 3 create no particle on a press.
					if ((myFairies.graficoParticula==2) || (myFairies.graficoParticula==3)) iMax=0;
					for (int i=0;i<iMax; i++) myFairies.creaParticula((int) x,(int) y);
				}
				
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {



				// In the preview a drag pans the photo. Outside it, a drag pans the background
				// instead.
				boolean bNoEsPantallaConfig=true;
				if (isPreview())
				{
					//estamos en la vista previa: se mueve la foto
					bNoEsPantallaConfig=false;
					
					// Pan moves a quarter of the finger motion and is held within ±300 px on each
					// axis.
					ajusteX=ajusteX+ (x-lastX)*0.25f;
					ajusteY=ajusteY+ (y-lastY)*0.25f;
		
					if (ajusteX>300.0f) ajusteX=300.0f;
					if (ajusteX<-300.0f) ajusteX=-300.0f;
					if (ajusteY>300.0f) ajusteY=300.0f;
					if (ajusteY<-300.0f) ajusteY=-300.0f;
		
					ajusteGuardar=true;
		
				}
					
				//si no estamos actualizando el Engine por nuevo offset
				if (bNoEsPantallaConfig && usaOldOffset==false)
				{
					// A drag across the full screen width moves the offset by 0.2. For example,
					// dragging 540 px right on a 1080 px screen lowers it by 0.1. This runs only
					// when launcher offsets are not in use (usaOldOffset false).
					MiXOffset=MiXOffset-((x-lastX)/AnchoDevice)*0.2f;
					if (MiXOffset<0.0f) MiXOffset=0.0f;
					if (MiXOffset>1.0f) MiXOffset=1.0f;
				}
			
				//particula
				if (mVisible && fairies2==true)
				{
					int iMax=1;
					// The cast applies to contadorCiclos before the %, so for shapes 1 to 3 this
					// gives 0 or 1 on alternating frames: one particle every other move event.
					if ((myFairies.graficoParticula==2) || (myFairies.graficoParticula==3) || (myFairies.graficoParticula==1)) iMax= (int) contadorCiclos %2;
					for (int i=0;i<iMax; i++) myFairies.creaParticula((int) x,(int) y);
				}
				
				// Adds up the total x+y distance dragged since the last press.
				activarMusica+=(int) (Math.abs(x-lastX)+Math.abs(y-lastY));

				//reactualizo lastX y lastY
				lastX=x;
				lastY=y;

					
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				
			}
			
			//cosas extra del evento
			this.mScaleDetector.onTouchEvent(event);
			// The scale detector gets every event, including ones already handled above, so pinch
			// and drag can run together.
			super.onTouchEvent(event);
		}

		// This method will actually draw to the surface
		@SuppressLint("InlinedApi")
		void drawFrame() {
			
			// Locks the surface, paints, posts the frame, then reschedules itself. The canvas is
			// always unlocked in finally, even if painting throws.
			SurfaceHolder holder = getSurfaceHolder();
			
			// canvas por hardware desde Android 8.0 (API 26)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			{
				// The hardware-accelerated canvas exists only from API 26. Older versions use the
				// software lockCanvas.
				engineCanvas = null;
				try {
					engineCanvas = holder.lockHardwareCanvas();
					if (engineCanvas != null) {

						pintarWallpaper(engineCanvas);
					}
				} finally {
					try {
						if (engineCanvas != null)
							holder.unlockCanvasAndPost(engineCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Reschedule the next redraw
				mHandler.removeCallbacks(mDrawPattern);
				// Any pending redraw is removed before posting, so at most one is ever queued.
				// While visible this gives a frame about every 20 ms (around 50 per second).
				if (mVisible)
					mHandler.postDelayed(mDrawPattern, 20);				
			}
			else
			{
				engineCanvas = null;
				try {

					engineCanvas = holder.lockCanvas();
					if (engineCanvas != null) {

						pintarWallpaper(engineCanvas);
					}
				} finally {
					try {
						if (engineCanvas != null)
							holder.unlockCanvasAndPost(engineCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Reschedule the next redraw
				mHandler.removeCallbacks(mDrawPattern);
				if (mVisible)
					mHandler.postDelayed(mDrawPattern, 20);
			}
				
		}

		/**
		 * Draws one frame: background, photo, overlay and text, then water particles, then the
		 * other particles. contadorCiclos counts frames and drives every fade and spawn rate.
		 */
		void pintarWallpaper(Canvas canvas)
		{
		    lastTiempo=nowTiempo;
		    nowTiempo=System.currentTimeMillis();
		    
		    contadorCiclos++; //es igual a nuestro bucle
		    
			Date date=new Date();
			// Largest value is at 23:59:59: 23000 + 1003 + 19 = 24022.
			horaDelDia1000=date.getHours() *1000;
			horaDelDia1000+= date.getMinutes() *17;
			horaDelDia1000+= date.getSeconds() /3;
			
			
			//inicio de Canvas
			canvas.save();

			// my  Background 1
			pintarFondo1(canvas);
			
			// my  Fairies
				if (tipoBackgroundInt2==4) //particulas brillos gotas
				{
					// Background 4 spawns one glint every 130/(numeroReflejos+2) frames. That is
					// every 65, 43, 32 or 26 frames for numeroReflejos 0 to 3.
					if (contadorCiclos % (130/ (numeroReflejos+2)) == 0)   myFairies.creaParticulaBrilloAgua(tipoBackgroundInt2,contadorCiclos);
				}
				else
				{
					// Every other background spawns numeroReflejos glints on every frame.
					for (int iRefl=0; iRefl<numeroReflejos; iRefl++)
					{
						myFairies.creaParticulaBrilloAgua(tipoBackgroundInt2,contadorCiclos);
					}
				}
			
			
			myFairies.mueveParticulas(contadorCiclos);
			myFairies.pintaParticulas(canvas,contadorCiclos,xxGlobal,tipoBackgroundInt2);


			canvas.restore();
		}
	
		
        /**
         * Decodes the user photo into slot 0, shrinking it if it is large and rotating it to match
         * its EXIF orientation. Any failure leaves the slot as it is. The path is recorded either
         * way, so pintarFondo1 does not retry on every frame.
         */
        void cargaFoto1()
        {
        try {
                  removeSprite(Grafico_foto);
        	  
                      BitmapFactory.Options myBitmapOptions = new BitmapFactory.Options();
                      myBitmapOptions.inSampleSize = 1;
                      myBitmapOptions.inTargetDensity = EngineInDensity;
                      myBitmapOptions.inJustDecodeBounds = true;
                      // This first pass, with inJustDecodeBounds, only fills outWidth and
                      // outHeight. No pixel memory is allocated.
                      BitmapFactory.decodeFile(LiveWallpaperSettings.filePathSeleccionFoto1, myBitmapOptions);
                      long numeroPixeles= myBitmapOptions.outHeight * myBitmapOptions.outWidth ;
                      
                      //reduccion segun el numero de pixeles de la imagen
                      if (numeroPixeles>2560000L) myBitmapOptions.inSampleSize=2;
                      // inSampleSize is chosen from the pixel count. For example, 4000×3000 =
                      // 12,000,000 is over 10,240,000, so the photo is decoded at 1/4 scale on
                      // each side.
                      if (numeroPixeles>10240000L) myBitmapOptions.inSampleSize=4;
                      if (numeroPixeles>25600000L) myBitmapOptions.inSampleSize=6;
                      if (numeroPixeles>40960000L) myBitmapOptions.inSampleSize=8;

                                  
                      //hecho dos veces por opciones, para ahorrar memoria
                      myBitmapOptions.inJustDecodeBounds = false;
                      // The second pass decodes the pixels at the chosen sample size.
                      Sprites[Grafico_foto] = BitmapFactory.decodeFile( LiveWallpaperSettings.filePathSeleccionFoto1, myBitmapOptions);
                      
                      //aqui nos cargamos el exif si corresponde
                      ExifInterface exif = new ExifInterface(LiveWallpaperSettings.filePathSeleccionFoto1);
                      // EXIF orientation 3, 6 and 8 are rotated by 180, 90 and 270 degrees. Any
                      // other value leaves the bitmap as decoded.
                      int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                      Log.w("ExifInteface .........", "rotation =" + rotation);
                      Log.e("orientation", ""+rotation);
                      Matrix matrix = new Matrix();
                      if (rotation == 3) 
                      {
                              matrix.postRotate(180);
                              Log.w("in orientation",""+rotation);
                              Sprites[Grafico_foto]=Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0,Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), matrix, true);
                      } 
                      else 
                      {
                              if (rotation == 6) {
                              matrix.postRotate(90);
                              Log.e("in orientation",""+rotation);
                              Sprites[Grafico_foto]=Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0,Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), matrix, true);
                              } else {
                              if (rotation == 8) {
                                      matrix.postRotate(270);
                                      Log.e("in orientation",""+rotation);
                                      Sprites[Grafico_foto]=Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0,Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), matrix, true);
                                      }
                              }
                      }
                      Log.w("","Imagen cargada: "+myBitmapOptions.outWidth+" "+myBitmapOptions.outHeight);
                              
                      }
                      catch (Exception e)
                      {
                    	  //paso de todo
                      }
       ultimoPathCargado=LiveWallpaperSettings.filePathSeleccionFoto1;

       }

	
	
	
		/**
		 * Draws the background pair, the photo that fades in and out, the side bands and the text.
		 * All positions come from the height-fitted background scale.
		 */
		void pintarFondo1(Canvas canvas) 
		{
			
		//si es la primera vez que lo ejecuto no habia guardado ninguna imagen
			if (ultimoPathCargado.compareTo(LiveWallpaperSettings.filePathSeleccionFoto1)!=0 && (tipoBackgroundInt)==3) cargaFoto1();
			
		//si se ha vuelto a meter la imagen al background por la FGC sin terminar el activity
			if ((contadorCiclos % 100)==0 && LiveWallpaperSettings.filePathSeleccionFoto1.length()>5 && (tipoBackgroundInt)==3 && Sprites[Grafico_foto]==null) cargaFoto1();
			
			

			
		    //fondos miXoffset
			double AnchoImagen=1024;
			double AltoImagen=1024;
			try
			{
				AnchoImagen=Sprites[Grafico_fondo+1].getWidth();
				AltoImagen=Sprites[Grafico_fondo+1].getHeight();
			}catch(Exception e){canvas.drawColor(0xff000088);} //error leyendo medidas del alfa

			// The overlay is scaled so its height fills the screen. For example, a 1024×1024
			// overlay on a 1080×2133 screen gives a scale of about 2.083, a drawn width of 2133
			// px, and 1053 px that don't fit.
			double scala= (double) AltoDevice/ AltoImagen;
			double AnchoImagenDibujada=AnchoImagen*scala;
			double sobrante=AnchoImagenDibujada-AnchoDevice; //parte de la imagen que no cabe en pantalla

			// Moves 10% of the way to the target on each frame. This smooths both swipe and
			// launcher offset changes.
			MiXOffsetAux=0.9f*MiXOffsetAux+MiXOffset*0.1f; //amortiguo el MiXoffset para movimiento mas elegante

			int desplazamiento;
			// Pans across the part that doesn't fit. In the example above, an offset of 1 shifts
			// the image by −526 px. When 10 px or less is left over, the image stays centred.
			if (sobrante>10) desplazamiento=-(int) ((MiXOffsetAux-0.5f)*sobrante);
			else desplazamiento=0; //no mover si no sobra imagen

			xxGlobal=AnchoDevice/2+desplazamiento;
			scaleGlobal=scala;

			try
			{
				// Hotspot (0.5, 0) puts the top centre of the bitmap at (x, y). Backgrounds 3 and
				// 4 add their own offsets, scaled like the image.
				if (tipoBackgroundInt2==1 || tipoBackgroundInt2==2) draw3DSpriteTr(Grafico_fondo,AnchoDevice/2+desplazamiento,0,0,0,0,(float) scala  ,(float) scala,0.5f,0f);
				
				else if (tipoBackgroundInt2==3) draw3DSpriteTr(Grafico_fondo,AnchoDevice/2+desplazamiento+(int)(scaleGlobal* 165),(int)(scaleGlobal*111),0,0,0,(float) scala  ,(float) scala,0.5f,0f);
				
				else if (tipoBackgroundInt2==4) draw3DSpriteTr(Grafico_fondo,AnchoDevice/2+desplazamiento+(int)(scaleGlobal* 207),(int)(scaleGlobal*229),0,0,0,(float) scala  ,(float) scala,0.5f,0f);
				
				
			}catch(Exception e){canvas.drawColor(0xff000022);}  //error cargando background


				
	        //foto sobre el fondo de Luna
	        try{      
	        	
	        // Each background puts the photo at its own anchor. The photo is scaled so its smaller
	        // side covers a fixed number of background pixels: 690, 326, 450 or 240 for
	        // backgrounds 1 to 4.
	        if (tipoBackgroundInt2==1) 
	        {
	 			float MenorPL;
				 int x=xxGlobal+(int)(scaleGlobal*0);
				 int y=AltoDevice-(int)(scaleGlobal*625);
			       int Ancho_sprite=Sprites[Grafico_foto].getWidth();
			       int Alto_sprite=Sprites[Grafico_foto].getHeight();
			       
			       // MenorPL is the smaller of the photo's width and height, so portrait and
			       // landscape photos both get the same span on their short side.
			       if (Ancho_sprite<Alto_sprite) MenorPL=Ancho_sprite; else MenorPL=Alto_sprite;
			       
		   	       //Aclarando durante x ciclos a no ser que este
		   	        //en modo aclarar  siempre que es 4, se aclara todo de golpe
				    	long Delta=contadorCiclos;
			   	        // Fade speed: 1 runs at double speed, 2 at normal speed, 3 at half speed,
			   	        // and 4 stays fully opaque.
			   	        if (speedInt==1) Delta*=2; //menos lento
			   	        else
			   	        if (speedInt==3) Delta= (long) (((double)Delta) / 2.0d); //mas lento
				    	// One fade cycle lasts 500 steps, about 10 s at normal speed with 20 ms
				    	// frames.
				    	Delta%=500;
				    	int microintensity= 255;
				    	// Fade in: alpha is 2×Delta, reaching 255 at Delta 128. It holds at 255
				    	// from 150 to 300, then falls by 2 per step, reaches 0 at Delta 428 and
				    	// stays hidden until 499.
				    	if (Delta<150) microintensity= (int) Delta*2;else if (Delta>300) microintensity =(int) (255 + (300- Delta) *2);
				    	if (microintensity<0) microintensity=0; else if (microintensity>255) microintensity=255;
				    	{
				    		if (speedInt==4) microintensity=255;
				    	setAlpha(microintensity);
				    	}
			   	        
			   	        if (tipoBackgroundInt!=0) 
			   	        {
			   	        	draw3DSpriteTr(Grafico_foto,(int) (x+ajusteX),(int) (y+ajusteY),0,0,0,ajusteZoom*(float) scaleGlobal*690f/MenorPL ,ajusteZoom*(float) scaleGlobal*690f/MenorPL ,0.5f,0.5f);
			   	        }
				    // The paint alpha is shared by all sprites, so it must go back to 255 before
				    // the overlay and anything drawn later.
				    setAlpha(255);
	        }
	        
	        if (tipoBackgroundInt2==2) 
	        {
	 			float MenorPL;
				 int x=xxGlobal+(int)(scaleGlobal* -112);
				 int y=AltoDevice-(int)(scaleGlobal* 595);
			       int Ancho_sprite=Sprites[Grafico_foto].getWidth();
			       int Alto_sprite=Sprites[Grafico_foto].getHeight();
			       // For background 2 only, the width is reduced to 75% before the smaller side is
			       // picked.
			       Ancho_sprite=Ancho_sprite *75/100;
			       if (Ancho_sprite<Alto_sprite) MenorPL=Ancho_sprite; else MenorPL=Alto_sprite;
			       
		   	       //Aclarando durante x ciclos a no ser que este
		   	        //en modo aclarar  siempre que es 4, se aclara todo de golpe
				    	long Delta=contadorCiclos;
			   	        if (speedInt==1) Delta*=2; //menos lento
			   	        else
			   	        if (speedInt==3) Delta= (long) (((double)Delta) / 2.0d); //mas lento
				    	Delta%=500;
				    	int microintensity= 255;
				    	if (Delta<150) microintensity= (int) Delta*2;else if (Delta>300) microintensity =(int) (255 + (300- Delta) *2);
				    	if (microintensity<0) microintensity=0; else if (microintensity>255) microintensity=255;
				    	{
				    		if (speedInt==4) microintensity=255;
				    	setAlpha(microintensity);
				    	}

			   	        	if (tipoBackgroundInt!=0) 
			   	        	{
			   	        		draw3DSpriteTr(Grafico_foto,(int) (x+ajusteX),(int) (y+ajusteY),0,0,0,ajusteZoom*(float) scaleGlobal*326f/MenorPL ,ajusteZoom*(float) scaleGlobal*326f/MenorPL ,0.5f,0.5f);
			   	        	}
				    setAlpha(255);
	        }
	        
	        if (tipoBackgroundInt2==3) 
	        {
	 			float MenorPL;
				 int x=xxGlobal+(int)(scaleGlobal*165);
				 int y=AltoDevice-(int)(scaleGlobal*480);
			       int Ancho_sprite=Sprites[Grafico_foto].getWidth();
			       int Alto_sprite=Sprites[Grafico_foto].getHeight();
			       
			       if (Ancho_sprite<Alto_sprite) MenorPL=Ancho_sprite; else MenorPL=Alto_sprite;
			       
		   	       //Aclarando durante x ciclos a no ser que este
		   	        //en modo aclarar  siempre que es 4, se aclara todo de golpe
				    	long Delta=contadorCiclos;
			   	        if (speedInt==1) Delta*=2; //menos lento
			   	        else
			   	        if (speedInt==3) Delta= (long) (((double)Delta) / 2.0d); //mas lento
				    	Delta%=500;
				    	int microintensity= 255;
				    	if (Delta<150) microintensity= (int) Delta*2;else if (Delta>300) microintensity =(int) (255 + (300- Delta) *2);
				    	if (microintensity<0) microintensity=0; else if (microintensity>255) microintensity=255;
				    	{
				    		if (speedInt==4) microintensity=255;
				    	setAlpha(microintensity);
				    	}

			   	        	if (tipoBackgroundInt!=0) 
			   	        	{
			   	        		draw3DSpriteTr(Grafico_foto,(int) (x+ajusteX),(int) (y+ajusteY),0,0,0,ajusteZoom*(float) scaleGlobal*450f/MenorPL ,ajusteZoom*(float) scaleGlobal*450f/MenorPL ,0.5f,0.5f);
			   	        	}
				    setAlpha(255);
	        }
	        
	        if (tipoBackgroundInt2==4) 
	        {
	 			float MenorPL;
				 int x=xxGlobal+(int)(scaleGlobal*207);
				 int y=AltoDevice-(int)(scaleGlobal*450);
			       int Ancho_sprite=Sprites[Grafico_foto].getWidth();
			       int Alto_sprite=Sprites[Grafico_foto].getHeight();
			       
			       if (Ancho_sprite<Alto_sprite) MenorPL=Ancho_sprite; else MenorPL=Alto_sprite;
			       
		   	       //Aclarando durante x ciclos a no ser que este
		   	        //en modo aclarar  siempre que es 4, se aclara todo de golpe
				    	long Delta=contadorCiclos;
			   	        if (speedInt==1) Delta*=2; //menos lento
			   	        else
			   	        if (speedInt==3) Delta= (long) (((double)Delta) / 2.0d); //mas lento
				    	Delta%=500;
				    	int microintensity= 255;
				    	if (Delta<150) microintensity= (int) Delta*2;else if (Delta>300) microintensity =(int) (255 + (300- Delta) *2);
				    	if (microintensity<0) microintensity=0; else if (microintensity>255) microintensity=255;
				    	{
				    		if (speedInt==4) microintensity=255;
				    	setAlpha(microintensity);
				    	}

			   	        	if (tipoBackgroundInt!=0) 
			   	        	{
			   	        		draw3DSpriteTr(Grafico_foto,(int) (x+ajusteX),(int) (y+ajusteY),0,0,0,ajusteZoom*(float) scaleGlobal*240f/MenorPL ,ajusteZoom*(float) scaleGlobal*240f/MenorPL ,0.5f,0.5f);
			   	        	}
				    setAlpha(255);
	        }



	        } catch (Exception e){} //error cargando background		
	        
	        
			//alfa
		    //espacio luna alfa 2
		    int anchoLunaAlfaEscalado=(int) AnchoImagenDibujada/2 -2;
			
			// Bands fill everything left and right of the overlay's drawn width and below the
			// screen height. They cover whatever is outside the background image.
			MiColor.setColor(0xff00052f);
						 //origenX  origenY
			canvas.drawRect(-3000, 0, AnchoDevice/2+desplazamiento-anchoLunaAlfaEscalado,AltoDevice, MiColor);
			
			//metodo nuevo mucho mas sencillo por correccion de escala
			canvas.drawRect(AnchoDevice/2 +desplazamiento+anchoLunaAlfaEscalado,0,3000,AltoDevice, MiColor);
		
						 //origenX  origenY
			canvas.drawRect(-3000, AltoDevice, 3000,+AltoDevice+1000, MiColor);
			
			// Slot 5 (the overlay) is drawn after the photo and the bands, so it sits on top of
			// both.
			try{
			 draw3DSpriteTr(Grafico_fondo+1,xxGlobal,0,0,0,0,(float) scaleGlobal  ,(float) scaleGlobal,0.5f,0f);
				
			}catch(Exception e){canvas.drawColor(0xff000022);} //error cargando alfaFondo
			
			
			
			//texto
			if (miTexto1.length()>0)
				{
				if (tipoBackgroundInt2==1)
				{
					// Longer text gets smaller. For example, with a height of 2400, font scale 7
					// and 10 characters: 2400×5×7/30/20 = 140 px.
					int scaleText= AltoDevice*5*scalaFuente/30/(miTexto1.length()+10);
					MiColor.setTextSize(scaleText); //tamano texto dinamico
					MiColor.setTextAlign(Paint.Align.CENTER);

					// The black copy is drawn 1 px down and to the right first, so the coloured
					// text drawn next sits on top of its own shadow.
					int offsetX=1; //para sombra
					int offsetY=1; //para sombra

					MiColor.setColor(0xff000000);
					canvas.drawText(miTexto1, AnchoDevice/2 +offsetX, AltoDevice/7 +offsetY, MiColor);

					MiColor.setColor(color);
					canvas.drawText(miTexto1, AnchoDevice/2, AltoDevice/7, MiColor);
				}
				if (tipoBackgroundInt2==2)
				{
					int scaleText= AltoDevice*7*scalaFuente/30/(miTexto1.length()+10);
					MiColor.setTextSize(scaleText); //tamano texto dinamico
					MiColor.setTextAlign(Paint.Align.CENTER);

					int offsetX=1; //para sombra
					int offsetY=1; //para sombra

					MiColor.setColor(0xff000000);
					canvas.drawText(miTexto1, AnchoDevice/2 +offsetX, AltoDevice/7 +offsetY, MiColor);

					MiColor.setColor(color);
					canvas.drawText(miTexto1, AnchoDevice/2, AltoDevice/7, MiColor);
				}
					
				if (tipoBackgroundInt2==3)
				{
					int scaleText= AltoDevice*5*scalaFuente/30/(miTexto1.length()+10);
					MiColor.setTextSize(scaleText); //tamano texto dinamico
					MiColor.setTextAlign(Paint.Align.CENTER);

					int offsetX=1; //para sombra
					int offsetY=1; //para sombra

					MiColor.setColor(0xff000000);
					canvas.drawText(miTexto1, AnchoDevice*50/100 +offsetX, AltoDevice/6 +offsetY, MiColor);

					MiColor.setColor(color);
					canvas.drawText(miTexto1, AnchoDevice*50/100, AltoDevice/6, MiColor);
				}
				
				if (tipoBackgroundInt2==4)
				{
					int scaleText= AltoDevice*8*scalaFuente/30/(miTexto1.length()+12);
					MiColor.setTextSize(scaleText); //tamano texto dinamico
					MiColor.setTextAlign(Paint.Align.CENTER);

					int offsetX=1; //para sombra
					int offsetY=1; //para sombra

					MiColor.setColor(0xff000000);
					canvas.drawText(miTexto1, AnchoDevice/2 +offsetX, AltoDevice/5 +offsetY, MiColor);

					MiColor.setColor(color);
					canvas.drawText(miTexto1, AnchoDevice/2, AltoDevice/5, MiColor);
				}
					
				}
				
				
						
		} //fin pintado de background

		/**
		 * Reads the display size, sets width, height, min and max dimensions, and passes them to
		 * the particles. It runs on every surface change.
		 */
		void initFrameParams() 
		{
			DisplayMetrics metrics = new DisplayMetrics();
			final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			display.getMetrics(metrics);
			
			//y como lo vamos a necesitar tenemos ya el ancho y alto del device
			 AnchoDevice=metrics.widthPixels;
			 AltoDevice=metrics.heightPixels;
			 // The height used for layout is enlarged by 100/90. For example, 1920 becomes 2133.
			 // Every height-based position uses this enlarged value.
			 AltoDevice=AltoDevice*100/90; //ya que al redondear nos cogemos un poco menos
			 
			 if (AnchoDevice>=AltoDevice) //si es horizontal
			 {
				 MinDevice=AltoDevice;
				 MaxDevice=AnchoDevice;	 
			 }
			 else
			 {
				 MinDevice=AnchoDevice;
				 MaxDevice=AltoDevice;	
			 }
			  
			 
			// mHorizontal is set from the display rotation, separately from the width/height
			// comparison above.
			int rotation = display.getOrientation();
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
				mHorizontal = false;
			} else {
				mHorizontal = true;
			}
			
			myFairies.setCoordenadas(AnchoDevice, AltoDevice,MinDevice, MaxDevice);
		}
		
		//++++++++++++ rutinas de archivo para el manejo de sprites++++++++++++
		
		/**
		 * Libera el sprite de esa posicion y crea un bitmap vacio en su lugar mediante programacion
		 * @param Indice del sprite en el vector
		 * @param Ancho del sprite
		 * @param Alto del sprite
		 * @return true si fue satisfactoria la creacion del sprite, false si ha ocurrido un error
		 */
		public boolean createSprite(int Indice, int Ancho,int Alto){
		    
		    // Any existing bitmap in the slot is recycled before the new blank ARGB_8888 bitmap
		    // replaces it. An out-of-range index or a failed allocation returns false.
		    try
		    {
		        
		        //libero el grafico antiguo que hubiera
		        removeSprite(Indice);
		        
		        //creo el grafico
		        Sprites[Indice]=Bitmap.createBitmap(Ancho, Alto, Bitmap.Config.ARGB_8888);
		        
		        //terminada la carga
		        return true;
		    }
		    catch (Exception e)
		    {
		        return false;
		    }
		}

		/**
		 * crea los sprites desde indice hasta indice+numero a los que se le asignara memoria de forma dinamica, despues se cargan estos objetos mediante programacion
		 * @param Indice del sprite en el vector
		 * @param numero de sprites sobre el indice que se crearan
		 * @param Ancho de los sprites a crear
		 * @param Alto de los sprite a crear
		 * @return true si todos se crearon, false si alguno fallo
		 */
		public boolean createSprites(int Indice, int numero, int Ancho,int Alto) 
		{
		        // Stops at the first failure. Slots created before that one stay created.
		        for (int i=0; i<numero; i++)
		        {
		                //cada sprite vamos creandolo, si falla alguno, lo indica devolviendo false
		                if ( createSprite((Indice+i), Ancho, Alto) == false) return false;
		        }
		        
		        return true;
		}
		
		/**
		 * Borra el objeto sprite desde el lugar que indicamos.
		 * @param Lugar indice del sprite en el vector
		 * @return true si se ha liberado o ya estaba liberado, false si no habia sprite
		 */
		public boolean removeSprite(int Lugar) 
		{

			// An empty (null) slot throws here and returns false. A recycled bitmap stays in the
			// array until something else is loaded into that slot.
			try 
			{

				if (!Sprites[Lugar].isRecycled())
				{
				//destruir grafico
				Sprites[Lugar].recycle();
				}
				
				return true;

			} catch (Exception e) {
				return false;
			}
		}

		
		/**
		 * Devuelve el ancho del Sprite
		 * @param Lugar del indice
		 * @return Ancho del sprite
		 */
		public int getSpriteWidth(int Lugar)
		{
			return Sprites[Lugar].getWidth();
		}

		
		/**
		 * Devuelve el alto del Sprite
		 * @param Lugar del indice
		 * @return Alto del sprite
		 */
		public int getSpriteHeight(int Lugar)
		{
			return Sprites[Lugar].getHeight();
		}		


		
		
		   /**
		    * Carga un sprite desde un recurso
		    * @param Lugar indice del sprite en el vector
		    * @param Fichero identificador del recurso
		    * @return true si se cargo, false si hubo error
		    */
		   public boolean loadSprite(int Lugar,int  Fichero)
		   {
			   // The resource is decoded at EngineInDensity (240) as its target density, so sprite
			   // pixel sizes follow that density and not the device's.
			   try
			   {
			   //primero se borra el grafico que pudiera estar ya cargado en ese lugar del vector
			   removeSprite(Lugar);

			   BitmapFactory.Options options=new BitmapFactory.Options();
			   options.inTargetDensity=EngineInDensity;
			   Sprites[Lugar] = BitmapFactory.decodeResource(getResources(), Fichero , options); 

			   return true;
			   }
			   catch (Exception e)
			   {
				   return false;
			   }
		   }

		 
		   
		   /**
		    * carga grafico escalando el bitmap al cargar: 1 es a mismo tamano y n a 1/n de tamano
		    * @param Lugar
		    * @param Fichero
		    * @param Escala
		    * @return true si se cargo, false si hubo error
		    */
		   public boolean loadScaledSprite(int Lugar,int  Fichero, int Escala)
		   {
			   try
			   {
			   //primero se borra el grafico que pudiera estar ya cargado en ese lugar del vector
			   removeSprite(Lugar);

			   BitmapFactory.Options options=new BitmapFactory.Options();
			   // Escala is passed on as inSampleSize. For example, 2 decodes at half width and
			   // half height.
			   options.inSampleSize=Escala; 
			   options.inTargetDensity=EngineInDensity;
			   
			   Sprites[Lugar] = BitmapFactory.decodeResource(getResources(), Fichero, options);

			   return true;
			   }
			   catch (Exception e)
			   {
				   return false;
			   }
		   }

		   
		/**
		* pinta sprite en X,Y
		* @param Lugar del indice del Sprite
		* @param x
		* @param y
		*/
		public void drawSprite(int Lugar, int x, int y)
		{
			       // Draws only on engineCanvas, which is set solely while drawFrame holds the
			       // surface lock.
			       engineCanvas.drawBitmap(Sprites[Lugar], x, y, this.FiltroSprite);//cojo canvas
		}



		/**
		 * @param Grafico
		 * @param x
		 * @param y
		 * @param alineacion una de las constantes POS_
		 */
		public void drawSprite(int Grafico,int x,int y,int alineacion)
		{

		  // alineacion takes the POS_ values. The given point becomes that corner, edge centre or
		  // centre of the sprite. An unknown value is treated like POS_UP_LEFT.
		  switch (alineacion)
		  {
		      case POS_UP_LEFT:
		      {
		          //posicion normal
		      }
		      break;
		      
		      case POS_UP_RIGHT:
		      {
		          x=x-Sprites[Grafico].getWidth();
		      }
		      break;
		      
		      
		      case POS_DOWN_LEFT:
		      {
		          y=y-Sprites[Grafico].getHeight();
		      }
		      break;
		      
		      
		      case POS_DOWN_RIGHT:
		      {
		          x=x-Sprites[Grafico].getWidth();
		          y=y-Sprites[Grafico].getHeight();
		      }
		      break;
		      
		      
		      case POS_CENTER:
		      {
		          x=x-(Sprites[Grafico].getWidth()/2);
		          y=y-(Sprites[Grafico].getHeight()/2);
		      }
		      break;
		      
		      
		      case POS_UP_CENTER:
		      {
		          x=x-(Sprites[Grafico].getWidth()/2);
		      }
		      break;
		      
		      case POS_DOWN_CENTER:
		      {
		          x=x-(Sprites[Grafico].getWidth()/2);
		          y=y-Sprites[Grafico].getHeight();
		      }
		      break;
		      
		  }
		  
		  drawSprite(Grafico,x,y);
		}

		
		/**
		 * @param Lugar
		 * @param x
		 * @param y
		 * @param rotX
		 * @param rotY
		 * @param rotZ360
		 * @param scaleX
		 * @param scaleY
		 * @param hotspotX
		 * @param hotspotY
		 */
		public void draw3DSpriteTr(int Lugar,int x,int y, float rotX,float rotY,float rotZ360,float scaleX,float scaleY,float hotspotX,float hotspotY)
		{
		 //tomo medidas
		       int myWidth=Sprites[Lugar].getWidth();
		       // Draws with the camera rotation, then the hotspot shift, then scaling, then
		       // translation to (x, y). hotspotX and hotspotY are fractions of the bitmap size, so
		       // 0.5, 0.5 centres the sprite on (x, y).
		       int myHeight=Sprites[Lugar].getHeight();
		       //guardo estado actual para hacer rotaciones a partir de el
		       mCamera.save();
		       //roto
		       mCamera.rotateX(rotX);
		       mCamera.rotateY(rotY);
		       mCamera.rotateZ(rotZ360);
		       mCamera.getMatrix(mMatrix);
		       // The camera is restored right after its matrix is read, so rotations from one call
		       // don't carry into the next. Scaling happens after the hotspot shift, so it is
		       // about the hotspot.
		       mCamera.restore();
		       //coloco centro de rotacion escalado para el centro de rotacion absoluto
		       mMatrix.preTranslate(- (int) (myWidth*hotspotX) ,- (int) (myHeight*hotspotY) );
		       
		       //escalando desde el punto 0,0 con camara, sino se puede estirar anchura de esa forma
		       mMatrix.postScale(scaleX,scaleY);
		       
		       //coloco rotacion y escalado en desde desplazamiento real  con coordenadas de figura[+posicion]
		       mMatrix.postTranslate(x,y);
		       //repinto
		       engineCanvas.drawBitmap(Sprites[Lugar], mMatrix, FiltroSprite);
		}
		
		
		/**
		 * pinta el sprite escalado con la matriz actual de la camara, sin rotaciones nuevas
		 * @param Lugar
		 * @param x
		 * @param y
		 * @param scaleX
		 * @param scaleY
		 * @param hotspotX
		 * @param hotspotY
		 */
		public void draw3DSpriteFast(int Lugar,int x,int y,float scaleX, float scaleY,float hotspotX, float hotspotY)
		{
		       int myWidth=Sprites[Lugar].getWidth();
		       int myHeight=Sprites[Lugar].getHeight();
		       // Uses whatever rotation the camera currently holds, with no save or restore,
		       // unlike draw3DSpriteTr.
		       mCamera.getMatrix(mMatrix);
		       mMatrix.preTranslate(- (int) (myWidth*hotspotX) ,- (int) (myHeight*hotspotY) );
		       mMatrix.postScale(scaleX,scaleY);
		       mMatrix.postTranslate(x,y);
		       engineCanvas.drawBitmap(Sprites[Lugar], mMatrix, FiltroSprite);
		}
		
		   
		   /**
		    * Pone el color de MiColor, en orden alfa, rojo, verde y azul
		    */
		   public void setColor(int a,int r,int g,int b) 
		   {
				MiColor.setARGB(a, r, g, b);
		   }
		   
		   /**
		    * Pone el color de MiColor
		    * @param color en formato ARGB
		    */
		   public void setColor(int color) 
		   {
				// Splits a packed 0xAARRGGBB value into its four bytes. For example, 0xffd06060
				// gives 255, 208, 96, 96.
				MiColor.setARGB((color>>24) & 0xFF, (color>>16) & 0xFF, (color>>8)  & 0xFF  , (color)  & 0xFF);
		   }
		   
		   
		   
		   /**
		    * @param mulR
		    * @param mulG
		    * @param mulB
		    * @param addR
		    * @param addG
		    * @param addB
		    */
		   public void setColorFilterMulAdd (int mulR,int mulG,int mulB,int addR,int addG,int addB )
		   {
			   
			   // Packs each 0–255 channel as 0xRRGGBB. For example, mulR=255, mulG=128, mulB=0
			   // gives 0xFF8000.
			   LightingColorFilter filtro=new LightingColorFilter(mulR*256*256+mulG*256+mulB,addR*256*256+addG*256+addB);
				   
			   FiltroSprite.setColorFilter (filtro);
		   }
		   
		   /**
		    * @param mul
		    * @param add
		    */
		   public void setColorFilterMulAdd (int mul,int add )
		   {
			   
			   LightingColorFilter filtro=new LightingColorFilter(mul,add);
				   
			   FiltroSprite.setColorFilter (filtro);
		   }
		   
		   /**
		    * @param mul
		    */
		   public void setColorFilterMul (int mul)
		   {
			   
			   LightingColorFilter filtro=new LightingColorFilter(mul,0);
			   FiltroSprite.setColorFilter (filtro);
		   }
		   
		   public void setAlpha (int transparencia)
		   {
			   FiltroSprite.setAlpha(transparencia);
		   }		
		   
		   //filtro de vaciado de filtro.
		   public void resetColorFilterMulAdd ()
		   {
			   FiltroSprite.setColorFilter(null);
		   }
		   
		   /**
		    * Activar o desactivar el antialias para el objeto .
		    */
		   public void setAntialias(boolean Bandera)
		   {
			   MiColor.setAntiAlias(Bandera);
		   }
		   
		   
		   
		   /**
		    * Guarda en la posicion indicada del vector el recurso raw de una cancion
		    * @param Indice posicion en el vector de musicas
		    * @param Fichero recurso raw de la musica
		    * @return true si se guardo, false si hubo error
		    */
		   public boolean loadMusic(int Indice,int Fichero)
		   {
			   try
			   {
				   // An index outside 0 to 4 throws, which is caught and returns false.
				   Music[Indice]=Fichero;
				   return true;
			   }
			   catch (Exception e)
			   {
				   return false;
			   }
		   }
		   
		   
		   /**
		    * Reproduce la musica de fondo
		    * @param Indice a la cancion cargada previamente con loadMusic(Indice,Fichero)
		    * @param Bucle si ponemos true la musica se repite en bucle
		    * @param Scala_VOX volumen
		    */
		   public void playMusic(int Indice,boolean Bucle, int Scala_VOX) 
		   {
		       //cualquier musica ya empezada la paramos
		       
		       if (musicplaying) mPlayer.stop();
		       
				// The index must have been filled by loadMusic. Scala_VOX reaches setVolume as a
				// float for both channels.
				mPlayer = MediaPlayer.create(getBaseContext(), Music[Indice]); 
			     mPlayer.setVolume(Scala_VOX, Scala_VOX);
				mPlayer.setLooping(Bucle);
				mPlayer.start();
				musicplaying=true;
		   }
		 	   
		   
		   /**
		    * para la musica en caso de estar en marcha si ha sido iniciada previamente con playMusic
		    */
		   public void stopMusic()
		   {
					// Does nothing when playMusic has not started anything. The flag is always
					// cleared.
					if (musicplaying) mPlayer.stop();
					musicplaying=false;
		   }
		   //+++++++ fin de gestion de archivo++++++++++++++++++++
		   
		
	} //fin del engine
}
