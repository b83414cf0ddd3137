package com.lorrato.guide.model;

import java.io.Serializable;
import java.util.List;

/**
 * 旅游参团单
 */
public class TravelFormField implements Serializable{

//       "id": 1,
   public int id;//id
//       "name": "旅游佣金限制",//用作title
   public String name;
//       "code": "travel_commission_range",
   public String code;//标识符 1 旅游佣金限制 2 建议行程 3 景点类型
//       "childs": [
//       {
//           "id": 1,
//               "name": "上岛咖啡",
//               "code": "castaway_coffee",//标识符 1 岛上
//               "value": "0%-10%",//文本框内容
//               "childs": []
//       }
//       ]

   public List<Childs> childs;//旅游佣金限制才有

    /**
     * Static nested, so unlike an inner class it carries no outer reference and serializes on its
     * own. Its own childs is a plain string list, not Childs.
     */
    public static class Childs implements Serializable{
        public int id;
        public String name;
        public String code;
        public String value;
        public List<String> childs;//景点类型才有

    }
}
