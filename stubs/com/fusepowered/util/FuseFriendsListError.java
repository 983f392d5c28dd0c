// Stand-in for the ad SDK's FuseFriendsListError, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class FuseFriendsListError {
}
