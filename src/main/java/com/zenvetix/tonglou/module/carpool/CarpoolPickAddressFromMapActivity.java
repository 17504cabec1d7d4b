/*
 * Lets the user pick an address on a map and returns it to the caller as a JSON placemark. The map
 * opens centered on the address passed in, then on the last known fix, then on the map's own
 * location, then on the zone's coordinates. Whenever a pan finishes, the new center is
 * reverse-geocoded. The result fills the info view and enables the confirm menu item. A search
 * screen, nearby stop or parking markers and a list can also set the selection directly. All of
 * these paths write the shared address field, where null means nothing can be confirmed, and then
 * refresh the menu and the info view.
 */
package com.zenvetix.tonglou.module.carpool;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.map.AbstractMapActivity;
import com.zenvetix.tonglou.ui.map.GaodePoiSearchHelper;
import com.zenvetix.tonglou.ui.map.IMapView;
import com.zenvetix.tonglou.ui.map.Marker;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.PlacemarkUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CarpoolPickAddressFromMapActivity extends AbstractMapActivity {
    
    /**
     * Intent extra keys read in onCreateDelegate and passed unchanged to the search screen by
     * onPickAddressButtonClicked; KEY_O_ADDRESS holds a PlacemarkBean serialized as a JSON string.
     */
    public static final String KEY_S_RECOMMEND_TIP = "KEY_S_RECOMMEND_TIP";
    public static final String KEY_O_ADDRESS       = "KEY_O_ADDRESS";
    public static final String KEY_S_TITLE         = "KEY_S_TITLE";

    /**
     * Request code that onActivityResult matches to recognize results coming back from the address
     * search screen.
     */
    private final static int   REQUEST_CODE_SEARCH_ADDRESS = 10001;

    /**
     * Current selection: null while the map is moving or a reverse-geocode is pending, and the
     * confirm menu item is enabled only while it is non-null.
     */
    private PlacemarkBean      address;
    private String             recommendTip;
    private View               infoView;
    private View               menuItem;

    /**
     * Set when a reverse-geocode starts and cleared in its callback; while set,
     * updateGetOnViewTitle leaves the place name out of the title.
     */
    private boolean            isRequestingCenterAddress;
    /**
     * Kept so that each new request cancels the previous one, leaving only the latest map center's
     * answer able to reach address.
     */
    private AbstractMapActivity.RgcRequest lastRgcRequest;

    @Override
    protected void onCreateDelegate(Bundle savedInstanceState) {
        // Must come before the findViewById call below, otherwise infoView would be looked up in
        // an empty window.
        setContentView(R.layout.activity_pick_address_from_map);

        // Decoded before the map is initialized, because onPreInitMapView uses it to center the
        // map and to skip the first reverse-geocode.
        address = JsonUtil.fromJsonString(getIntent().getStringExtra(KEY_O_ADDRESS), PlacemarkBean.class);

        String title = getIntent().getStringExtra(KEY_S_TITLE);
        if (title != null) {
            setTitle(title);
        }

        recommendTip = getIntent().getStringExtra(KEY_S_RECOMMEND_TIP);
        infoView = findViewById(R.id.info_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The view is stored so updateMenu can toggle it; the menu may be built after an address
        // was already resolved, so updateMenu is called right after creation.
        menuItem = ViewUtil.addActionbarTextMenu(menu, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Uses the same "placemark" extra key that onActivityResult reads from the search
                // screen, so callers get the same JSON shape.
                intent.putExtra("placemark", JsonUtil.toJsonString(address));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        updateMenu();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for the search request are handled here; every other result goes to the
        // superclass.
        if (requestCode == REQUEST_CODE_SEARCH_ADDRESS && resultCode == RESULT_OK) {
            PlacemarkBean result = JsonUtil.fromJsonString(data.getStringExtra("placemark"), PlacemarkBean.class);
            if (result != null) {
                // Centers the map on the search result and adopts it directly as the selection,
                // without a reverse-geocode.
                setMapLocation(result.getLat(), result.getLon(), false);
                address = result;
                updateInfoView(address);
                updateMenu();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected ViewGroup getMapContainerView() {
        return (ViewGroup) findViewById(R.id.map_container);
    }

    @Override
    protected void onPreInitMapView(IMapView mapView) {
        // Fallback order: the passed-in address, the location manager's last available fix, the
        // map's own location, then the zone's coordinates if all three are null.
        Location location = null;
        if (address != null) {
            location = LocationManager.createLocation(address.getLat(), address.getLon());
        }
        if (location == null) {
            location = LocationManager.getInstance().getLastAvaiableLocation();
        }
        if (location == null) {
            location = mapView.getMyLocation();
        }

        double lat = location != null ? location.getLatitude() : ContextManager.getInstance().getZone()
                .getLat();
        double lon = location != null ? location.getLongitude() : ContextManager.getInstance()
                .getZone().getLon();
        setMapLocation(lat, lon, 1, false);

        // A pan clears the selection as soon as it starts, so the confirm item stays disabled
        // until the center reached at the end of the pan has been resolved.
        mapView.setOnMapMoveListener(new IMapView.OnMapMoveListener() {
            @Override
            public void onMapMoveStart() {
                address = null;
                updateMenu();
                updateInfoView(null);
            }

            @Override
            public void onMapMoveFinish() {
                requestAddress(getMapView().getCenter());
            }
        });

        // A passed-in address is shown as it is; only when none was given is the initial center
        // reverse-geocoded.
        updateInfoView(address);
        if (address == null) {
            requestAddress(getMapView().getCenter());
        }
    }

    /**
     * Map setup happens in onPreInitMapView instead, so nothing is done here.
     */
    @Override
    protected void initMapView(Bundle savedInstanceState) {
        // do nothing
    }

    // 定位到当前位置
    public void onMapLocateButtonClicked(View view) {
        // When there is no fix yet, a single location update is requested with a null callback, so
        // this click leaves the map where it is.
        Location loation = LocationManager.getInstance().getLastAvaiableLocation();
        if (loation != null) {
            if (!LocationManager.isSameLocation(loation, getMapView().getCenter(), false)) {
            }
            // Recenters with the flag set to true and resolves the fix's own coordinates instead
            // of waiting for the move listener.
            setMapLocation(loation.getLatitude(), loation.getLongitude(), true);
            requestAddress(loation);
        } else {
            LocationManager.getInstance().requestLocationOnce(null);
        }
    }
    
    private void updateMenu() {
        // Posted to the UI thread because it is also called from network callbacks; the null check
        // covers calls made before the options menu exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (menuItem != null) {
                    menuItem.setEnabled(address != null);
                }   
            }
        });
    }

    public void onPickAddressButtonClicked(View view) {
        // Re-reads the caller's original address rather than the current selection, so the search
        // screen always opens with what the caller passed.
        PlacemarkBean address = JsonUtil.fromJsonString(getIntent()
                .getStringExtra(KEY_O_ADDRESS), PlacemarkBean.class);

        FlowUtil.startSelectAddress(getActivity(), REQUEST_CODE_SEARCH_ADDRESS,
                address, getIntent().getStringExtra(KEY_S_TITLE),
                getIntent().getStringExtra(KEY_S_RECOMMEND_TIP));
    }

    /**
     * Clears the selection, shows the loading indicator and hides the info view before sending the
     * request; a null location does nothing.
     */
    private void requestAddress(final Location location) {
        if (location != null) {
            isRequestingCenterAddress = true;
            address = null;
            updateMenu();
            showActionbarLoading();
            updateInfoView(null);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels the earlier request, so a slow reply for an older map center cannot
                    // overwrite the newer one.
                    if (lastRgcRequest != null) {
                        lastRgcRequest.cancel();
                    }
                    lastRgcRequest = requestRgc(location,
                            new AbstractManager.INetworkDataListener<PlacemarkBean>() {
                                @Override
                                public void actionFinish(final boolean success, final PlacemarkBean data,
                                        HttpResponse response) {
                                    // On failure address stays null, so the confirm item remains
                                    // disabled and a network error message is shown; the state
                                    // changes themselves run on the UI thread.
                                    hideActionbarLoading();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            isRequestingCenterAddress = false;
                                            if (success) {
                                                address = data;
                                                updateInfoView(address);
                                            } else {
                                                ViewUtil.showNetworkErrorMessage(getActivity());
                                            }

                                            updateMenu();
                                        }
                                    });
                                }
                            });
                }
            });
        }
    }

    /**
     * Guard flag that keeps at most one nearby-place search in flight; it is cleared in the search
     * callback.
     */
    private boolean ieRequstingNearbyPois = false;

    /**
     * Loads nearby boarding places around a location into the list and onto the map, reusing the
     * current list when the location has barely moved.
     */
    private void requestNearbyPois(final Location location) {
        if (ieRequstingNearbyPois || location == null) {
            return;
        }

        final ListView listView = (ListView) findViewById(R.id.nearby_geton_pois);
        if (listView != null) {
            // The adapter and its click listener are created once, the first time this runs while
            // the list view exists.
            if (nearbyGetOnPoinsViewAdapter == null) {
                nearbyGetOnPoinsViewAdapter = new NearbyGetOnPoinsViewAdapter();
                listView.setAdapter(nearbyGetOnPoinsViewAdapter);
                listView.setOnItemClickListener(new NearbyGetonViewItemOnClickListener());
            }

            // Reuses the shown list when the location is within 50 m of where it was fetched; the
            // adapter's location starts as null, so the first call always searches.
            if (isLocationChangeTiny(location, nearbyGetOnPoinsViewAdapter.getLocation())) {
                updateGetOnViewTitle();
                showGetOnPromptView();
                return;
            } else {
                hideGetOnPromptView();
                ieRequstingNearbyPois = true;
                GaodePoiSearchHelper.searchPoi(getActivity(), "",
                        "公交车站|停车场|地铁站", location.getLatitude(), location.getLongitude(), 500,
                        10, new AbstractManager.INetworkDataListener<List<PlacemarkBean>>() {
                            @Override
                            public void actionFinish(boolean success,
                                    final List<PlacemarkBean> addresses, HttpResponse response) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ieRequstingNearbyPois = false;
                                        // Applies results only if the map center is still within
                                        // 50 m of the searched point. Example: a search made at
                                        // point A returns after an 80 m pan, so its results are
                                        // dropped and a new search runs at the current center.
                                        if (isLocationChangeTiny(location,
                                                getMapView().getCenter())) {
                                            List<PlacemarkBean> fixedAddresses = new ArrayList<PlacemarkBean>();
                                            if (addresses != null) {
                                                for (PlacemarkBean p : addresses) {
                                                    // Places whose type is 0 are dropped; the remaining
                                                    // types are the ones the list and the markers show
                                                    // with icons.
                                                    if (PlacemarkUtil.getPlacemarkType(p) != 0) {
                                                        fixedAddresses.add(p);
                                                    }
                                                }
                                                // An empty filtered result leaves the previous list,
                                                // markers and prompt unchanged.
                                                if (fixedAddresses.size() > 0) {
                                                    showGetOnPromptView();
                                                    nearbyGetOnPoinsViewAdapter.setAddresses(location, fixedAddresses);
                                                    nearbyGetOnPoinsViewAdapter.notifyDataSetChanged();
                                                    updateMapMarks(fixedAddresses);
                                                    updateGetOnViewTitle();
                                                }
                                            }
                                        } else {
                                            requestNearbyPois(getMapView().getCenter());
                                        }
                                    }
                                });
                            }
                        });
            }
        }
    }

    private boolean isLocationChangeTiny(Location location1, Location location2) {
        // distanceTo returns meters; if either location is null the change does not count as tiny,
        // which forces a fresh search.
        return location1 != null && location2 != null && location1.distanceTo(location2) < 50;
    }

    private void updateInfoView(final PlacemarkBean placemarkBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placemarkBean == null) {
                    infoView.setVisibility(View.GONE);
                } else {
                    infoView.setVisibility(View.VISIBLE);
                    String name = placemarkBean.getName();
                    String address = placemarkBean.getAddress();
                    // Example: name null and address "X" shows title "X" with an empty snippet;
                    // when name equals address the snippet is cleared so the same text is not
                    // shown twice.
                    if (name == null && address != null) {
                        name = address;
                        address = null;
                    } else if (name != null && name.equals(address)) {
                        address = null;
                    }
                    ((TextView) infoView.findViewById(R.id.title)).setText(name);
                    ((TextView) infoView.findViewById(R.id.snippet)).setText(address);
                }
            }
        });
    }

    private void hideGetOnPromptView() {
        final View bottomContainer = findViewById(R.id.bottomDivider);
        final View recommendViewContainer = findViewById(R.id.pois_recommend_container);
        if (bottomContainer != null && recommendViewContainer != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Slides the panel out only when it is showing and no animation is running,
                    // and hides the container when the animation ends; otherwise it hides the
                    // container at once.
                    if (recommendViewContainer.getVisibility() != View.GONE
                            && bottomContainer.getAnimation() == null) {
                        Animation.AnimationListener listener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                recommendViewContainer.setVisibility(View.GONE);
                            }
                        };
                        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.pick_address_slide_out_down);
                        animation.setAnimationListener(listener);
                        bottomContainer.startAnimation(animation);
                    } else {
                        recommendViewContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void showGetOnPromptView() {
        final View bottomContainer = findViewById(R.id.bottomDivider);
        final View recommendViewContainer = findViewById(R.id.pois_recommend_container);
        if (bottomContainer != null && recommendViewContainer != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels a running slide-out and detaches its listener first, so that
                    // listener's onAnimationEnd cannot hide the container that is about to be
                    // shown.
                    Animation animation = bottomContainer.getAnimation();
                    if (animation != null) {
                        animation.setAnimationListener(null);
                        animation.cancel();
                    }
                    // The slide-in plays only when the container was not already visible, so
                    // repeated calls do not replay it.
                    if (recommendViewContainer.getVisibility() != View.VISIBLE) {
                        animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.pick_address_slide_in_up);
                        bottomContainer.startAnimation(animation);
                    }
                    recommendViewContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void updateGetOnViewTitle() {
        View recommendContainer = findViewById(R.id.pois_recommend_container);

        if (recommendContainer != null) {
            TextView tv = ((TextView) recommendContainer.findViewById(R.id.geton_pois_title));
            // Uses the caller's tip or the default prompt, and adds the resolved place name, or
            // its address when the name is null, in parentheses only when no request is pending.
            String prompt = recommendTip != null ? recommendTip : "推荐的上车地点";
            if (!isRequestingCenterAddress && address != null) {
                tv.setText(prompt
                        + " （"
                        + (address.getName() != null ? address.getName() : address.getAddress())
                        + "附近）");
            } else {
                tv.setText(prompt);
            }
        }

        recommendContainer.setVisibility(View.INVISIBLE);
    }
    
    private void updateMapMarks(final List<PlacemarkBean> addresses) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes every existing marker first, so an empty or null list leaves the map
                // with no markers.
                getMapView().clear();
               
                if (addresses != null && addresses.size() > 0) {
                    // Each bitmap is decoded once per update and shared by all markers of that
                    // type.
                    BitmapDrawable busDrawable = new BitmapDrawable(getResources(), BitmapFactory
                            .decodeResource(getResources(), R.drawable.carpool_pick_from_address_bus));
                    BitmapDrawable subwayDrawable = new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.carpool_pick_from_address_subway));
                    BitmapDrawable parkingDrawable = new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.carpool_pick_from_address_parking));
                    
                    for (PlacemarkBean p : addresses) {
                        Marker marker = new Marker();
                        // Type 1 gets the bus icon, type 2 the subway icon and type 3 the parking
                        // icon; other types keep the marker's default icon.
                        switch (PlacemarkUtil.getPlacemarkType(p)) {
                        case 1:
                            marker.setIcon(busDrawable);
                            break;
                        case 2:
                            marker.setIcon(subwayDrawable);
                            break;   
                        case 3:
                            marker.setIcon(parkingDrawable);
                            break;
                        default:
                            break;
                        }
                        
                        marker.setLocation(LocationManager.createLocation(p.getLat(), p.getLon()));
                        marker.setTitle(p.getName());
                        marker.setSnippet(p.getAddress());
                        // The placemark is attached to the marker so the click listener below can
                        // recover it.
                        marker.setObject(p);
                        marker.setAnchorX(0.5f);
                        marker.setAnchorY(0.5f);
                        getMapView().addMarker(marker);
                    }
                }
                
                // A marker click selects its placemark the same way a list tap does, and returns
                // true to consume the click.
                getMapView().setOnMarkerClickListener(new IMapView.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (marker.getObject() instanceof PlacemarkBean) {
                            PlacemarkBean address = (PlacemarkBean) marker.getObject();
                            CarpoolPickAddressFromMapActivity.this.address = address;
                            setMapLocation(address.getLat(), address.getLon(), false);
                            updateInfoView(address);
                            updateMenu();
                        }
                        return true;
                    }
                });
            }
        });
    }

    class NearbyGetonViewItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a row recenters the map and adopts the placemark directly as the
            // selection, with no reverse-geocode.
            PlacemarkBean address = (PlacemarkBean) parent.getItemAtPosition(position);
            setMapLocation(address.getLat(), address.getLon(), false);
            CarpoolPickAddressFromMapActivity.this.address = address;
            updateInfoView(address);
            updateMenu();
        }
    }

    /**
     * Created in requestNearbyPois and null until then.
     */
    NearbyGetOnPoinsViewAdapter nearbyGetOnPoinsViewAdapter;

    class NearbyGetOnPoinsViewAdapter extends BaseAdapter {
        private List<PlacemarkBean> addresses;
        /**
         * Point the current list was fetched for; requestNearbyPois compares it with new locations
         * to decide whether to search again.
         */
        private Location location;

        public void setAddresses(Location location, List<PlacemarkBean> addresses) {
            this.location = location;
            this.addresses = addresses;
        }

        public Location getLocation() {
            return location;
        }

        @Override
        public int getCount() {
            // Returns 0 until setAddresses is called, so the list never asks getItem for data that
            // has not been set.
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_carpool_pick_from_address, parent, false);
            } else {
                view = convertView;
            }

            PlacemarkBean address = (PlacemarkBean) getItem(position);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
            TextView nameTextView = (TextView) view.findViewById(R.id.name);
            TextView addressTextView = (TextView) view.findViewById(R.id.address);

            // Falls back to the address when the place has no name, matching the rule used for the
            // title in updateInfoView.
            nameTextView.setText(address.getName() != null ? address.getName() : address
                    .getAddress());
            addressTextView.setText(address.getAddress());

            switch (PlacemarkUtil.getPlacemarkType(address)) {
            case 1:
                iconImageView.setImageResource(R.drawable.carpool_pick_address_bus);
                break;
            case 2:
                iconImageView.setImageResource(R.drawable.carpool_pick_address_metro);
                break;   
            case 3:
                iconImageView.setImageResource(R.drawable.carpool_pick_address_parking);
                break;
            default:
                break;
            }

            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);

            return view;
        }
    };
}
