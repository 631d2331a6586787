/*
 * Lets the user pick a delivery address on a map and checks it against the server's delivery
 * coverage. Every camera move reverse-geocodes the map centre into llp and address and replays the
 * pin animation. Tapping the text button or the marker snippet copies that point into
 * mSelectAddressLocation and sends it to /is_coverage, whose answer sets a Boolean tag on the
 * address field. Typing fetches input tips for the located city, and picking a tip feeds the same
 * path. The confirm menu item reads the tag: a covered point is saved as the default or handed to
 * CompleteAddressFragment, while an uncovered one offers the /undo_coverage request.
 */
package com.jalralor.snacks.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.jalralor.libs.amap.AMapLocationHelper;
import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.AddressInfoAdapter;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.AmapPoint;
import com.jalralor.snacks.entity.AmapPolygon;
import com.jalralor.snacks.entity.Coverage;
import com.jalralor.snacks.event.CompleteAdressEvent;
import com.jalralor.snacks.event.DefaultAddressChangeEvent;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.MapUtils;
import com.jalralor.snacks.view.dialog.MyDialog2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_map_search_address)
public class MapFragment extends PinBaseFragment implements LocationSource,
        AMap.OnMarkerDragListener, AMap.OnMarkerClickListener,
        AMap.OnCameraChangeListener, AMap.InfoWindowAdapter, View.OnClickListener {

    /**
     * Fetched from mapView once, on the first onCreateView, and kept afterwards together with
     * mapLayout.
     */
    private AMap aMap;
    /**
     * Inflated on the first onCreateView only. Later calls return the same tree, so views and
     * listeners built there survive view recreation.
     */
    private View mapLayout;

    /**
     * The point the confirm button acts on; null means there is no usable choice. setAddress and
     * the default prefill set it, while user typing and the delete button clear it.
     */
    private LatLonPoint mSelectAddressLocation;

    // 是否是第一次定位
    private boolean isFirst = true;
    // 是否改变输入框文字
    private boolean isSetText = false;

    public static final int POSITION = 0;

    //获取地址输入提示
    private List<Tip> mTipsList;

    /**
     * Found by findViewById inside mapLayout rather than injected, because the layout is inflated
     * by hand in onCreateView.
     */
    MapView mapView;

    /**
     * Besides the text, its tag carries the coverage result for the current selection: TRUE for
     * covered, FALSE for not covered, and null while unchecked.
     */
    AutoCompleteTextView address_textView;

    /**
     * Coverage banner. afterCheck shows it with the ok or the out-of-range colour and text, and it
     * is hidden whenever the selection is cleared.
     */
    TextView tip_textiew;

    Marker marker;
    MarkerOptions markerOption;

    /**
     * Latest candidate point. Each camera move, tip pick or saved-address pick overwrites it, and
     * setAddress copies it into mSelectAddressLocation.
     */
    LatLonPoint llp;
    //点击坐标或选择的地址信息
    String address;
    //获取城市编码
    String city_code;
    /**
     * Taken together with city_code from the first location fix and sent in
     * DefaultAddressChangeEvent. city_code also limits input tips to that city.
     */
    private String city_name;

    /**
     * Visible only while the address field holds text.
     */
    ImageView delete_imageView;

    @Bean
    UserManager userManager;

    /**
     * Built from the fetched list in updateAddressList; item clicks read entries back through it.
     */
    AddressInfoAdapter mAddressInfoAdapter;

    List<AddressInfo> list;

    /**
     * Chooses the mode. When true, confirming saves the default address and finishes, the saved
     * address list is shown, and a covered cached default is prefilled. When false, confirming
     * opens CompleteAddressFragment.
     */
    @FragmentArg
    public boolean isSelectDefault;

    /**
     * The pin is a plain view, not an AMap marker; drawMarkers only animates it and never moves it
     * on the map.
     */
    @ViewById
    ImageView marker_imageView;

    @ViewById
    ImageView locationBtn;

    @ViewById
    LinearLayout addressListLinear;

    @ViewById
    ListView addressListView;

    /**
     * Label beside the pin. It is hidden while the camera moves and scaled in after the pin
     * animation ends.
     */
    @ViewById
    TextView marker_shape_textView;

    /**
     * Source of the cached default address, its point, the in-coverage flag and the user's address
     * list.
     */
    @Bean
    AddressManager mAddressManager;

    /**
     * Lazily creates a single shared MapFragment_. Every call after the first returns that same
     * object, with its kept layout and selection state.
     */
    public static Fragment newInstance() {
        if (fragment == null) {
            synchronized (MapFragment.class) {
                if (fragment == null) {
                    fragment = new MapFragment_();
                }
            }
        }
        return fragment;
    }

    private static MapFragment fragment = null;

    //定位对象
    private AMapLocationClient mlocationClient;

    //定位信息监听器
    private AMapLocationHelper.MyLisnter myLisner = new AMapLocationHelper.MyLisnter() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Routes the helper's fixes into the fragment's own onLocationChanged, which feeds
            // both the blue dot and the first-fix centring.
            MapFragment.this.onLocationChanged(aMapLocation);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, so the map is not covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle("选择地址");
        addMenuItem("确定", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Reached after typing, after the delete button, or before any pick. The toast is
                // shown and the click is consumed.
                if (mSelectAddressLocation == null) {
                    ToastUtils.showFailureToast("地址无效");
                    return true;
                }


                // The tag is a Boolean set only by afterCheck, by the default-address branch in
                // onCreateView and by the delete button, and cleared by setAddress. Comparing
                // against Boolean.valueOf(true) by reference works because Boolean.valueOf returns
                // the shared cached instance for true. A null tag, meaning coverage was never
                // checked, falls to the out-of-range dialog.
                if (Boolean.valueOf(true) == address_textView.getTag()) {
                    // Default mode: the field text and point are cached as the default with the
                    // in-coverage flag set, the city from the first fix is broadcast, and the
                    // screen closes.
                    if (isSelectDefault) {
                        mAddressManager.saveLocationToCache(address_textView.getText().toString(), mSelectAddressLocation.getLatitude(), mSelectAddressLocation.getLongitude());
                        mAddressManager.saveIsInCoverage(true);
                        EventBusUtils.post(new DefaultAddressChangeEvent(city_code, city_name));
                        finish();
                    } else {
                        // The text goes under the key "address" and the point under "location".
                        // This screen stays open until a CompleteAdressEvent reaches
                        // onEventMainThread.
                        Bundle args = new Bundle();
                        args.putString("address", address_textView.getText().toString());
                        args.putParcelable("location", mSelectAddressLocation);
                        CompleteAddressFragment fragment = CompleteAddressFragment_.builder().build();
                        fragment.setArguments(args);
                        fragment.showAsActivity();
                    }
                } else {

                    // Shown both for a checked, uncovered point and for one whose check never
                    // answered.
                    final MyDialog2 dialog2 = new MyDialog2(getActivity(), "查询地址不在配送范围内", "朕要吃夜宵, 赶快覆盖这里");
                    dialog2.setClicklistener(new MyDialog2.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            // Sends the current selection to /undo_coverage in the background,
                            // then closes the dialog. Cancel leaves everything as it is.
                            undoCoverage(mSelectAddressLocation);
                            dialog2.dismiss();
                        }

                        @Override
                        public void doCancel() {
                        }
                    });

                    dialog2.show();

                }
                return false;
            }
        });
        // Builds views and listeners only on the first call. The else branch reuses the kept tree.
        if (mapLayout == null) {
            Log.i("sys", "MF onCreateView() null");
            mapLayout = inflater.inflate(R.layout.frag_map_search_address, null);
            mapView = (MapView) mapLayout.findViewById(R.id.mapView);
            // On finger-up, if the inherited isShouldHideInput check accepts the focused view and
            // the touch, the keyboard is hidden and the event consumed. Otherwise false lets the
            // map handle the gesture.
            mapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        View focus = getActivity().getCurrentFocus();
                        if (isShouldHideInput(focus, event)) {
                            hideSoftInput(focus.getWindowToken());
                            return true;
                        }
                    }
                    return false;
                }
            });
            address_textView = (AutoCompleteTextView) mapLayout.findViewById(R.id.address_textView);
            delete_imageView = (ImageView) mapLayout.findViewById(R.id.delete_imageView);
            address_textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    Log.d("result", "afterTextChanged" + " " + isSetText);
                    // Empty text only hides the delete button and starts no tip search. This also
                    // covers the delete button's setText("").
                    if (s.length() == 0) {
                        delete_imageView.setVisibility(View.GONE);

                    } else {
                        delete_imageView.setVisibility(View.VISIBLE);

                        // Text set by code (setAddress or a tip pick) raises isSetText first. The
                        // flag is consumed here, so that text starts no search and keeps the
                        // location, while the next user edit searches again.
                        if (isSetText) {
                            isSetText = false;
                        } else {

                            // A user edit invalidates the chosen point. The tag is left alone, but
                            // a null location already blocks the confirm button.
                            mSelectAddressLocation = null;
                            tip_textiew.setVisibility(View.GONE);

                            String newText = s.toString().trim();

                            // Asynchronous search limited to city_code. On rCode 1000 the tips
                            // replace mTipsList and the dropdown adapter. Both are built from the
                            // same tipList in order, so dropdown positions index mTipsList
                            // directly.
                            Inputtips inputTips = new Inputtips(App.get(),
                                    new Inputtips.InputtipsListener() {

                                        @Override
                                        public void onGetInputtips(List<Tip> tipList,
                                                                   int rCode) {
                                            Log.d("result", "rcode = " + rCode);
                                            if (rCode == 1000) {// 正确返回
                                                mTipsList = tipList;
                                                List<String> listString = new ArrayList<String>();
                                                for (int i = 0; i < tipList.size(); i++) {
                                                    listString.add(tipList.get(i).getName());
                                                }
                                                ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                                                        App.get(),
                                                        R.layout.route_inputs, listString);
                                                address_textView
                                                        .setAdapter(aAdapter);
                                                aAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });

                            // Any exception from the query is only printed, and the dropdown keeps
                            // its previous tips.
                            try {
                                inputTips.setQuery(new InputtipsQuery(newText, city_code));
                                inputTips.requestInputtipsAsyn();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            address_textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // A tip without coordinates is no address: the confirm button keeps refusing.
                    if (mTipsList.get(position).getPoint() == null) {
                        return;
                    }
                    // Raised before setAddress's own setText, so the watcher keeps the tip's
                    // point.
                    isSetText = true;
                    // Both the point and the name come from the tip, then setAddress selects them
                    // and starts the coverage check.
                    llp = mTipsList.get(position).getPoint();
                    address = mTipsList.get(position).getName();
                    setAddress();
                }
            });

            tip_textiew = (TextView) mapLayout.findViewById(R.id.tip_textView);


            // A cached default already known to be covered is prefilled with a TRUE tag, so it can
            // be confirmed without a new check.
            if (isSelectDefault && mAddressManager.getIsInCoverage()) {
                address_textView.setText(mAddressManager.getDefaultAddress());
                address_textView.setTag(Boolean.valueOf(true));

                // Assigned after setText. The watcher fires inside setText without isSetText, so
                // it clears the location and hides the banner; these lines restore both.
                mSelectAddressLocation = mAddressManager.getDefaultPoint();

                tip_textiew.setVisibility(View.VISIBLE);
            }

            // Resets to an unchecked, empty selection with a FALSE tag, so confirming shows the
            // toast until a new point is picked.
            delete_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectAddressLocation = null;
                    address_textView.setText("");
                    address_textView.setTag(Boolean.valueOf(false));
                    tip_textiew.setVisibility(View.GONE);
                }
            });


            // Passes the saved state to the MapView before the map is fetched from it.
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
            }

        } else {
            // A view can have only one parent, so the reused tree is detached from its old
            // container before it is returned again.
            if (mapLayout.getParent() != null) {
                ((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
            }
        }

        // Runs on every onCreateView, first or reused: listeners are re-set, locating restarts,
        // and the coverage polygons are fetched again.
        FontUtils.applyTo(mapLayout);
        aMap.setOnCameraChangeListener(this);
        aMap.setInfoWindowAdapter(this);
        setUpMap();
        getBranchList();
        // Saved addresses are loaded only for a logged-in user choosing a default.
        if (isSelectDefault && userManager.isLoggedIn()) {
            getAddressList();
        }

        return mapLayout;
    }

    /**
     * On IOException the error is handled and updateAddressList is never called, so the list stays
     * hidden.
     */
    @Background
    public void getAddressList() {

        try {
            list = mAddressManager.getmAddressList();
            updateAddressList(list);
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * An empty list leaves the panel as it is. Up to 3 entries wrap their content. More entries
     * cap the panel at 200 dp, so 5 entries scroll inside 200 dp.
     */
    @UiThread
    public void updateAddressList(List<AddressInfo> list) {

        if (list.size() > 0) {
            addressListLinear.setVisibility(View.VISIBLE);
            mAddressInfoAdapter = new AddressInfoAdapter(list);
            addressListView.setAdapter(mAddressInfoAdapter);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addressListLinear.getLayoutParams();
            if (list.size() <= 3) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = Dimen.dp2pixel(200);
            }
            addressListLinear.setLayoutParams(params);
        }

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry's coordinates are reverse-geocoded to get a name, and the result is
                // checked for coverage. The loading dialog opened here is closed on failure below
                // or by checkOrigialCoverage's finally.
                AddressInfo addressInfo = mAddressInfoAdapter.getItem(i);

                llp = new LatLonPoint(addressInfo.geoLat, addressInfo.geoLng);

                showLoadingDialog();
                GeocodeSearch geocoderSearch = new GeocodeSearch(App.get());
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        // 1000 is the success code; anything else ends with a network-error toast.
                        if (i != 1000) {
                            dismissLoadingDialog();
                            ToastUtils.showFailureToast(R.string.toast_network_error);
                            return;
                        }
                        // The name is township plus neighborhood, not the full formatted address.
                        address = regeocodeResult.getRegeocodeAddress().getTownship()+regeocodeResult.getRegeocodeAddress().getNeighborhood();
                        checkOrigialCoverage(address, llp);
                    }
                });

                // Searches within 200 metres of the point, with the point given in AMap's own
                // coordinate type.
                RegeocodeQuery query = new RegeocodeQuery(llp, 200, "autonavi");
                geocoderSearch.getFromLocationAsyn(query);

            }
        });
    }

    /**
     * Makes the fragment the map's location source, so the map calls activate and deactivate. The
     * built-in location button is hidden because locationBtn runs doLocation instead.
     */
    private void setUpMap() {
        // 自定义系统定位小蓝点
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMarkerClickListener(this);
        //定位
        doLocation();
    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.i("sys", "mf onResume");
        super.onResume();
        // MapView needs the host's lifecycle forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy each pass theirs on.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        Log.i("sys", "mf onPause");
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("sys", "mf onSaveInstanceState");
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        Log.i("sys", "mf onDestroy");
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Each fix goes to the map's blue-dot listener. Only the first fix after isFirst is set takes
     * the city, replays the pin, centres at zoom 14 and calls onCameraChangeFinish directly, so
     * the centre gets an address and pin.
     */
    public void onLocationChanged(AMapLocation aLocation) {
        Log.d("result", "alocation" + aLocation.getLongitude() + "," + aMap.getMaxZoomLevel() + "," + aMap.getMinZoomLevel());
        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);// 显示系统小蓝点

        }

        if (isFirst) {
            city_code = aLocation.getCityCode();
            city_name = aLocation.getCity();
            LatLng latlng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());

            drawMarkers(new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude()));

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 14);
            aMap.moveCamera(cameraUpdate);
            onCameraChangeFinish(aMap.getCameraPosition());
            isFirst = false;
        }


    }

    /**
     * Supplied by the map through activate. doLocation passes the stored one back into activate.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * 激活定位
     */

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's listener, then registers myLisner with the shared helper and starts it.
        mListener = onLocationChangedListener;
        AMapLocationHelper aMapLocationHelper = AMapLocationHelper.getInstance(App.get());
        aMapLocationHelper.setMyLisnter(myLisner);
        aMapLocationHelper.activate();
    }

    /**
     * 停止定位
     */

    @Override
    public void deactivate() {
        // Gives the helper a null listener, so its fixes no longer reach this fragment.
        AMapLocationHelper.getInstance(App.get()).setMyLisnter(null);
    }


    /**
     * The llp argument is not read. The label is hidden and any running animation on it is
     * cleared, then the pin rises over 300 ms from half its own height below its place. The label
     * is scaled in when the pin lands.
     */
    public void drawMarkers(LatLonPoint llp) {

        marker_shape_textView.clearAnimation();
        marker_shape_textView.setVisibility(View.GONE);

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                marker_imageView.setVisibility(View.VISIBLE);
                marker_shape_textView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showMarkerTextView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        marker_imageView.startAnimation(animation);
    }

    public void showMarkerTextView() {
        // Width grows from 0 to full while height stays, pivoting at 10% of the width and half the
        // height. The label opens sideways from near its left edge over 300 ms.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                marker_shape_textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        marker_shape_textView.startAnimation(animation);

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    // 拖拽结束时执行
    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // False keeps the map's default marker-click behaviour.
        return false;
    }

    /**
     * Fires during movement. Each position starts its own reverse-geocode search, so address and
     * the pin reflect whichever result arrives last, not necessarily the final position.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        marker_shape_textView.setVisibility(View.GONE);

        llp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);

        GeocodeSearch geocoderSearch = new GeocodeSearch(App.get());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                address = MapUtils.getAddressName(regeocodeResult);
                // The pin animates from the point echoed back in the query, not from llp, which
                // may have moved on. A failed search may bring no result.
                if (regeocodeResult != null) {
                    drawMarkers(regeocodeResult.getRegeocodeQuery().getPoint());
                }


            }
        });

        RegeocodeQuery query = new RegeocodeQuery(llp, 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        llp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);

        GeocodeSearch geocoderSearch = new GeocodeSearch(App.get());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                address = MapUtils.getAddressName(regeocodeResult);
                if (regeocodeResult != null) {
                    drawMarkers(regeocodeResult.getRegeocodeQuery().getPoint());
                }
            }
        });

        RegeocodeQuery query = new RegeocodeQuery(llp, 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);

    }


    /**
     * 监听自定义info窗口的infowindow事件回调
     */
    @Override
    public View getInfoWindow(Marker marker) {

        View infoWindow = getActivity().getLayoutInflater().inflate(
                R.layout.custom_info_window, null);

        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 监听自定义info contents事件回调
     */
    @Override
    public View getInfoContents(Marker marker) {

        View infoContent = getActivity().getLayoutInflater().inflate(
                R.layout.custom_info_contents, null);

        render(marker, infoContent);
        return infoContent;
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {

        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText
                    .length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
            titleUi.setVisibility(View.GONE);
        }

        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, snippetText
                    .length(), 0);
            snippetUi.setTextSize(11);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
        snippetUi.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the snippet id is handled; other ids do nothing.
        switch (view.getId()) {
            case R.id.snippet:
                setAddress();
                break;
        }
    }

    @Click(R.id.text_btn)
    void setAddress() {
        // llp is the last centre or the picked tip. isSetText is set before setText so the watcher
        // keeps this location. The new point is unchecked (tag null) until afterCheck answers.
        mSelectAddressLocation = llp;
        address_textView.setTag(null);
        isSetText = true;
        address_textView.setText(address);
        // Checks the copied point, so a camera move that later changes llp does not change what is
        // checked.
        checkCoverage(mSelectAddressLocation);
    }

    @Click(R.id.locationBtn)
    void doLocation() {
        // The next fix is treated as first again, so it recentres the map. activate re-registers
        // with the helper and restarts it.
        isFirst = true;
        activate(mListener);
    }

    /**
     * Closes this picker once a CompleteAdressEvent is delivered on the main thread.
     */
    public void onEventMainThread(CompleteAdressEvent event) {
        finish();
    }

    /**
     * On IOException the error is handled and afterCheck never runs. The tag stays null and the
     * banner unchanged, so confirming leads to the out-of-range dialog.
     */
    @Background
    void checkCoverage(LatLonPoint latLonPoint) {
        try {
            Coverage coverage = new Request().path("/is_coverage").param("lat", latLonPoint.getLatitude()).param("lng", latLonPoint.getLongitude()).parseAs(Coverage.class);
            afterCheck(coverage, latLonPoint);
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }
    }

    @UiThread
    void afterCheck(Coverage coverage, LatLonPoint latLonPoint) {
        // The banner is shown for either result, with colour and text chosen below.
        tip_textiew.setVisibility(View.VISIBLE);
        // coverage_status 1 means covered. Any other value (0 not covered, 2 in no city) marks the
        // address out of range, and confirming then offers the undo_coverage request instead.
        if (coverage.coverage_status == 1) {
            address_textView.setTag(Boolean.valueOf(true));
            tip_textiew.setBackgroundColor(Res.getColor(R.color.address_ok));
            tip_textiew.setText(Res.getString(R.string.address_ok_text));
        } else {
            address_textView.setTag(Boolean.valueOf(false));
            tip_textiew.setBackgroundColor(Res.getColor(R.color.address_error));
            tip_textiew.setText(Res.getString(R.string.address_outof_range_text));
        }


    }

    /**
     * The finally block closes the loading dialog opened by the list click, whether the request
     * succeeded or failed.
     */
    @Background
    void checkOrigialCoverage(String selectAddr, LatLonPoint latLonPoint) {
        try {
            showLoadingDialog();
            Coverage coverage = new Request().path("/is_coverage").param("lat", latLonPoint.getLatitude()).param("lng", latLonPoint.getLongitude()).parseAs(Coverage.class);
            afterOriginalCheck(coverage, latLonPoint, selectAddr);
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Covered: the same saving, event and finish as the default confirm branch, but with the
     * reverse-geocoded name and the list entry's point. Uncovered: only a toast, and the field and
     * tag stay as they are.
     */
    @UiThread
    public void afterOriginalCheck(Coverage coverage, LatLonPoint latLonPoint, String selectAddress) {
        if (coverage.coverage_status == 1) {
            mAddressManager.saveLocationToCache(selectAddress, latLonPoint.getLatitude(), latLonPoint.getLongitude());
            mAddressManager.saveIsInCoverage(true);
            EventBusUtils.post(new DefaultAddressChangeEvent(city_code, city_name));
            finish();
        } else {
            ToastUtils.showFailureToast("不在配送范围内");
        }


    }

    /**
     * /coverage_range returns an array of rings, each an array of points; failures are printed and
     * handled, and no polygons are drawn.
     */
    @Background
    void getBranchList() {

        try {
            AmapPoint[][] serverBranch = new Request().path("/coverage_range").parseAs(AmapPoint[][].class);
            after(serverBranch);
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Each ring is converted to map coordinates, and empty rings are skipped. Eight hex digits in
     * parseColor are read as alpha, red, green, blue, so 0xB1 = 177 of 255 opacity on a grey fill
     * with a 1-pixel blue outline.
     */
    @UiThread
    void after(AmapPoint[][] serverBranch) {

        for (int i = 0; i < serverBranch.length; i++) {
            PolygonOptions mPolygonOptions = new PolygonOptions();
            List<LatLng> list;
            list = AmapPolygon.convert(serverBranch[i]);
            if (list.size() > 0) {
                mPolygonOptions.addAll(list);
                aMap.addPolygon(mPolygonOptions.fillColor(Color.parseColor("#B1B1B1B1")).strokeColor(Color.BLUE).strokeWidth(1));

            }

        }

    }

    /**
     * Posts the point to /undo_coverage. The success toast appears only when the post returns
     * without IOException; a failure is handled instead.
     */
    @Background
    void undoCoverage(final LatLonPoint latLonPoint) {

        try {
            Request request = new Request();
            request.path("/undo_coverage").param("lat", latLonPoint.getLatitude()).param("lng", latLonPoint.getLongitude()).post();
            // This runs on a background thread, so the toast is posted to the UI thread, through
            // the app, which is there even after the fragment has detached.
            App.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showSuccessToast("小夜猫已收到您的指令");
                }
            });

        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }

    }


}
