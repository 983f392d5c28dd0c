/*
 * Drives the adrally plug-in through Lua on the stub runtime and checks what it reports back. Each
 * test builds a fresh runtime and activity, requires the plug-in and defines a Lua listener that
 * appends one string per event to the global events table. Tests run Lua chunks through run(),
 * then compare what events() reads back from Lua with what sdkCalls() reads from the FuseAPI log
 * tag. init() starts a session and empties events, so assertions see only the steps under test.
 * Purchases enter through the billing listener stub rather than through Lua.
 */
package plugin.adrally;

import android.app.Activity;
import android.os.Looper;

import com.ansca.corona.CoronaRuntime;
import com.fusepowered.fuseapi.FuseAPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaTable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import plugin.google.iap.v3.PurchaseFinishedListener;
import plugin.google.iap.v3.util.IabResult;
import plugin.google.iap.v3.util.Purchase;
import plugin.google.iap.v3.util.SkuDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plug-in as the host loads it: Lua on the runtime stand-in requires and calls it, and each
 * test reads what the Lua listener received and what reached the ad SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	/**
	 * A new runtime is built before every test, and building it clears the runtime listeners, so a
	 * previous test's plug-in is not told of this test's suspend, resume or exit.
	 */
	private CoronaRuntime runtime;

	@Before
	public void loadPlugin() {
		runtime = new CoronaRuntime(Robolectric.buildActivity(Activity.class).setup().get());
		// The SKU details list is static in the billing stub and outlives a test, so it is emptied
		// here; while it is empty, an inventory query answers an error.
		plugin.google.iap.v3.LuaLoader.skuDetails.clear();
		// The listener joins name, provider, phase, isError, type, zone and response with spaces,
		// so an empty zone and response leave two trailing spaces, as in "init false interstitial
		// ".
		run("ads = require 'plugin.adrally'; events = {}\n"
				+ "function listener(e) events[#events + 1] = table.concat({e.name, e.provider, e.phase, tostring(e.isError), e.type, e.zone, e.response}, ' ') end");
	}

	private void run(String lua) {
		runtime.run(lua);
		// Idling runs whatever the chunk posted to the main looper, where the stub task dispatcher
		// sends its tasks, before any result is read.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lua(String expression) {
		return runtime.getLuaState().globals.load("return " + expression).call().tojstring();
	}

	private List<String> events() {
		LuaTable events = (LuaTable) runtime.getLuaState().globals.get("events");
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= events.length(); i++)
			list.add(events.get(i).tojstring().replace("adsRequest adrally ", ""));
		return list;
	}

	private List<String> sdkCalls() {
		List<String> calls = new ArrayList<String>();
		// The FuseAPI stub logs each call it receives under this tag, in order; checkAdAvailable
		// logs nothing and never appears here.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FuseAPI"))
			calls.add(item.msg);
		return calls;
	}

	private void init() {
		run("ads.init('adrally', 'key', listener)");
		// Drops the init event so tests count only what later steps produce.
		run("events = {}");
	}

	private void purchase(Purchase purchase) {
		new PurchaseFinishedListener().onIabPurchaseFinished(new IabResult(0, "OK"), purchase);
	}

	// The jobs

	@Test
	public void requireGivesTheLibrary() {
		run("names = {} for name, f in pairs(ads) do if type(f) == 'function' then names[#names + 1] = name end end table.sort(names)");
		assertEquals("checkLoaded,height,hide,init,isLoaded,load,register,show", lua("table.concat(names, ',')"));
	}

	@Test
	public void initStartsTheSession() {
		run("result = ads.init('adrally', 'key', listener)");
		assertEquals("true", lua("tostring(result)"));
		// A successful init makes these three calls first; other tests rely on that count and
		// order.
		assertEquals(List.of("setPlatform corona-android", "startSession key", "resumeSession"), sdkCalls());
		assertEquals(List.of("init false interstitial  "), events());
	}

	@Test
	public void loadGivesLoaded() {
		init();
		run("ads.load('interstitial', {zone = 'z'})");
		assertTrue(sdkCalls().contains("preloadAdForZone z"));
		// The stub's preloadAdForZone calls adDidLoad at once, which arrives as phase loaded
		// without error.
		assertEquals(List.of("loaded false interstitial  "), events());
	}

	@Test
	public void checkLoadedOfALoadedZone() {
		init();
		run("ads.load('interstitial', {zone = 'z'})");
		run("events = {}; ads.checkLoaded('interstitial', {zone = 'z'})");
		// The zone is in the stub's loaded set, so checkAdAvailable answers 1; adOutcomes covers
		// the unloaded case.
		assertEquals(List.of("loaded false interstitial  "), events());
	}

	@Test
	public void showOfALoadedZone() {
		init();
		run("ads.load('interstitial', {zone = 'z'})");
		run("events = {}; ads.show('interstitial', {zone = 'z'})");
		assertTrue(sdkCalls().contains("displayAd z"));
		assertEquals(List.of("shown false interstitial  "), events());
	}

	@Test
	public void registerReachesTheSdk() {
		init();
		run("ads.register('currency', {currency = 2, balance = 100}); ads.register('level', {level = 7})");
		assertTrue(sdkCalls().containsAll(List.of("registerCurrency 2 100", "registerLevel 7")));
		assertEquals(List.of(), events());
	}

	@Test
	public void hideAndIsLoadedReturnNothingHeightZero() {
		// select('#', ...) counts returned values, so 0 means hide and isLoaded return nothing at
		// all; this needs no init.
		assertEquals("0 0 0", lua("select('#', ads.hide()) .. ' ' .. select('#', ads.isLoaded()) .. ' ' .. ads.height()"));
	}

	@Test
	public void lifecycleReachesTheSessionAndExitReleasesTheListener() {
		init();
		runtime.suspend();
		runtime.resume();
		runtime.exit();
		idle();
		// Indexes 3 to 5 skip the three calls init made.
		assertEquals(List.of("suspendSession", "resumeSession", "endSession"), sdkCalls().subList(3, 6));
		run("ads.load('interstitial', {zone = 'z'})");
		assertEquals(List.of(), events());
	}

	@Test
	public void purchaseIsReportedWithPrice() {
		init();
		plugin.google.iap.v3.LuaLoader.skuDetails.add(new SkuDetails("gems", "990000", "EUR"));
		purchase(new Purchase("gems", "order-1", 0, 5L, "token", "payload"));
		// 990000 micros give 0.99 in the SKU's currency, appended to the VerifiedPurchase stub's
		// description.
		assertTrue(sdkCalls().contains("registerInAppPurchase gems order order-1 state 0 time 5 token token payload payload price 0.99 EUR"));
	}

	// The rules and error paths

	@Test
	public void initMistakes() {
		// Another provider is refused with nil and no event, as the three events counted below
		// show.
		run("other = ads.init('admob', 'key', listener)");
		assertEquals("nil", lua("tostring(other)"));
		run("noKey = ads.init('adrally', nil, listener)");
		assertEquals("nil", lua("tostring(noKey)"));
		run("ads.init('adrally', 'key', listener)");
		run("second = ads.init('adrally', 'key', listener)");
		assertEquals("nil", lua("tostring(second)"));
		assertEquals(1, sdkCalls().stream().filter(call -> call.startsWith("startSession")).count());
		List<String> events = events();
		assertEquals(3, events.size());
		assertTrue(events.get(0).startsWith(" true interstitial  adrally.init(): No app key"));
		assertEquals("init false interstitial  ", events.get(1));
		assertTrue(events.get(2).contains("has already been called"));
	}

	@Test
	public void callsBeforeTheSessionAreRefused() {
		run("ads.show('interstitial', {zone = 'z'}); ads.load('interstitial'); ads.checkLoaded('interstitial');"
				+ " ads.register('level', {level = 1})");
		// Before init there is no listener, so the four refusals only reach the log under tag
		// Corona.
		assertEquals(4, ShadowLog.getLogsForTag("Corona").stream().filter(log -> log.msg.contains("init must be called")).count());
		assertEquals(List.of(), sdkCalls());
		// An empty key makes the stub answer sessionLoginError(BAD_APP_KEY), an error init event;
		// the session then counts as not started, so show is still refused.
		run("ads.init('adrally', '', listener)");
		run("ads.show('interstitial', {zone = 'z'})");
		List<String> events = events();
		assertEquals("init true interstitial  BAD_APP_KEY", events.get(0));
		assertTrue(events.get(1).startsWith(" true interstitial  adrally.show(): init must be called"));
		assertFalse(sdkCalls().contains("displayAd z"));
	}

	@Test
	public void onlyInterstitialsAreAccepted() {
		init();
		run("ads.show('banner'); ads.load('banner'); ads.checkLoaded('banner')");
		List<String> events = events();
		assertTrue(events.get(0).endsWith("not banner."));
		assertTrue(events.get(1).endsWith("not banner."));
		assertTrue(events.get(2).endsWith("not banner."));
		assertFalse(sdkCalls().contains("displayAd "));
	}

	@Test
	public void registerMistakes() {
		init();
		run("ads.register('currency', {currency = 0, balance = 1}); ads.register('currency', {currency = 5, balance = 1});"
				+ " ads.register('currency', {currency = 1, balance = 'x'}); ads.register('level', {level = 'x'});"
				+ " ads.register('score', {}); ads.register('level'); ads.register('currency')");
		List<String> events = events();
		assertEquals(7, events.size());
		assertTrue(events.get(0).endsWith("Your input was: 0"));
		assertTrue(events.get(1).endsWith("Your input was: 5"));
		assertTrue(events.get(2).contains("\"balance\" value"));
		assertTrue(events.get(3).contains("\"level\" value"));
		assertTrue(events.get(4).contains("only supports currency and level"));
		assertTrue(events.get(5).contains("The key in the table should be \"level\""));
		assertTrue(events.get(6).contains("The keys in the table should be \"currency\" and \"balance\""));
		// Only init's three calls remain, so none of the seven mistakes reached the SDK.
		assertEquals(3, sdkCalls().size());
	}

	@Test
	public void adOutcomes() {
		init();
		// Nothing was preloaded, so availability answers 0 and the stub's displayAd skips
		// adDisplayed and only closes; both become error events.
		run("ads.checkLoaded('interstitial', {zone = 'z'}); ads.show('interstitial', {zone = 'z'})");
		FuseAPI.finishRewardedVideo("z");
		// finishRewardedVideo calls the session callback outside run(), so the looper is idled
		// here by hand.
		idle();
		assertEquals(List.of("loaded true interstitial  ", "shown true interstitial  ", "completed false video z "), events());
	}

	@Test
	public void purchasesWithoutDetailsOrPurchase() {
		init();
		purchase(null);
		// A null purchase adds no SDK call to init's three.
		assertEquals(3, sdkCalls().size());
		purchase(new Purchase("gems", "order-2", 0, 6L, "token", "payload"));
		// With no SKU details the billing stub answers error 6 and no inventory, yet the purchase
		// is still registered, without a price.
		assertTrue(sdkCalls().contains("registerInAppPurchase gems order order-2 state 0 time 6 token token payload payload"));
	}

	@Test
	public void lifecycleBeforeInitReachesNothing() {
		runtime.suspend();
		runtime.resume();
		runtime.exit();
		idle();
		// With no session started, suspend, resume and exit reach no SDK call.
		assertEquals(List.of(), sdkCalls());
	}
}
