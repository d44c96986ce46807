package cmsp.fbphotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.WebServer;

/** The host's part, as a phone gives it: the network with its servers, an SD card, the app started from its launcher. */
public class Host {
	/** Thrown where the app calls System.exit: an Error, so that the app's own catch (Exception) goes on no further, as on a phone. */
	public static class Exit extends Error {
		/**
		 * Only checkExit creates these, so a caught Exit always follows an app-made exit call.
		 */
		Exit(int status) {
			super("System.exit(" + status + ") kept from ending the test JVM");
		}
	}

	/** The status of the app's last System.exit call, kept from ending the JVM; null while it made none. */
	public static volatile Integer exitStatus;

	/** What a phone has before the app starts: the stand-in servers up, an SD card mounted, its id (the network is up by default). */
	public static void device() {
		// Robolectric's native graphics set up their JNI constants on first use, unsafely if two threads race there (a hang or "JniConstants: Class not found"): first here, on the main thread
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		WebServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Cleared on each device() call, so a test sees only its own exits.
		exitStatus = null;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : Thread.currentThread().getStackTrace())
					if (e.getClassName().startsWith("cmsp.fbphotos.") && !e.getClassName().startsWith(Host.class.getName())) {
						exitStatus = status;
						throw new Exit(status);
					}
			}
		});
	}

	/** The first login, as a user makes it: the app started, its login button pressed; returns FrmMain once opened. */
	public static Activity login() {
		Activity login = start();
		run(500, null);
		((android.widget.Button) login.findViewById(R.id.btnLogin)).performClick();
		// Peeks rather than takes the intent, so next() can still open it.
		run(30000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next();
	}

	/** Stops the app's background work; AsyncTasks run one at a time in the JVM, so none may be left waiting on this test's looper. */
	public static void settle() {
		((appMain) RuntimeEnvironment.getApplication()).stopAllTask();
		((appMain) RuntimeEnvironment.getApplication()).stopTaskCallback();
		// AsyncTasks run one at a time, so when this empty task, queued last, finishes, every task
		// queued before it has finished too.
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		run(20000, () -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Starts the manifest's launcher activity, as the phone's launcher does. */
	public static Activity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(launch);
	}

	/** Runs the main looper while the app's threads work, until done() holds or millis pass. */
	public static boolean run(long millis, java.util.function.BooleanSupplier done) {
		// The loop runs at least once, so run(0, null) still idles the looper once.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done != null && done.getAsBoolean())
				return true;
			// The sleep gives the app's own threads time to post their results to the looper.
			try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		// Without a condition the full wait counts as success; with one, a timeout returns false.
		return done == null;
	}

	/** Opens the activity the app last started, as Android would, and returns it (null if none). */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : open(intent);
	}

	private static Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible, as opening it
			// on screen does.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A quick upward swipe over the grid, as a finger makes it. */
	public static void swipe(View view) {
		// a finger puts the window in touch mode, as the window's input does on a phone: lists then hold no selected item to jump back to
		ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "ensureTouchModeLocally", ClassParameter.from(boolean.class, true));
		long down = SystemClock.uptimeMillis();
		// The finger starts 10 px above the bottom; with y = 800 it moves through 600, 400, 200
		// and 0, then lifts at the top.
		int x = view.getWidth() / 2, y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Moves 10 ms apart give the list a speed high enough to fling.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * y / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the fling's frames, till the list rests
		run(1500, null);
	}

	/** A finger held on a list's cell past the long-press time, then lifted: a long press the app leaves unhandled also clicks the cell. */
	public static void longPress(AbsListView list, int position) {
		ReflectionHelpers.callInstanceMethod(list.getViewRootImpl(), "ensureTouchModeLocally", ClassParameter.from(boolean.class, true));
		// Stale intents are drained so the next started activity is the one this press opens.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			; // starts before the press, which Host.next() did not open
		list.setSelection(position); // the cell on screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child indices count from the first visible cell, not from the adapter's start.
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The list starts timing the long press only after the tap timeout, so both are waited
		// out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		run(500, null);
	}

	/** Such swipes until the list's last cell shows and no more cells come. */
	public static void swipeToEnd(AbsListView list) {
		// With count starting at -1 the first pass always swipes, even on an empty list; at most
		// 60 swipes are made.
		for (int i = 0, count = -1; i < 60 && (count != list.getCount() || list.getLastVisiblePosition() < count - 1); i++) {
			count = list.getCount();
			swipe(list);
		}
	}

	/** The window title and the texts shown on screen. */
	public static String screen(Activity a) {
		return "[" + a.getTitle() + "]" + texts(a.getWindow().getDecorView());
	}

	/** The texts a view shows, each after a line break. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Hidden and gone views give nothing, nor do their children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append('\n').append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// createBitmap refuses a zero size, which a window not yet laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
