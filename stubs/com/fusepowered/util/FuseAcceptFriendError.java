// Stand-in for the ad SDK's FuseAcceptFriendError, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class FuseAcceptFriendError {
}
