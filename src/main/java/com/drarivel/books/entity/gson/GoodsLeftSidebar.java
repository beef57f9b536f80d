/*
 * Models a list of sidebar entries, each a name and an int id; the class is itself the list.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

public class GoodsLeftSidebar extends ArrayList<GoodsLeftSidebar.LeftBean>  {

    /*{
		    "name": "周年主题影机",
		    "id": 2
	    }*/
    public class LeftBean{
        public String name;
        public int id;
        @Override
        public String toString() {
            // For the sample entry above it gives LeftBean [name=周年主题影机, id=2].
            return "LeftBean [name=" + name + ", id=" + id + "]";
        }
    }

}
