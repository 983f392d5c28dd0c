package plugin.adrally;

import android.app.Activity;
import android.os.Looper;

import com.ansca.corona.CoronaRuntime;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import plugin.google.iap.v3.PurchaseFinishedListener;
import plugin.google.iap.v3.util.IabResult;
import plugin.google.iap.v3.util.Purchase;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: it does the engine's part on Robolectric, Android's host here. It runs a Lua
 * app (-Dscript, example/main.lua by default), hands it a finished store purchase, then suspends,
 * resumes and exits it, printing Android's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	/**
	 * Runs the test through JUnit so the host can start as a plain program; the exit status is 0
	 * only when the run passed.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(ExampleHost.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Robolectric keeps Android's log in memory; this prints each entry to standard output as
		// it is written.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CoronaRuntime runtime = new CoronaRuntime(activity);
		runtime.run(new String(Files.readAllBytes(Paths.get(System.getProperty("script", "example/main.lua")))));
		// Tasks sent through CoronaRuntimeTaskDispatcher are posted to the main looper, so idling
		// runs them and the app hears of each step before the next.
		idle();
		new PurchaseFinishedListener().onIabPurchaseFinished(new IabResult(0, "OK"),
				new Purchase("coins_100", "order-1", 0, System.currentTimeMillis(), "token-1", ""));
		runtime.suspend();
		idle();
		runtime.resume();
		idle();
		runtime.exit();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
