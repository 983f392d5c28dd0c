// Stand-in for the ad SDK's FuseMigrateFriendsError, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class FuseMigrateFriendsError {
}
