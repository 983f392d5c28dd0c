package plugin.adrally;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

/**
 * Bridges ad SDK callbacks to a single Lua listener, delivering every event as an "adsRequest"
 * table on the Corona runtime thread.
 */
public class EventManager {
	private final static String PROVIDER_NAME = "adrally";
	
	private CoronaRuntimeTaskDispatcher fDispatcher;
	private int fListener;	
	
	public EventManager(CoronaRuntimeTaskDispatcher dispatcher, int listener) {
		fDispatcher = dispatcher;
		fListener = listener;
	}
	
	/**
	 * Dispatch the init event
	 */
	protected void dispatchInitEvent() {
		dispatchEvent(false, "", "init");
	}
	
	/**
	 * Dispatch an error on init event
	 * @param error - the error message
	 */
	protected void dispatchInitErrorEvent( String error ) {
		dispatchEvent(true, error, "init");
	}
	
	/**
	 * Dispatch ad loaded event.
	 */
	protected void dispatchAdLoadedEvent() {
		dispatchEvent(false,"","loaded");
	}
	
	/**
	 * Dispatch failed to load event
	 * @param error - the error message
	 */
	protected void dispatchAdFailedToLoadEvent(String error) {
		dispatchEvent(true, error, "loaded");
	}
		
	/**
	 * Dispatch ad closed event
	 */
	protected void dispatchAdClosedEvent() {		
		// A close is reported as the successful "shown" phase, not as a separate closed phase.
		dispatchEvent(false, "", "shown");
	}
	
	/**
	 * Dispatch an ad display error event
	 */
	protected void dispatchFailedToDisplayErrorEvent() {
		// Failure to display shares the "shown" phase with isError true and an empty response.
		dispatchEvent(true, "", "shown");
	}
	
	/**
	 * Dispatch video completed event
	 * @param adZone - the zone where the video completed
	 */
	protected void dispatchVideoCompletedEvent( String adZone ) {
		dispatchEvent(false,"", "completed", "video", adZone);
	}
	
	/**
	 * Dispatch general Fuse error event
	 * @param error - the error message
	 */
	protected void dispatchErrorEvent( String error ) {
		// An empty phase marks an error not tied to init, load or show.
		dispatchEvent(true,error,"");
	}
	
	/**
	 * Used when fuse is ended. Release Lua listener
	 * @param runtime - the runtime owning the Lua listener reference
	 */
	protected void end( CoronaRuntime runtime ) {
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		// -1 marks the listener as released; dispatchEvent drops every event after this, so end
		// must be called only once the plugin stops reporting.
		fListener = -1;
	}
	
	private void dispatchEvent( final boolean isError, String response, String phase)
	{
		// Events without an explicit type are reported as "interstitial" with an empty zone.
		dispatchEvent(isError, response, phase, "interstitial", "");
	}
	
	/**
	 * Generic event dispatch mechanism
	 * @param isError - if this event is an error event
	 * @param finalResponse - the response to add to event
	 * @param finalPhase - the phase of this event
	 * @param finalType - the type of ad that has fired this event
	 * @param finalZone - the ad zone of this event
	 */
	private void dispatchEvent( final boolean isError, final String finalResponse, final String finalPhase, final String finalType, final String finalZone )
	{	
		// Copy the Lua listener ID so the runtime task below can capture it.
		final int listenerCopy = fListener;
		
		// Check if the dispatcher and listener callback is valid.
		if (fDispatcher == null || listenerCopy == -1)
		{
			// Events raised with no dispatcher or after end() are silently discarded rather than
			// queued.
			return;
		}
		
		// Create a runtime task to notify Lua by calling the given listener callback function.
		CoronaRuntimeTask task = new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				try {
					LuaState L = runtime.getLuaState();					
					// Create Lua event, used by current event listener in Corona runtime after
					// returning from this function
					CoronaLua.newEvent( L, "adsRequest" );
					
					// Provider field
					L.pushString(PROVIDER_NAME);
					// Index -2 is the event table, sitting just below the value pushed above it.
					L.setField(-2, "provider");
	
					// Push error state
					L.pushBoolean(isError);
					L.setField(-2, "isError");
					
					// Push Response
					L.pushString(finalResponse == null ? "" : finalResponse);
					L.setField(-2, "response");
	
					// Push the ad type for this new event
					L.pushString(finalType == null? "interstitial" : finalType);
					L.setField(-2, "type");
	
					// Set the phase for this new event
					L.pushString(finalPhase == null ? "" : finalPhase);
					L.setField(-2, "phase");
					
					// Set the zone for this new event
					L.pushString(finalZone == null ? "" : finalZone);
					L.setField(-2, "zone");
	
					// Dispatch event to library's listener
					CoronaLua.dispatchEvent(L, listenerCopy, 0);
				}catch(Exception ex) {
					// Exceptions are caught so a Lua error in one event does not break the runtime
					// task queue.
					ex.printStackTrace();
				}
			}
		};
	
		// Send task object created above to Corona's main thread.
		fDispatcher.send( task );
	}
	
}
