// A stand-in for the Forge type Dist, not the real one.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
