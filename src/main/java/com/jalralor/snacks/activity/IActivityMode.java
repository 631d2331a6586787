/*
 * Declares five initialization hooks an activity can implement: static state, own fields, views,
 * listeners and page data.
 */
package com.jalralor.snacks.activity;

public interface IActivityMode {

    /**
     * 初始化静态变量
     */
    public  void initGlobal();

    /**
     * 初始化内部属性变量
     */
    public  void initProperty();

    /**
     * 初始页面Views
     */
    public  void initViews();

    /**
     * 初始化Listener监听器
     */
    public  void initListener();

    /**
     * 初始化该页面的数据
     */
    public  void initData();

}
