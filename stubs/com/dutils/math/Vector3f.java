/*
 * Replacement for the com.dutils library, which can't be had: only the members that the plug-in
 * uses, written from its callers.
 */
package com.dutils.math;

public class Vector3f {
    public float x;
    public float y;
    public float z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
