/*
 * Reply that nests a list of advertisements at data.adverts.
 */
package com.l99.api.nyx.data;

import java.util.List;

/**
 * 广告
 */
public class AdvertisementResponse extends BaseResponse {

    public AdvertisementList data;

    public class AdvertisementList{
        public List<Advertisement> adverts;
    }

}
