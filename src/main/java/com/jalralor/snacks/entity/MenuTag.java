/*
 * A menu tag: its id, name and recommend-area flag.
 */
package com.jalralor.snacks.entity;

public class MenuTag {
    
    /** 标签名称 */
    public String tagName;
    
    /** 标签Id */
    public int    tagId;
    
    /** 是否在推荐区显示 */
    public int    isRecommend;
}
