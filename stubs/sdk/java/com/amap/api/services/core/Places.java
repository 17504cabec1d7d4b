// Stand-in for AMap's search servers: a small list of real places (GCJ-02, approximate) and crossroads that the search stand-ins answer from.
package com.amap.api.services.core;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.road.Crossroad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Every answer comes from the fixed tables below, so a keyword, city or point away from them finds
 * nothing, where the real search services cover the whole map.
 */
public final class Places {
    public static final class Place {
        public final String name, type, adcode, province, city, cityCode, district, street, number;
        public final LatLonPoint point;

        Place(String[] f) {
            name = f[0];
            type = f[1];
            point = new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
            adcode = f[4];
            district = f[5];
            street = f[6];
            number = f[7];
            String[] c = CITIES[Arrays.asList(CITY_PREFIXES).indexOf(adcode.substring(0, 4))].split(",");
            province = c[0];
            city = c[1];
            cityCode = c[2];
        }

        boolean inCity(String c) {
            return c == null || c.isEmpty() || city.startsWith(c) || c.startsWith(city) || district.startsWith(c)
                    || c.equals(cityCode) || c.equals(adcode);
        }

        boolean matches(String keyword) {
            return keyword == null || keyword.isEmpty() || name.contains(keyword) || keyword.contains(name)
                    || (province + city + district + street + number).contains(keyword);
        }
    }

    private static final String[] CITY_PREFIXES = {"1101", "1201", "1310", "3101", "4401", "4403"};
    private static final String[] CITIES = {"北京市,北京市,010", "天津市,天津市,022", "河北省,廊坊市,0316",
            "上海市,上海市,021", "广东省,广州市,020", "广东省,深圳市,0755"};
    // name, type, lat, lon, adcode, district, street, number
    private static final String[] ROWS = {
            "天安门,景点,39.9087,116.3975,110101,东城区,东长安街,",
            "天安门东,地铁站,39.9078,116.4013,110101,东城区,东长安街,",
            "天安门东,公交车站,39.9076,116.4008,110101,东城区,东长安街,",
            "天安门西,地铁站,39.9074,116.3918,110102,西城区,西长安街,",
            "国家大剧院停车场,停车场,39.9035,116.3893,110102,西城区,西长安街,2号",
            "王府井,商圈,39.9149,116.4109,110101,东城区,王府井大街,",
            "北京站,火车站,39.9029,116.4270,110101,东城区,毛家湾胡同,甲13号",
            "北京西站,火车站,39.8949,116.3220,110106,丰台区,莲花池东路,118号",
            "北京南站,火车站,39.8652,116.3786,110106,丰台区,永外大街车站路,12号",
            "国贸,地铁站,39.9087,116.4574,110105,朝阳区,建国门外大街,",
            "中国国际贸易中心,商务楼宇,39.9097,116.4603,110105,朝阳区,建国门外大街,1号",
            "望京SOHO,商务楼宇,39.9965,116.4805,110105,朝阳区,阜通东大街,1号",
            "中关村,地铁站,39.9840,116.3160,110108,海淀区,中关村大街,",
            "北京大学,高等院校,39.9929,116.3103,110108,海淀区,颐和园路,5号",
            "天通苑,地铁站,40.0748,116.4124,110114,昌平区,立汤路,",
            "首都国际机场T3航站楼,机场,40.0531,116.6105,110113,顺义区,,",
            "燕郊,地名,39.9550,116.8090,131082,三河市,,",
            "三河市,地名,39.9827,117.0784,131082,三河市,,",
            "廊坊站,火车站,39.5199,116.7033,131003,广阳区,,",
            "天津站,火车站,39.1360,117.2106,120105,河北区,,",
            "天津之眼,景点,39.1537,117.1807,120106,红桥区,,",
            "天津西站,火车站,39.1587,117.1634,120106,红桥区,西站前街,",
            "天津滨海国际机场,机场,39.1246,117.3463,120110,东丽区,,",
            "人民广场,地铁站,31.2326,121.4751,310101,黄浦区,人民大道,",
            "外滩,景点,31.2400,121.4906,310101,黄浦区,中山东一路,",
            "东方明珠,景点,31.2397,121.4998,310115,浦东新区,世纪大道,1号",
            "上海虹桥站,火车站,31.1945,121.3203,310112,闵行区,申贵路,1500号",
            "上海站,火车站,31.2496,121.4559,310106,静安区,秣陵路,303号",
            "广州塔,景点,23.1066,113.3245,440105,海珠区,阅江西路,222号",
            "广州南站,火车站,22.9887,113.2692,440113,番禺区,,",
            "天河城,购物中心,23.1322,113.3227,440106,天河区,天河路,208号",
            "广州站,火车站,23.1491,113.2577,440104,越秀区,环市西路,159号",
            "深圳北站,火车站,22.6094,114.0290,440309,龙华区,,",
            "罗湖口岸,口岸,22.5322,114.1131,440303,罗湖区,人民南路,",
            "华强北,商圈,22.5460,114.0856,440304,福田区,华强北路,",
            "深圳湾公园,公园,22.5173,113.9446,440305,南山区,滨海大道,"};
    // first road, second road, lat, lon
    private static final String[] CROSSROADS = {
            "东长安街,东单北大街,39.9085,116.4177", "西长安街,西单北大街,39.9075,116.3745",
            "建国门外大街,东三环中路,39.9088,116.4614", "中关村大街,北四环西路,39.9845,116.3170",
            "南京东路,河南中路,31.2383,121.4820"};
    private static final List<Place> ALL = new ArrayList<>();

    static {
        for (String row : ROWS) {
            ALL.add(new Place(row.split(",", -1)));
        }
    }

    public static float distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }

    /** Places matching the keyword, one of the '|'-separated types and the city; with a center, those within radius, nearest first. */
    public static List<Place> search(String keyword, String types, String city, final LatLonPoint center, int radius) {
        List<Place> found = new ArrayList<>();
        for (Place p : ALL) {
            if (p.matches(keyword) && p.inCity(city) && (types == null || types.isEmpty() || Arrays.asList(types.split("\\|")).contains(p.type))
                    && (center == null || distance(center, p.point) <= radius)) {
                found.add(p);
            }
        }
        if (center != null) {
            found.sort(Comparator.comparingDouble(p -> distance(center, p.point)));
        }
        return found;
    }

    public static Place nearest(LatLonPoint point) {
        return search(null, null, null, point, Integer.MAX_VALUE).get(0);
    }

    /** Crossroads within radius of the point, nearest first. */
    public static List<Crossroad> crossroads(final LatLonPoint point, int radius) {
        List<Crossroad> found = new ArrayList<>();
        for (String row : CROSSROADS) {
            String[] f = row.split(",");
            Crossroad c = new Crossroad(new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[0], f[1]);
            if (distance(point, c.getCenterPoint()) <= radius) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingDouble(c -> distance(point, c.getCenterPoint())));
        return found;
    }
}
