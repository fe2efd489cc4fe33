/*
 * Serializable message record: a type code, id, time and text, plus a name, validity date and read
 * flag, and course progress data such as a percentage, days left, an award flag and a local taken
 * value. Getters and setters copy values in and out unchanged.
 */
package com.dt.ecnup.models;

import java.io.Serializable;

public class MessageEntity implements Serializable {

    private static final long serialVersionUID = -6449208810959610196L;

    /**
     * Plain int code; nothing here restricts it to a set of values.
     */
    private int msg_type;        // 消息类型
    private String msg_id;        // 消息ID
    private String msg_time;    // 消息时间
    private String content;        // 消息内容

    private String msg_name;    // 消息名称
    private String valid_date;    // 有效期
    /**
     * Starts false, so a new message counts as unread until setIsRead(true) is called.
     */
    private boolean isread;        // 已读标记

    /**
     * No range check is made, so values outside 0 to 100 are stored as given.
     */
    private int progress_percent;    // 进度百分比
    private int day_remain;            // 有效天数
    private boolean isaward;        // 课程奖励标记
    private int local_taken;

    /**
     * After construction every field holds its Java default: 0, null or false.
     */
    public MessageEntity() {
        super();
    }

    public int getMsgType() {
        return msg_type;
    }

    public void setMsgType(int type) {
        this.msg_type = type;
    }

    public String getMsgId() {
        return msg_id;
    }

    public void setMsgId(String id) {
        this.msg_id = id;
    }

    public String getMsgName() {
        return msg_name;
    }

    public void setMsgName(String msgname) {
        this.msg_name = msgname;
    }

    public String getValidDate() {
        return valid_date;
    }

    public void setValidDate(String vdate) {
        this.valid_date = vdate;
    }

    public String getMsgTime() {
        return msg_time;
    }

    public void setMsgTime(String datetime) {
        this.msg_time = datetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String message) {
        this.content = message;
    }

    public int getProgressPercent() {
        return progress_percent;
    }

    public void setProgressPercent(int percent) {
        this.progress_percent = percent;
    }

    public int getDayRemain() {
        return day_remain;
    }

    public void setDayRemain(int day) {
        this.day_remain = day;
    }

    public boolean getIsRead() {
        return isread;
    }

    public void setIsRead(boolean isread) {
        this.isread = isread;
    }

    public boolean getIsAward() {
        return isaward;
    }

    public void setIsAward(boolean isaward) {
        this.isaward = isaward;
    }

    /**
     * Reads local_taken even though the accessor name is shorter.
     */
    public int getLocalTake() {
        return local_taken;
    }

    public void setLocalTake(int localtaken) {
        this.local_taken = localtaken;
    }
}
