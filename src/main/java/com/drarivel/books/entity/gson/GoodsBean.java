/*
 * Models a list of goods entries; the class is itself an ArrayList of GoodsItemBean, each with
 * text fields, a float price field jiage and an int id.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

/*{
"adds": "",
"content": "",
"image": "upload/book/20180102/20180102053203890_small.JPG",
"name": "长褂",
"jiage": "0",
"id": "202350"
}
*/
public class GoodsBean extends ArrayList<GoodsBean.GoodsItemBean> {
    public class GoodsItemBean {
        public String adds;
        public String content;
        public String image;
        public String name;
        public float jiage;
        public int id;

        @Override
        public String toString() {
            // With adds and content empty, image null, name 长褂, jiage 0 and id 202350 it returns
            // GoodsItemBean [adds=, content=, image=null, name=长褂, jiage=0.0, id=202350], since a
            // float zero prints as 0.0.
            return "GoodsItemBean [adds=" + adds + ", content=" + content + ", image=" + image + ", name=" + name + ", jiage=" + jiage + ", id=" + id + "]";
        }

    }
}
