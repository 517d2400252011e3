/*
 * Loads bitmaps for ImageViews by URL through three tiers: an in-memory map, files in a
 * subdirectory of the app cache directory, and an HTTP download. bindImage either shows a mapped
 * bitmap at once or shows the default drawable and pushes a request onto a shared stack. One
 * low-priority worker thread pops requests, resolves them with getBitmap, stores the result in the
 * map and posts it to the UI thread. The map and the stack are shared between calling threads and
 * the worker, and each is guarded by synchronizing on itself; destroy nulls all state, so the
 * instance is unusable afterwards.
 */
package com.daldavel.hub.httpclient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class ImageLoader 
{
	/**
	 * Keyed by URL; getBitmap returns the default bitmap on failure, so failed URLs are stored too
	 * and not retried until clearCache.
	 */
	private HashMap<String, Bitmap>		softCacheMemory	= new HashMap<String, Bitmap>();
	private PhotosQueue					photosQueue;
	private PhotosLoader				photoLoaderThread;
	private File						cacheDir				= null;
	private Context						mContext				= null;
	private int							id_drawable_default;
	private Bitmap						defaultBitmap;
	private ImageLoaderDelegate			mDelegate				= null;
	
	public ImageLoader(Context context, int resource_id_stub, String cacheDirectory, ImageLoaderDelegate delegate)
	{
		mContext = context;
		id_drawable_default = resource_id_stub;
		
		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), id_drawable_default);
		
		
		cacheDir = new File(context.getCacheDir()+"/" + cacheDirectory + "/");
		if(!cacheDir.exists())
			cacheDir.mkdirs();
		
		mDelegate = delegate;
		
		photosQueue = new PhotosQueue();
		photoLoaderThread = new PhotosLoader();
	}

	public int getStudID() {
		return id_drawable_default;
	}
	
	public File getCachePath() {
		return cacheDir;
	}

	/**
	 * A hit is decided by containsKey rather than a null check, so a key stored with a null value
	 * still counts as a hit.
	 */
	public void bindImage(String url, Activity activity, ImageView iv)
	{
		boolean hit;
		Bitmap cached;
		synchronized (softCacheMemory)
		{
			hit = softCacheMemory.containsKey(url);
			cached = softCacheMemory.get(url);
		}
		if(hit)
		{
			iv.setImageBitmap(cached);
		}
		else
		{
			addQueueWithLoader(url, activity, iv);
			iv.setImageResource(id_drawable_default);
		}
	}
	
	private void addQueueWithLoader(String url, Activity activity, ImageView iv)
	{
		// Pending requests for the same view are dropped first, so a reused view only loads the
		// URL it was bound to last.
		photosQueue.Clean(iv);
		Loader elem = new Loader(url, iv);
		
		synchronized (photosQueue.loaderQueue) 
		{
			photosQueue.loaderQueue.push(elem);
			photosQueue.loaderQueue.notifyAll();
		}
		
		try {
			// A Thread can be started only once, so the state check starts the worker on the first
			// request only.
			if(photoLoaderThread.getState() == Thread.State.NEW)
				photoLoaderThread.start();
		} catch(ArrayIndexOutOfBoundsException e) {
			
		}
	}
	
	/**
	 * Tries the file cache first and the network second, and returns the default bitmap for a null
	 * URL or on IOException or NullPointerException.
	 */
	private Bitmap getBitmap(String url)
	{
		Bitmap b = defaultBitmap;
		
		if(url != null)
		{
			File f = null;
			InputStream is = null;
			FileOutputStream os = null;
			FlushedInputStream bis = null;
			HttpURLConnection con = null;
			
			try 
			{
				// The file name is the decimal hashCode of the URL, so two URLs with equal hash
				// codes share one cache file.
				String filename = String.valueOf(url.hashCode());
				f = new File(cacheDir, filename);
				
				b = Util.decodeFile(f);
				
				if(b != null)
				{

				}
				else
				{
					con = (HttpURLConnection) new URL(url).openConnection();
					con.setDoInput(true);
					con.connect();
					
					is = con.getInputStream();
					bis = new FlushedInputStream(is);
					b = BitmapFactory.decodeStream(bis);
					// The delegate may replace the decoded bitmap before it is written, so the
					// file cache holds the delegate's result, not the raw download.
					b = mDelegate.onReadyHardCacheImage(b);
					os = new FileOutputStream(f);
					os.write(Util.getByteArrFromBitmap(b));
					os.close();
					is.close();
					if (b == null) {
						b = this.defaultBitmap;
					}
				}
			} 
			catch (IOException e) 
			{
				b = defaultBitmap;
				CSHubInternal.log("mj", "12-07 18:33:52.195: WARN/System.err(16279): java.io.IOException: BufferedInputStream is closed with" + url);
			}
			catch (NullPointerException e)
			{
				b = defaultBitmap;
			}
			finally
			{
				try
				{
					if(bis != null)
						bis.close();
					if(con != null)
						con.disconnect();
					if(is != null)
						is.close();
					if(os != null)
						os.close();
				} 
				catch (IOException e)
				{}
			}
		}
		
		return b;
	}
	
	public void stopThread()
	{
		photoLoaderThread.interrupt();
	}
	
	/**
	 * listFiles returns null when the directory is missing or cannot be read, and in that case
	 * there is nothing to delete.
	 */
	public void clearCache()
	{
		softCacheMemory.clear();
		
		File[] list = cacheDir.listFiles();
		if(list == null)
			return;
		for(File f : list)
			f.delete();
	}
	
	/**
	 * Each cached bitmap is recycled, and a failure on one entry does not stop the others; the
	 * finally block nulls every field, even if iteration throws.
	 */
	public void destroy()
	{
		try
		{
			Set<String> keys = softCacheMemory.keySet();
			Iterator<String> keysInterator = keys.iterator();
			String s;
			Bitmap b;
			
			while(keysInterator.hasNext())
			{
				s = keysInterator.next();
				
				try 
				{
					b = softCacheMemory.get(s);
					b.recycle();
					softCacheMemory.put(s, null);
				}
				catch (Exception e) 
				{
				}
			}
			
			if(null != softCacheMemory)
			{
				softCacheMemory.clear();
			}
			
			if(null != photosQueue && null != photosQueue.loaderQueue)
			{
				photosQueue.loaderQueue.clear();
				photosQueue.loaderQueue = null;
			}
			
			if(null != photoLoaderThread)
			{
				photoLoaderThread.interrupt();
			}
		}
		catch (ConcurrentModificationException e) 
		{
		}
		finally 
		{
			cacheDir = null;
			mContext = null;
			mDelegate = null;
			softCacheMemory = null;
			photosQueue = null;
			photoLoaderThread = null;
		}
	}
	
	/**
	 * Runs on the UI thread through runOnUiThread; a null bitmap falls back to the default
	 * drawable.
	 */
	class BitmapDisplayer implements Runnable
	{	
		Bitmap 		bitmap;
		ImageView 	imageView;
		
		public BitmapDisplayer(Bitmap bmp, ImageView view)
		{
			bitmap 		= bmp;
			imageView 	= view;
		}
		
		public void run()
		{
			if(bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageResource(id_drawable_default);
		}
	}

	private class Loader
	{
		public String 	url;
		public ImageView imageView;
		
		public Loader(String u, ImageView i)
		{
			CSHubInternal.log("mj", "Loader Crea: "+u);
			url = u;
			imageView = i;
		}
	}
	
	/**
	 * A Stack makes the order LIFO, so the most recently bound view is loaded first.
	 */
	class PhotosQueue
	{
		private Stack<Loader> loaderQueue;
		
		public PhotosQueue()
		{
			loaderQueue = new Stack<Loader>();
		}
		
		public void Clean(ImageView view)
		{
			try 
			{
				// The index advances only when nothing is removed, because a removal shifts later
				// items down; [A(v1), B(v1), C(v2)] cleaned for v1 removes index 0 twice and
				// leaves [C].
				for (int i=0; i<loaderQueue.size();)
				{
					if(loaderQueue.get(i).imageView == view)
						loaderQueue.remove(i);
					else
						++i;
				}	
			} 
			catch(ArrayIndexOutOfBoundsException e) { } 
		}
	}
	
	class PhotosLoader extends Thread 
	{
		public PhotosLoader()
		{
			setPriority(Thread.MIN_PRIORITY);
		}
		
		@Override
		public void run()
		{
			try 
			{
				// When the stack is empty, a pass does nothing but check for interruption.
				while(true)
				{
					if(photosQueue.loaderQueue.size() == 0)
						synchronized(photosQueue.loaderQueue) 
						{
						}
					
					if(photosQueue.loaderQueue.size() != 0)
					{
						Loader photoToLoad;
						
						synchronized (photosQueue.loaderQueue)
						{
							// The size read outside the lock may be stale, so emptiness is checked
							// again before popping.
							if(photosQueue.loaderQueue.isEmpty())
								continue;
							photoToLoad = photosQueue.loaderQueue.pop();
						}
						CSHubInternal.log("mj", "Loader Draw : "+photoToLoad.url+" size : "+photosQueue.loaderQueue.size());
						Bitmap b = getBitmap(photoToLoad.url);
						synchronized (softCacheMemory)
						{
							softCacheMemory.put(photoToLoad.url, b);
						}
						
						// The view's tag must still equal this URL, otherwise the view has since
						// been bound to another image and the result is only cached.
						if(((String) photoToLoad.imageView.getTag()).equals(photoToLoad.url))
						{
							BitmapDisplayer bd = new BitmapDisplayer(b, photoToLoad.imageView);
							Activity activity =(Activity) photoToLoad.imageView.getContext();
							activity.runOnUiThread(bd);
						}
						
						synchronized(photosQueue.loaderQueue) 
						{
							photosQueue.loaderQueue.notifyAll();
						}
					}
					
					// Thread.interrupted also clears the flag; stopThread sets it, and the loop
					// ends here.
					if (Thread.interrupted()) 
					{
						ImageLoader.this.stopThread();
						break;
					}
				}
			} 
			catch (NullPointerException e) 
			{
				CSHubInternal.log("mj", "PhotosLoader NullPointerException");
				
				if (null != photosQueue && null != photosQueue.loaderQueue) 
				{
					Loader photoToLoad ;
					synchronized (photosQueue.loaderQueue) 
					{
						if (photosQueue.loaderQueue.isEmpty()) 
						{
							return ;
						}
						photoToLoad = photosQueue.loaderQueue.pop();
					}
					Bitmap b = getBitmap(photoToLoad.url);
					synchronized (softCacheMemory)
					{
						softCacheMemory.put(photoToLoad.url, b);
					}

					if (((String) photoToLoad.imageView.getTag())
							.equals(photoToLoad.url)) 
					{
						BitmapDisplayer bd = new BitmapDisplayer(b,
								photoToLoad.imageView);
						Activity activity = (Activity) photoToLoad.imageView
								.getContext();
						activity.runOnUiThread(bd);
					}
				}
			}
		}
	}

	
	class FlushedInputStream extends FilterInputStream
	{
		public FlushedInputStream(InputStream inputStream) 
		{
			super(inputStream);
		}

		/**
		 * Repeats the underlying skip until n bytes are skipped; a zero result is checked with a
		 * one-byte read to tell a stall from EOF, e.g. for n=10, skips of 4 then 0 plus one read
		 * byte give 5 so far and the loop continues.
		 */
		public long skip(long n) throws IOException
		{
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) 
			{
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) 
				{
					int b = read();
					if (b < 0) 
					{
						break;  // we reached EOF
					} 
					else 
					{
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
