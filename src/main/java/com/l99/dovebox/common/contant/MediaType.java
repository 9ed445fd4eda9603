package com.l99.dovebox.common.contant;

import java.io.Serializable;

/** The media type of a pinned post (JSON bean): its id and name. */
public class MediaType implements Serializable {
    public int media_type_id;
    public String media_type_name;
}
