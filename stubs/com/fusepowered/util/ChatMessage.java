// Stand-in for the ad SDK's ChatMessage, named in FuseAdCallback's signatures only.
package com.fusepowered.util;

public class ChatMessage {
}
