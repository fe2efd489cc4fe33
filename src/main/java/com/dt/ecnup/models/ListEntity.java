/*
 * Serializable list item shared by several screens: resources, favourites, peaks, shares, play
 * history and courses each use their own group of fields and leave the rest at Java defaults, null
 * or 0. An item can also carry an advert and a nested list of child items, so one object can
 * describe a whole list response. Accessors do no checks or copying.
 */
package com.dt.ecnup.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ListEntity implements Serializable {

    /**
     * Keep fixed so previously serialized items, including nested ones, can still be read.
     */
    private static final long serialVersionUID = 2005820396132884878L;

    /* Application - Resource 专用 */
    private String resourceid;        // 视频id
    private String resourcename;    // 视频名称
    private String title;            // 视频说明
    private String subject;            // 科目名
    private int gradenumber;        // 年级number
    private String grade;                // 年级名称
    private String subjecticon_url;        // 科目icon url
    private String knowledgeicon_url;    // 知识点icon url
    /**
     * Numeric course id, kept apart from the string bookid in the course fields.
     */
    private int qr_id;     //课程id

    /* Favourite 专用 */
    private String favid;
    /**
     * Count fields such as this one are plain ints and read 0 when a response never set them.
     */
    private int favcount;

    /* Peak 专用 */
    private String peakid;
    private int peakcount;

    /* Sharing 专用 */
    private int sharecount;

    /* History 专用 */
    private String play_datetime;
    /**
     * Belongs to the history group alongside play_datetime.
     */
    private int playcount;

    /* Course 专用 */
    private String bookid;        // 课程id
    private String bookname;    // 课程名称
    private String play_url;        // Play URL
    private String download_url;    // Download URL

    /* 服务控制数据格式 */
    private AdEntity ad_info;    // 广告数据集
    /**
     * Elements are ListEntity themselves, so items can nest to any depth; AdEntity and ArrayList
     * are both Serializable, so the whole tree serializes together.
     */
    private ArrayList<ListEntity> listitem_array;    // 列表集

    /**
     * Accessor names are camel case while fields keep their underscore names, so getQrId reads
     * qr_id.
     */
    public int getQrId() {
        return qr_id;
    }

    public void setQrId(int id) {
        this.qr_id = id;
    }

    public String getBookId() {
        return bookid;
    }

    public void setBookId(String id) {
        this.bookid = id;
    }

    public String getBookName() {
        return bookname;
    }

    public void setBookName(String name) {
        this.bookname = name;
    }

    public String getResourceId() {
        return resourceid;
    }

    public void setResourceId(String id) {
        this.resourceid = id;
    }

    public String getResourceName() {
        return resourcename;
    }

    public void setResourceName(String name) {
        this.resourcename = name;
    }

    public int getGradeNumber() {
        return gradenumber;
    }

    public void setGradeNumber(int gradenum) {
        this.gradenumber = gradenum;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String gradeName) {
        this.grade = gradeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectIconUrl() {
        return subjecticon_url;
    }

    public void setSubjectIconUrl(String subjecticonurl) {
        this.subjecticon_url = subjecticonurl;
    }

    public String getKnowledgeIconUrl() {
        return knowledgeicon_url;
    }

    public void setKnowledgeIconUrl(String knowledgeiconurl) {
        this.knowledgeicon_url = knowledgeiconurl;
    }

    public int getFavCount() {
        return favcount;
    }

    public void setFavCount(int favcount) {
        this.favcount = favcount;
    }

    public int getPlayCount() {
        return playcount;
    }

    public void setPlayCount(int playcount) {
        this.playcount = playcount;
    }

    public int getShareCount() {
        return sharecount;
    }

    public void setShareCount(int sharecount) {
        this.sharecount = sharecount;
    }

    public int getPeakCount() {
        return peakcount;
    }

    public void setPeakCount(int peakcount) {
        this.peakcount = peakcount;
    }

    public String getFavId() {
        return favid;
    }

    public void setFavId(String favid) {
        this.favid = favid;
    }

    public String getPeakId() {
        return peakid;
    }

    public void setPeakId(String peakid) {
        this.peakid = peakid;
    }

    public String getPlayUrl() {
        return play_url;
    }

    public void setPlayUrl(String url) {
        this.play_url = url;
    }

    public String getDownloadUrl() {
        return download_url;
    }

    public void setDownloadUrl(String url) {
        this.download_url = url;
    }

    public String getPlayDatetime() {
        return play_datetime;
    }

    /**
     * Only setter for play_datetime.
     */
    public void setPlayDatetime(String playdatetime) {
        this.play_datetime = playdatetime;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this item; it is null
     * until set.
     */
    public ArrayList<ListEntity> getListItemArray() {
        return listitem_array;
    }

    /**
     * Stores the caller's list reference as is, without copying.
     */
    public void setListItemArray(ArrayList<ListEntity> listitem) {
        this.listitem_array = listitem;
    }

    /**
     * Null unless an advert was set.
     */
    public AdEntity getAdEntity() {
        return ad_info;
    }

    public void setAdEntity(AdEntity ad_info) {
        this.ad_info = ad_info;
    }
}
