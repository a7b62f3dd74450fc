// A stand-in for the Mojang type InputConstants, not the real one.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM }
}
