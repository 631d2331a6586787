/*
 * Fetches dish lists from the server and keeps every returned dish both in an in-memory map keyed
 * by dish id and in the local database. Each fetch fills the map first and then queues the
 * database write, so getByDishId can find a dish right after a fetch, before its row exists.
 * Lookups try the map first and fall back to the database. MenuManager sends dishes from
 * recommendation groups through the same two save methods.
 */
package com.jalralor.snacks.manager;

import com.j256.ormlite.dao.Dao;
import com.jalralor.libs.network.Request;
import com.jalralor.snacks.database.DatabaseHelper;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.utils.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;

@EBean(scope = EBean.Scope.Singleton)
public class DishManager {

    public static final String TAG = DishManager.class.getName();

    /**
     * Latest copy of each fetched dish by dishId; a later fetch of the same id replaces it, and
     * nothing in this class removes entries.
     */
    private Map<Long, DishInfo> mDishInfoCache = new HashMap<Long, DishInfo>();

    public List<DishInfo> getDishList(long menuId, int start) throws IOException {
        // Requests one page of a menu's dishes: start is passed through unchanged and the page
        // size is fixed at 10.
        List<DishInfo> dishInfoList = new Request()
                .path("/dish/list")
                .param("menuId", menuId)
                .param("start", start)
                .param("count", 10)
                .parseAsList(DishInfo.class);
        saveDishInfoListToCache(dishInfoList);
        saveDishInfoListToDb(dishInfoList);
        return dishInfoList;
    }

    public List<DishInfo> getDishListByTagId(long tagId, int start) throws IOException {
        List<DishInfo> dishInfoList = new Request()
                .path("/dish/tag_item_list")
                .param("tagId",tagId)
                .param("start",start)
                .param("count",10)
                .parseAsList(DishInfo.class);

        saveDishInfoListToCache(dishInfoList);
        saveDishInfoListToDb(dishInfoList);
        return dishInfoList;
    }

    public List<DishInfo> getDishList(JSONArray dishIds) throws IOException {
        List<DishInfo> dishInfoList = new Request()
                .path("/dish/refresh")
                .param("dishId", dishIds)
                .parseAsList(DishInfo.class);
        saveDishInfoListToCache(dishInfoList);
        saveDishInfoListToDb(dishInfoList);
        return dishInfoList;
    }


    /**
     * Wraps the single id in a JSON array and reuses the refresh request, so the result is a list
     * rather than one dish.
     */
    public List<DishInfo> getDish(int dishId) throws IOException{
        JSONArray ids=new JSONArray();
        ids.put(dishId);
        return getDishList(ids);
    }

    /**
     * Returns the cached dish, else the database row, else null when neither holds the id.
     */
    public DishInfo getByDishId(long dishId) throws SQLException {
        DishInfo dishInfo = mDishInfoCache.get(dishId);
        if (dishInfo == null) {
            dishInfo = Database.getById(dishId);
        }
        return dishInfo;
    }

    protected void saveDishInfoListToCache(List<DishInfo> dishInfoList) {
        for (DishInfo dishInfo : dishInfoList) {
            mDishInfoCache.put(dishInfo.dishId, dishInfo);
        }
    }

    @Background
    protected void saveDishInfoListToDb(List<DishInfo> dishInfoList) {
        for (DishInfo dishInfo : dishInfoList) {
            try {
                Database.createOrUpdate(dishInfo);
            } catch (SQLException e) {
                Logger.e(TAG, e);
            }
        }
    }

    private static class Database {

        /**
         * Gets the DAO from the shared helper on every call and turns on ORMLite's object cache
         * for it.
         */
        private static Dao getDao() throws SQLException {
            Dao<DishInfo, Long> dao = DatabaseHelper.getInstance().getDao(DishInfo.class);
            dao.setObjectCache(true);

            return dao;
        }

        public static List<DishInfo> getAll() throws SQLException {
            return getDao().queryForAll();
        }

        public static DishInfo getById(long id) throws SQLException {
            return (DishInfo) getDao().queryForId(id);
        }

        public static void deleteById(long id) throws SQLException {
            getDao().deleteById(id);
        }

        public static void createOrUpdate(DishInfo item) throws SQLException {
            getDao().createOrUpdate(item);
        }

    }


}
