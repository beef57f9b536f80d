/*
 * Models a list of banner entries, each with an int id, an image url, a name, a target url and an
 * int type.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

public class HomeBean extends ArrayList<HomeBean.BannerBean> {

    public class BannerBean {
        public int id;
        public String imgurl;
        public String name;
        public String url;
        public int type;
        @Override
        public String toString() {
            // With id 1, type 0 and all strings null it returns BannerBean [id=1, imgurl=null,
            // name=null, url=null, type=0].
            return "BannerBean [id=" + id + ", imgurl=" + imgurl + ", name=" + name + ", url=" + url + ", type=" + type
                    + "]";
        }
    }
}
