/*
 * One page of gallery photos with the start id for paging.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class NYXGalleryData {
    public long startId;
    public List<GalleryEntity> photos;

}
