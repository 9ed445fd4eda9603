package com.l99.dovebox.common.data.dao;

import java.io.Serializable;
import java.util.List;

/** The replies of a comment (JSON bean). */
public class SecondComments implements Serializable {
    public List<Comment> comments;
}
