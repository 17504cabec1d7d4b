/*
 * Map and location tests against the test server's map answers. They cover POI search by city and
 * around a point, the device fix and its reverse geocode, and the address picker's lookups,
 * including repeated and failing ones. text() flattens a placemark into one line, so a single
 * assertion checks a whole result.
 */
package com.zenvetix.tonglou.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.AbstractManager.INetworkDataListener;
import com.zenvetix.tonglou.business.CityManager;
import com.zenvetix.tonglou.business.MapManager;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.module.carpool.CarpoolPickAddressFromMapActivity;

public class MapJobsTest extends ServerTest {

	@Test
	public void poiSearchInACityBuildsPlacemarks() {
		// Cities are loaded before a search that names a city.
		CityManager.getInstance().init(app);
		PlacemarkBean p = pois(l -> GaodePoiSearchHelper.searchPoi(app, "北京", "国贸", l)).get(0);
		assertEquals("国贸 北京市朝阳区建国门外大街 北京 北京 110105 39.9087,116.4574", text(p));
	}

	@Test
	public void poiSearchAroundAPointKeepsTypesAndRadiusAndYanjiaoIsSearchedInLangfang() {
		CityManager.getInstance().init(app);
		// Types are joined by '|', with a radius of 500 around the given point.
		List<PlacemarkBean> near = pois(l -> GaodePoiSearchHelper.searchPoi(app, "", "公交车站|停车场|地铁站", 39.9087, 116.3975, 500, 10, l));
		assertEquals(2, near.size());
		assertEquals("天安门东", near.get(0).getName());
		List<PlacemarkBean> yanjiao = pois(l -> GaodePoiSearchHelper.searchPoi(app, "燕郊", "燕郊", l));
		// A search for "燕郊" yields a placemark whose city is 廊坊市.
		assertEquals("燕郊 廊坊市三河市 河北 廊坊市 131082 39.955,116.809", text(yanjiao.get(0)));
	}

	@Test
	public void theDeviceLocationIsNamedByReverseGeocode() {
		Location at = fix();
		// A delta of 0 requires the exact latitude of the first fix.
		assertEquals(at.getLatitude(), LocationManager.getInstance().getLastAvaiableLocation().getLatitude(), 0);
		PlacemarkBean p = this.<PlacemarkBean>await(l -> LocationManager.getInstance().requstRgc(app, at, l)).data;
		assertEquals("天安门 东城区东长安街天安门 北京市 北京市 110101 39.9087,116.3975", text(p));
		assertEquals("东城区", p.getCounty());
	}

	@Test
	public void reverseGeocodeNamesCrossroadsAndStreetsAndFailsFarFromAnyPlace() {
		MapManager.getInstance().init(app);
		assertEquals("东长安街东单北大街", rgc(39.9086, 116.4178).data.getName());
		assertEquals("毛家湾胡同甲13号", rgc(39.9029, 116.4310).data.getName());
		// Far from any place the lookup fails, with no placemark.
		Answer<PlacemarkBean> far = rgc(30.0, 100.0);
		assertFalse(far.success);
		assertNull(far.data);
	}

	@Test
	public void theMapPickerAnswersEveryLookupAlsoARepeatedOrFailedOne() {
		fix();
		// the picker opens on the device's fix; two taps on locate ask for the same spot before its answer
		CarpoolPickAddressFromMapActivity pick = Robolectric.buildActivity(CarpoolPickAddressFromMapActivity.class).setup().get();
		// Two taps before an answer ask for the same spot twice; the info view must still show a
		// title.
		pick.onMapLocateButtonClicked(null);
		pick.onMapLocateButtonClicked(null);
		View info = pick.findViewById(R.id.info_view);
		idleUntil(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("天安门", ((TextView) info.findViewById(R.id.title)).getText().toString());
		// the same for two lookups of one address
		Answer<Location> first = new Answer<>(), second = new Answer<>();
		pick.requestGeocode("天安门", "北京", (ok, data, r) -> first.done = ok);
		pick.requestGeocode("天安门", "北京", (ok, data, r) -> second.done = ok);
		idleUntil(() -> first.done && second.done);
		// a spot far from any place has no name: the lookup fails, and says so
		Answer<PlacemarkBean> far = new Answer<>();
		// Done is set only when the lookup reports failure.
		pick.requestRgc(LocationManager.createLocation(30.0, 100.0), (ok, data, r) -> far.done = !ok);
		idleUntil(() -> far.done);
	}

	/** Starts location with the map and waits for the device's first fix. */
	private Location fix() {
		// The map is initialised before location starts.
		MapManager.getInstance().init(app);
		LocationManager.getInstance().start();
		Location[] at = new Location[1];
		LocationManager.getInstance().requestLocationOnce(false, l -> at[0] = l);
		idleUntil(() -> at[0] != null);
		return at[0];
	}

	private Answer<PlacemarkBean> rgc(double lat, double lon) {
		return await(l -> LocationManager.getInstance().requstRgc(app, LocationManager.createLocation(lat, lon), l));
	}

	private List<PlacemarkBean> pois(Consumer<INetworkDataListener<List<PlacemarkBean>>> search) {
		Answer<List<PlacemarkBean>> a = await(search);
		assertTrue(a.success);
		return a.data;
	}

	private static String text(PlacemarkBean p) {
		// Name, address, province, city, adcode, then "lat,lon", separated by single spaces.
		return p.getName() + " " + p.getAddress() + " " + p.getProvince() + " " + p.getCity() + " " + p.getAdcode() + " " + p.getLat() + "," + p.getLon();
	}
}
