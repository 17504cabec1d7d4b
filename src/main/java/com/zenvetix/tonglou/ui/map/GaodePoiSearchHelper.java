/*
 * Runs AMap POI keyword searches and reports the hits as lists of PlacemarkBean. Both public
 * overloads feed one private method: one searches within a city, the other within a radius around
 * a point with no city. The private method posts the query to the application handler and starts
 * an asynchronous search. In the search callback it turns each POI into a placemark whose province
 * and city come from CityManager by adcode when CityManager knows that adcode.
 */
package com.zenvetix.tonglou.ui.map;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.bean.Division;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CityManager;

import java.util.ArrayList;
import java.util.List;

public class GaodePoiSearchHelper
{
    /**
     * City search with an empty POI type, no bound, page 0 and 20 results per page.
     */
    public static void searchPoi(Context context, String city, 
            String searchMsg, AbstractManager.INetworkDataListener<List<PlacemarkBean>> searchResult)
    {
        searchPoi(context, city, searchMsg, "", null, 0, 20, searchResult);
    }
    
    /**
     * Circle search: results are bounded to radiusInMeters around lat/lon, the city is null, and
     * count is the page size of the single page 0 requested.
     */
    public static void searchPoi(Context context, String searchMsg, String poiType,
            double lat, double lon, int radiusInMeters, int count, AbstractManager.INetworkDataListener<List<PlacemarkBean>> searchResult)
    {
        searchPoi(context, null, searchMsg, poiType,
                new PoiSearch.SearchBound(new LatLonPoint(lat, lon), radiusInMeters), 0, count, searchResult);
    }
    
    private static void searchPoi(final Context context, final String city, final String searchMsg, final String poiType,
            final PoiSearch.SearchBound searchBound, final int pagePos, final int pageCount, 
            final AbstractManager.INetworkDataListener<List<PlacemarkBean>> searchResult)
    {
        // Yanjiao is searched as Langfang
        final String searchCity = "\u71d5\u90ca".equals(city) ? "\u5eca\u574a" : city;
        // The query is built and searchPOIAsyn is started inside a Runnable posted to the
        // MainApplication handler, not on the caller's thread.
        MainApplication.getInstance().getHandler().post(new Runnable() {
            
            @Override
            public void run()
            {
                PoiSearch.Query query = new PoiSearch.Query(searchMsg, poiType, searchCity);   
                query.setPageNum(pagePos);   
                query.setPageSize(pageCount);
                PoiSearch poiSearch = new PoiSearch(context, query); 
                poiSearch.setBound(searchBound);
                poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    
                    @Override
                    public void onPoiSearched(PoiResult result, int rCode)
                    {
                        // Only rCode 0 counts as success; any other code reports failure with a
                        // null list.
                        if (rCode == 0)
                        {
                            List<PlacemarkBean> placmarkResult = new ArrayList<PlacemarkBean>();
                            List<PoiItem> items = result.getPois();
                            // A success with no POIs still reports true with an empty list.
                            if (items != null)
                            {
                                for (PoiItem item : items)
                                {
                                    try
                                    {
                                        // The address joins city name, district name and snippet
                                        // with no separators and skips the snippet when it repeats
                                        // the district: city A, district B and snippet C Road give
                                        // ABC Road.
                                        String name = "";
                                        if (item.getCityName() != null)
                                        {
                                            name += item.getCityName();
                                        }
                                        if (item.getAdName() != null)
                                        {
                                            name += item.getAdName();
                                        }
                                        if (item.getSnippet() != null 
                                            && !item.getSnippet().equals(item.getAdName()))
                                        {
                                            name += item.getSnippet();
                                        }
                                        PlacemarkBean placemark = new PlacemarkBean();
                                        placemark.setName(item.getTitle());
                                        placemark.setAddress(name);
                                        placemark.setLat(item.getLatLonPoint().getLatitude());
                                        placemark.setLon(item.getLatLonPoint().getLongitude());
                                        placemark.setAdcode(item.getAdCode());
                                        // CityManager lookups by adcode take precedence; the POI's
                                        // own province and city names are used when a lookup
                                        // returns null.
                                        String adcode = item.getAdCode();
                                        Division provinceDivision = 
                                                CityManager.getInstance().getProvince(adcode);
                                        Division cityDivision = 
                                                CityManager.getInstance().getCity(adcode);
                                        placemark.setProvince((provinceDivision != null) ? 
                                                provinceDivision.getName() 
                                                : item.getProvinceName());
                                        placemark.setCity((cityDivision != null) ?
                                                cityDivision.getName() : item.getCityName());
                                        placmarkResult.add(placemark);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Without a listener the results are built and then discarded.
                            if (searchResult != null)
                            {
                                searchResult.actionFinish(true, placmarkResult, null);
                            }
                        } else if (searchResult != null)
                        {
                            searchResult.actionFinish(false, null, null);
                        }
                    }

                    // No detail search is started here, so this callback is left empty.
                    @Override
                    public void onPoiItemDetailSearched(PoiItemDetail result,
                            int rCode)
                    {
                    }
                });
                poiSearch.searchPOIAsyn();
            }
        });
    }

}
