// Stand-in for the ad SDK's FuseChatError, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class FuseChatError {
}
