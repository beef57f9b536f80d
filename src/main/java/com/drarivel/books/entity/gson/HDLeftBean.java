/*
 * A list type whose static nested entries each hold only a name.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

public class HDLeftBean extends ArrayList<HDLeftBean.LeftBean>{


    public static class LeftBean{

        public String name;

    }

}
