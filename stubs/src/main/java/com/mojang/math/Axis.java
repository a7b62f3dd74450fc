// A stand-in for the Mojang type Axis, not the real one.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis giving quaternions by angle. */
public interface Axis {
    /** The positive Z axis (the screen's normal in GUI drawing). */
    Axis f_252403_ = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

    Quaternionf m_252977_(float degrees);
}
