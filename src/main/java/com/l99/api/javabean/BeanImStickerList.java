/*
 * Models a sticker-pack list response. DataBean carries paging values (startId, limit), the ad and
 * GIF lists, and the packs as ExpressionGifsBean entries, each with its own list of GIF frames.
 * ExpressionGifsBean is Serializable and compares by index, so a list of packs can be put in index
 * order with Collections.sort.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class BeanImStickerList extends BaseResponse{

    public DataBean data;

    public static class DataBean {
        public AdList ad_list;
        public GifList gif_list;
        public int startId;
        public int limit;
        public List<ExpressionGifsBean> expression_gifs;

        /**
         * Being Serializable means every object it holds, including each GifsBean in gifs, must
         * also be Serializable for a pack to be written out.
         */
        public static class ExpressionGifsBean implements Serializable, Comparable<ExpressionGifsBean> {
            public int id;
            public String title;
            public String create_time;
            public String update_time;
            public int status;
            public String b_desc;
            public String s_desc;
            public String lable;
            public String cover_url;
            public String download_url;
            public boolean buy_flag;
            public int price;

            public String icon_url;

            public String back_url;

            public boolean new_flag;

            public boolean vip_flag;

            public String author;

            /**
             * download_status and progress are plain public fields with no checks, so any caller
             * can change them.
             */
            public int download_status;

            public int progress;

            public int index;

            public List<GifsBean> gifs;

            /**
             * Compares index with explicit branches rather than subtraction, so it cannot
             * overflow. For example, index 3 against 7 returns -1, 7 against 7 returns 0, and 9
             * against 7 returns 1. Two packs with equal index compare as 0 even though equals,
             * which is not overridden, still treats them as different objects.
             */
            @Override
            public int compareTo(ExpressionGifsBean another) {
                if(this.index < another.index) {
                    return -1;
                } else if (this.index == another.index) {
                    return 0;
                } else {
                    return 1;
                }
            }

            public static class GifsBean implements Serializable {
                public String name;
                public String png;
                public String gif;
                public String lable;
            }
        }

        /**
         * Repeats DataBean's paging fields next to its own pack list, one level down.
         */
        public static class GifList {

            public List<ExpressionGifsBean> expression_gifs;
            public int startId;
            public int limit;
        }
    }

    public static class AdList {

        public List<Advert> adverts;

        /**
         * Advert is an inner, non-static class, so creating one directly needs an enclosing AdList
         * instance.
         */
        public class Advert{

            public int advert_id;
            public String picture;
            public String link;
            public int advert_type;
            public boolean advert_flag;
            public String start_time;
            public String end_time;
            public int display_index;
            public String advert_desc;
            public String data;
        }
    }
}
