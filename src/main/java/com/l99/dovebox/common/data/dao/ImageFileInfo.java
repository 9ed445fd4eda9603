package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

/**
 * A part of the server's ResponseData (JSON bean); nothing in the app reads its fields, so it
 * holds none.
 */
public class ImageFileInfo implements Serializable {
}
