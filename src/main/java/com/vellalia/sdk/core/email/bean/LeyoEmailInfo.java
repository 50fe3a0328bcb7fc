/*
 * Holds one mail in final fields: its id, title, content, creation date as text, two int flags and
 * a list of award items. Each award is an AwardPropInfo with a product id, a name and a count, all
 * kept as strings. Values are set only by the constructors and read through getters, and toString
 * prints every field, nesting each award's own toString.
 */
package com.vellalia.sdk.core.email.bean;

import java.util.List;

public class LeyoEmailInfo {
    private final int id;
    private final String title;
    private final String content;
    /**
     * The list reference is stored as passed, not copied, so later changes to the caller's list
     * show through getAward_prop.
     */
    private final List<AwardPropInfo> award_prop;
    /**
     * is_read and is_receive are kept as raw ints; no value range is checked.
     */
    private final int is_read;
    private final int is_receive;
    private final String create_date;

    public LeyoEmailInfo(int id, String title, String content, List<AwardPropInfo> award_prop, int is_read, int is_receive, String create_date) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.award_prop = award_prop;
        this.is_read = is_read;
        this.is_receive = is_receive;
        this.create_date = create_date;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<AwardPropInfo> getAward_prop() {
        return award_prop;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getIs_receive() {
        return is_receive;
    }

    public String getCreate_date() {
        return create_date;
    }

    @Override
    public String toString() {
        return "LeyoEmailInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", award_prop=" + award_prop +
                ", is_read=" + is_read +
                ", is_receive=" + is_receive +
                ", create_date='" + create_date + '\'' +
                '}';
    }

    public static class AwardPropInfo {
        private final String productId;
        private final String productName;
        /**
         * The count is a String, so callers must parse it before doing arithmetic.
         */
        private final String num;

        public AwardPropInfo(String productId, String productName, String num) {
            this.productId = productId;
            this.productName = productName;
            this.num = num;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getNum() {
            return num;
        }

        @Override
        public String toString() {
            return "AwardPropInfo{" +
                    "productId='" + productId + '\'' +
                    ", productName='" + productName + '\'' +
                    ", num='" + num + '\'' +
                    '}';
        }
    }
}
