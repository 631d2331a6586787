/*
 * List adapter for dish rows. It draws each dish with its badges, prices, ordered count,
 * availability state and an optional countdown. Add and remove calls go through PlaceOrderManager,
 * and clicks are handed back through ListItemClickHelper together with the view id. A Handler
 * ticks once per second while a list observes the adapter. Each tick refreshes the rows and
 * advances passedTime. getView compares each dish's countdown in seconds against passedTime, so
 * every countdown shares one clock.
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
import com.jalralor.snacks.utils.Utils;
import com.jalralor.snacks.view.CountDownTextView;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DishAdapter extends PinBaseAdapter<DishInfo> {
    /**
     * Optional receiver of row clicks; while it is null, clicks on the image and on the add and
     * remove buttons are ignored.
     */
    private ListItemClickHelper mCallBack;
    @RootContext
    Context mContext;
    @Bean
    PlaceOrderManager mPlaceOrderManager;
    /**
     * Milliseconds since construction, or since the list last reset it, added each tick.
     * Countdowns are measured against it.
     */
    public long passedTime;
    private boolean isFull;

    /**
     * Message 1 refreshes the rows and adds the time since the last tick, then re-posts itself every
     * second while a list observes the adapter.
     */
    private long mTickTime = SystemClock.elapsedRealtime();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    long now = SystemClock.elapsedRealtime();
                    // Adding the measured gap instead of a fixed 1000 keeps handler delay from
                    // piling up as drift. mTickTime is not reset while the adapter is unobserved,
                    // so the first tick after observation resumes counts the whole pause.
                    passedTime = passedTime + now - mTickTime;
                    mTickTime = now;
                    if (isObserved()) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };


    public DishAdapter(Context context) {
        super(R.layout.item_dish);
        // The first tick is queued here; later ticks continue only while isObserved() is true.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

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
        // Removing before re-posting keeps at most one tick queued, however often observation
        // toggles.
        handler.removeMessages(1);
        if (observed) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the dish ids, not positions.
        return getItem(position).dishId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_dish_info, null);
            holder = new ViewHolder();
            holder.itemDishHotImageView = (ImageView) convertView.findViewById(R.id.item_dish_hot);
            holder.itemDishNewImageView = (ImageView) convertView.findViewById(R.id.item_dish_new);
            holder.itemDishFreeImageView = (ImageView) convertView.findViewById(R.id.item_dish_free);
            holder.itemDishSaleImageView = (ImageView) convertView.findViewById(R.id.item_dish_sale);
            holder.itemDishImageView = (ImageView) convertView.findViewById(R.id.item_dish_ImageView);
            holder.itemDishNameTextView = (TextView) convertView.findViewById(R.id.item_dish_name_TextView);
            holder.itemDishPriceTextView = (TextView) convertView.findViewById(R.id.item_dish_price_TextView);
            holder.itemDishDisCountPriceTextView = (TextView) convertView.findViewById(R.id.item_dish_discount_price_TextView);
            holder.itemDishCountTextView = (TextView) convertView.findViewById(R.id.item_dish_count_TextView);
            holder.itemDishDescriptionTextView = (TextView) convertView.findViewById(R.id.item_dish_description_TextView);
            holder.itemDishAddButton = (ImageButton) convertView.findViewById(R.id.item_dish_add_Button);
            holder.itemDishMinusButton = (ImageButton) convertView.findViewById(R.id.item_dish_minus_Button);
            holder.item_dish_operating_LinearLayout = convertView.findViewById(R.id.item_dish_operating_LinearLayout);
            holder.soldOutTextView = (TextView) convertView.findViewById(R.id.soldOutTextView);
            holder.comingSoonTextView = (TextView) convertView.findViewById(R.id.comingSoonTextView);
            holder.countDownTextView = (CountDownTextView) convertView.findViewById(R.id.countDownTextView);
            holder.bottomView = convertView.findViewById(R.id.bottomView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DishInfo dish = getItem(position);

        ImageLoaderUtils.displayImage(dish.smallImage, holder.itemDishImageView, R.drawable.dish_list_small_default);
        holder.itemDishNameTextView.setText(dish.dishName);
        holder.itemDishDescriptionTextView.setText(dish.description);
        holder.itemDishPriceTextView.setText(Res.getString(R.string.yang, Utils.subZeroAndDot(String.valueOf(dish.price))));//未打折的价格

        // A count of 0 hides both the remove button and the count label; any other count shows
        // both.
        int dishCount = mPlaceOrderManager.getDishCount(dish.dishId);
        if (dishCount == 0) {
            holder.itemDishMinusButton.setVisibility(View.GONE);
            holder.itemDishCountTextView.setVisibility(View.GONE);
        } else {
            holder.itemDishMinusButton.setVisibility(View.VISIBLE);
            holder.itemDishCountTextView.setText("" + dishCount);
            holder.itemDishCountTextView.setVisibility(View.VISIBLE);
        }
        final ViewHolder clickHolder=holder;
        // Listeners are set again on every bind because rows are recycled, so each one holds the
        // position and dish of the current bind. The view id tells the callback which control was
        // tapped.
        holder.itemDishImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null)
                    mCallBack.onClick(position, dish, clickHolder.itemDishImageView.getId());
            }
        });
        holder.itemDishAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null)
                    mCallBack.onClick(position, dish, clickHolder.itemDishAddButton.getId());
            }
        });
        holder.itemDishMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null)
                    mCallBack.onClick(position, dish, clickHolder.itemDishMinusButton.getId());
            }
        });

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

        // The add and remove controls are hidden when the dish is coming soon or its remainder is
        // 0 or less.
        if (dish.isComingSoon > 0 || dish.remainder <= 0) {
            holder.item_dish_operating_LinearLayout.setVisibility(View.GONE);
        } else {
            holder.item_dish_operating_LinearLayout.setVisibility(View.VISIBLE);
        }

        // 即将推出
        if (dish.isComingSoon > 0) {
            holder.comingSoonTextView.setVisibility(View.VISIBLE);
        } else {
            holder.comingSoonTextView.setVisibility(View.GONE);
        }

        // 卖光了
        if (dish.remainder > 0) {
            holder.soldOutTextView.setVisibility(View.GONE);
        } else {
            holder.soldOutTextView.setVisibility(View.VISIBLE);
        }

        // 打了几折
        if (dish.isFree > 0 || dish.discountPrice > 0) {
            holder.itemDishDisCountPriceTextView.setVisibility(View.VISIBLE);
            holder.itemDishDisCountPriceTextView.setText(Res.getString(R.string.yang, Utils.subZeroAndDot(String.valueOf(dish.price))));//设置未打折的价格
            holder.itemDishPriceTextView.setText(Res.getString(R.string.yang, Utils.subZeroAndDot(String.valueOf(dish.discountPrice))));//设置打折后的价格
            holder.itemDishDisCountPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            holder.itemDishDisCountPriceTextView.setVisibility(View.GONE);
            holder.itemDishDisCountPriceTextView.setText(null);
            holder.itemDishPriceTextView.setText(Res.getString(R.string.yang, Utils.subZeroAndDot(String.valueOf(dish.price))));
            // Clearing the flags matters because recycled rows would otherwise keep the
            // strikethrough from an earlier discounted dish.
            holder.itemDishDisCountPriceTextView.getPaint().setFlags(0);
        }
        holder.itemDishPriceTextView.getPaint().setAntiAlias(true);//抗锯齿

        // discountCountdown takes priority; the limit rule's countdown is used only when it is 0
        // and a rule exists.
        long time = dish.discountCountdown;
        if (time == 0 && dish.limitRule != null) {
            time = dish.limitRule.countdown;
        }
        // Seconds are turned into milliseconds and reduced by the shared clock. With a countdown
        // of 90 and passedTime at 30500, finishTime is 59500, so the countdown and the bottom view
        // show. Once passedTime reaches 90000, both are hidden.
        long finishTime = time * 1000 - passedTime;
        holder.countDownTextView.setFinishTime(finishTime);
        if (finishTime > 0) {
            holder.countDownTextView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.VISIBLE);
            holder.countDownTextView.updateTime();
        } else {
            holder.countDownTextView.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.GONE);
        }

        FontUtils.applyTo(convertView);
        return convertView;
    }

    public static class ViewHolder {
        ImageView itemDishImageView;
        ImageView itemDishHotImageView;
        ImageView itemDishNewImageView;
        ImageView itemDishFreeImageView;
        ImageView itemDishSaleImageView;
        TextView itemDishNameTextView;
        TextView itemDishDescriptionTextView;
        TextView itemDishPriceTextView;
        TextView itemDishDisCountPriceTextView;
        TextView itemDishCountTextView;
        ImageButton itemDishMinusButton;
        ImageButton itemDishAddButton;
        View item_dish_operating_LinearLayout;
        TextView soldOutTextView;
        TextView comingSoonTextView;
        CountDownTextView countDownTextView;
        View bottomView;
    }

    /**
     * Plain flag with a getter and setter; nothing in this adapter reads it.
     */
    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean full) {
        isFull = full;
    }
}
