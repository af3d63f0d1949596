/*
 * Plain pair of a path string and a date string, both public and null until set.
 */
package com.syvizo.clean.common.bean;

public class MoveBean {
    public String path;
    public String date;
}
