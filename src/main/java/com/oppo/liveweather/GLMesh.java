package com.oppo.liveweather;

import com.dutils.math.Matrix4f;
import com.dutils.math.Vector3f;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad drawn with GL10: its vertices, texture, alpha and model matrix.
 */
public abstract class GLMesh {

    /** Vertex positions, 3 floats each. */
    protected FloatBuffer mVertexPositionBuf;

    /** Texture coordinates, 2 floats each. */
    protected FloatBuffer mVertexTexCoordBuf;

    /** Alpha of the mesh itself. */
    protected float mSrcAlpha;

    /** Alpha drawn: the mesh's own multiplied by its parent's. */
    protected float mDestAlpha;

    protected Matrix4f matTrans = new Matrix4f();
    protected Matrix4f matModel = new Matrix4f();
    protected Matrix4f matRots = new Matrix4f();

    protected Vector3f mPosition = new Vector3f();
    protected Vector3f mRotation = new Vector3f();

    protected int mTextureId;

    public abstract void onDraw(GL10 gl);

    public abstract void onDraw(GL10 gl, float parentAlpha, int screenwidth, int screenheight);

    /* Setter function for attributed mVertexPositionBuf. */
    public void setVertexPosition(float[] value) {
        mVertexPositionBuf.put(value).position(0);
    }

    /* Setter function for attributed mVertexTexCoordBuf. */
    public void setVertexTexCoord(float[] value) {
        mVertexTexCoordBuf.put(value).position(0);
    }

    /* Setter function for attributed mSrcAlpha. */
    public void setSrcAlpha(float value) {
        mSrcAlpha = value;
    }

    /* Setter function for attributed mTextureId. */
    public void setTextureId(int value) {
        mTextureId = value;
    }
}
