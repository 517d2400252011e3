/*
 * Downloads the image at the URI passed as the Intent's data into a file in the app cache, decodes
 * it, and shows it fading in at the centre of an ImageView that the user can drag and pinch-zoom.
 * DownloadFilesTask fetches and decodes on a background thread, then onPostExecute installs the
 * bitmap and a one-shot layout listener adds the centring offset to the shared matrix.
 * HubOnTouchListener then rewrites that same matrix on every touch event and pushes it to the
 * view. onDestroy deletes the cached file and recycles the bitmap.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

public class ActivityImageViewer extends Activity {
	
	// /////////////////////////////////////////////////////////////
	// [[ LAYOUT ELEMENTS
	// /////////////////////////////////////////////////////////////
	private ImageView hub_image_viewer;
	private LinearLayout hub_progressbar_wrapper;
	private ProgressBar hub_progressbar;
	// /////////////////////////////////////////////////////////////
	// ]] LAYOUT ELEMENTS
	// /////////////////////////////////////////////////////////////
	
	File imageFile = null;
	
	/**
	 * async task 인스턴스 변수 ( 이미지 다운로드 )
	 */
	private DownloadFilesTask downloadFilesTask;
	
	// These matrices will be used to move and zoom image
	Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken when a gesture starts; each drag or zoom step is rebuilt from it,
	 * so movement is measured from the gesture's start point rather than summed per event.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * Last zoom matrix whose scale stayed within MIN_SCALE..MAX_SCALE; restored when a pinch would
	 * leave that range.
	 */
	Matrix savedMatrixZoom = new Matrix();
	
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Set to DRAG on the first finger down, to ZOOM on a second finger only if the fingers are far
	 * enough apart, and back to NONE when any finger lifts.
	 */
	int mode = NONE;
	
	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger distance at the start of a pinch; the zoom factor is the current distance divided by
	 * this.
	 */
	float oldDist = 1f;
	
	/**
	 * 확대, 축소 scale 을 지정
	 */
	private final float MIN_SCALE = 0.5f;
	private final float MAX_SCALE = 3.0f;
	/**
	 * Minimum finger distance in pixels for a pinch to start or update, which also filters the
	 * zero distance that spacing returns on failure.
	 */
	private final float TOUCH_SENSITIVE = 10f;
	
	/**
	 * 이미지의 상하좌우 여백을 지정
	 */
	private final float SPACING_LEFT_AND_RIGHT = 30;
	/**
	 * Margin in pixels that a dragged image may overshoot past the view's edges before the drag is
	 * pulled back.
	 */
	private final float SPACING_TOP_AND_BOTTOM = 30;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);

		setContentView(Resource.R("R.layout.hub_activity_image_viewer"));

		hub_progressbar_wrapper = ((LinearLayout)findViewById(Resource.R("R.id.hub_progressbar_wrapper")));
		hub_image_viewer = ((ImageView)findViewById(Resource.R("R.id.hub_image_viewer")));
		hub_progressbar = ((ProgressBar)findViewById(Resource.R("R.id.hub_progressbar")));

		// Touch handling is attached before the image exists; the listener ignores events until a
		// drawable is set.
		hub_image_viewer.setOnTouchListener(new HubOnTouchListener());

		// The launching Intent must carry a data URI, since uri.toString() dereferences it
		// directly.
		Uri uri = getIntent().getData();

		String uriForImage = uri.toString();
		CSHubInternal.log("mj", "ActivityImageViewer : " + uriForImage);
		
		// Simple Async Task
		downloadFilesTask = new DownloadFilesTask();
		// The download and decode run off the main thread; the view is updated only in
		// onPostExecute.
		downloadFilesTask.execute(uriForImage);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CSHubInternal.log("mj", getClass().getSimpleName() + " / " + "destory");
		
		// imageFile is set only once the download has begun, so nothing is deleted if it never
		// started; a null drawable or bitmap ends the cleanup through the caught
		// NullPointerException.
		if (imageFile != null) {
			try {
				Util.deleteFiles(imageFile);
				Drawable mDrawable = hub_image_viewer.getDrawable();
				BitmapDrawable bmDrawable = (BitmapDrawable) mDrawable;
				Bitmap mBitmap = bmDrawable.getBitmap();
				mBitmap.recycle();
			} catch (NullPointerException e) {
			}
		}
		
		Util.recursiveRecycle(getWindow().getDecorView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to onBackPressed, which only finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 하드웨어 키 back 을 눌렀을 때 activity 를 finish() 함.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.equals(Configuration.ORIENTATION_LANDSCAPE)) {
		} else if (newConfig.equals(Configuration.ORIENTATION_PORTRAIT)) {
		}
	}
	
	@Override
	public void onLowMemory() {	
		super.onLowMemory();
		// The full-size bitmap is the main memory cost, so the viewer closes itself under memory
		// pressure.
		finish();
	}
	
	private class HubOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			ImageView view = (ImageView) v;
			Drawable mDrawable = view.getDrawable();
			
			// Before the download finishes there is no drawable; the event is still reported as
			// handled so later events keep arriving.
			if(mDrawable == null){
				return true;
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The first finger down records the current matrix and touch point as the base for
				// dragging.
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());

				mode = DRAG;
				break;
			// No break: this falls through to ACTION_UP, so lifting any finger ends both dragging
			// and zooming.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				if (oldDist > TOUCH_SENSITIVE) { // If the two fingers distance
													// > 10, changed touch
													// action to zoom action
					savedMatrix.set(matrix);
					// Both snapshots start from the current matrix, so an out-of-range first pinch
					// step reverts to the pre-pinch state.
					savedMatrixZoom.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}

				break;

			case MotionEvent.ACTION_MOVE:
				float XYscale = 0;

				if (mode == DRAG) {

					// Rebuilding from the snapshot means deltaX and deltaY are total offsets since
					// ACTION_DOWN, and Tx, Ty below are the translation at that moment.
					matrix.set(savedMatrix);
					float[] imageViewValues = new float[9];
					Rect imageViewRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
					matrix.getValues(imageViewValues);

					float Ty = imageViewValues[5];
					float Tx = imageViewValues[2];

					XYscale = imageViewValues[0];
					float imageMHeight = (mDrawable.getIntrinsicHeight() * XYscale);
					float imageMWidth = (mDrawable.getIntrinsicWidth() * XYscale);

					float deltaX = (event.getX() - start.x);
					float deltaY = (event.getY() - start.y);

					float left = Tx + deltaX;
					float top = Ty + deltaY;
					
					RectF imageViewRectF = new RectF(left, top, left + imageMWidth, top + imageMHeight);

					// Each value compares the image's top and bottom with the view's, less or plus
					// the margin; with a view from 0 to 1000 and an 800-high image dragged to top
					// -200, the diffs are 400 and 200, so min is 200-30=170 and deltaY gains 170,
					// leaving the top at -30.
					float symmetericTopAndBottom = Math.min( imageViewRect.bottom - imageViewRectF.bottom, imageViewRect.top - imageViewRectF.top) - SPACING_TOP_AND_BOTTOM;
					float symmetericBottomAndTop = Math.max( imageViewRect.bottom - imageViewRectF.bottom, imageViewRect.top - imageViewRectF.top) + SPACING_TOP_AND_BOTTOM;
					// The same check runs horizontally: min above zero means the image has moved
					// too far left past both edges, max below zero too far right, and deltaX is
					// pulled back by the excess.
					float symmetericLeftAndRight = Math.min( imageViewRect.left - imageViewRectF.left, imageViewRect.right - imageViewRectF.right) - SPACING_LEFT_AND_RIGHT;
					float symmetericRightAndLeft = Math.max( imageViewRect.left - imageViewRectF.left, imageViewRect.right - imageViewRectF.right) + SPACING_LEFT_AND_RIGHT;
					
					/**
					 * y 충돌 보정
					 */
					if (symmetericTopAndBottom > 0) {
						deltaY += symmetericTopAndBottom;
					}
					if (symmetericBottomAndTop < 0) {
						deltaY += symmetericBottomAndTop;
					}
					
					/**
					 * x 충돌 보정
					 */
					if (symmetericLeftAndRight > 0) {
						deltaX += symmetericLeftAndRight;
					}
					if (symmetericRightAndLeft < 0) {
						deltaX += symmetericRightAndLeft;
					}
					
					// The corrected total offset is applied on top of the gesture-start matrix.
					matrix.postTranslate(deltaX, deltaY); 

				} else if (mode == ZOOM) {
					float newDist = spacing(event);

					if (newDist > TOUCH_SENSITIVE) {
						matrix.set(savedMatrix);

						// The factor is relative to the pinch start; for example oldDist 200 and
						// newDist 300 give 1.5, applied to the saved matrix about the midpoint.
						float scale = (newDist / oldDist);

						float[] imageViewValues = new float[9];
						Matrix targetMatrix = new Matrix(matrix); // matrix 복사본
						targetMatrix.postScale(scale, scale, mid.x, mid.y);
						targetMatrix.getValues(imageViewValues);

						XYscale = imageViewValues[0];

						// The scale is tried on a copy first; from a saved scale of 1, oldDist 200
						// and newDist 700 give 3.5, above MAX_SCALE, so the last accepted zoom is
						// restored instead.
						if (XYscale < MIN_SCALE || MAX_SCALE < XYscale) {
							matrix.set(savedMatrixZoom);

						} else {
							matrix.postScale(scale, scale, mid.x, mid.y);
							savedMatrixZoom.set(matrix);
						}
					}
				}

				break;
			}

			// Every event, even a plain DOWN or UP, re-applies matrix to the view.
			view.setImageMatrix(matrix);
			return true; // indicate event was handled
		}
	}
	
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// getX(int) / getY(int) 는 리플렉션으로 호출
		float x = 0;
		float y = 0;
		try {
			// If either lookup or call throws, x and y stay 0 and the distance is 0, so no zoom is
			// entered or updated.
			Method m = MotionEvent.class.getMethod( "getX", int.class );
			Method m1 = MotionEvent.class.getMethod( "getY", int.class );
			x = (Float)m.invoke(event, 0) - (Float)m.invoke(event, 1);
			y = (Float)m1.invoke(event, 0) - (Float)m1.invoke(event, 1);
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) { 
		}

		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		// getX(int) / getY(int) 는 리플렉션으로 호출
		float x = 0;
		float y = 0;
		try {
			Method m = MotionEvent.class.getMethod( "getX", int.class );
			Method m1 = MotionEvent.class.getMethod( "getY", int.class );
			x = (Float)m.invoke(event, 0) + (Float)m.invoke(event, 1);
			y = (Float)m1.invoke(event, 0) + (Float)m1.invoke(event, 1);			
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) { 
		}

		// Halving the summed coordinates gives the midpoint; on a reflection failure it falls back
		// to (0, 0).
		point.set(x / 2, y / 2);
	}

	private class DownloadFilesTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... targetUrl) {
		    int count;
		    InputStream input = null;
			OutputStream output = null;
		    
			Bitmap bmp = null;
            try {
         	   URL url = new URL(targetUrl[0]);
         	   URLConnection conexion = url.openConnection();
         	   conexion.connect();

         	   // this will be useful so that you can show a tipical 0-100% progress bar
         	   int lenghtOfFile = conexion.getContentLength(); 
         	   
         	   /**
         	    * 이미지 저장 위치 명시
         	    */
         	   String fileName = String.valueOf(url.hashCode());
         	   // The file name is the URL's hash code, so the same URL maps to the same cache
         	   // file; imageFile is written here on the background thread and read in onDestroy.
         	   imageFile = new File(ActivityImageViewer.this.getCacheDir() + "/" + LocalStorage.IMAGE_CACHE_DIR + "/", fileName);
         	   

               // download the file
               input = new BufferedInputStream(url.openStream());
               output = new FileOutputStream(imageFile);
               
               byte data[] = new byte[1024];
               long total = 0;
               while ((count = input.read(data)) != -1) {
                  // Progress is a percentage of the reported content length; after 2048 of 4096
                  // bytes it publishes 50.
                  total+=count;
                  // publishing the progress....
                  publishProgress((int)(total*100/lenghtOfFile));
                  CSHubInternal.log("mj", "progress : "+(int) (total * 100 / lenghtOfFile));
                  output.write(data, 0, count);
    			  output.flush();
               }
               // The bitmap is decoded from the saved file rather than from the stream, so the
               // full file is on disk first.
               bmp = BitmapFactory.decodeFile(imageFile.getPath());
            } catch (Exception e) {
         	   // Any failure, whether network, file or decode, becomes a null result, which
         	   // onPostExecute treats as an offline error.
         	   bmp = null;
            } finally {
               try {
						if (output != null) output.close();
				} catch (IOException e) {		
				}
               try {
						if (input != null) input.close();
				} catch (IOException e) {		
				}
            }
            return bmp;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread with the latest percentage from publishProgress.
			hub_progressbar.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap bmp) {
			if(bmp != null) {
				/*
				 * 새로 로딩된 그림이 서서히 나타나도록 애니메이션 적용
				 */
				AlphaAnimation aa = new AlphaAnimation(0f, 1f);
				// The new image fades from transparent to opaque over 300 ms and keeps its final
				// opacity.
				aa.setDuration(300);
				aa.setFillEnabled(true);
				aa.setFillAfter(true);

				hub_image_viewer.setAnimation(aa);
				
				hub_image_viewer.setImageBitmap(bmp);
				ViewTreeObserver vto = hub_image_viewer.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Drawable d = hub_image_viewer.getDrawable();

						// Centres the image at its intrinsic size; the listener is removed after
						// the first pass, so the offset is added to the matrix only once.
						hub_image_viewer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// The offset needs the laid-out view size; a 1080-wide view and a 600-wide
						// image give (1080-600)/2=240, and an image wider than the view gives a
						// negative offset that centres its overflow.
						int marginLeft = (hub_image_viewer.getWidth() - d.getIntrinsicWidth()) / 2;
						int marginTop = (hub_image_viewer.getHeight() - d.getIntrinsicHeight()) / 2;
						matrix.postTranslate(marginLeft, marginTop);
						hub_image_viewer.setImageMatrix(matrix);
					}
				});
				
				hub_progressbar_wrapper.setVisibility(View.GONE);
				hub_image_viewer.setVisibility(View.VISIBLE);
				
			} else {
				// On failure the user sees the network error toast before the activity closes.
				String error_msg = getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
				UIAssistance.showToast(ActivityImageViewer.this, error_msg);
				
				Handler handler = new Handler();
				// The 2000 ms delay leaves the toast visible before finish runs.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}
        }
		
	}
	
}
