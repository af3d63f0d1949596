/*
 * Links a source id to a similar id for one list row; isParent marks a header row, and id defaults
 * to 0.
 */
package com.syvizo.clean.common.bean;

public class RedunSimilarBean {
    public int srcId;
    public int similarId;
    public int id = 0;
    public boolean isParent = false; //是否表头title
}
