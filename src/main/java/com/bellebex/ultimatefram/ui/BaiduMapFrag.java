/*
 * Shows a Baidu map that marks a target point taken from the arguments and the device's live
 * location, then acts on the title's right button according to the mode argument.
 * setCustomContentView reads the arguments and builds the MapView. initEvent then sets the button
 * label, the tap handling for select mode and the zoom, and registers the location listener and
 * the SDK broadcast receiver. Each fix clears the markers, converts the fix to map coordinates,
 * and marks and centres it. The right button returns the chosen or current location as a result,
 * or starts navigation in the Baidu Map app.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;

import java.util.Map;

/**
 * 百度地图Fragment<p/>
 * 实现导航<p/>
 * 实现选择地图地点<p/>
 */
public class BaiduMapFrag extends UltimateNetFrag implements
        BaiduLocationHelper.OnReceiveLocationListener {

    /**
     * Request code passed to setResult with every result this fragment returns.
     */
    public static final int REQUEST_CODE = 110;
    /**
     * Argument key for the mode, whose value picks both the right-button label in initEvent and
     * the action in onRightClickListener.
     */
    public static final String BAIDU_MAP_TYPE = "s_baidu_map_type";
    /**
     * Mode values; any other value is handled like MAP_TYPE_NORMAL when the button is pressed and
     * gets the send label.
     */
    public static final String MAP_TYPE_NAVIGATION = "s_map_type_navi";
    public static final String MAP_TYPE_NORMAL = "s_map_type_normal";
    public static final String MAP_TYPE_SELECT = "s_map_type_select";
    /**
     * Keys used both to read the target from the arguments and to write the returned point into
     * the result Intent.
     */
    public static final String SPEC_LATITUDE = "d_latitude";
    public static final String SPEC_LONGITUDE = "d_longitude";
    public static final String SPEC_ADDRESS = "s_address";
    /**
     * Zoom level used for the initial map status and whenever the camera centres on a new fix.
     */
    private static final float MAP_ZOOM = 17f;
    //=======================================控件==============================================//
    private MapView mMapView;
//=======================================变量==============================================//
    private BaiduMap mBaiduMap;
    private BaiduLocationHelper mBaiduLocationHelper;
    /**
     * Last fix exactly as received, before coordinate conversion; used as the navigation start
     * point.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Target point, taken from the arguments and replaced by each tap in select mode; zero stands
     * for no coordinate given.
     */
    private double mSpecLatitude;
    private double mSpecLongitude;
    private String mSpecAddressName;
    /**
     * Address of the last fix, used as the navigation start name.
     */
    private String mAddressName;
    private String mBaiduMapType;

    /**
     * Returns 0 instead of a layout id; the map view is built in code by setCustomContentView.
     */
    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        mBaiduLocationHelper = new BaiduLocationHelper(getActivity().getApplicationContext());
        // The casts below unbox the coordinates, so the arguments are expected to carry both of
        // them as doubles.
        Map<String,Object> argument = getArgument(new String[]{SPEC_LATITUDE,SPEC_LONGITUDE,SPEC_ADDRESS,BAIDU_MAP_TYPE});
        mSpecLatitude = (double) argument.get(SPEC_LATITUDE);
        mSpecLongitude = (double) argument.get(SPEC_LONGITUDE);
        mSpecAddressName = (String) argument.get(SPEC_ADDRESS);
        mBaiduMapType = (String) argument.get(BAIDU_MAP_TYPE);
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        // The map opens centred on the target only when both coordinates are non-zero; otherwise a
        // progress popup stays up until onReceiveLocation or onPause dismisses it.
        if(mSpecLatitude != 0 && mSpecLongitude != 0){
            LatLng p = new LatLng(mSpecLatitude, mSpecLongitude);
            mapOptions.mapStatus(new MapStatus.Builder().target(p).build());
        }else{
            showProgressPopup(0);//提示定位中,定位信息完毕后消失
        }
        mMapView = new MapView(getActivity(), mapOptions);
        mBaiduMap = mMapView.getMap();
        //标记
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // A marker is drawn when either coordinate is non-zero, e.g. latitude 0 with longitude
        // 116.4 gets a marker but no initial centring.
        if(mSpecLatitude != 0 || mSpecLongitude != 0){
            showMap(mSpecLatitude, mSpecLongitude);
        }
        mMapView.setClickable(true);
        mMapView.setLongClickable(true);
        return mMapView;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The right text starts disabled and is enabled in onReceiveLocation once the first fix
        // arrives.
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_location_message);
        setFlexRightTextEnable(false);
        switch (mBaiduMapType){
            case MAP_TYPE_NAVIGATION:
                setFlexRightText(getString(R.string.text_navigation));
                break;
            case MAP_TYPE_SELECT:
                // In select mode each map tap or POI tap becomes the new target and the only
                // marker.
                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A plain tap carries no place name, so the address is recorded as an
                        // empty string.
                        recordLocation(latLng,"");
                    }

                    @Override
                    public boolean onMapPoiClick(MapPoi mapPoi) {
                        recordLocation(mapPoi.getPosition(),mapPoi.getName());
                        return false;
                    }

                    private void recordLocation(LatLng latLng,String address){
                        mSpecLatitude = latLng.latitude;
                        mSpecLongitude = latLng.longitude;
                        mSpecAddressName = address;
                        // Clearing first keeps a single marker, which also removes the marker of
                        // the last fix.
                        clearOverlay();
                        addOverlay(latLng);
                    }
                });
            // The select case has no break, so it falls through to here and also gets the send
            // label.
            default:
                setFlexRightText(getString(R.string.text_send));
                break;
        }
        //地图初始化
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(MAP_ZOOM);
        // Sets only the zoom; when a target was given, its centre already came from the map
        // options.
        mBaiduMap.setMapStatus(msu);
        //百度定位
        mBaiduLocationHelper.registerLocationListener(this);
        //注册广播
        mBaiduLocationHelper.registerReceiver(getActivity(), mBaiduReceiver = new BaiduSDKReceiver());
    }

    /**
     * Only draws a marker; centring on the target comes from the map options set at creation.
     */
    private void showMap(double latitude,double longitude){
        //指定位置的指示
        addOverlay(latitude,longitude);
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow progressPopup, int flag) {
        // The back key leaves the fragment even while the location is still being found; returning
        // false leaves the event unconsumed.
        progressPopup.setMessage(getString(R.string.text_making_sure_your_location)).setOnKeyListener(new UltimatePopupWindow.OnPopupKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    popBackStack();
                }
                return false;
            }
        });
    }
//----------------------------------百度定位部分----------------------------------------//

    @Override
    public void onReceiveLocation(BDLocation location) {
        //控件可用
        setFlexRightTextEnable(true);
        dismissProgressPopup();//dismiss popup
        // Clearing removes every overlay, including the target or a tapped point, so after a fix
        // only the fix is marked.
        clearOverlay();//清除标记
        mAddressName = location.getAddrStr();
        // The raw fix is stored in mLatitude and mLongitude before conversion; only the converted
        // point is drawn.
        LatLng latLng = new LatLng(mLatitude = location.getLatitude(), mLongitude = location.getLongitude());
        //坐标转换
        CoordinateConverter converter = new CoordinateConverter();
        converter.coord(latLng);
        // Converts from the COMMON coordinate type into the map's own coordinates so the marker
        // lines up with the map.
        converter.from(CoordinateConverter.CoordType.COMMON);
        LatLng convertLatLng = converter.convert();
        addOverlay(convertLatLng);//添加标记
        updateMapStatus(convertLatLng);//添加后,自动居中本地
    }

    /**
     * press right title button callback method
     * set result or start navigation
     */
    @Override
    public void onRightClickListener() {
        switch (mBaiduMapType){
            case MAP_TYPE_SELECT:
                Intent intent = new Intent();
                // Each coordinate falls back to the helper's location separately when it is zero:
                // latitude 0 with longitude 116.4 returns the helper's latitude and 116.4. The
                // address is not replaced, so it is whatever the arguments or the last tap left.
                intent.putExtra(SPEC_LATITUDE,mSpecLatitude==0?mBaiduLocationHelper.getLatitude():mSpecLatitude);
                intent.putExtra(SPEC_LONGITUDE,mSpecLongitude==0?mBaiduLocationHelper.getLongitude():mSpecLongitude);
                intent.putExtra(SPEC_ADDRESS,mSpecAddressName);
                setResult(REQUEST_CODE, Activity.RESULT_OK,intent);
                break;
            case MAP_TYPE_NAVIGATION:
                planBaiduClientNavigation();
                break;
            case MAP_TYPE_NORMAL:
            default:
                // Normal and unknown modes return the helper's current location and address
                // instead of the target.
                Intent intentBack = new Intent();
                intentBack.putExtra(SPEC_LATITUDE,mBaiduLocationHelper.getLatitude());
                intentBack.putExtra(SPEC_LONGITUDE,mBaiduLocationHelper.getLongitude());
                intentBack.putExtra(SPEC_ADDRESS,mBaiduLocationHelper.getAddrStr());
                setResult(REQUEST_CODE, Activity.RESULT_OK,intentBack);
                break;
        }
    }
    private void planBaiduClientNavigation(){
        // 构建 导航参数
        LatLng sPoint = new LatLng(mLatitude, mLongitude);
        LatLng ePoint = new LatLng(mSpecLatitude, mSpecLongitude);
        NaviParaOption para = new NaviParaOption();
        para.startPoint(sPoint) ;
        para.startName(mAddressName);
        para.endPoint(ePoint) ;
        para.endName(mSpecAddressName);
        try {
            // If the Baidu Map app can't navigate, showDialog(1) brings up the alert that
            // onCreateDialog builds.
            BaiduMapNavigation.openBaiduMapNavi(para, getActivity());
        } catch (BaiduMapAppNotSupportNaviException e) {
            showDialog(1, null, null);
        }
    }
    private BaiduSDKReceiver mBaiduReceiver;
    /**
     * 接收百度SDK的key校验错误及网络错误广播
     */
    public class BaiduSDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A key check error is only logged, while a network error is shown to the user as a
            // toast through the message handler.
            if (action.equals("permission check error")) {
                UltimateLogger.d(getClass().getSimpleName() + ": " + getString(R.string.text_key_error_please_check));
            } else if (action.equals("network error")) {
                sendMessage(null,getString(R.string.text_network_error),null,MessageHandler.WHAT_TOAST);
            }
        }
    }

    /**
     * 提示安装或更新百度地图app的对话框
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle, Object tag) {
        // The id, bundle and tag are ignored, so every showDialog call gets this single-OK alert.
        return new IOSAlertDialog(getActivity()).setSingleOk(true).setTitle("您尚未安装百度地图app或app版本过低,请先安装或更新!");
    }

//----------------------------------地图标记部分----------------------------------------//
    private MarkerOptions getOverlayOptions(double latitude,double longitude){
        LatLng cenpt = new LatLng(latitude, longitude);
        return getOverlayOptions(cenpt);
    }
    private MarkerOptions getOverlayOptions(LatLng convertLatLng) {
        // Markers use the marker icon at z-index 4, can be dragged and grow in when added.
        return new MarkerOptions().position(convertLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka))
                .zIndex(4).draggable(true)
                .animateType(MarkerOptions.MarkerAnimateType.grow);
    }
    private void clearOverlay(){
        mBaiduMap.clear();
    }
    private void addOverlay(double latitude,double longitude){
        addOverlay(new LatLng(latitude, longitude));
    }
    private void addOverlay(LatLng llA){
        MarkerOptions options = getOverlayOptions(llA);
        mBaiduMap.addOverlay(options);
    }
    private void updateMapStatus(LatLng llA){
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(llA , MAP_ZOOM);
        // Animates the centre and the zoom together, moving to MAP_ZOOM on the given point.
        mBaiduMap.animateMapStatus(u);
    }
//-------------------------------------生命周期---------------------------------------------------//

    @Override
    public void onPause() {
        // Stopping location here and starting it in onResume means fixes arrive only while the
        // fragment is resumed.
        dismissProgressPopup();//消除提示点
        mMapView.onPause();
        mBaiduLocationHelper.locationStop();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        //开始定位
        mBaiduLocationHelper.locationStart();
        super.onResume();
    }
    @Override
    public void onDestroy() {
        mBaiduLocationHelper.locationStop();
        mBaiduLocationHelper.unregisterLocationListener();
        mMapView.onDestroy();
        // Unregisters, through the activity, the receiver created in initEvent.
        getActivity().unregisterReceiver(mBaiduReceiver);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){//api < 21 时释放导航
            BaiduNaviManager.getInstance().uninit();
        }
        super.onDestroy();
    }

    /**
     * Left empty, since this fragment handles no connection results.
     */
    @Override
    public void onConnComplete(String data, int action, Object[] params) {

    }
}
