/*
 * Fetches pages of messages of one type from the server and marks a message read, then lowers the
 * matching unread counter in GeneralInfoManager.
 */
package com.jalralor.snacks.manager;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.entity.MessageInfo;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * 消息列表相关操作
 * 
 */
@EBean(scope = EBean.Scope.Singleton)
public class MessageManager {

    public List<MessageInfo> getMessageListByType(int type, int startIndex) throws IOException {
        // Pages hold 20 items, and startIndex is the offset of the first.
        return new Request().path("/news/list").param("start", startIndex).param("count", 20)
                .param("type", type).parseAsList(MessageInfo.class);
    }

    @Bean
    GeneralInfoManager generalInfoManager;

    public void readMessege(MessageInfo messageInfo, int type) throws IOException {
        new Request().path("/news/read").param("newsId", messageInfo.newsId).post();
        // Type 1 lowers the remind counter and any other type lowers the private one, only after
        // the post returned without an IOException.
        if (type == 1) {
            generalInfoManager.minusNewsRemind();
        } else {
            generalInfoManager.minusNewsPrivate();
        }

    }
}
