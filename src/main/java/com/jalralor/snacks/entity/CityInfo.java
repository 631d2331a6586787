/*
 * A city row kept by OrmLite under cityId, with an in-memory list of districts.
 */
package com.jalralor.snacks.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class CityInfo implements Serializable{
    @DatabaseField(id=true)
    public long cityId;
    @DatabaseField
    public String cityName;
    @DatabaseField
    public String image;
    @DatabaseField
    public String cityCode;
    //1为开通
    @DatabaseField
    public int isOpening;
    
    /**
     * Not a column, so cities read back from the table have districts left null.
     */
    public List<District> districts;
    /**
     * An inner class, so each District holds a hidden reference to its CityInfo, which is
     * Serializable too.
     */
    public class District implements Serializable{
        public long districtId;
        public String districtName;
    }
}
