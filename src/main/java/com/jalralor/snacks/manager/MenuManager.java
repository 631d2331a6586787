/*
 * Fetches dish tags, recommendation banners and recommended dish groups from the server. Dishes
 * inside recommended groups are handed to DishManager's memory cache and database, so later
 * lookups by dish id find them.
 */
package com.jalralor.snacks.manager;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.MenuTag;
import com.jalralor.snacks.entity.RecomendList;
import com.jalralor.snacks.entity.RecommendMenu;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class MenuManager {

    @Bean
    DishManager manager;

	public List<MenuTag> getTagList() throws IOException{
	
		return new Request()
		.path("/dish/tag_list")
		.parseAsList(MenuTag.class);
	}

    /**
     * Length, in UTF-16 units, of the longest tag name; 0 for an empty list.
     */
    public int getMaxTagLength(List<MenuTag> tagList){
        int max = 0;
        for(MenuTag menuTag :tagList){
            if(menuTag.tagName.length()>max){
                max = menuTag.tagName.length();
            }
        }

        return max;
    }
	
	public List<RecommendMenu> getRecommedList() throws IOException{
		return  new Request().path("/dish/recommend_banner").parseAsList(RecommendMenu.class);
	}
	
	@Bean
	DishManager mDishManager;
	
	public List<RecomendList> getRecommendDishes(long menuId) throws IOException{
		List<RecomendList> recomendLists = new Request()
	   .path("/dish/recommend_tag")
	   .parseAsList(RecomendList.class);
		
		// Groups without items are skipped; each other group's dishes are cached at once and
		// written to the database in the background.
		for(RecomendList item:recomendLists)
		{
			List<DishInfo> dishList = item.items;
			if(dishList==null)
				continue;
			mDishManager.saveDishInfoListToCache(dishList);
			mDishManager.saveDishInfoListToDb(dishList);
		}
		
		return recomendLists;
	}

}
