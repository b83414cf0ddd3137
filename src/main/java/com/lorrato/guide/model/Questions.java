/*
 * Serializable question record holding its answer and a list of options that can each be marked
 * selected.
 */
package com.lorrato.guide.model;

import java.io.Serializable;
import java.util.List;

public class Questions implements Serializable{
    public String question;
    public String answer;
    public List<Option> options;

    public class Option implements Serializable{
        public String key;
        public String val;
        public boolean isSelect=false;
    }
}
