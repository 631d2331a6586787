/*
 * Previews the image file from the extra_path extra alongside a horizontal row of filter names,
 * and returns a re-saved copy. HAdapter backs the row with a string-array resource. Tapping
 * position 0 reloads the unfiltered image; any other position decodes the file again and passes
 * that position to BitmapFilter.changeStyle. Decoding and filtering run in the background, and
 * setImage shows the result on the UI thread. The confirm menu action saves the displayed bitmap
 * and finishes with RESULT_OK and the new path under the same extra key.
 */
package com.jalralor.snacks.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.Ragnarok.BitmapFilter;

import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.utils.ImageUtils;
import com.jalralor.snacks.utils.ViewUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_image_filter)
public class ImageFilterActivity extends PinBaseActivity {

    /**
     * The same key carries the input path in the launching Intent and the output path in the
     * result Intent.
     */
    public static final String EXTRA_PATH = "extra_path";

    @ViewById(R.id.listView)
    HListView mHListView;

    @ViewById(R.id.shareImageView)
    ImageView mImageView;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @Extra(EXTRA_PATH)
    String mPath;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_filter_menu, menu);

        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_filter);
        View menuActionView = MenuItemCompat.getActionView(menuCouponItem);
        TextView menuText = (TextView) menuActionView.findViewById(R.id.menu_text);
        menuText.setText(ViewUtils.getTypeFaceString("确定"));
        menuCouponItem.setVisible(true);

        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @AfterViews
    void init() {
        setTitle("图片美化");
        mHListView.setAdapter(new HAdapter());
        mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every filter starts from a fresh decode of mPath, so styles replace one another
                // rather than stack.
                if (i == 0) {
                    initImage();
                } else {
                    // The spinner started here is stopped in setImage; position 0 starts none.
                    mPullToRefreshLayout.setRefreshing(true);
                    filterImage(i);
                }
            }
        });
        initImage();
        // The pull listener is empty; the layout only shows progress.
        ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(new int[]{0}).listener(
                new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                }).setup(mPullToRefreshLayout);
    }

    @Background
    void filterImage(int i) {
        int degree = ImageUtils.readPictureDegree(mPath);
        Bitmap bm = ImageUtils.compressImageFromFile(mPath);
        if (degree > 0) {
            bm = ImageUtils.rotaingImageView(degree, bm);
        }
        Bitmap bitmap = BitmapFilter.changeStyle(bm, i);
        setImage(bitmap);
    }

    @Background
    void initImage() {
        int degree = ImageUtils.readPictureDegree(mPath);
        Bitmap bm = ImageUtils.compressImageFromFile(mPath);
        if (degree > 0) {
            bm = ImageUtils.rotaingImageView(degree, bm);
        }
        setImage(bm);
    }

    @UiThread
    void setImage(Bitmap bitmap) {
        mPullToRefreshLayout.setRefreshing(false);
        mImageView.setImageBitmap(bitmap);
    }


    @Background
    void save() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.setRefreshing(true);
            }
        });
        String path = ImageUtils.saveBitmap(((BitmapDrawable) mImageView.getDrawable()).getBitmap());
        saveSuccess(path);
    }

    @UiThread
    void saveSuccess(String path) {
        mPullToRefreshLayout.setRefreshing(false);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PATH, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class HAdapter extends BaseAdapter {

        String[] array = Res.getStringArray(R.array.image_filter_array);

        @Override
        public int getCount() {
            return array.length;
        }

        @Override
        public String getItem(int i) {
            return array[i];
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0; the click listener uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled view when one is given and inflates item_share_order only for
            // new rows.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_share_order, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.itemShareTextView);
            textView.setText(getItem(i));
            return view;
        }
    }
}
