/*
 * Receives Fuse SDK callbacks and turns the session, interstitial and rewarded-video ones into Lua
 * events through EventManager; the mail, chat, friend, purchase and configuration callbacks are
 * left empty. Session start and login error also update the loader's init flag. Two flags carry
 * state between callbacks: fAdAvailable records whether an ad is ready and is read through
 * isAdAvailable, and fShowSuccess records that adDisplayed fired so adWillClose can report success
 * or a display failure. Each dispatch is skipped when the event manager is null, while the flags
 * still update.
 */
package plugin.adrally;

import com.fusepowered.util.ChatMessage;
import com.fusepowered.util.FuseAcceptFriendError;
import com.fusepowered.util.FuseAdCallback;
import com.fusepowered.util.FuseAddFriendError;
import com.fusepowered.util.FuseChatError;
import com.fusepowered.util.FuseFriendsListError;
import com.fusepowered.util.FuseLoginError;
import com.fusepowered.util.FuseMailError;
import com.fusepowered.util.FuseMigrateFriendsError;
import com.fusepowered.util.FuseRejectFriendError;
import com.fusepowered.util.FuseRemoveFriendError;
import com.fusepowered.util.Mail;
import com.fusepowered.util.Player;

import java.util.ArrayList;

class FuseAdEventHandler extends FuseAdCallback {
	// Access to the luaLoader
	private LuaLoader fLoader;
	
	// A reference to event Manager
	private EventManager fEventManager;
	
	// Indicator to show if an ad has been loaded and is available
	private boolean fAdAvailable;
	
	// Indicator to show if an ad has been shown
	private boolean fShowSuccess;
	
	public FuseAdEventHandler(LuaLoader loader, EventManager eventManager) {		
		this.fLoader = loader;
		this.fEventManager	= eventManager;
		// fShowSuccess is not set here and starts as Java's default false, so a close with no
		// prior adDisplayed reports a display failure.
		this.fAdAvailable	= false;
	}
	
	@Override
	public void callback() {
		
	}

	@Override
	public void purchaseVerification(int status, String text1, String text2) {		
		
	}

	@Override
	public void adAvailabilityResponse(int available, int ads) { 		
		// Only the value 1 counts as available; 0 or any other value marks no ad and sends a
		// failed-to-load event with an empty message.
		fAdAvailable = (available == 1);
		if( fEventManager != null ) { 
			if( fAdAvailable )
				fEventManager.dispatchAdLoadedEvent();
			else				
				fEventManager.dispatchAdFailedToLoadEvent("");
		}
	}
	
	@Override
	public void mailError(FuseMailError error, int value) {
		
	}

	@Override
	public void mailAcknowledged(int value1, String text, int value2) {
		
	}

	@Override
	public void mailListError(FuseMailError error) {
		
	}

	@Override
	public void mailListReceived(ArrayList<Mail> mails, String text) {
		
	}

	@Override
	public void chatListError(FuseChatError error) {
		
	}

	@Override
	public void chatListReceived(ArrayList<ChatMessage> messages, String text) {
		
	}

	@Override
	public void friendsListError(FuseFriendsListError error) {
		
	}

	@Override
	public void friendsListUpdated(ArrayList<Player> friends) {
		
	}

	@Override
	public void friendsMigrated(String text, FuseMigrateFriendsError error) {
		
	}

	@Override
	public void friendRejected(String text, FuseRejectFriendError error) {
		
	}

	@Override
	public void friendAccepted(String text, FuseAcceptFriendError error) {
		
	}

	@Override
	public void friendRemoved(String text, FuseRemoveFriendError error) {
		
	}

	@Override
	public void friendAdded(String text, FuseAddFriendError error) {
		
	}

	@Override
	public void rewardRedeemed(int value1, int value2, String text1, String text2) {
		
	}

	@Override
	public void incentiveActionCompletedStatus(String text) {
		
	}

	@Override
	public void notificationAction(String text) {
		
	}

	@Override
	public void accountLoginComplete(int value, String text) {
		
	}

	@Override
	public void timeUpdated(int time) {
		
	}

	@Override
	public void sessionLoginError(FuseLoginError error) {
		// The init flag is cleared before the event-manager check, so it is reset even when no Lua
		// event can be sent.
		fLoader.setInit(false);
		if( fEventManager != null ) {
			// With a null error the message stays null, and EventManager turns a null response
			// into an empty string.
			String errorMessage = null;
			if(error != null) {
				int errorCode = error.getErrorCode();
				errorMessage = FuseLoginError.getFuseLoginErrorByCode(errorCode).toString();
			}
			fEventManager.dispatchInitErrorEvent(errorMessage);
		}
	}

	@Override
	public void sessionStartReceived() {		
		// The loader is marked initialised before Lua hears the init event, so handlers reacting
		// to it see the new state.
		fLoader.setInit(true);
		if( fEventManager != null )
			fEventManager.dispatchInitEvent();
	}

	@Override
	public void gameConfigurationReceived() {
		
	}

	@Override
	public void adWillLeaveApp() {	
		
	}

	@Override
	public void adFailedToLoad() {
		fAdAvailable = false;
		if( fEventManager != null )
			fEventManager.dispatchAdFailedToLoadEvent( "" );
	}

	@Override
	public void adWillClose() {
		if( fEventManager != null ) {
			// A displayed ad that closes gives a non-error "shown" event; a close without
			// adDisplayed gives an error "shown" event.
			if( fShowSuccess )
				fEventManager.dispatchAdClosedEvent();
			else
				fEventManager.dispatchFailedToDisplayErrorEvent();
		}
		// Reset after every close so the next ad must fire adDisplayed again to count as shown.
		fShowSuccess = false;
	}

	@Override
	public void adClicked() {
		
	}

	@Override
	public void adDisplayed() {
		// Only records success; the event itself waits until adWillClose.
		fShowSuccess = true;
	}	

	@Override
	public void adDidLoad() {
		fAdAvailable = true;
		if( fEventManager != null )
			fEventManager.dispatchAdLoadedEvent();
	}
	
	@Override
	public void rewardedVideoCompleted(String adZone) {
		if( fEventManager != null )
			fEventManager.dispatchVideoCompletedEvent(adZone);
	}

	protected boolean isAdAvailable() {
		return fAdAvailable;
	}
}
