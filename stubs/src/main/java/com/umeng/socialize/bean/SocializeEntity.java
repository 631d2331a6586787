/*
 * Stand-in for com.umeng.socialize.bean.SocializeEntity of the Umeng social SDK (not served
 * here): the service (by its descriptor) a share or follow result comes from.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return "SocializeEntity[" + descriptor + "]";
    }
}
