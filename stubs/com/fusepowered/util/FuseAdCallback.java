// Stand-in for the ad SDK's FuseAdCallback: what the SDK tells the app.
package com.fusepowered.util;

import java.util.ArrayList;

public abstract class FuseAdCallback {
	public abstract void callback();

	public abstract void purchaseVerification(int status, String transactionId, String originalTransactionId);

	public abstract void adAvailabilityResponse(int available, int ads);

	public abstract void mailError(FuseMailError error, int value);

	public abstract void mailAcknowledged(int messageId, String fuseId, int requestId);

	public abstract void mailListError(FuseMailError error);

	public abstract void mailListReceived(ArrayList<Mail> mails, String fuseId);

	public abstract void chatListError(FuseChatError error);

	public abstract void chatListReceived(ArrayList<ChatMessage> messages, String fuseId);

	public abstract void friendsListError(FuseFriendsListError error);

	public abstract void friendsListUpdated(ArrayList<Player> friends);

	public abstract void friendsMigrated(String fuseId, FuseMigrateFriendsError error);

	public abstract void friendRejected(String fuseId, FuseRejectFriendError error);

	public abstract void friendAccepted(String fuseId, FuseAcceptFriendError error);

	public abstract void friendRemoved(String fuseId, FuseRemoveFriendError error);

	public abstract void friendAdded(String fuseId, FuseAddFriendError error);

	public abstract void rewardRedeemed(int value1, int value2, String text1, String text2);

	public abstract void incentiveActionCompletedStatus(String text);

	public abstract void notificationAction(String action);

	public abstract void accountLoginComplete(int type, String accountId);

	public abstract void timeUpdated(int time);

	public abstract void sessionLoginError(FuseLoginError error);

	public abstract void sessionStartReceived();

	public abstract void gameConfigurationReceived();

	public abstract void adWillLeaveApp();

	public abstract void adFailedToLoad();

	public abstract void adWillClose();

	public abstract void adClicked();

	public abstract void adDisplayed();

	public abstract void adDidLoad();

	public abstract void rewardedVideoCompleted(String adZone);
}
