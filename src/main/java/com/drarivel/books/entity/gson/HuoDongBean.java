package com.drarivel.books.entity.gson;

import java.util.ArrayList;

/*{
	    "adds": "",
	    "begin_time": "",
	    "content": "",
	    "dh": "000007",
	    "image": "",
	    "image2": "",
	    "image3": "",
	    "name": "周年庆 --2016年6月",
	    "num": 0,
	    "room_code": "",
	    "time": "2016年6月",
	    "type": "2015-01-01"
	}*/
public class HuoDongBean extends ArrayList<HuoDongBean.Bean> {
    /**
     * The sample sends type as a date-like string and num as a number, so num must stay numeric or
     * parsing fails.
     */
    public class Bean {
        public String adds;
        public String begin_time;
        public String content;
        public String dh;
        public String image;
        public String image2;
        public String image3;
        public String name;
        public int num;
        public String room_code;
        public String time;
        public String type;
    }
}
