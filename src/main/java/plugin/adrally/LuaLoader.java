package plugin.adrally;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fusepowered.fuseapi.FuseAPI;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for the AdRally plugin.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    // Lua event name and accepted argument values
    private static final String EVENT_NAME = "adsRequest";
    private static final String REGISTER_CURRENCY = "currency";
    private static final String REGISTER_LEVEL = "level";
    private static final String INTERSTITIAL = "interstitial";

    private EventManager fEventManager;
    private FuseAdEventHandler fFuseEventHandler;
    private Handler fHandler;
    private boolean fInited;


    /**
     * Constructor that registers this class to receive runtime event dispatches from Corona.
     */
    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
        // Fuse calls are posted to this handler so that they run on the main thread rather than on
        // the Lua thread that called into the plugin.
        fHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     * <p>
     * Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L) {
    	// Declare library functions as an array of named JavaFunction objects.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new InitWrapper(),
                new ShowWrapper(),
                new HideWrapper(),
                new IsLoadedWrapper(),
                new CheckLoadedWrapper(),
                new LoadWrapper(),
                new HeightWrapper(),
                new RegisterWrapper(),
        };

        // Register functions as a library.
        String libName = L.toString(1);
        // The library is registered under the name require() passed as argument 1, and that table
        // is left on the stack as the single return value.
        L.register(libName, luaFunctions);

        // Every require() clears the flag, so a later init() is accepted again. Only setInit()
        // ever sets it back to true; init() itself never does.
        fInited = false;

        // Return the number of items to be returned to Lua by this plugin.
        return 1;
    }
    
    /**
     * Sets if the library is initialized.
     * 
     * @param inited boolean
     */
    void setInit(boolean inited) {
    	// This is package-private and is the only way fInited becomes true. Until it does, show,
    	// load, checkLoaded and register report an error instead of calling Fuse.
    	this.fInited = inited;
    }

    /**
     * Initializes the Fuse SDK
     * @param L
     * @return
     */
    private int init(LuaState L) {
        int result = 0;

        // A repeat call is turned away only once setInit(true) has run. A second init() before
        // that point passes this check and replaces the event manager and the handler.
        if(fInited)
            error("adrally.init() has already been called. It should only be called once.");
        else {
            // The expected arguments are ("adrally", apiKey [, listener]). argIndex moves forward
            // even when an optional argument is absent, so later positions stay fixed.
            int argIndex = 1;
            LuaType type = L.type(argIndex);
            String apiKey = null;
            CoronaRuntimeTaskDispatcher dispatcher = null;
            int listener = -1;

            if (LuaType.STRING == type) {
                String providerName = L.toString(argIndex);
                if(providerName.equals("adrally")) {
                    ++argIndex;
                    type = L.type(argIndex);
                    if(LuaType.STRING == type) {
                        apiKey = L.toString(argIndex);
                    }
                    ++argIndex;
                    // The listener is optional. Without one, the listener stays -1 and the
                    // dispatcher stays null, and the EventManager receives both as they are.
                    if(CoronaLua.isListener(L, argIndex, EVENT_NAME)) {
                        listener = CoronaLua.newRef(L, argIndex);
                        dispatcher = new CoronaRuntimeTaskDispatcher(L);
                    }
                    ++argIndex;
                    // The event manager is created before the key check so that error() can
                    // already dispatch the missing-key error event to the listener.
                    fEventManager = new EventManager(dispatcher, listener);
                    if(apiKey == null)
                        error("adrally.init(): No app key provided for the second parameter.");
                    else {
                        final Activity activity = CoronaEnvironment.getCoronaActivity();
                        if(activity == null)
                            error("No corona activity");
                        else {
                            // The runnable runs later on the main thread, so these values are
                            // copied into finals for it to capture.
                            final String finalAppId = apiKey;
                            // Fuse callbacks for this session and for resume, show and
                            // availability checks all go through this single handler.
                            fFuseEventHandler = new FuseAdEventHandler(this, fEventManager);
                            fHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The order is fixed: set the platform, start the session,
                                    // resume it, then look for the IAP plugin. Every step runs on
                                    // the main thread after init() has returned.
                                    FuseAPI.setPlatform("corona-android");
                                    FuseAPI.startSession(finalAppId, activity, activity.getApplicationContext(), fFuseEventHandler);
                                    FuseAPI.resumeSession(activity, fFuseEventHandler);
                                    registerIapListener();
                                }
                            });
                            // True only means the session start was queued. The Fuse session
                            // itself has not started yet.
                            L.pushBoolean(true);
                            result = 1;
                        }
                    }
                }
                else {
                    // A wrong provider name or a non-string first argument is only logged. No
                    // error event is sent, and nothing is returned to Lua.
                    Log.w("Corona", "adrally.init(): The ad provider you were trying to initialize was (" + providerName + ") but the plugin only accepts \"adrally\".");
                }
            }
            else {
                Log.w("Corona", "adrally.init(): The first parameter provided to ads.init() should be the name of the provider you're trying to use.");
            }
        }

        // The return is 1 only on the success path, which pushes true. Every other path returns no
        // values.
        return result;
    }

    /**
     * Only register the IAP listener if the InAppPurchase plugin exists
     */
    private void registerIapListener() {
        try {
            // The IAP class is probed by name so that this plugin still runs when the Google IAP
            // plugin is not bundled. If the class is missing, no listener is registered.
            Class.forName("plugin.google.iap.v3.PurchaseFinishedListener");
        } catch (ClassNotFoundException ignored) {
            return;
        }
        IapListener.register();
    }

    /**
     * Shows the adrally ads.
     * <p> ads.show(<string> adType [, <table> options] )
     * <p> Parameters
     * <p> 1) adType - the type of ad to show, only "interstitial"
     * <p> 2) options - (optional) a table of properties. Properties include:
     * <p> option.zone - a string that specifies the ad zone to show.
     *
     * @param L Lua State
     * @return
     */
    private int show(LuaState L)
    {
        if(!fInited)
            error("adrally.show(): init must be called before trying to call this function.");
        else {
            int argIndex = 1;
            LuaType type = L.type(argIndex);
            if(LuaType.STRING == type) {
                String adType = L.toString(argIndex);
                ++argIndex;
                if(adType.equals(INTERSTITIAL)) {
                    type = L.type(argIndex);
                    // An empty zone is passed to Fuse when there is no options table or when
                    // options.zone is not a string.
                    String zone = "";
                    if (LuaType.TABLE == type) {
                        L.getField(argIndex, "zone");
                        if(LuaType.STRING == L.type(-1))
                            zone = L.toString(-1);
                        // This pops the zone field pushed by getField, which leaves the Lua stack
                        // as the caller passed it.
                        L.pop(1);
                    }
                    final String finalZone = zone;
                    fHandler.post(new Runnable() {
                        public void run() {
                            FuseAPI.displayAd(finalZone, fFuseEventHandler);
                        }
                    });
                }
                else
                    error("adrally.show(): The adrally plugin only supports interstitial ads, not " + adType + ".");

            }
            else
                error("adrally.show(): The first parameter passed to ads.show should be \"interstitial\".");
        }

        // show() never returns a value to Lua. Whether the ad was displayed is only reported
        // through Fuse callbacks.
        return 0;
    }

    /**
     * prompt the fuse sdk to check an ad's availability.  An event will be fired notifying the ad's availability.
     * @param L Lua State
     */
    private void checkLoaded(LuaState L) {
        if(!fInited)
            error("adrally.checkLoaded(): init must be called before trying to call this function.");
        else {
            int argIndex = 1;
            LuaType type = L.type(argIndex);
            // When the first argument is not a string, no error is raised. The check still goes
            // ahead with an empty zone.
            String zone = "";
            if(LuaType.STRING == type) {
                String adType = L.toString(argIndex);
                ++argIndex;
                if(adType.equals(INTERSTITIAL)) {
                    type = L.type(argIndex);
                    if(LuaType.TABLE == type) {
                        L.getField(argIndex, "zone");
                        if(LuaType.STRING == L.type(-1))
                            zone = L.toString(-1);
                        L.pop(1);
                    }
                }
                else
                    error("adrally.isLoaded(): The adrally plugin only supports interstitial ads, not " + adType + ".");
            }
            // This post runs even after the unsupported-type error above, so the check is still
            // made with the empty zone.
            final String finalZone = zone;
            fHandler.post(new Runnable() {
                public void run() {
                    // Availability is reported back asynchronously through fFuseEventHandler.
                    // checkLoaded() itself returns nothing.
                    FuseAPI.checkAdAvailable(finalZone, fFuseEventHandler);
                }
            });
        }
    }

    /**
     * Registers something with this particular adprovider
     * @param L
     */
    private int register(LuaState L) {
        int result = 0;
        if(!fInited)
            error("adrally.register(): init must be called before trying to call this function.");
        else {
            int argIndex = 1;
            LuaType type = L.type(argIndex);
            // The expected arguments are (propName, table). propName must be "currency" or
            // "level", and the table is read at the next index.
            if(type != LuaType.STRING)
                error("adrally.register(): The first parameter provided to adrally.register() should be the name of the property you're trying to register.");
            else {
                String propName = L.toString(argIndex);
                ++argIndex;
                if(propName.equals(REGISTER_CURRENCY))
                    result = registerCurrency(L, argIndex);
                else if(propName.equals(REGISTER_LEVEL))
                    result = registerLevel(L, argIndex);
                else
                    error("adrally.register(): The first parameter provided to adrally.register() only supports currency and level.");
            }
        }

        return result;
    }

    /**
     * The table needs "currency" as an integer from 1 to 4 and "balance" as a number. Both are
     * truncated toward zero, so 2.9 becomes 2.
     */
    private int registerCurrency(LuaState L, int argIndex) {
        int result = 0;
        LuaType type = L.type(argIndex);
        if(type != LuaType.TABLE)
            error("adrally.register(\"currency\"): This function takes in a table as the second parameter. The keys in the table should be \"currency\" and \"balance\".");
        else {
            // -1 marks a missing or non-numeric currency. It fails the range check below and
            // appears as -1 in the error text.
            int currency = -1;
            L.getField(argIndex, "currency");
            type = L.type(-1);
            if(type == LuaType.NUMBER)
                currency = (int) L.toNumber(-1);
            L.pop(1);
            // The check is on the truncated value, so 4.7 passes as 4 and 0.5 fails as 0.
            if(currency <= 4 && currency >= 1) {
                L.getField(argIndex, "balance");
                type = L.type(-1);
                if(type == LuaType.NUMBER) {
                    final int balance = (int) L.toNumber(-1);
                    // The balance field is popped on both branches, so the stack stays balanced
                    // whatever its type.
                    L.pop(1);
                    final int finalCurrency = currency;
                    fHandler.post(new Runnable() {
                        public void run() {
                            FuseAPI.registerCurrency(finalCurrency, balance);
                        }
                    });
                }
                else {
                    L.pop(1);
                    error("adrally.register(): The \"balance\" value for has to be a number.");
                }
            }
            else
                error("adrally.register(): The \"currency\" value is a number from 1-4 inclusive, integers only.  Your input was: " + currency);
        }

        // Always 0. Registration results are never returned to Lua.
        return result;
    }

    private int registerLevel(LuaState L, int argIndex) {
        int result = 0;
        LuaType type = L.type(argIndex);
        if(type != LuaType.TABLE)
            error("adrally.register(\"level\":): This function takes in a table as the second parameter. The key in the table should be \"level\".");
        else {
            L.getField(argIndex, "level");
            type = L.type(-1);
            if(type == LuaType.NUMBER) {
                // Fractional levels are truncated, so 3.8 registers as level 3.
                final int level = (int) L.toNumber(-1);
                L.pop(1);
                fHandler.post(new Runnable() {
                    public void run() {
                        FuseAPI.registerLevel(level);
                    }
                });
            }
            else {
                L.pop(1);
                error("adrally.register(): The \"level\" value has to be a number.");
            }
        }

        return result;
    }

    /**
     * Load into cache next ad from the adrally ad provider
     * @param L
     * @return
     */
    private int load(LuaState L) {
        if(!fInited)
            error("adrally.load(): init must be called before trying to call this function.");
        else {
            int argIndex = 1;
            LuaType type = L.type(argIndex);
            // As in checkLoaded, a missing or invalid ad type still leads to a preload of the
            // empty zone.
            String zone = "";
            if(LuaType.STRING == type) {
                String adType = L.toString(argIndex);
                ++argIndex;
                if(adType.equals(INTERSTITIAL)) {
                    type = L.type(argIndex);
                    if(LuaType.TABLE == type) {
                        L.getField(argIndex, "zone");
                        if(LuaType.STRING == L.type(-1))
                            zone = L.toString(-1);
                        L.pop(1);
                    }
                }
                else
                    error("adrally.load(): The adrally plugin only supports interstitial ads, not " + adType + ".");
            }
            final String finalZone = zone;
            fHandler.post(new Runnable() {
                public void run() {
                    // Preload takes no handler, so no callback from this call reaches
                    // fFuseEventHandler.
                    FuseAPI.preloadAdForZone(finalZone);
                }
            });
        }
        return 0;
    }

    /**
     * Dispatches errorMessage as an error event if an event manager exists, and always logs it.
     * @param errorMessage The message to return to the error handler
     */
    private void error(String errorMessage) {
        // Report error via the event manager
        if(fEventManager != null)
            fEventManager.dispatchErrorEvent(errorMessage);
        // The message is always logged, including before init(), when no event manager exists yet.
        Log.w("Corona", errorMessage);
    }

    // -------------------------------------------------------------------------------------------

    // gets called on coronaload
    public void onLoaded(CoronaRuntime runtime) {}
    // coronastart
    public void onStarted (CoronaRuntime runtime) {}
    // coronasuspend
    public void onSuspended (CoronaRuntime runtime) {
        // Suspend, resume and end are forwarded only after setInit(true). Before that, lifecycle
        // events do not reach Fuse.
        if(fInited) {
            fHandler.post(new Runnable() {
                public void run() {
                    FuseAPI.suspendSession();
                }
            });
        }
    }


    // coronaresume
    public void onResumed (CoronaRuntime runtime) {
        // The activity is read at resume time, so the session is resumed with whichever activity
        // is current then.
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        if(activity != null) {
            if(fInited) {
                fHandler.post(new Runnable() {
                    public void run() {
                        FuseAPI.resumeSession(activity, fFuseEventHandler);
                    }
                });
            }
        }
    }

    // coronaexit
    public void onExiting(CoronaRuntime runtime) {
        if(fInited) {
            if(fEventManager != null) {
                // The event manager is ended immediately, but the Fuse session ends later on the
                // main thread.
                fEventManager.end(runtime);
                fHandler.post(new Runnable() {
                    public void run() {
                        FuseAPI.endSession();
                    }
                });
            }
        }
    }

    private class InitWrapper implements NamedJavaFunction {

        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "init";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            return init(L);
        }

    }

    private class ShowWrapper implements NamedJavaFunction {

        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "show";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            return show(L);
        }
    }

    private class HideWrapper implements NamedJavaFunction {

        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "hide";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            // hide() is accepted but does nothing and returns no values, since interstitials have
            // no hide step here.
            return 0;
        }
    }

    private class IsLoadedWrapper implements NamedJavaFunction {

        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "isLoaded";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            // isLoaded() returns no values. Availability is only known through the event fired
            // after checkLoaded().
            return 0;
        }
    }

    private class CheckLoadedWrapper implements NamedJavaFunction {

        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "checkLoaded";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            checkLoaded(L);
            return 0;
        }
    }

    private class LoadWrapper implements NamedJavaFunction {

        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "load";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            return load(L);
        }
    }

    private class HeightWrapper implements NamedJavaFunction {

        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "height";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            // Interstitials take no banner space, so height() always returns 0.
            L.pushNumber(0);
            return 1;
        }
    }

    private class RegisterWrapper implements NamedJavaFunction {

        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "register";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.
         *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            return register(L);
        }
    }

}
