// Stand-in for the ad SDK's FuseRejectFriendError, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class FuseRejectFriendError {
}
