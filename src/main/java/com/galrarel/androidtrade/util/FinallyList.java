/*
 * Marks price movement on quote lists and keeps the latest list per category in MyApplication so
 * the next call has something to compare with. FinalList_01 sets each item's trend to "1", "0" or
 * "-1" by comparing its bid with the bid cached under the same id for type 1, 2 or 3, then
 * replaces that cache. FinalList_02 and FinalList_03 give items whose trend is "0" the trend
 * cached under the same code in the day or night cache, then replace that cache. When a cache is
 * empty, a call only fills it. Items are changed in place, so the cache and the returned list hold
 * the same objects.
 */
package com.galrarel.androidtrade.util;

import android.content.Context;

import lib.trade.core.bean.PriceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinallyList {
    public Context context;
    public MyApplication appUtil;
    /**
     * Turns the bid strings into floats for the comparison in FinalList_01.
     */
    public CheckByPattern checkByPattern = new CheckByPattern();

    public FinallyList(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the application object is not a MyApplication.
        appUtil = (MyApplication) context.getApplicationContext();
    }

    /**********************************************************
     * 与上一次缓存的价格比较，标记涨跌（1 / 0 / -1），并更新对应类型的缓存
     **********************************************************/
    public List<PriceItem> FinalList_01(List<PriceItem> FinalList, Integer type) {
        // Stays null for any type other than 1, 2 or 3. That case takes the else branch, which
        // builds newMap but stores it nowhere.
        Map<Integer, PriceItem> map = null;
        Map<Integer, PriceItem> newMap = new HashMap<>();
        List<PriceItem> newList = new ArrayList<>();
        PriceItem af = null;
        String ah = "";
        float bid, bidLast;
        try {
            // Switching on an Integer unboxes it, so a null type throws here and is caught, and
            // the list comes back unchanged.
            switch (type) {
                case 1:
                    map = appUtil.getGoldMap();
                    break;
                case 2:
                    map = appUtil.getUSMap();
                    break;
                case 3:
                    map = appUtil.getCrossMap();
                    break;
                default:
                    break;
            }

            if (map != null) {
                for (int i = 0; i < FinalList.size(); i++) {
                    af = FinalList.get(i);
                    int idd = af.getId();
                    // An id missing from the previous snapshot (a newly listed quote) is compared
                    // with its own bid, so it is marked "0".
                    PriceItem bf = map.get(idd);
                    String bs = bf != null ? bf.getBid() : af.getBid();
                    String as = af.getBid();
                    // Example: cached "1.2340" and new "1.2350" give bid > bidLast, so the trend
                    // is "1". If none of the three comparisons holds, which only a NaN value
                    // allows, the item keeps its previous trend.
                    bid = checkByPattern.ConvertToFloat(as);
                    bidLast = checkByPattern.ConvertToFloat(bs);

                    if (bid > bidLast) {
                        ah = "1";
                        af.setTrend(ah);
                    } else if (bid == bidLast) {
                        ah = "0";
                        af.setTrend(ah);
                    } else if (bid < bidLast) {
                        ah = "-1";
                        af.setTrend(ah);
                    }
                    newList.add(af);
                    // A repeated id overwrites the earlier item in the new cache, while the
                    // returned list keeps both.
                    newMap.put(idd, af);

                }
                switch (type) {
                    case 1:
                        appUtil.setGoldMap(newMap);
                        break;
                    case 2:
                        appUtil.setUSMap(newMap);
                        break;
                    case 3:
                        appUtil.setCrossMap(newMap);
                        break;
                    default:
                        break;
                }
                FinalList = newList;
            } else {
                // On the first call for a type no trends are set; the items are only cached, so
                // the next call has a baseline.
                for (int i = 0; i < FinalList.size(); i++) {
                    af = FinalList.get(i);
                    int idd = af.getId();
                    newMap.put(idd, af);
                }
                switch (type) {
                    case 1:
                        appUtil.setGoldMap(newMap);
                        break;
                    case 2:
                        appUtil.setUSMap(newMap);
                        break;
                    case 3:
                        appUtil.setCrossMap(newMap);
                        break;
                    default:
                        break;
                }
            }
            // The caller gets the list as given, also when an exception stopped the marking part
            // way (the cache is then not replaced).
            newList = FinalList;
        } catch (Exception e) {
            e.printStackTrace();
            newList = FinalList;
        }
        return newList;
    }

    /**********************************************************
     * 涨跌为 "0" 时沿用上一次的涨跌，并更新日盘缓存
     **********************************************************/
    public List<PriceItem> FinalList_02(List<PriceItem> FinalList) {
        // The day cache is keyed by code, not by the numeric id that FinalList_01 uses.
        Map<String, PriceItem> map = appUtil.getDayMap();
        Map<String, PriceItem> newMap = new HashMap<>();
        List<PriceItem> newList = new ArrayList<>();
        PriceItem af = null;
        try {
            if (map != null) {
                for (int i = 0; i < FinalList.size(); i++) {
                    af = FinalList.get(i);
                    // A "0" trend takes the last stored trend so an unchanged price keeps its
                    // previous arrow; a code missing from the cache keeps its "0". A null trend
                    // throws and ends processing early.
                    if (af.getTrend().equals("0") && map.containsKey(af.getCode())) {
                        PriceItem bf = map.get(af.getCode());
                        String bs = bf.getTrend();
                        af.setTrend(bs);
                    }
                    newList.add(af);
                    newMap.put(af.getCode(), af);
                }
                // Replaces the whole cache, so codes missing from this list drop out of it.
                appUtil.setDayMap(newMap);
                FinalList = newList;
            } else {
                for (int i = 0; i < FinalList.size(); i++) {
                    af = FinalList.get(i);
                    newMap.put(af.getCode(), af);
                }
                appUtil.setDayMap(newMap);
            }
            newList = FinalList;
        } catch (Exception e) {
            // Unlike FinalList_01, the catch keeps newList as it stands. On an exception the
            // caller gets only the items processed before it, or an empty list if the cache was
            // null.
            e.printStackTrace();
        }
        return newList;
    }

    /**********************************************************
     * 涨跌为 "0" 时沿用上一次的涨跌，并更新夜盘缓存
     **********************************************************/
    public List<PriceItem> FinalList_03(List<PriceItem> FinalList) {
        // Same steps as FinalList_02 on the night cache. The two caches are separate, so the same
        // code keeps its own trend history in each.
        Map<String, PriceItem> map = appUtil.getNightMap();
        Map<String, PriceItem> newMap = new HashMap<>();
        List<PriceItem> newList = new ArrayList<>();
        PriceItem af = null;
        try {
            if (map != null) {
                for (int i = 0; i < FinalList.size(); i++) {
                    af = FinalList.get(i);
                    if (af.getTrend().equals("0") && map.containsKey(af.getCode())) {
                        PriceItem bf = map.get(af.getCode());
                        String bs = bf.getTrend();
                        af.setTrend(bs);
                    }
                    newList.add(af);
                    newMap.put(af.getCode(), af);
                }
                appUtil.setNightMap(newMap);
                FinalList = newList;
            } else {
                for (int i = 0; i < FinalList.size(); i++) {
                    af = FinalList.get(i);
                    newMap.put(af.getCode(), af);
                }
                appUtil.setNightMap(newMap);
            }
            newList = FinalList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newList;
    }
}
