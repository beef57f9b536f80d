/*
 * A list type whose static nested entries each hold one content string.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

public class HelpBean extends ArrayList<HelpBean.Bean> {

    public static class Bean {

        public String content;

    }

}
