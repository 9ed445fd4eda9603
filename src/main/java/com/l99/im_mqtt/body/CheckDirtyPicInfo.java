/*
 * Serializable holder for the result of an image check. It carries a response code and message, a
 * nonce, a timestamp, a review count and a list of integer statistics. It also carries one
 * FileListEntity per checked file, with its score, label, name and review flag. Nothing is
 * computed: setters store values and getters return them unchanged.
 */
package com.l99.im_mqtt.body;

import java.io.Serializable;
import java.util.List;

public class CheckDirtyPicInfo implements Serializable {

    private int reviewCount;
    private String nonce;
    private long timestamp;
    private int code;
    private String message;
    private List<Integer> statistic;
    private List<FileListEntity> fileList;

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * This setter takes an int and widens it into the long field. Timestamps outside the int range
     * therefore cannot be set here, even though getTimestamp returns a long.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatistic(List<Integer> statistic) {
        this.statistic = statistic;
    }

    public void setFileList(List<FileListEntity> fileList) {
        this.fileList = fileList;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getNonce() {
        return nonce;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Integer> getStatistic() {
        return statistic;
    }

    public List<FileListEntity> getFileList() {
        return fileList;
    }

    /**
     * Per-file entry, also Serializable so it can travel inside the outer object's fileList.
     */
    public static class FileListEntity implements Serializable {

        /**
         * rate is the per-file score as a double; no range is checked or enforced anywhere in this
         * class.
         */
        private double rate;//分值
        private int label;
        private String name;
        private boolean review;

        public void setRate(double rate) {
            this.rate = rate;
        }

        public void setLabel(int label) {
            this.label = label;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setReview(boolean review) {
            this.review = review;
        }

        public double getRate() {
            return rate;
        }

        public int getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

        public boolean getReview() {
            return review;
        }
    }
}
