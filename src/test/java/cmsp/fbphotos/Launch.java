package cmsp.fbphotos;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start in its host (not a test): mvn -q test -Dtest=Launch. Prints the screen and writes target/launch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		Host.device();
		Activity activity = Host.start();
		// The launch.millis system property sets how long the app runs before the capture; the
		// default is 5000 ms.
		Host.run(Long.getLong("launch.millis", 5000), null);
		System.out.println(Host.screen(activity));
		Host.screenshot(activity, new File("target/launch.png"));
		System.out.println("screenshot: target/launch.png");
	}
}
