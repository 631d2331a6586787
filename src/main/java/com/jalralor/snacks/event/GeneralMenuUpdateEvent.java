package com.jalralor.snacks.event;

/**
 * 首页整体Menu的变化，主要是由于门店信息变化而变化 销量，库存等也包括在内
 */
public class GeneralMenuUpdateEvent extends BaseEvent {

}
