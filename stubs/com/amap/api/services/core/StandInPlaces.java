// Stand-in for AMap search data (not available here): a small fixed list of places in Shenzhen, searched by substring; also names the place nearest a point.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Not part of AMap: the data behind the search and location stand-ins. */
public final class StandInPlaces {

    public static final class Place {
        public final String name;
        public final String address;
        public final double lat;
        public final double lon;
        public final String province;
        public final String city;
        public final String cityCode;
        public final String district;
        public final String adCode;

        Place(String name, String address, double lat, double lon, String district, String adCode) {
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lon = lon;
            this.province = "广东省";
            this.city = "深圳市";
            this.cityCode = "0755";
            this.district = district;
            this.adCode = adCode;
        }
    }

    private static final String FT = "福田区", LH = "罗湖区", NS = "南山区", BA = "宝安区",
            LG = "龙岗区", LHUA = "龙华区", YT = "盐田区";

    /**
     * Searches and nearest-place lookups see only these 33 places, all in Shenzhen, whereas the
     * AMap search services answer from their online data.
     */
    public static final Place[] PLACES = {
            new Place("深圳市民中心", "福田区福中三路市民中心", 22.5431, 114.0579, FT, "440304"),
            new Place("莲花山公园", "福田区红荔路6030号", 22.5548, 114.0604, FT, "440304"),
            new Place("深圳会展中心", "福田区福华三路111号", 22.5347, 114.0594, FT, "440304"),
            new Place("平安金融中心", "福田区益田路5033号", 22.5365, 114.0503, FT, "440304"),
            new Place("福田高铁站", "福田区深南大道与益田路交汇处", 22.5385, 114.0555, FT, "440304"),
            new Place("华强北步行街", "福田区华强北路", 22.5442, 114.0856, FT, "440304"),
            new Place("车公庙地铁站", "福田区深南大道与香蜜湖路交汇处", 22.5363, 114.0234, FT, "440304"),
            new Place("香蜜湖度假村", "福田区香蜜湖路", 22.5470, 114.0250, FT, "440304"),
            new Place("北京大学深圳医院", "福田区莲花路1120号", 22.5594, 114.0499, FT, "440304"),
            new Place("福田口岸", "福田区福强路", 22.5160, 114.0700, FT, "440304"),
            new Place("深圳站", "罗湖区建设路1003号", 22.5316, 114.1176, LH, "440303"),
            new Place("罗湖口岸", "罗湖区人民南路", 22.5322, 114.1137, LH, "440303"),
            new Place("东门老街", "罗湖区东门中路", 22.5468, 114.1207, LH, "440303"),
            new Place("深圳万象城", "罗湖区宝安南路1881号", 22.5381, 114.1114, LH, "440303"),
            new Place("深圳市人民医院", "罗湖区东门北路1017号", 22.5555, 114.1192, LH, "440303"),
            new Place("世界之窗", "南山区深南大道9037号", 22.5363, 113.9735, NS, "440305"),
            new Place("欢乐谷", "南山区侨城西街18号", 22.5405, 113.9836, NS, "440305"),
            new Place("锦绣中华民俗村", "南山区深南大道9003号", 22.5329, 113.9871, NS, "440305"),
            new Place("深圳大学", "南山区南海大道3688号", 22.5333, 113.9356, NS, "440305"),
            new Place("南山科技园", "南山区科技中一路", 22.5410, 113.9480, NS, "440305"),
            new Place("海岸城购物中心", "南山区文心五路33号", 22.5170, 113.9360, NS, "440305"),
            new Place("深圳湾公园", "南山区滨海大道深圳湾段", 22.5167, 113.9546, NS, "440305"),
            new Place("深圳湾口岸", "南山区东滨路", 22.5040, 113.9460, NS, "440305"),
            new Place("蛇口港", "南山区蛇口望海路", 22.4860, 113.9130, NS, "440305"),
            new Place("前海深港合作区", "南山区前海路", 22.5300, 113.9000, NS, "440305"),
            new Place("深圳宝安国际机场", "宝安区宝安国际机场航站楼", 22.6393, 113.8107, BA, "440306"),
            new Place("宝安中心区", "宝安区新安街道创业一路", 22.5550, 113.8840, BA, "440306"),
            new Place("宝安海城路", "宝安区西乡街道海城路", 22.5770, 113.8650, BA, "440306"),
            new Place("深圳北站", "龙华区民治街道致远中路28号", 22.6091, 114.0292, LHUA, "440309"),
            new Place("坂田华为基地", "龙岗区坂田街道华为基地", 22.6530, 114.0610, LG, "440307"),
            new Place("龙岗中心城", "龙岗区龙城街道龙翔大道", 22.7200, 114.2470, LG, "440307"),
            new Place("大梅沙海滨公园", "盐田区盐梅路9号", 22.5940, 114.3070, YT, "440308"),
            new Place("东部华侨城", "盐田区大梅沙东部华侨城", 22.6280, 114.2880, YT, "440308"),
    };

    private StandInPlaces() {
    }

    /** Whether a place lies in the city given as a name ("深圳" or "深圳市"), city code ("0755") or adcode ("440300"). */
    public static boolean inCity(Place p, String city) {
        if (city == null || city.trim().isEmpty()) return true;
        String c = city.trim();
        if (c.equals(p.cityCode) || c.equals(p.city) || c.equals(p.city.replace("市", ""))) return true;
        return c.matches("\\d{6}") && c.substring(0, 4).equals(p.adCode.substring(0, 4));
    }

    /** Places whose name or address contains the keyword, optionally only in the given city. */
    public static List<Place> search(String keyword, String city, boolean cityLimit) {
        List<Place> result = new ArrayList<Place>();
        if (keyword == null || keyword.trim().isEmpty()) return result;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (Place p : PLACES) {
            if (cityLimit && !inCity(p, city)) continue;
            if (p.name.toLowerCase(Locale.ROOT).contains(k) || p.address.toLowerCase(Locale.ROOT).contains(k)) {
                result.add(p);
            }
        }
        return result;
    }

    /** The place nearest the point if it is within maxMetres, else null. */
    public static Place nearest(double lat, double lon, double maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place p : PLACES) {
            double d = distanceMetres(lat, lon, p.lat, p.lon);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
