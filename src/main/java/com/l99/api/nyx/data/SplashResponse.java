package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

/**
 * The launch splash: data.splashs, each an image and the link it opens.
 */
public class SplashResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Splash> splashs;
    }

    public static class Splash implements Serializable {
        public String image;
        public String link;
    }
}
