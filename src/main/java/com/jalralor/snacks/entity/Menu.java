/*
 * A menu category kept by OrmLite with menuId as the primary key; every field is a column, and the
 * has/is fields are int flags.
 */
package com.jalralor.snacks.entity;

import com.j256.ormlite.field.DatabaseField;

public class Menu {
    @DatabaseField(id = true)
    public long   menuId;
    @DatabaseField
    public String menuName;
    @DatabaseField
    public String menuImage;
    @DatabaseField
    public String menuInfo;
    @DatabaseField
    public int    hasNew;
    @DatabaseField
    public int    hasHot;
    // 是否有优惠
    @DatabaseField
    public int    isDiscount;
    // 是否有免费
    @DatabaseField
    public int    isFree;
}
