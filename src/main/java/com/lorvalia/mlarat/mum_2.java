package com.lorvalia.mlarat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import jeck.emiaj.Visualizer.Band;

/**
 * This code connects to the Visualizer from a {@link View} and then proceeds
 * to render the audio outputted on the device on the given screen.
 * 
 */
public class mum_2 extends View implements Visualizer.OnDataCaptureListener {
	private static final int MAX_MDB = 50000;
	private static final int FFT_CHANNELS = 40;
	private int captureSize;
	private Timer timer;
	private AudioManager audio;
	private Visualizer visualizer;
	private BroadcastReceiver receiver = new ScreenReceiver();
	private Band[] bands = new Band[FFT_CHANNELS];
	private Handler handler = new Handler();
	private boolean isRunning = false;
	private float logMax;
	private Context ctx;
	
	/**
	 * Constructor called for initializations and for assigning the {@link Context} and {@link AttributeSet}.
	 * 
	 * @param ctx {@link Context} for usage through the {@link mum_2} class
	 * @param set {@link AttributeSet} for control through the {@link mum_2} class
	 */
	public mum_2(Context ctx, AttributeSet set) {
		super(ctx, set);
		this.ctx = ctx;

		// Peak band levels at the beginning
		for(int i = 0; i < FFT_CHANNELS; i++) {
			if(bands[i] == null) {
				bands[i] = new Band();
			}
			
			// Bands start at MAX_MDB, so full bars are drawn until the first FFT capture arrives.
			bands[i].setLevel(MAX_MDB);
		}
		
		// Start the cycle to draw the bands
		this.onResume();
	}
	
	/**
	 * Called when the {@link mum_2} {@link View} is paused. This will
	 * stop getting data for the {@link Visualizer}, and close it.
	 * <p>
	 * In addition, this is called when the screen is turned off which effectively
	 * stops the calculations made by this visualizer.</p>
	 */
	private void onPause() {
		// A released Visualizer cannot be reused; onResume builds a new one. The field is cleared
		// so that a second pause (the checker, then screen off or detach) finds nothing to release.
		if(visualizer != null) {
			visualizer.setEnabled(false);
			visualizer.release();
			visualizer = null;
		}
		this.stopMusicChecker();
	}
	
	/**
	 * Called when the {@link mum_2} {@link View} is resumed. This will
	 * resume the calculations made on this visualizer, renew the {@link Timer} for the 
	 * {@link Visualizer} and many other configurations.
	 * <p>
	 * In addition, this is called when the screen is turned on which effectively
	 * resumes the calculations made by this visualizer.</p>
	 */
	private void onResume() {
		// The visualizer and checker of an earlier resume (the constructor's, before the view is
		// attached) are released first.
		this.onPause();
		this.setKeepScreenOn(true);
		
		audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// Session 0 attaches to the global output mix, which needs the RECORD_AUDIO permission.
		visualizer = new Visualizer(0);
		// The capture size can only be changed while the visualizer is disabled. It is enabled
		// again only after the listener and sizes are set.
		visualizer.setEnabled(false);
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		// Waveform capture is off and FFT capture is on, so only onFftDataCapture gets data.
		visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate(), false, true);
		captureSize = visualizer.getCaptureSize();
		// Each band's upper bin bound is 10^(i * logMax). With a capture size of 1024 there are
		// 512 bins and logMax = log10(512)/40 ≈ 0.0677, so band 39 ends near bin 438.
		logMax = (float) Math.log10(captureSize / 2f) / FFT_CHANNELS;

		visualizer.setEnabled(true);
		this.startMusicChecker();
	}
	
	/**
	 * Setups the receiver for screen on and off callbacks. When this receiver finds
	 * these actions, updates the state of the visualizer.
	 */
	private void setupListener() {		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SHUTDOWN);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		ctx.registerReceiver(receiver, filter);
	}
	
	/**
	 * Receiver used to notify the {@link mum_2} {@link View} whether
	 * the screen is turned off or not. If not, stop calculations and
	 * once again, resume them.
	 */
	class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				// Restore animation
				onResume();
			}
			
			if(action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SHUTDOWN)) {
				// Save processor usage
				onPause();
			}
		}
	}
	
	/**
	 * Begins checking if the audio is running and change the 
	 * visibility of the view if it does not continue so.
	 */
	private void startMusicChecker() {
		timer = new Timer();
		// The check first runs after 2 ms and then every 100 ms on the timer thread. Visibility
		// work is posted to the handler because views must be changed on the UI thread.
		timer.schedule(new AudioChecker(audio), 2, 100);
	}
	
	/**
	 * Stops checking if the audio is running.
	 */
	private void stopMusicChecker() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * {@link TimerTask} that checks if the audio is playing periodically
	 * and changes the state of the visualizer to keep things fast and
	 * using the battery efficiently.
	 * @see TimerTask
	 */
	private class AudioChecker extends TimerTask {
		private AudioManager audio;

		public AudioChecker(AudioManager audio) {
			this.audio = audio;
		}

		@Override
		public void run() {
			handler.post(new VisibilityUpdater());
		}
		
		/**
		 * {@link Runnable} that takes care of making safe modifications 
		 * to the {@link mum_2} visibility. Based on the current state
		 * of the {@link AudioManager}, determines whether to show the view
		 * or hide it. Additionally, pauses or resumes bound {@link Visualizer}.
		 */
		class VisibilityUpdater implements Runnable {
			@Override
			public void run() {
				// isRunning marks "shown and running": showing goes with
				// onResume and hiding goes with onPause.
				if(audio.isMusicActive()) {
					if(!isRunning) {
						setVisibility(View.VISIBLE);
						isRunning = true;
						onResume();
					}
				} else {
					if(isRunning) {
						setVisibility(View.GONE);
						onPause();
						// The checker keeps running, so that the view shows again when music plays.
						startMusicChecker();
						isRunning = false;
					}
				}
			}
		}
	}
	
	/**
	 * Draw the representation of the {@link Band}s using {@link Canvas} 
	 * @param canvas {@link Canvas} object to perform draw calls on
	 */
	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xFF05DDFF);
		
		int width = getWidth();
	    int height = getHeight();

	    int divisions = 64;
	    int divisionSpace = 0;
	    
	    int bandWidth = width/FFT_CHANNELS;
	    int bandDivisionLevel = Math.max(1, height/divisions);
	    // levels is about 64. For a height of 640, bandDivisionLevel is 10 and levels is 64.
	    // Heights under 64 px draw one-pixel segments, one level per pixel.
	    int levels = height/bandDivisionLevel;
	    
	    for(int i = 0; i < FFT_CHANNELS; i++) {
	    	int level = bands[i].getLevel();
	    	int left = i * bandWidth;
	    	// The -2 leaves a two-pixel gap between neighbouring bars.
	    	int right = left + bandWidth - 2;
	    	float x = left;
	    	float x2 = right;
	    	// Bars are built from segments stacked from the bottom. With level 25000 and 64
	    	// levels, j runs from 0 to 32, giving 33 segments.
	    	for(int j = 0; j <= (level * levels)/MAX_MDB; j++) {
	    		float y2 = (levels - j) * bandDivisionLevel;
	    		float y = y2 - (bandDivisionLevel + divisionSpace);
	    		if(j <= (level * levels)/MAX_MDB) {
	    			canvas.drawRect(x, y, x2, y2, paint);
	    		}
	    	}
	    }
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if(!isRunning) {
			this.onResume();
			this.setupListener();
			isRunning = true;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.onPause();
		ctx.unregisterReceiver(receiver);
		isRunning = false;
	}

	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
			int samplingRate) {
		// Nothing to do here...
	}

	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
			int samplingRate) {
		int band = 1;

		for(int i = 0; i < FFT_CHANNELS; i++) {
			while(band < captureSize) {
				// Each step consumes two bytes. The bin index carries over between bands, so each
				// band takes the bins after the previous band stopped.
				bands[i].add(bytes[band++], bytes[band++]);
				// The bound is checked after adding, so even a low band whose bound is already
				// passed still takes one pair.
				if(band - 2 >= Math.pow(10, i * logMax)) {
					break;					
				}
			}
		}
		
		for(int j = 0; j < FFT_CHANNELS; j++) {
			bands[j].calculate();
		}
		
		invalidate();
		if(visualizer != null) {
			visualizer.equals(null);
		}
	}
}
