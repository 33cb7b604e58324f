/*
 * Runs a fixed pool of 100 particles for a wallpaper scene and draws them as bitmap sprites. The
 * constructor decodes sprites into slots 1 to 7 and fills the pool. The creation methods turn a
 * screen or design-space position into a particle of type 1 (drifting), 2 (still) or 3 (still but
 * rotating). mueveParticulas advances every live particle one step per call, and pintaParticulas
 * draws each one with a fade, a size pulse and a tint. Sizes from setCoordenadas scale positions,
 * speeds and sprite scales, and every draw goes through the shared mMatrix and the FiltroSprite
 * paint.
 */
package prinelix.livewallpaper11free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Fairies {


	public static final int Grafico_particula=1;

	
	public static final int	POS_UP_LEFT=0;
	public static final int	POS_UP_RIGHT=1;
	public static final int	POS_DOWN_LEFT=2;
	public static final int	POS_DOWN_RIGHT=3;
	public static final int	POS_CENTER=4;
	public static final int	POS_UP_CENTER=5;
	public static final int	POS_DOWN_CENTER=6;


	/**
	 * Target density passed to BitmapFactory, so decoded sprites are scaled to this density rather
	 * than to the device's own.
	 */
	private int EngineInDensity=240;
	private final static int MaxSprites=10;

	/**
	 * Slots are indexed by the sprite numbers used when drawing; the constructor fills 1 to 7 and
	 * leaves slot 0 null.
	 */
	private Bitmap[] Sprites=new Bitmap[MaxSprites];
	private Resources r=null;
	/**
	 * Screen size in pixels; the defaults of 100 stay until setCoordenadas is called.
	 */
	private int AnchoDevice=100;
	private int AltoDevice=100;
	private int MaxDevice=100;
	private int MinDevice=100;


	/**
	 * Shared by both draw methods; mMatrix is overwritten on every draw.
	 */
	Camera mCamera=new Camera();
	Matrix mMatrix=new Matrix();
	private Paint  MiColor;
	private Paint FiltroSprite;



	/**
	 * MaxDevice divided by 800 scales particle speed and size, and AltoDevice divided by 800 maps
	 * design coordinates to pixels, so this should be called before particles are created.
	 */
	public void setCoordenadas(int AnchoDevice2,int AltoDevice2,int MinDevice2,int MaxDevice2){
		AnchoDevice=AnchoDevice2;
		AltoDevice=AltoDevice2;
		MinDevice=MinDevice2;
		MaxDevice=MaxDevice2;

	}

	/**
	 * Each channel is a random value from 0 to 254, and alpha is opaque.
	 */
	public int getRandomColor256(){
		return 0xff000000 | (((int) (Math.random() * 255) << 16)|((int) (Math.random() * 255)<< 8)|(int) (Math.random() * 255));
	}


	/**
	 * Channels run from 128 to 254; the blue term needs no extra parentheses because + binds
	 * tighter than |.
	 */
	public int getRandomColorHigh128(){
		return 0xff000000 | ((((int) (Math.random() * 127)+128) << 16)|(((int) (Math.random() * 127)+128)<< 8)|(int) (Math.random() * 127)+128);
	}
	/**
	 * Same as above with channels from 192 to 254.
	 */
	public int getRandomColorHigh64(){
		return 0xff000000 | ((((int) (Math.random() * 63)+192) << 16)|(((int) (Math.random() * 63)+192)<< 8)|(int) (Math.random() * 63)+192);
	}
	/**
	 * Starts with channels from 150 to 254, then one random draw picks which channels drop to 100.
	 * Six bands of 15% each lower one or two channels, and the last 10% (random 0.9 or more) keeps
	 * all three high; for example, random 0.5 lowers only blue.
	 */
	public int getRandomColorHighLimitado(){
		int rojo  =(((int) (Math.random() *105)+150) << 16);
		int verde =(((int) (Math.random() *105)+150) << 8);
		int azul  =(((int) (Math.random() *105)+150));
		double random=Math.random();
		if (random<0.15) {
			rojo=100*256*256;
			azul=100;
		}
		else
		if (random<0.3) {
			rojo=100*256*256;
		}
		else
		if (random<0.45) {
			verde=100*256;
		}
		else
		if (random<0.6) {
			azul=100;
		}
		else
		if (random<0.75) {
			rojo=100*256*256;
			verde=100*256;
		}
		else
		if (random<0.9) {
			verde=100*256;
			azul=100;
		}
		return 0xff000000 | rojo | verde | azul;
	}




	/**
	 * Slots 1 and 2 get the same bitmap, and every pool entry is built here so later loops never
	 * meet a null particle.
	 */
	Fairies(Resources r2)
	{

		r=r2;
		MiColor=new Paint();
		MiColor.setAntiAlias(true);
		MiColor.setTextSize(10);
		MiColor.setARGB(255,255,255,255);
		
		FiltroSprite =new Paint();
		FiltroSprite.setAntiAlias(true);
		FiltroSprite.setARGB(255,255,255,255);


		loadSprite(1,R.drawable.fairy_normal);
		loadSprite(2,R.drawable.fairy_normal);
		loadSprite(3,R.drawable.corazon1);
		loadSprite(4,R.drawable.corazon3);
		loadSprite(5,R.drawable.figura17);
		loadSprite(6,R.drawable.destello);
		loadSprite(7,R.drawable.luzaguanueva);


		for (int i=0; i<MAXIMO_PARTICULAS; i++) particula[i]=new Particula();

	}


	public static final int MAXIMO_PARTICULAS=100;
	
	/**
	 * Pool entry reused in place: creada marks it live, tiempo counts update steps since creation,
	 * and vx, vy are added to x, y on each step.
	 */
	private class Particula {
		int tipo;
		int tiempo;		
		int maxtiempo;	//si tiempo>=maxtiempo se borra la partícula
		int rgb;		//color inicial
		float x,y;		//(x,y)
		float vx,vy;	//velocidad
		float size;
		boolean creada=false;
	}
	Particula[] particula=new Particula[MAXIMO_PARTICULAS];
	/**
	 * Slot filled last; the next search starts just after it, spreading new particles around the
	 * ring.
	 */
	private int lastParticulaCreada=0;
	
	/**
	 * Picks sprite 1, 2 or 3 and the tint for type 1 particles; the value 0 also lowers their
	 * alpha cap to 150.
	 */
	public int graficoParticula=0;


	/**
	 * Scans at most one full turn of the ring, starting after the last slot filled, and takes the
	 * first free slot; when all 100 are live the request is dropped without notice.
	 */
	void creaParticula(int tipo, int maxtiempo, int rgb, float x, float y, float vx, float vy, float size) {
		for (int i=0; i<MAXIMO_PARTICULAS; i++) {
			lastParticulaCreada=(lastParticulaCreada+1)%MAXIMO_PARTICULAS;
			Particula p=particula[lastParticulaCreada];
			if (!p.creada) {
				p.tipo	=tipo;
				p.tiempo=0;
				p.maxtiempo=maxtiempo;
				p.rgb=rgb;
				
				p.x=x;
				p.y=y;
				p.vx=vx;
				p.vy=vy;
				p.size=size;
				p.creada=true;
				break;	//ya está creada la partícula
			}
		}
	}
	
	public void borraTodasParticulas() {
		for (int i=0; i<MAXIMO_PARTICULAS; i++) {
			Particula p=particula[i];
			p.creada=false;
		}		
	}
	
	/**
	 * Ages each live particle by one step and moves it by its velocity; once its age reaches
	 * maxtiempo the slot is freed for creaParticula to reuse.
	 */
	void mueveParticulas(long timeCounter) {
		for (int i=0; i<MAXIMO_PARTICULAS; i++) {
			Particula p=particula[i];
			if (!p.creada) continue;
			
			p.tiempo++;
			p.x+=p.vx;
			p.y+=p.vy;

			if (p.tiempo>=p.maxtiempo) {
				p.creada=false;
				continue;
			}
			
		}

	}

	/**
	 * Draws live particles in slot order. desplazaEnX shifts types 2 and 3 sideways while type 1
	 * stays at its screen position, and tipoFondo only changes the alpha cap. Tint and alpha are
	 * reset at the end so later sprite draws start plain.
	 */
	void pintaParticulas(Canvas canvas,long timeCounter, int desplazaEnX, int tipoFondo) {
		setAlpha(255);
		for (int i=0; i<MAXIMO_PARTICULAS; i++) {
			Particula p=particula[i];

			if (!p.creada) continue;
			// The particle colour multiplies the sprite's RGB, so white leaves the bitmap
			// unchanged.
			setColorFilterMulAdd(p.rgb,0);
			
			int alpha=255;

			// aparición y desvanecimiento graduales
			if (p.tipo==3){
				// Type 3 fades in and out over 50 steps at 5 per step, peaking at 250; the others
				// fade over 10 steps at 25 per step. For example, a type 1 particle with maxtiempo
				// 60 at age 55 gets (60-55)*25=125.
				if (p.tiempo<50) alpha=(p.tiempo*5);
				if (p.tiempo>=p.maxtiempo-50) alpha=(p.maxtiempo-p.tiempo)*5;

			}else{
				if (p.tiempo<10) alpha=(p.tiempo*25);
				if (p.tiempo>=p.maxtiempo-10) alpha=(p.maxtiempo-p.tiempo)*25;

			}

			// límite superior del alfa
			int alphaMax;
				if (p.tipo==2 || p.tipo==3){

					// For types 2 and 3 on backgrounds other than 2 and 4, the cap rises linearly
					// from 0 at two thirds of the height to 220 at the bottom, then is clamped to
					// 20..255. For example, AltoDevice 900 and y 750 give 110.
					if (tipoFondo==2) alphaMax=200;else
						if (tipoFondo==4) alphaMax=150;
						else{
						/**
						 * calcular alfa en función de su posición
						 */
						alphaMax=(int) ((p.y-(AltoDevice*2/3))*220.0f/(AltoDevice/3));
						}
					if  (alphaMax<20) alphaMax=20;

					if  (alphaMax>255) alphaMax=255;

				}else{
					// Type 1 particles are capped at 150 on graphic 0 and at 255 otherwise.
					if  (graficoParticula==0) alphaMax=150;else alphaMax=255;
				}
			if (alpha>alphaMax) alpha=alphaMax;

			setAlpha(alpha);


			float size;
			// Size grows linearly to p.size at half the lifetime and then shrinks back; with
			// maxtiempo 80 and age 20 it is p.size*20/40, half the full size.
			if (p.tiempo<p.maxtiempo/2) size=p.size*p.tiempo/(p.maxtiempo/2);
			else 						size=p.size*(p.maxtiempo-p.tiempo)/(p.maxtiempo/2);
			
			switch(p.tipo) {
			case 1:
				draw3DSpriteFast(canvas, graficoParticula+1, (int) p.x,(int) p.y,size,size,0.5f,0.5f);
				break;
			case 2:
				int graficoBrillo=6;
				draw3DSpriteFast(canvas, graficoBrillo, desplazaEnX+((int) p.x),(int) p.y, size, size,0.5f,0.5f);
				break;
			case 3:
				graficoBrillo=7;
				float escalaNieve=p.size;
				// Type 3 ignores the pulsed size and uses p.size; its Z rotation follows
				// timeCounter, offset by 12 degrees per slot, so particles turn out of step.
				draw3DSpriteTr(canvas, graficoBrillo, desplazaEnX+((int) p.x),(int) p.y, 0, 0,timeCounter+i*12, escalaNieve,escalaNieve, 0.5f,0.5f);
				break;
			}
			
		}
		resetColorFilterMulAdd();
		setAlpha(255);
	}
	
	
	void creaParticulaPantalla() {
		creaParticula((int) (Math.random()*AnchoDevice), (int) (Math.random()*AltoDevice));
	}
	
	/**
	 * Lifetime is 20 to 99 steps, speed up to 3 per step on each axis and peak scale 0.2 to 0.7,
	 * all scaled by MaxDevice/800; the tint depends on graficoParticula.
	 */
	void creaParticula(int x, int y) {
		float comp=MaxDevice/800.0f;
		int color;
		if (graficoParticula==0) color=204*256*256+238*256+255;
		else if (graficoParticula==1) color=255*256*256+255*256+204;
		else color=255*256*256+255*256+255;
		creaParticula(1, 20+(int) (Math.random()*80), color,
				x, y,
				(float) (-3.0f+Math.random()*6)*comp,
				(float) (-3.0f+Math.random()*6)*comp,
				(float) (0.2f+Math.random()*0.5f)*comp);
	}

	/**
	 * Positions are worked out in an 800-unit design space and scaled by AltoDevice/800, with x
	 * relative to the offset added later as desplazaEnX. In case 1, decremento from 0 to 200 moves
	 * the point down and widens both the spread and the size. For example, decremento 100 gives y
	 * 700 and x between -175 and 175, which on a 1600-pixel-high screen become y 1400 and x
	 * between -350 and 350.
	 */
	void creaParticulaBrilloAgua(int tipo, long timeCounter) {
		switch(tipo) {
		case 1:
			double x,y,decremento;
			decremento=Math.random()*200;
			x=(-25.0f+(Math.random()*(50+3*decremento)-(1.5*decremento)));
			x*=AltoDevice;
			x/=800;
			y=(600+decremento);
			y*=AltoDevice;
			y/=800;
			creaParticulaBrilloAgua((int) x, (int) y, (float) (80+decremento));
			break;
		case 2:
			// Same pattern in a band starting at 450 units, with a narrower spread.
			decremento=Math.random()*148;
			x=(-25.0f+(Math.random()*(50+2.6*decremento)-(1.3*decremento)));
			x*=AltoDevice;
			x/=800;
			y=(450+decremento);
			y*=AltoDevice;
			y/=800;
			creaParticulaBrilloAgua((int) x, (int) y, (float) (80+decremento));
			break;
		case 3:
			break;
		case 4:
			// decremento cycles through 0 to 238 in steps of 2 as timeCounter advances, so
			// successive particles sweep down the band from 510 to 748 units and grow as they go.
			decremento=(int) ((timeCounter*2)%240);
			x=(-380.0f+(Math.random()*(760)));
			x*=AltoDevice;
			x/=800;
			
			y=(510+decremento);
			y*=AltoDevice;
			y/=800;
			creaParticulaBrilloAgua2((int) x, (int) y, (float) (30+decremento/4+Math.random()*80));
			break;
		}
	}

	/**
	 * Still white type 2 particle living 40 to 54 steps, with peak scale 0.004*size*MaxDevice/800;
	 * for example, size 180 with MaxDevice 1600 gives 1.44.
	 */
	void creaParticulaBrilloAgua(int x, int y, float size) {
		float comp=MaxDevice/800.0f;
		creaParticula(2, 40+(int) (Math.random()*15),
				255*256*256+255*256+255,
				x, y,
				0.0f,
				0.0f,
				0.004f*size*comp);
	}
	
	
	void creaParticulaBrilloAgua2(int x, int y, float size) {
		
		/**
		 * nieve 
		 */
		
		float comp=MaxDevice/800.0f;
		// Type 3 lives 120 to 139 steps, long enough for its 50-step fades at both ends.
		creaParticula(3, 120+(int) (Math.random()*20),
				255*256*256+255*256+255,
				x, y,
				0,
				0,
				0.0045f*size*comp);
	}

	/**
	 * Frees the slot's bitmap unless it is already recycled; an empty slot throws inside the try,
	 * and the method returns false instead.
	 */
	public boolean removeSprite(int i)
	{
		try
		{
			if (!Sprites[i].isRecycled()) Sprites[i].recycle();
			return true;
		}
		catch (Exception ex)
		{

			return false;
		}
	}
	
	public int getSpriteWidth(int i){
		return Sprites[i].getWidth();
	}
	public int getSpriteHeight(int i){
		return Sprites[i].getHeight();
	}

	
	/**
	 * removeSprite's result is ignored, so loading into an empty slot still proceeds to the
	 * decode.
	 */
	public boolean loadSprite(int i,int resource)
	{
		try
		{
			removeSprite(i);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTargetDensity	= EngineInDensity;
			Sprites[i]=BitmapFactory.decodeResource(r,resource,opts);
			return true;
		}
		catch (Exception ex)
		{

			return false;
		}
	}


	/**
	 * Builds the transform in this order: move the pivot (given as fractions of the bitmap size)
	 * to the origin, apply the camera rotation, scale, then move to (x,y). save and restore leave
	 * the camera unrotated afterwards, which draw3DSpriteFast relies on.
	 */
	public void draw3DSpriteTr(Canvas g, int intSprite, int x, int y, float rotx,
                               float roty, float rotz, float escalax, float escalay, float pivotx, float pivoty)
	{
		int ancho = Sprites[intSprite].getWidth();
		int alto = Sprites[intSprite].getHeight();
		mCamera.save();
		mCamera.rotateX(rotx);
		mCamera.rotateY(roty);
		mCamera.rotateZ(rotz);
		mCamera.getMatrix(mMatrix);
		mCamera.restore();
		mMatrix.preTranslate(-((int)(ancho*pivotx)), -((int)(alto*pivoty)));
		mMatrix.postScale(escalax, escalay);
		mMatrix.postTranslate(x,y);
		g.drawBitmap(Sprites[intSprite], mMatrix, FiltroSprite);
	}

	
	/**
	 * Same transform without rotation; it takes the camera's matrix as left by the last restore.
	 */
	public void draw3DSpriteFast(Canvas g, int intSprite, int x, int y, float escalax, float escalay, float pivotx, float pivoty)
	{
		int ancho = Sprites[intSprite].getWidth();
		int alto = Sprites[intSprite].getHeight();
		mCamera.getMatrix(mMatrix);
		mMatrix.preTranslate(-((int)(ancho*pivotx)), -((int)(alto*pivoty)));
		mMatrix.postScale(escalax, escalay);
		mMatrix.postTranslate(x,y);
		g.drawBitmap(Sprites[intSprite], mMatrix, FiltroSprite);
	}

	
	/**
	 * Builds a new LightingColorFilter on each call, which multiplies each RGB channel by mul and
	 * then adds add.
	 */
	public void setColorFilterMulAdd(int mul , int add)
	{
		FiltroSprite.setColorFilter(new LightingColorFilter(mul, add));
	}

	public void setAlpha(int alpha)
	{
		FiltroSprite.setAlpha(alpha);
	}

	
	public void resetColorFilterMulAdd()
	{
		FiltroSprite.setColorFilter(null);
	}

	

	public void setAntialias(boolean antialiasbool)
	{
		MiColor.setAntiAlias(antialiasbool);
	}
	
	
}
