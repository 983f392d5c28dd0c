// Stand-in for the ad SDK's FuseAddFriendError, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class FuseAddFriendError {
}
