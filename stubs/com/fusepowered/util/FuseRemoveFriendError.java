// Stand-in for the ad SDK's FuseRemoveFriendError, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class FuseRemoveFriendError {
}
