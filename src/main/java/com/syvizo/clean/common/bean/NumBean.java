/*
 * Plain bean of five int counters for total, similar, screenshot, not-cleaned and deleted photos.
 * Each counter has a getter and setter with no checks, so any value, including a negative one, is
 * accepted. Every counter starts at 0 until set.
 */
package com.syvizo.clean.common.bean;

public class NumBean {

    private int totalNum;//总照片数量
    private int similNum;//发现的相似照片数量
    private int screenshotNum;//屏幕截图数量
    private int notCleanNum;//未整理数量
    private int delNum;

    public int getNotCleanNum() {
        return notCleanNum;
    }

    public void setNotCleanNum(int notCleanNum) {
        this.notCleanNum = notCleanNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getSimilNum() {
        return similNum;
    }

    public void setSimilNum(int similNum) {
        this.similNum = similNum;
    }

    public int getScreenshotNum() {
        return screenshotNum;
    }

    public void setScreenshotNum(int screenshotNum) {
        this.screenshotNum = screenshotNum;
    }

    public int getDelNum() {
        return delNum;
    }

    public void setDelNum(int delNum) {
        this.delNum = delNum;
    }
}
