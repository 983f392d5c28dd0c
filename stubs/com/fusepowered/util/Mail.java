// Stand-in for the ad SDK's Mail, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class Mail {
}
