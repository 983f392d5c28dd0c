// Stand-in for the ad SDK's FuseMailError, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class FuseMailError {
}
