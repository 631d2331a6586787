package com.jalralor.snacks.event;

/**
 * 首页基本数据更新事件，会影响Menu
 * @see com.jalralor.snacks.event.GeneralMenuUpdateEvent
 */
public class GeneralInfoUpdatedEvent extends BaseEvent {

}
