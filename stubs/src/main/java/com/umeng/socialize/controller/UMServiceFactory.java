/*
 * Stand-in for com.umeng.socialize.controller.UMServiceFactory of the Umeng social SDK (not
 * served here): one UMSocialService per descriptor for the life of the process. Both generations
 * of RequestType the app passes are taken.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public final class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES =
            new HashMap<String, UMSocialService>();

    private UMServiceFactory() {
    }

    public static synchronized UMSocialService getUMSocialService(String descriptor,
            RequestType type) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            SERVICES.put(descriptor, service);
        }
        return service;
    }

    public static UMSocialService getUMSocialService(String descriptor,
            com.umeng.socialize.bean.RequestType type) {
        return getUMSocialService(descriptor, RequestType.SOCIAL);
    }
}
