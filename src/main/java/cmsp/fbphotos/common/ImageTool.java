/*
 * Loads, scales, caches and frees the bitmaps that the app shows. getRemoteImage downloads an
 * image over HTTP and may shrink it to fit a target size. It also copies the full-size download to
 * disk on a shared pool of five threads. getLocalImage reads such a file back and falls back to
 * subsampled decoding when memory runs out. It deletes files that cannot be decoded. releaseImage
 * frees the bitmaps of list items outside the visible page.
 */
package cmsp.fbphotos.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import cmsp.fbphotos.common.exception.ImageToolUnknownException;
import cmsp.fbphotos.common.exception.OutOfMemoryException;
import cmsp.fbphotos.common.view.IBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class ImageTool {
	/**
	 * Shared by every call for the background disk saves, so at most five saves run at once and
	 * the rest queue.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(5);

	/**
	 * When isGender is true it returns the male placeholder, otherwise the female one.
	 */
	public static Bitmap getProfilePicture(Context context, boolean isGender) {
		if (isGender) {
			return Common.System.getResourceImage(context, R.drawable.male_photo);
		} else {
			return Common.System.getResourceImage(context, R.drawable.female_photo);
		}
	}
	
	/**
	 * Range(-1, -1) makes every index from 0 upward exceed the end, so every item's bitmap is
	 * released.
	 */
	public static void releaseImage(List<?> photos) {
		releaseImage(photos, new Range(-1, -1));
	}

	public static void releaseImage(List<?> photos, Range currentPageRange) {
		// Locks the list itself, so other code that changes the same list under this lock cannot
		// change its size during the scan; every item must implement IBitmap or the cast throws.
		synchronized (photos) {
			for (int i = 0; i < photos.size(); i++) {
				if (i < currentPageRange.getStart() || i > currentPageRange.getEnd()) {
					((IBitmap)photos.get(i)).releaseBitmap();
				}				
			}
		}
		System.gc();	
	}
	 
	/**
	 * Returns the decoded bitmap, possibly scaled down, or null when decoding yields nothing; any
	 * Throwable, including IOException and OutOfMemoryException, is passed on to the caller
	 * unchanged through rethrow.
	 */
	public static Bitmap getRemoteImage(URI uri, final String saveFullName, Size dimension, final CommonApplication application) throws IOException {
		try {
			Bitmap resizeImage = null;
			Bitmap responseBitmap = null;

			// RGB_565 uses two bytes per pixel rather than four, which halves decode memory at the
			// cost of alpha.
			BitmapFactory.Options  opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inInputShareable = true;
			opt.inPurgeable = true;	
			InputStream is = null;
			
			try {
				final HttpParams httpParameters = networkTool.getHttpParameters();
				final HttpRequestBase httpRequest = new HttpGet(uri);
				
				final HttpClient client = new DefaultHttpClient(httpParameters);
				final HttpResponse response = client.execute(httpRequest);
				final HttpEntity entity = response.getEntity();         
				final HttpEntity mHttpEntity = new BufferedHttpEntity(entity);
		
	            is = mHttpEntity.getContent();
				responseBitmap = BitmapFactory.decodeStream(is, null, opt);
			} catch (java.lang.OutOfMemoryError e) {
			    // A single retry after asking the collector for memory; a second failure becomes
			    // the app's checked OutOfMemoryException.
			    try {
			    	System.gc();
			    	responseBitmap = BitmapFactory.decodeStream(is, null, opt);		
			    } catch (java.lang.OutOfMemoryError e2) {
				    throw new OutOfMemoryException("out of memory", e2);
			    }
			}
			
			if (is != null) is.close();

			if (responseBitmap != null) {
				if (dimension != null) {
					Size ori = new Size(responseBitmap.getWidth(), responseBitmap.getHeight());
					// Turns the target box to match the image's orientation, for example a
					// 1000x500 landscape image with a 300x400 target becomes a 400x300 target.
					if (ori.Width > ori.Height) {
						if (dimension.Width < dimension.Height) {
							dimension = new Size(dimension.Height, dimension.Width);
						}
					} else {
						if (dimension.Width > dimension.Height) {
							dimension = new Size(dimension.Height, dimension.Width);
						}
					}
				
					final float scaleFactor = ori.getOutsideFitSize(dimension);

					// The image is only ever shrunk, never enlarged; a factor of 1 or more keeps
					// the downloaded bitmap as it is.
					if (scaleFactor < 1) {
						resizeImage = getResizeImage(responseBitmap, (int)(ori.Width * scaleFactor), (int)(ori.Height * scaleFactor));
					} else {
						resizeImage = responseBitmap;			
					}
				} else {
					resizeImage = responseBitmap;	
				}

				// The full-size download, not the resized one, is saved; a separate copy is handed
				// to the pool thread and recycled there, so the returned bitmap stays usable; save
				// errors are only reported and never reach the caller.
				if (saveFullName != null && responseBitmap != null && responseBitmap.getConfig() != null) {
	                final Bitmap saveBitmap = responseBitmap.copy(responseBitmap.getConfig(), responseBitmap.isMutable());
					Runnable r = new Runnable() {        
						public void run() {
							try {
								saveBitmap(saveBitmap, saveFullName);
								saveBitmap.recycle();
							} catch (final Exception ex) {
			                    try {
			                    	exceptionTool.ignoreException(application, new ImageToolUnknownException(ex), "saveFullName=" + saveFullName, false);
			                    } catch (final Exception ex2) {
			                    	
			                    }							
							}
							
						}
		            };
		            
		            Thread thread = new Thread(r);
		            threadPool.execute(thread);  	        
				}			
			}
			
			return resizeImage;
		} catch (Throwable ex) {
			// Propagate checked exceptions without declaring them.
			throw ImageTool.<RuntimeException>rethrow(ex);
		}
	}

	/**
	 * Replaces any existing file with a JPEG at quality 75; the stream is not closed if compress
	 * or flush throws.
	 */
	static void saveBitmap(Bitmap bitmap, String fullName) throws IOException {
		OutputStream fos;
		
		final File diskFile = new File(fullName);
		if (diskFile.exists()) diskFile.delete();

		fos = new FileOutputStream(diskFile);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
		fos.flush();
		fos.close();
	}

	/**
	 * Returns null when the file is missing; a file that decodes to null, or that still runs out
	 * of memory, is deleted so it will be fetched again.
	 */
	public static Bitmap getLocalImage(String fullName, CommonApplication application) throws OutOfMemoryException {
		Bitmap decodeFile = null; 
		File diskFile = null;
		int outWidth = 0;
		int outHeight = 0;

		diskFile = new File(fullName);
		if (diskFile.exists()) {
			BitmapFactory.Options option = null;
			try {						
				decodeFile = BitmapFactory.decodeFile(fullName);					
			} catch (java.lang.OutOfMemoryError e) {
				try {			
				    final float targetWidth;
				    final float targetHeight;
					System.gc();
	                final DisplayMetrics displaymetrics = new DisplayMetrics();
	                application.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	                
	    	        // Large screens aim at the screen size, other screens at twice the width and
	    	        // height, which allows a larger decode.
	    	        if (deviceTool.isLargeScreen(application)) {
		                targetWidth =  displaymetrics.widthPixels;
		                targetHeight =  displaymetrics.heightPixels;
	    	        } else {
		                targetWidth = displaymetrics.widthPixels * 2;
		                targetHeight =  displaymetrics.heightPixels * 2;	    	        	
	    	        }
	                
	                /* Get the size of the image. */
	                option = new BitmapFactory.Options();
	                option.inJustDecodeBounds = true;
	                decodeFile = BitmapFactory.decodeFile(fullName, option);
	                // The sample size is the larger ratio rounded up, for example 4000x3000
	                // against 2160x3840 gives ceil(0.78)=1 for height and ceil(1.85)=2 for width,
	                // so inSampleSize 2.
	                int inSampleSizeHeight = (int) Math.ceil(option.outHeight / targetHeight);
	                int inSampleSizeWidth = (int) Math.ceil(option.outWidth / targetWidth);
	                
	                if (inSampleSizeHeight > 1 || inSampleSizeWidth > 1) {
	                	if (inSampleSizeHeight > inSampleSizeWidth) {
	    	                option.inSampleSize = inSampleSizeHeight;					
	                	} else {
	    	                option.inSampleSize = inSampleSizeWidth;					
	                	}
	                } else {
	    	            option.inSampleSize = 1;						                	
	                }

	                // An outWidth or outHeight of -1 means the bounds could not be read; the pixel
	                // decode is then skipped and decodeFile stays null from the bounds-only pass.
	                if (option.outHeight != -1 && option.outWidth != -1) {
	                	System.gc();	                		
	                	outWidth = option.outWidth;
	                	outHeight = option.outHeight;
    	                option.inJustDecodeBounds = false;
        	            decodeFile = BitmapFactory.decodeFile(fullName, option);
	                }
				} catch (java.lang.OutOfMemoryError e2) {
					String errorMessage = "out of memory";
					if (option != null) {
						errorMessage = errorMessage + ",BitmapFactory.Option.inSampleSize:" + option.inSampleSize;
						errorMessage = errorMessage + ",inJust.outWidth=" + outWidth + ",inJust.outHeight=" + outHeight;
						errorMessage = errorMessage + ",outWidth=" + option.outWidth + ",outHeight=" + option.outHeight;
					} else {
						errorMessage = errorMessage + ",BitmapFactory.Option.inSampleSize:is null";
					}
					// The cached file is removed before the exception is thrown.
					diskFile.delete();
					throw new OutOfMemoryException(errorMessage, e2);
				}
			}
			
			if (decodeFile == null) {
				diskFile.delete();
			}
		}
		
		return decodeFile;
	}

	/**
	 * Scales by independent width and height factors with filtering; the source bitmap is not
	 * recycled here.
	 */
	private static Bitmap getResizeImage(Bitmap photo, int newWidth, int newHeight) {
		final int width = photo.getWidth();
		final int height = photo.getHeight();
		// calculate the scale
		final float scaleWidth = ((float) newWidth) / width;
		final float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		final Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		return Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);
	}

	/**
	 * The cast to T is erased at runtime, so the original Throwable is thrown as is while the
	 * compiler treats it as unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
