package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

/**
 * A picture on the device (PhotoQuery): its path, name, folder, the folder's picture count, its
 * orientation, and whether it is chosen in the picker.
 */
public class LocalPhoto implements Serializable {
    public String path;
    public String name;
    public String dir;
    public int dirImageNum;
    public int orientation;
    public boolean isSelected;
}
