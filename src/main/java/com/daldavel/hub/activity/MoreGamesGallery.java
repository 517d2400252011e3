/*
 * Auto-rolling gallery of game entries. A Handler moves it one item to the right every three
 * seconds, and touching or scrolling pauses the rotation. A tap on an item opens that game through
 * the hosting ActivityGames. isAfterOnFling is set by a fling and cleared by the next tap or long
 * press, so the tap that ends a fling does not open a game. destroy must be the last call, because
 * it nulls the handler and context that the touch paths use.
 */
package com.daldavel.hub.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;

import com.daldavel.hub.util.Util;

public class MoreGamesGallery extends Gallery {

	int indexOfLeftImage = 1;
	private Context mContext = null;
	boolean isAfterOnFling = false;
	
	public MoreGamesGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setSpacing(10);
	}
	
	public void onLongPress(MotionEvent e) {
		if (isAfterOnFling) 
			isAfterOnFling = false;
		super.onLongPress(e);
	}
	
	/**
	 * The context must be an ActivityGames and the adapter a MoreGamesGalleryAdapter; other types
	 * throw ClassCastException, which is not caught here.
	 */
	public boolean onSingleTapUp(MotionEvent event) {
		MoreGamesGalleryAdapter adapter = (MoreGamesGalleryAdapter)this.getAdapter();
		
		if (isAfterOnFling) {
			isAfterOnFling = false;
		} else {
			if (adapter.listData.size() != 0) {
				// The touch x is shifted by getScrollX before the position lookup. The modulo
				// wraps positions past the data size, so position 7 with 5 games maps to index 2.
				int which = this.pointToPosition((int)event.getX()+this.getScrollX(), (int)event.getY());
				which %= adapter.listData.size();
				
				try {
					String gameIndex = adapter.listData.get(which).gameIndex;
					ActivityGames actGames = (ActivityGames)mContext;
					actGames.startWebViewWithGameIndex(gameIndex);
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
		}
		return false;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		isAfterOnFling = true;
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Any drag cancels the pending auto-slide; it is scheduled again only when the finger
		// lifts.
		rollingHandler.removeMessages(0);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		boolean bReval = true;
		try{
			// Down cancels rolling, and up or cancel restarts a three-second countdown, so
			// rotation resumes 3 s after the last touch. The method returns true unless something
			// here throws.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				rollingHandler.removeMessages(0);
			} else {
				if (e.getAction() == MotionEvent.ACTION_MOVE) {
					
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					rollingHandler.sleep(3*1000);
				} else {
					if (e.getAction() == MotionEvent.ACTION_CANCEL) {
						rollingHandler.sleep(3*1000);
					}
				}
			}
			super.onTouchEvent(e);
		}catch(Exception e1)
		{
			bReval = false;
		}
		return bReval;
	}

	// Slides by simulating a D-pad key press
	public void slideLeft()
	{
		indexOfLeftImage--;
		// The synthetic key press makes Gallery move its selection by one item with its own
		// animation.
		this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
	}
	
	public void slideRight()
	{
		indexOfLeftImage++;
		this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
	}
	
	public void alignGallery()
	{
		WindowManager wm=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay(); 
		int screenX = display.getWidth();
		int screenY = display.getHeight();
		
		ViewGroup.LayoutParams params = this.getLayoutParams();
		
		// An even item count per screen doubles the width and scrolls by a quarter screen; an odd
		// count keeps the screen width. For example, 480 px gives 480/226 = 2 (even), so the width
		// becomes 960 and the scroll 120. 720 px gives 3 (odd), so the width stays 720 and the
		// scroll is 0.
		int cntImageInScreen = screenX/226;
		// 갤러리가 짝수개가 한화면에 나올 경우
		if ( cntImageInScreen%2 == 0) {
			params.width = screenX*2;
			scrollTo(screenX/4, 0);
		} else {
			params.width = screenX;
			scrollTo(0, 0);
		}
		
		this.setLayoutParams(params);
	}
	
	public void destroy() {
		if (rollingHandler != null)
			rollingHandler.removeMessages(0);
		mContext = null;
		rollingHandler = null;
		Util.recursiveRecycle(this);
	}
	
	/**
	 * Created on the thread that builds the view, so its messages run on that thread's looper. It
	 * is public, so outside code can start the rotation with sleep.
	 */
	public RollingHandler rollingHandler = new RollingHandler();
	
	class RollingHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// Reschedules before sliding, so the loop repeats every three seconds until a touch or
			// destroy removes message 0.
			rollingHandler.sleep(3*1000);
			alignGallery();
			slideRight();
		}
		
		public void sleep(long delayMillis) {
			// Removing first keeps at most one roll message pending, so repeated touches never
			// stack extra slides.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
