// Stand-in for the ad SDK's Player, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class Player {
}
