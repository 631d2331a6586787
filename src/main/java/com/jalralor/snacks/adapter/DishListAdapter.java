/*
 * Binds dish rows for a list. It works much like the grid adapter but adds a description line, an
 * in-cart quantity, and one image that marks a dish as sold out or coming soon. Quantities live in
 * the injected PlaceOrderManager: addDish and deleteDish change them there and then redraw, and
 * getView reads them back with getDishCount to show or hide the minus button, the count and the
 * divider. A once-a-second Handler tick advances passedTime while the list is observed, and each
 * row subtracts it from its dish's countdown. Image, add and minus taps go to the
 * ListItemClickHelper with the tapped view's id.
 */
package com.jalralor.snacks.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.view.CountDownTextView;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DishListAdapter extends PinBaseAdapter<DishInfo> {

    private ListItemClickHelper mCallBack;

    /**
     * Message 1 redraws every second and reschedules itself while a list observes the adapter, as in the grid adapter.
     */
    private final long mStartTime = SystemClock.elapsedRealtime();
    /**
     * Bound to the Looper of the thread that constructs the adapter; the tick keeps running only
     * while isObserved() returns true.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    passedTime = SystemClock.elapsedRealtime() - mStartTime;
                    if (isObserved()) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Milliseconds since construction as of the last tick; each row subtracts it from its dish's
     * countdown.
     */
    public long passedTime;


    public DishListAdapter(Context context) {
        super(R.layout.item_dish);
        // The first tick is queued even before any observer attaches.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Bean
    PlaceOrderManager mPlaceOrderManager;

    /**
     * Updates the stored quantity first, then redraws so the row's count and minus button reflect
     * the new value.
     */
    public void addDish(long dishId) {
        mPlaceOrderManager.addDish(dishId);
        notifyDataSetChanged();
    }

    public void deleteDish(long dishId) {
        mPlaceOrderManager.deleteDish(dishId);
        notifyDataSetChanged();
    }

    public void setListItemClickHelp(ListItemClickHelper callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected void onObservedChanged(boolean observed) {
        // Removing pending ticks first keeps at most one queued when observers change.
        handler.removeMessages(1);
        if (observed) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @RootContext
    Context mContext;

    @Override
    public long getItemId(int position) {
        DishInfo item = getItem(position);
        // Row ids are dish ids, so an AdapterView reports the dish id with each click.
        return item.dishId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are inflated and cached only when no recycled row is offered.
        if (convertView == null) {
            final View view = mLayoutInflater.inflate(R.layout.item_dish, null);
            holder = new ViewHolder();
            holder.itemDishHotImageView = (ImageView) view.findViewById(R.id.item_dish_hot);
            holder.itemDishNewImageView = (ImageView) view.findViewById(R.id.item_dish_new);
            holder.itemDishFreeImageView = (ImageView) view.findViewById(R.id.item_dish_free);
            holder.itemDishSaleImageView = (ImageView) view.findViewById(R.id.item_dish_sale);
            holder.itemDishImageView = (ImageView) view.findViewById(R.id.item_dish_ImageView);
            holder.itemDishNameTextView = (TextView) view.findViewById(R.id.item_dish_name_TextView);
            holder.itemDishPriceTextView = (TextView) view.findViewById(R.id.item_dish_price_TextView);
            holder.itemDishDisCountPriceTextView = (TextView) view.findViewById(R.id.item_dish_discount_price_TextView);
            holder.itemDishCountTextView = (TextView) view.findViewById(R.id.item_dish_count_TextView);
            holder.itemDishDescriptionTextView = (TextView) view.findViewById(R.id.item_dish_description_TextView);
            holder.itemDishAddButton = (ImageButton) view.findViewById(R.id.item_dish_add_Button);
            holder.itemDishMinusButton = (ImageButton) view.findViewById(R.id.item_dish_minus_Button);
            holder.itemDishAddMinusDivider = view.findViewById(R.id.item_dish_add_minus_divider);
            holder.item_dish_operating_LinearLayout = view.findViewById(R.id.item_dish_operating_LinearLayout);
            holder.item_dish_out = (ImageView) view.findViewById(R.id.item_dish_out);
            holder.countDownTextView = (CountDownTextView) view.findViewById(R.id.countDownTextView);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DishInfo dish = getItem(position);
        ImageLoaderUtils.displayImage(dish.smallImage, holder.itemDishImageView, R.drawable.dish_list_small_default);

        holder.itemDishNameTextView.setText(dish.dishName);

        holder.itemDishDescriptionTextView.setText(dish.description);

        // The regular price is passed straight to the yuan format string; the grid adapter formats
        // it through Utils first.
        holder.itemDishPriceTextView.setText(Res.getString(R.string.yuan, dish.price));

        // A count of 0 hides the minus button, the count and the divider; a count of 3 shows all
        // three with the label "3".
        int dishCount = mPlaceOrderManager.getDishCount(dish.dishId);

        if (dishCount == 0) {
            holder.itemDishMinusButton.setVisibility(View.GONE);
            holder.itemDishCountTextView.setVisibility(View.GONE);
            holder.itemDishAddMinusDivider.setVisibility(View.GONE);
        } else {
            holder.itemDishMinusButton.setVisibility(View.VISIBLE);
            holder.itemDishCountTextView.setText("" + dishCount);
            holder.itemDishCountTextView.setVisibility(View.VISIBLE);
            holder.itemDishAddMinusDivider.setVisibility(View.VISIBLE);
        }

        // Listeners are rebuilt on each bind so a recycled row reports its current position and
        // dish; the holder copy is final so the anonymous classes can use it.
        final ViewHolder itemHolder = holder;
        holder.itemDishImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onClick(position, dish, itemHolder.itemDishImageView.getId());
                }
            }
        });

        holder.itemDishAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.onClick(position, dish, itemHolder.itemDishAddButton.getId());
                }
            }
        });
        holder.itemDishMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.onClick(position, dish, itemHolder.itemDishMinusButton.getId());
            }
        });
        // Badges set both states because recycled rows keep their last visibility.
        if (dish.isHot > 0) {
            holder.itemDishHotImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemDishHotImageView.setVisibility(View.GONE);
        }

        if (dish.isNew > 0) {
            holder.itemDishNewImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemDishNewImageView.setVisibility(View.GONE);
        }

        if (dish.isFree > 0) {
            holder.itemDishFreeImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemDishFreeImageView.setVisibility(View.GONE);
        }

        if (dish.isDiscount > 0) {
            holder.itemDishSaleImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemDishSaleImageView.setVisibility(View.GONE);
        }
        // One image view serves both states: coming soon shows the coming image and hides the
        // controls, whatever the remainder.
        if (dish.isComingSoon > 0) {
            holder.item_dish_operating_LinearLayout.setVisibility(View.GONE);
            holder.item_dish_out.setVisibility(View.VISIBLE);
            holder.item_dish_out.setImageResource(R.drawable.ic_dish_coming);
        } else {
            // The sold-out image is restored before the remainder check because a recycled row may
            // still show the coming-soon image.
            holder.item_dish_out.setImageResource(R.drawable.ic_dish_out);
            // A remainder above 0 shows the add/minus controls; 0 or less shows the sold-out
            // image.
            if (dish.remainder > 0) {
                holder.item_dish_operating_LinearLayout.setVisibility(View.VISIBLE);
                holder.item_dish_out.setVisibility(View.GONE);
            } else {
                holder.item_dish_out.setVisibility(View.VISIBLE);
                holder.item_dish_operating_LinearLayout.setVisibility(View.GONE);
            }
        }

        // Unlike the grid, the regular price stays in the main view and is struck through, while
        // the discount view shows discountPrice; price 12 and discountPrice 9 give a struck 12 and
        // a 9. setFlags replaces every paint flag, so anti-aliasing is included.
        if (dish.isFree > 0 || dish.discountPrice > 0) {
            holder.itemDishDisCountPriceTextView.setVisibility(View.VISIBLE);
            holder.itemDishDisCountPriceTextView.setText(Res.getString(R.string.yuan, dish.discountPrice));
            holder.itemDishPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            holder.itemDishDisCountPriceTextView.setVisibility(View.GONE);
            holder.itemDishDisCountPriceTextView.setText(null);
            // Clearing the flags removes strike-through left from a discounted dish on a recycled
            // row; the next line restores anti-aliasing.
            holder.itemDishPriceTextView.getPaint().setFlags(0);
        }
        holder.itemDishPriceTextView.getPaint().setAntiAlias(true);

        // discountCountdown wins; limitRule.countdown is the fallback only when discountCountdown
        // is 0 and a rule is present.
        long countdown = dish.discountCountdown;
        if (countdown == 0 && dish.limitRule != null) {
            countdown = dish.limitRule.countdown;
        }

        // Countdown seconds times 1000, minus elapsed milliseconds: 120 after 45000 ms leaves
        // 75000 ms. A result of 0 or less hides the timer.
        long time = countdown * 1000 - passedTime;
        holder.countDownTextView.setFinishTime(time);
        if (time > 0) {
            holder.countDownTextView.setVisibility(View.VISIBLE);
            holder.countDownTextView.updateTime();
        } else {
            // GONE removes the timer from the row's layout once the time runs out.
            holder.countDownTextView.setVisibility(View.GONE);
        }

        FontUtils.applyTo(convertView);
        return convertView;
    }

    /**
     * Holds the child views of one row, found once at inflation and stored as the row's tag.
     */
    public static class ViewHolder {
        ImageView itemDishHotImageView;

        ImageView itemDishNewImageView;

        ImageView itemDishFreeImageView;

        ImageView itemDishSaleImageView;

        ImageView itemDishImageView;

        TextView itemDishNameTextView;

        TextView itemDishPriceTextView;

        TextView itemDishDisCountPriceTextView;

        TextView itemDishCountTextView;

        TextView itemDishDescriptionTextView;

        ImageButton itemDishAddButton;

        ImageButton itemDishMinusButton;

        View itemDishAddMinusDivider;

        ImageView item_dish_out;

        View item_dish_operating_LinearLayout;

        CountDownTextView countDownTextView;
    }
}
