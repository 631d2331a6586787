/*
 * Caches the category list in a singleton. The first call fetches it through Server.categories(),
 * and later calls return that same list. A failed fetch throws IOException and leaves the cache
 * null, so the next call tries again.
 */
package com.jalralor.snacks.manager;

import com.jalralor.snacks.entity.CategorieInfo;
import com.jalralor.snacks.network.Server;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CategoryManager {

    List<CategorieInfo> mCityInfoList = null;


    public List<CategorieInfo> getCategoryList() throws IOException {

        if (mCityInfoList == null) {
            mCityInfoList = Server.categories();
        }

        return mCityInfoList;
    }


}
