/*
 * Serializable plain record with the public fields ratate, scale, x, y, illustrationId, id and
 * path; toString prints all seven.
 */
package com.l99.stickers.expression;

import java.io.Serializable;

public class StickerPositionInfo implements Serializable {

    /**
     * A fixed version id ties the serialized form to this value instead of one computed from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;
    public float ratate;
    public float scale;
    public int x;
    public int y;
    public int illustrationId;
    public int id;
    public String path;

    @Override
    public String toString() {
        return "StickerPositionInfo [ratate=" + ratate + ", scale=" + scale
                + ", x=" + x + ", y=" + y + ", illustrationId="
                + illustrationId + ", id=" + id + ", path=" + path + "]";
    }
}
