/*
 * Plays one video from a stored data source on a SurfaceView with Android's MediaPlayer and shows
 * remaining time in an optional label. The surface callbacks own the player: surfaceCreated builds
 * and prepares a new one, and surfaceDestroyed releases it. Playback starts only after both the
 * prepared callback and a non-zero video size have arrived, in either order. A delayed post from
 * surfaceCreated runs run() to refresh the label, and touches toggle the label's visibility.
 * Setters must be called before the surface is created to affect that player.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

public class MediaView extends SurfaceView
						implements MediaPlayer.OnBufferingUpdateListener, 
									MediaPlayer.OnPreparedListener,
									MediaPlayer.OnVideoSizeChangedListener,
									SurfaceHolder.Callback,
									Runnable {

	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; run() returns early when it is
	 * null.
	 */
	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener   completionListener	= null;
	
	private String dataSource = null;
	
	/**
	 * Together with preparedFlag this gates startPlayback; both are cleared for each new surface.
	 */
	private boolean   videoReady	= false;
    private boolean   preparedFlag  = false;	
    
    private int		  videoWidth;
    private int		  videoHeight;
    
    private TextView  timeLabel		= null;

    private Handler handler		= new ProgressHandler(this);
	
	public MediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MediaView(Context context) {
		super(context);
		init();
	}

	private void init() {
		SurfaceHolder holder = getHolder();
	    holder.addCallback(this);
	    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public final void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
    }
	
	public final void setTimeLabel(TextView timeLabel) {
		this.timeLabel = timeLabel;
	}
	
	public final void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Converts milliseconds to minutes and zero-padded seconds, dropping fractions: 125000 ms
	 * gives time 125, min 2, sec 5, so "2:05". A null label or negative duration leaves the label
	 * unchanged.
	 */
	private void updateTimeLabel(int duration) {
		Log.d("tnkad", "setTimeLength ## " + duration);
		
		if (timeLabel == null || duration < 0) {
			return;
		}
		int time = duration / 1000;
		int min	 = time / 60;
		int sec  = time % 60;
		
		String secText = String.valueOf(sec);
		if (secText.length() == 1) {
			secText = "0" + secText;
		}
		timeLabel.setText(String.valueOf(min) + ":" + secText);
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        preparedFlag = true;
        // Whichever of onPrepared and onVideoSizeChanged arrives last finds both flags set and
        // starts playback.
        if(preparedFlag && videoReady) {
            startPlayback();
        }
	}

    private void startPlayback() {
    	getHolder().setFixedSize(videoWidth, videoHeight);
    	player.start();
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("tnkad", "onTouchEvent " + event.getAction());
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (timeLabel != null) {
				Log.d("tnkad", "onTouchEvent ## " + timeLabel.getVisibility());
	
				// toggle the remaining-time label on each touch
				if (timeLabel.getVisibility() == View.INVISIBLE) {
					timeLabel.setVisibility(View.VISIBLE);
				}
				else {
					timeLabel.setVisibility(View.INVISIBLE);
				}
			}
	
			break;
		}

		// Every touch event is consumed, not only ACTION_DOWN, so the view keeps receiving the
		// gesture.
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero dimension is logged and ignored, leaving videoReady false so playback waits for a
		// later valid size.
		if(width == 0 || height == 0) {
			Log.e("tnkad", "1121_070_01 00 002 " + width + "," + height);
		    return;
		}
		
		videoReady = true;
		videoWidth = width;
		videoHeight = height;
		
	    if(preparedFlag && videoReady) {
	        startPlayback();
	    }
	}

	@Override
	public void run() {
		if (player == null) {
			return;
		}

		try {
			// For a 30000 ms clip at position 12500 ms this is 17500 ms, shown as "0:17".
			int duration = player.getDuration() - player.getCurrentPosition();
			updateTimeLabel(duration);

			handler.dispatchMessage(handler.obtainMessage());
		} catch (Exception e) {
			Log.e("tnkad", "1121_070_01 00 002 " + e.getMessage(), e);
		
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface gets a new player, so size and readiness left from the previous one are
        // cleared first.
        videoWidth = 0;
        videoHeight = 0;
        
		preparedFlag = false;
		videoReady = false;
	
		try {
			player = new MediaPlayer();
			player.setDataSource(dataSource);
			player.setDisplay(getHolder());
			// prepare() blocks until the source is ready; if it throws, the catch below logs and
			// the timer is not posted.
			player.prepare();
			
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
			player.setOnVideoSizeChangedListener(this);
			
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			player.setLooping(false);
			player.setScreenOnWhilePlaying(true);

			updateTimeLabel(player.getDuration());

			if (completionListener != null) {
				player.setOnCompletionListener(completionListener);
			}

			handler.postDelayed(this, 1000);
		} catch (Exception e) {
			Log.e("tnkad", "1121_070_01 00 001 " + e.getMessage(), e);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing and nulling here makes any later run() return early.
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
