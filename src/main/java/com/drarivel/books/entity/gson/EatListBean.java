/*
 * Models a list of entries, each with an int id and several text fields; the class is itself an
 * ArrayList of the non-static inner ListBean.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

public class EatListBean extends ArrayList<EatListBean.ListBean> {
    public class ListBean {
        public String adds;
        public int id;
        public String image;
        public String name;
        public String ren;
        public String tese;
        public String content;

        @Override
        public String toString() {
            // Lists every field except content; with id 3, name "A" and the rest null it returns
            // ListBean{adds='null', id=3, image='null', name='A', ren='null', tese='null'}.
            return "ListBean{" +
                    "adds='" + adds + '\'' +
                    ", id=" + id +
                    ", image='" + image + '\'' +
                    ", name='" + name + '\'' +
                    ", ren='" + ren + '\'' +
                    ", tese='" + tese + '\'' +
                    '}';
        }
    }
}
