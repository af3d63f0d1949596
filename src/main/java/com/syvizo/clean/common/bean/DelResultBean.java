/*
 * Pairs a deleted count with a byte total, and getSize formats that total through Utils.bytes2kb
 * with one space on each side.
 */
package com.syvizo.clean.common.bean;

import com.syvizo.clean.common.utils.Utils;

public class DelResultBean {
    public long totalCount;
    public long totalSize;
    private String sizeDesc = "0";

    public String getSize() {
        return " " + Utils.bytes2kb(totalSize) + " ";
    }

    public DelResultBean(long count,long size){
        this.totalCount= count;
        this.totalSize = size;
    }

}
