/*
 * Lets the user pick a delivery address on a map and save it to the server. On open, it asks for
 * the device location once, reverse-geocodes the first fix into the address field, centres the map
 * and draws a marker. The user can also type an address and search, or drag a long-press marker;
 * each of these refreshes the coordinate fields, lat/lng and the address. isAddressChanged marks
 * text edits not yet geocoded, so submit geocodes first while it is set. Otherwise submit rejects
 * empty or duplicate addresses, sends the address with uid, city and coordinates through
 * AddAddrTask, and on success returns the fields and the new address id to the caller.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.PreferenceKey;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.AddAddrTask;
import com.nordelix.soyaosong.util.Logger;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.tencent.tencentmap.mapsdk.map.MapController;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OnInforWindowClickListener;
import com.tencent.tencentmap.mapsdk.map.OnMapLongPressListener;
import com.tencent.tencentmap.mapsdk.map.OnMarkerDragedListener;
import com.tencent.tencentmap.mapsdk.map.OnMarkerPressListener;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 添加地址页面
 */
public class AddressActivity extends MapActivity implements View.OnClickListener, OnMarkerDragedListener, OnMarkerPressListener,
        OnInforWindowClickListener {
    /**
     * Used as the request code in RunActivity and as the result code on success, so the caller can
     * match on either.
     */
    public static final int ADDRESS_RESULT_OK = 3104;
    private Marker markerLongPress;
    private LinearLayout lrt_go_back;
    private Button lrt_address_submit;
    private EditText lrt_address_lat, lrt_address_lon;
    private EditText add_address_ET;
    private ImageButton address_search;
    private MapView tencentmap_view;
    private MapController mapController;
    private TencentSearch api;
    private TencentLocationManager locationManager;
    private TencentLocationListener listener;
    private String address, lat, lng;
    /**
     * True while the address text has changes that no geocode has resolved yet; submit reads it to
     * decide between saving and geocoding.
     */
    private Boolean isAddressChanged = false;
    /**
     * Static so RunActivity can hand the caller's current address list to the new instance before
     * it exists; checkNewAddress reads each map's "address" entry.
     */
    private static List<Map<String, Object>> addrItemList;

    /**
     * Stores the list first, because onCreate and later checks read it from the static field.
     */
    public static void RunActivity(Activity parentActivity, List<Map<String, Object>> addrItemList) {
        AddressActivity.addrItemList = addrItemList;
        Intent intent = new Intent(parentActivity, AddressActivity.class);
        parentActivity.startActivityForResult(intent, ADDRESS_RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity);
        init();
    }

    private void init() {
        lrt_address_submit = (Button) findViewById(R.id.lrt_address_submit);
        tencentmap_view = (MapView) findViewById(R.id.lrt_tencentmap_view);
        lrt_address_lat = (EditText) findViewById(R.id.lrt_address_lat);
        lrt_address_lon = (EditText) findViewById(R.id.lrt_address_lon);
        add_address_ET = (EditText) findViewById(R.id.add_address_ET);
        address_search = (ImageButton) findViewById(R.id.address_search);
        lrt_address_submit.setOnClickListener(this);
        lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
        lrt_go_back.setOnClickListener(this);
        address_search.setOnClickListener(this);

        // Starts location updates; the first fix recentres the map and fills in the address.
        initLocation();
        api = new TencentSearch(this);

        mapController = tencentmap_view.getController();// 地图控制器，可以用来操作地图中心点、改变缩放层级等等
        // Zoom 11 holds until a fix or a search moves the view to zoom 15.
        mapController.setZoom(11);// 设置地图缩放的层级

        mapController.setOnMarkerClickListener(this);// 设置一个marker点击事件
        mapController.setOnMarkerDragListener(this);// 设置一个marker拖动事件
        mapController.setOnInforWindowClickListener(this);// 设置一个标准气泡点击事件
        // A long press places a draggable marker; when a drag ends, onMarkerDragEnd
        // reverse-geocodes the new position.
        mapController.setOnMapLongPressListener(mapLongPressListener);// 长按地图放置可拖动的marker

        add_address_ET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change sets the flag, including setText from a geocode result, so geocode
                // callbacks must clear it afterwards.
                isAddressChanged = true;
            }
        });
    }

    private void initLocation() {
        TencentLocationRequest request = TencentLocationRequest.create();
        locationManager = TencentLocationManager.getInstance(this);
        listener = new TencentLocationListener() {
            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }

            // Only the first fix is used: it geocodes and recentres, then unregisters so later
            // fixes cannot move away from a point the user has chosen.
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                Logger.i("AddressActivity", location.getLatitude() + "," + location.getLongitude());

                // GeoPoint takes microdegrees, so latitude 38.04 becomes 38040000.
                GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));

                // Coordinates are narrowed to float here, and those float values become the stored
                // lat/lng strings.
                geo2Address((float) location.getLatitude(), (float) location.getLongitude());
                mapController.setCenter(point);
                mapController.setZoom(15);

                removeLocationListener();
            }
        };
        locationManager.requestLocationUpdates(request, listener);
    }

    private void removeLocationListener() {
        locationManager.removeUpdates(listener);
    }

    @Override
    protected void onDestroy() {
        // A screen left before its first fix stops listening.
        removeLocationListener();
        super.onDestroy();
    }

    private void geo2Address(final float lat, final float lng) {
        // The coordinate fields and lat/lng update before the lookup, so if the lookup fails the
        // new coordinates sit beside the old address text.
        lrt_address_lat.setText("" + lat);
        lrt_address_lon.setText("" + lng);

        this.lat = String.valueOf(lat);
        this.lng = String.valueOf(lng);

        // 设置get请求的参数
        Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat(lat).lng(lng));

        // get请求，只需要传context，param和HttpResponseListener对象就可以了
        api.geo2address(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
                // A null object or result leaves the text and marker unchanged, but the flag below
                // is still cleared.
                if (object != null) {
                    Geo2AddressResultObject oj = (Geo2AddressResultObject) object;

                    if (oj.result != null) {
                        Logger.i("AddressActivity", oj.result.address);
                        add_address_ET.setText(oj.result.address);

                        address = oj.result.address;
                        addMarker(lat, lng, oj.result.address);
                    }
                }

                // Cleared after setText, whose watcher has just set it true, so a reverse-geocoded
                // address counts as unchanged.
                isAddressChanged = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    private void address2geo() {
        // This local api hides the field of the same name; address is final so the callback can
        // pass it to addMarker.
        TencentSearch api = new TencentSearch(this);
        final String address = "" + add_address_ET.getText();

        // Blank or whitespace-only text gets a toast and sends no request.
        if (address.trim().length() < 1) {
            SDK.getInstance().showToast(AddressActivity.this, "请填写地址");
        } else {
            // 设置get请求的参数
            Address2GeoParam param = new Address2GeoParam().address(address).region("中国");

            // get请求，只需要传context，param和HttpResponseListener对象就可以了
            api.address2geo(param, new HttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
                    if (object != null) {
                        Address2GeoResultObject oj = (Address2GeoResultObject) object;

                        if (oj.result != null) {
                            // The lookup's coordinates replace lat/lng and the coordinate fields,
                            // while the typed text stays as entered and becomes the marker's
                            // snippet.
                            float lat = oj.result.location.lat;
                            float lng = oj.result.location.lng;

                            lrt_address_lat.setText("" + lat);
                            lrt_address_lon.setText("" + lng);
                            AddressActivity.this.lat = String.valueOf(lat);
                            AddressActivity.this.lng = String.valueOf(lng);
                            Logger.i("AddressActivity", oj.result.location.toString());
                            GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
                            mapController.setCenter(point);
                            mapController.setZoom(15);

                            addMarker(lat, lng, address);

                            // The flag is cleared only on a non-null result; an empty or failed
                            // lookup leaves it set, so the next submit geocodes again instead of
                            // saving.
                            isAddressChanged = false;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure, coordinates and the flag keep their previous values.
                    SDK.getInstance().showToast(AddressActivity.this, "网络错误");
                }
            });
        }
    }

    /**
     * Draws the point as the only overlay: clearAllOverlays drops the previous address marker
     * first, so repeated searches don't pile up markers.
     */
    private void addMarker(final float lat, final float lng, final String address) {
        // 在地图上添加一个marker点
        GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
        Drawable marker = getResources().getDrawable(R.drawable.dress_big);

        // SDK封装的是一个图层的概念，用户可以向图层中添加任意个标志点，然后以图层为单位进行展现、隐藏等操作
        // Marker的增加、删除以item为单位
        OverlayItem oiDrag = new OverlayItem(point, "地址", address, marker);

        tencentmap_view.clearAllOverlays();
        tencentmap_view.add(oiDrag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lrt_go_back:
                finish();
                break;

            case R.id.address_search:
                SDK.getInstance().hideKeyBoard(this);

                address2geo();
                break;

            case R.id.lrt_address_submit:
                // Edited text is geocoded instead of saved, and the user has to submit again once
                // it resolves.
                if (isAddressChanged) {
                    SDK.getInstance().showToast(this, "地址有变更，正在重新定位！");
                    address2geo();
                    break;
                }

                if (add_address_ET.getText() == null
                        || "".equals(add_address_ET.getText().toString().trim())) {
                    SDK.getInstance().showToast(this, "请填写地址！");
                    break;
                }

                // Duplicates are found by exact, case-sensitive comparison of the trimmed text
                // against each stored address.
                if (!checkNewAddress(add_address_ET.getText().toString().trim())) {
                    SDK.getInstance().showToast(this, "此地址已存在！");
                    break;
                }

                AddAddrTask addAddr = new AddAddrTask(AddressActivity.this, true,
                        new AddAddrTask.AddAddrTaskListener() {

                            @Override
                            public void onFinished(String result) {
                                // A null result means the request returned nothing; a parsed
                                // status with succeed equal to 1 counts as saved, and any other
                                // status shows the server's error_desc.
                                if (result != null) {
                                    ResponseResult res = JSONToModel.getResult(result);
                                    if (res != null) {
                                        if (res.getStatus() != null && res.getStatus().getSucceed() == 1) {
                                            try {
                                                Intent intent = new Intent();
                                                Bundle b = new Bundle();
                                                // The result Bundle carries the text of the address
                                                // and coordinate fields plus address_id from the
                                                // result's useraddr object; if a key is missing, the
                                                // exception shows a load failure and the screen
                                                // stays open.
                                                b.putString("address", add_address_ET.getText().toString());
                                                b.putString("lat", lrt_address_lat.getText().toString());
                                                b.putString("lng", lrt_address_lon.getText().toString());
                                                b.putString("id", res.getResult().getJSONObject("useraddr")
                                                        .getString("address_id"));

                                                intent.putExtras(b);

                                                setResult(ADDRESS_RESULT_OK, intent);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                SDK.getInstance().showToast(AddressActivity.this, "加载失败");
                                            }
                                        } else {
                                            SDK.getInstance().showToast(AddressActivity.this,
                                                    res.getStatus().getError_desc());
                                        }
                                    } else {
                                        SDK.getInstance().showToast(AddressActivity.this, "加载失败");
                                    }
                                } else {
                                    SDK.getInstance().showToast(AddressActivity.this, "网络错误");

                                }
                            }
                        });

                // Argument order is uid, city id (SJZ_CITY_ID if none is stored), the untrimmed
                // address text, lat and lng; lat and lng come from the last geocode and are null
                // if none has run.
                addAddr.execute(new String[] {
                        SDK.getInstance().getUid(),
                        SDK.getInstance().getPreValueByKey(AddressActivity.this,
                                PreferenceKey.CITY_ID, APPConfig.SJZ_CITY_ID), "" + add_address_ET.getText(),
                        lat, lng,
                });

                break;

            default:
                break;
        }
    }

    /**
     * Keeps a single long-press marker and moves it on later presses, so only one draggable marker
     * exists.
     */
    OnMapLongPressListener mapLongPressListener = new OnMapLongPressListener() {

        @Override
        public void onMapLongPress(LatLng latLng) {
            // 先判断markerLongPress是否存在，不存在则加上，并更新经纬度信息；否则更新经纬度信息
            if (markerLongPress == null) {
                markerLongPress = tencentmap_view.addMarker(new MarkerOptions().draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dress_big)).position(latLng)
                        .title("longPressMarker").snippet(latLng.toString()));
            } else {
                markerLongPress.setPosition(latLng);
                markerLongPress.setSnippet(latLng.toString());
            }
            markerLongPress.showInfoWindow(); // 显示标准气泡
            tencentmap_view.refreshMap();
        }
    };

    @Override
    public void onInforWindowClick(Marker marker) {

    }

    @Override
    public void onMarkerPressed(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Dropping a dragged marker reverse-geocodes its new position, which refreshes the fields,
        // the address text and the drawn overlay.
        geo2Address((float) marker.getPosition().getLatitude(), (float) marker.getPosition()
                .getLongitude());
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * Returns false at the first map whose address equals addr, and true for an empty list; each
     * map must hold a String under "address".
     */
    private boolean checkNewAddress(String addr) {
        boolean result = true;

        for (Map<String, Object> map : addrItemList) {
            if (((String) map.get("address")).equals(addr)) {
                result = false;
                break;
            }
        }

        return result;
    }
}
