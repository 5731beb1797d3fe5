/*
 * Builds and maintains the local SQLite price database. SQLiteOpenHelper calls onCreate when the
 * file has no schema yet, and calls onUpgrade when the stored version is lower than VERSION.
 * onCreate makes five tables (product names, per-product order settings, latest quotes, result
 * messages and search history) and fills resulttab from the three message arrays. onUpgrade starts
 * at the step after the stored version and lets the switch cases fall through, so an older file
 * gets each later column, table and message row in order. Both paths read the same arrays, so
 * editing one changes what new and upgraded files both receive.
 */
package app.pricing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each method receives its database from SQLiteOpenHelper and opens its own transaction. The
 * arrays are instance fields whose rows hold four strings: reson_id, then English, Simplified
 * Chinese and Traditional Chinese text, in resulttab column order.
 */
public class PriceDbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper stores this number in the file. A file with a lower number triggers
     * onUpgrade with that number as oldVersion and 9 as newVersion. Raising it needs a new case
     * after case 8, with the break moved below the new steps; otherwise a version-8 file stops at
     * the break and never reaches them.
     */
    private final static int VERSION = 9;//程序更新的版本号

    public PriceDbHelper(Context context) {
        // The name and VERSION fix which on-disk file this helper manages, and the null factory
        // gives default cursors. Nothing opens here: the file is created or upgraded on the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, "pricesql.db", null, VERSION);
    }

    //记录返回报文的messageno , 中文，大陆繁体英文字符串
    String[][] messages = {
            {"100", "SUCCESSFULLY SET", "设置成功", "設置成功"},


            {"其它", "Sorry!Input price error,please modify and try again.", "对不起！输入价格错误，请修改后重新尝试。",
                    "對不起！輸入價格錯誤，請修改後重新嘗試。"},
            {"1302", "", "组合挂单的客户账号为空，或者该客户状态未开启 CODE 302", "組合挂單的客戶賬號爲空，或者該客戶狀態未開啓 CODE 302"},
            {"1303", "", "组合挂单的指令价(止损或获利)小于0 CODE 303", "組合挂單的指令價(止損或獲利)小于0 CODE 303"},
            {"1304", "", "组合挂单的BuySell不为1或者2 CODE 304", "組合挂單的BuySell不爲1或者2 CODE 304"},
            {"1305", "", "组合挂单的产品不在该客户所在的客户分组中 CODE 305", "組合挂單的産品不在該客戶所在的客戶分組中 CODE 305"},
            {"1306", "", "组合挂单的数额（止损或获利）不是最小交易数额的倍数 CODE 306", "組合挂單的數額（止損或獲利）不是最小交易數額的倍數 CODE 306"},
            {"1307", "", "组合挂单的手数（止损或获利）不是最小交易手数的倍数 CODE 307", "組合挂單的手數（止損或獲利）不是最小交易手數的倍數 CODE 307"},
            {"1308", "", "组合挂单的手数（止损或获利）与数额（止损或获利）不配对 CODE 308", "組合挂單的手數（止損或獲利）與數額（止損或獲利）不配對 CODE 308"},
            {"1309", "", "操作者为空 CODE 309", "操作者爲空 CODE 309"},
            {"1310", "", "组合挂单的有效期不正确（并非1，2，3三者其中之一） CODE 310", "組合挂單的有效期不正確（並非1，2，3三者其中之一） CODE 310"},
            {"1311", "", "组合挂单的指定平仓单号为空 CODE 311", "組合挂單的指定平倉單號爲空 CODE 311"},
            {"1312", "", "组合挂单的OrderType（止损或获利）不正确(并非1，3两者之一) CODE 312", "組合挂單的OrderType（止損或獲利）不正確(並非1，3兩者之一) CODE 312"},
            {"1313", "", "组合挂单的指定平仓单不存在 CODE 313", "組合挂單的指定平倉單不存在 CODE 313"},
            {"1314", "", "组合挂单的价格（止损或获利）不在规定范围内 CODE 314", "組合挂單的價格（止損或獲利）不在規定範圍內 CODE 314"},
            {"1315", "", "组合挂单指令价（止损或获利）单产品单客户范围内的手数超出限制 CODE 315", "組合挂單指令價（止損或獲利）單産品單客戶範圍內的手數超出限制 CODE 315"},
            {"1318", "", "修改的组合单号不为空，但是查询不到对应的组合挂单 CODE 318", "修改的組合單號不爲空，但是查詢不到對應的組合挂單 CODE 318"},
            {"1319", "", "组合挂单的手数(止损和获利)同时小于等于0 CODE 319", "組合挂單的手數(止損和獲利)同時小于等于0 CODE 319"},
            {"1320", "", "该组合挂单的手数（止损或获利中最大一边）加上该指定平仓单的所有组合挂单最大手数总和超过指定平仓单的剩余手数 CODE 320", "該組合挂單的手數（止損或獲利中最大一邊）加上該指定平倉單的所有組合挂單最大手數總和超過指定平倉單的剩余手數 CODE 320"},
            {"1321", "", "该产品已被停用 CODE 321", "該産品已被停用 CODE 321"},
            {"1322", "", "该产品不在该客户分组下的该组别能显示的产品中 CODE 322", "該産品不在該客戶分組下的該組別能顯示的産品中 CODE 322"},
            {"1323", "", "组合挂单的手数（止损或获利）超过了最大交易手数 CODE 323", "組合挂單的手數（止損或獲利）超過了最大交易手數 CODE 323"},
            {"1324", "", "组合挂单指令价（止损或获利）单产品所有客户范围内的手数超出限制 CODE 324", "組合挂單指令價（止損或獲利）單産品所有客戶範圍內的手數超出限制 CODE 324"},
            {"1325", "", "该产品禁止客户直接下组合挂单 CODE 325", "該産品禁止客戶直接下組合挂單 CODE 325"},


            {"2317", "Sorry!UsableMargin is not enough. CODE 317", "对不起！保证金不足。 CODE 317", "對不起！保證金不足。 CODE 317"},
            {"2306", "Sorry!Input Lot/Amount error,please modify and try again. CODE 306", "对不起！输入手数/数额错误，请修改后重新尝试。 CODE 306", "對不起！輸入手數/數額錯誤，請修改後重新嘗試。 CODE 306"},
            {"2307", "Sorry!Input Lot/Amount error,please modify and try again. CODE 307", "对不起！输入手数/数额错误，请修改后重新尝试。 CODE 307", "對不起！輸入手數/數額錯誤，請修改後重新嘗試。 CODE 307"},
            {"2308", "Sorry!Input Lot/Amount error,please modify and try again. CODE 308", "对不起！输入手数/数额错误，请修改后重新尝试。 CODE 308", "對不起！輸入手數/數額錯誤，請修改後重新嘗試。 CODE 308"},
            {"2315", "Target price had exceed the trading lots limit, please change your price or contact dealing room. CODE 315", "价格超出交易手数限制，请修改价格或联系盘房下单。 CODE 315", "價格超出交易手數限制，請修改價格或聯系盤房下單。 CODE 315"},
            {"2324", "Target price had exceed the trading lots limit, please change your price or contact dealing room. CODE 324", "价格超出交易手数限制，请修改价格或联系盘房下单。 CODE 324", "價格超出交易手數限制，請修改價格或聯系盤房下單。 CODE 324"},
            {"2319", "Sorry!Input Lot/Amount error,please modify and try again. CODE 319", "对不起！输入手数/数额错误，请修改后重新尝试. CODE 319", "對不起！輸入手數/數額錯誤，請修改後重新嘗試。 CODE 319"},
            {"2320", "Sorry!Input Lot/Amount error,please modify and try again. CODE 320", "对不起！输入手数/数额错误，请修改后重新尝试. CODE 320", "對不起！輸入手數/數額錯誤，請修改後重新嘗試。 CODE 320"},
            {"2321", "Sorry!The product has to stop trading. CODE 321", "对不起！产品已停止交易。 CODE 321", "對不起！産品已停止交易。 CODE 321"},
            {"2325", "The product is prohibited from direct  transactions. CODE 325", "该产品禁止客户直接交易。 CODE 325", "該産品禁止客戶直接交易。 CODE 325"},

            {"3300", "", "检查该客户是否有做Stop限价单的权限 CODE 300", "檢查該客戶是否有做Stop限價單的權限 CODE 300"},
            {"3301", "", "检查限价单单号是否不为空、是否重复、是否是16位数字 CODE 301", "檢查限價單單號是否不爲空、是否重複、是否是16位數字 CODE 301"},
            {"3302", "", "检查账号是否存在并激活 CODE 302", "檢查賬號是否存在並激活 CODE 302"},
            {"3303", "", "检查下单指令价是否大于0 CODE 303", "檢查下單指令價是否大于0 CODE 303"},
            {"3304", "", "检查buysell是否1或2 CODE 304", "檢查buysell是否1或2 CODE 304"},
            {"3305", "", "检查交易产品是否在该客户的客户组内 CODE 305", "檢查交易産品是否在該客戶的客戶組內 CODE 305"},
            {"3306", "", "检查数额是否大于0 CODE 306", "檢查數額是否大于0 CODE 306"},
            {"3307", "", "检查数额是否大于0 CODE 307", "檢查數額是否大于0 CODE 307"},
            {"3308", "", "检查手数和数额是否一致 CODE 308", "檢查手數和數額是否一致 CODE 308"},
            {"3309", "", "检查输入者是否为空 CODE 309", "檢查輸入者是否爲空 CODE 309"},
            {"3310", "", "检查有效期是否为（1、2、3）其中一个 CODE 310", "檢查有效期是否爲（1、2、3）其中一個 CODE 310"},
            {"3311", "", "检查stopLimit类型是否为（0、1）其中一个 CODE 311", "檢查stopLimit類型是否爲（0、1）其中一個 CODE 311"},
            {"3312", "", "检查止损价是否大于等于0 CODE 312", "檢查止損價是否大于等于0 CODE 312"},
            {"3313", "", "检查止盈价是否大于等于0 CODE 313", "檢查止盈價是否大于等于0 CODE 313"},
            {"3314", "", "新增限价单检查最大单笔交易手数、产品最大交易手数以及分组总最大交易手数 CODE 314", "新增限價單檢查最大單筆交易手數、産品最大交易手數以及分組總最大交易手數 CODE 314"},
            {"3315", "", "检查指令价范围内的手数[单产品单客户] CODE 315", "檢查指令價範圍內的手數[單産品單客戶] CODE 315"},
            {"3316", "", "检查指令价是否合适 CODE 316", "檢查指令價是否合適 CODE 316"},
            {"3317", "", "检查止损获利单对应的未平仓单是否存在 CODE 317", "檢查止損獲利單對應的未平倉單是否存在 CODE 317"},
            {"3318", "", "检查新单限价单的产品是否可以交易 CODE 318", "檢查新單限價單的産品是否可以交易 CODE 318"},
            {"3319", "", "检查新单限价单的保证金 CODE 319", "檢查新單限價單的保證金 CODE 319"},
            {"3320", "", "检查止损价是否在允许范围内 CODE 320", "檢查止損價是否在允許範圍內 CODE 320"},
            {"3321", "", "检查止盈价是否在允许范围内 CODE 321", "檢查止損價是否在允許範圍內 CODE 321"},
            {"3322", "", "检查客户新单时间间隔 CODE 322", "檢查客戶新單時間間隔 CODE 322"},
            {"3323", "", "检查指令价范围内的手数[单产品] CODE 323", "檢查指令價範圍內的手數[單産品] CODE 323"},
            {"3324", "", "检查客户做单产品是否通过交易 CODE 324", "檢查客戶做單産品是否通過交易 CODE 324"},
            {"3325", "", "检查客户设定表的SuspendTrade=1,则禁止客户做新限价单 CODE 325", "檢查客戶設定表的SuspendTrade=1,則禁止客戶做新限價單 CODE 325"},


            {"4319", "Sorry!UsableMargin is not enough. CODE 319", "对不起！保证金不足。 CODE 319", "對不起！保證金不足。 CODE 319"},
            {"4307", "Sorry!Input Lot/Amount error,please modify and try again. CODE 307", "对不起！输入手数/数额错误，请修改后重新尝试。 CODE 307", "對不起！輸入手數/數額錯誤，請修改後重新嘗試。 CODE 307"},
            {"4308", "Sorry!Input Lot/Amount error,please modify and try again. CODE 308", "对不起！输入手数/数额错误，请修改后重新尝试。 CODE 308", "對不起！輸入手數/數額錯誤，請修改後重新嘗試。 CODE 308"},
            {"4318", "Sorry!The product has to stop trading. CODE 318", "对不起！产品已停止交易。 CODE 318", "對不起！産品已停止交易。 CODE 318"},
            {"4315", "Target price had exceed the trading lots limit, please change your price or contact dealing room. CODE 315", "价格超出交易手数限制，请修改价格或联系盘房下单。 CODE 315", "價格超出交易手數限制，請修改價格或聯系盤房下單。 CODE 315"},
            {"4323", "Target price had exceed the trading lots limit, please change your price or contact dealing room. CODE 323", "价格超出交易手数限制，请修改价格或联系盘房下单。 CODE 323", "價格超出交易手數限制，請修改價格或聯系盤房下單。 CODE 323"},
            {"4324", "The product is prohibited from direct  transactions. CODE 324", "该产品禁止客户直接交易。 CODE 324", "該産品禁止客戶直接交易。 CODE 324"},

            {"5001", "", "该单已被平仓或该单不存在 CODE 001", "該單已被平倉或該單不存在 CODE 001"},
            {"5002", "", "手数/数额设置不合理 CODE 002", "手數/數額設置不合理 CODE 002"},
            {"5003", "", "可用保证金不足 CODE 003", "可用保證金不足 CODE 003"},
            {"5004", "", "回应超时 CODE 004", "回應超時 CODE 004"},
            {"5005", "The product has to stop trading CODE 005", "产品停止交易 CODE 005", "産品停止交易 CODE 005"},
            {"5006", "", "该产品不允许客户直接做单 CODE 006", "該産品不允許客戶直接做單 CODE 006"},
            {"5007", "", "手数超出指定范围 CODE 007", "手數超出指定範圍 CODE 007"},
            {"5008", "Sorry! Current price has changed, please try again.CODE：008",
                    "对不起！当前价格已改变，请重新尝试。CODE：008", "對不起！當前價格已改變，請重新嘗試。CODE：008"},
            {"6000", "Delete success", "删除成功", "刪除成功"},
            {"6001", "Delete failed", "刪除失败", "刪除失敗"},
            {"7001", "Save success", "保存成功", "保存成功"},
            {"7000", "Save failed", "保存失败", "保存失敗"}

    };

    // Rows added by upgrade cases 5 and 8; onCreate inserts them too.
    String PARAMS_5[][] = {
            {"c_0", "SUCCESSFULLY SET", "设置成功", "設置成功"},
            {"c_1", "SORRY! ORDER HAS EXECUTE, CANCELLED OR NOT EXIST. CODE 301",
                    "对不起！单已执行、取消或已不存在。 CODE 301",
                    "對不起！單已執行、取消或已不存在。 CODE 301"},
            {"c_2", "SORRY! INPUT PRICE ERROR OR OUT OF RANGE, PLEASE TRY AGAIN. CODE 302",
                    "对不起！输入价格错误或超出范围，请再试一次。 CODE 302",
                    "對不起！輸入價格錯誤或超出範圍，請再試一次。 CODE 302"},
            {"c_3", "SORRY! PRODUCT SUSPENSION, PLEASE TRY AGAIN OR DIRECTLY CONTACT DEALING ROOM. CODE303",
                    "对不起！当前价格不接受，请再试一次或致电交易室。 CODE 303",
                    "對不起！當前價格不接受，請再試一次或致電交易室。 CODE 303"},
            {"c_4", "SORRY! ORDER HAS EXECUTE, CANCELLED OR NOT EXIST. CODE 304",
                    "对不起！单已执行、取消或已不存在。 CODE 304",
                    "對不起！單已執行、取消或已不存在。 CODE 304"},
            {"c_9", "SORRY! PRODUCT SUSPENSION, PLEASE TRY AGAIN OR DIRECTLY CONTACT DEALING ROOM. CODE309",
                    "对不起！当前价格不接受，请再试一次或致电交易室。CODE 309",
                    "對不起！當前價格不接受，請再試一次或致電交易室。 CODE 309"},
            {"c_10", "SORRY! PRODUCT SUSPENSION, PLEASE TRY AGAIN OR DIRECTLY CONTACT DEALING ROOM. CODE310",
                    "对不起！当前价格不接受，请再试一次或致电交易室。CODE 310",
                    "對不起！當前價格不接受，請再試一次或致電交易室。 CODE 310"},
            {"c_11", "SORRY! INPUT USER NOT VALID. CODE 311",
                    "对不起！没有执行权限。 CODE 311",
                    "對不起！沒有執行權限。 CODE 311"}

    };

    /**
     * Rows whose ids start with 51 or 52, inserted by onCreate and by upgrade case 8. None of
     * these ids appears in messages or PARAMS_5. That matters because reson_id is the primary key
     * of resulttab, and a repeated id makes the insert throw.
     */
    String PARAMS[][] = {
            {"5110", "Sorry! order has execute,cancelled or not exist Error No：110",
                    "对不起！单已执行、取消或已不存在。错误编号：110",
                    "對不起！單已執行、取消或已不存在。錯誤編號：110"},
            {"5113", "Sorry! Lots/Amount set unreasonable, please try again.Error No：113",
                    "对不起！手数/数额设置不合理，请修改后重新尝试。错误编号：113",
                    "對不起！手數/數額設置不合理，請修改後重新嘗試。錯誤編號：113"},
            {"5114", "Sorry! Lots/Amount set unreasonable, please try again.Error No：114",
                    "对不起！手数/数额设置不合理，请修改后重新尝试。错误编号：114",
                    "對不起！手數/數額設置不合理，請修改後重新嘗試。錯誤編號：114"},
            {"5115", "Sorry! Lots/Amount set unreasonable, please try again.Error No：115",
                    "对不起！手数/数额设置不合理，请修改后重新尝试。错误编号：115",
                    "對不起！手數/數額設置不合理，請修改後重新嘗試。錯誤編號：115"},
            {"5116", "Sorry! Lots/Amount set unreasonable, please try again.Error No：116",
                    "对不起！手数/数额设置不合理，请修改后重新尝试。错误编号：116",
                    "對不起！手數/數額設置不合理，請修改後重新嘗試。錯誤編號：116"},
            {"5117", "Sorry! Lots/Amount set unreasonable, please try again.Error No：117",
                    "对不起！手数/数额设置不合理，请修改后重新尝试。错误编号：117",
                    "對不起！手數/數額設置不合理，請修改後重新嘗試。錯誤編號：117"},
            {"5118", "Sorry! Lots/Amount set unreasonable, please try again.Error No：118",
                    "对不起！手数/数额设置不合理，请修改后重新尝试。错误编号：118",
                    "對不起！手數/數額設置不合理，請修改後重新嘗試。錯誤編號：118"},
            {"5134", "Sorry! Lots/Amount set unreasonable, please try again.Error No：134",
                    "对不起！手数/数额设置不合理，请修改后重新尝试。错误编号：134",
                    "對不起！手數/數額設置不合理，請修改後重新嘗試。錯誤編號：134"},
            {"5129", "Sorry! Usable Margin not enough, please try again.Error No：129",
                    "对不起！可用保证金不足，请重新尝试。错误编号：129",
                    "對不起！可用保證金不足，請重新嘗試。錯誤編號：129"},
            {"5201", "Response timeout, please try again or directly contact dealing room",
                    "回应超时， 请稍后再试或联系交易室",
                    "回應超時， 請稍後再試或聯系交易室"},
            {"5130", "Products suspension!",
                    "产品停止交易!",
                    "產品停止交易!"},
            {"5136", "The product is prohibited from direct  transactions.",
                    "该产品禁止客户直接交易",
                    "該產品禁止客戶直接交易"},
            {"5140", "The product is prohibited from direct  transactions.",
                    "该产品禁止客户直接交易",
                    "該產品禁止客戶直接交易"},
            {"5137", "Lots/Amount exceeds the specified range,please try again.",
                    "对不起！手数/数额超出指定范围，请修改后重新尝试。",
                    "對不起！手數/數額超出指定範圍，請修改後重新嘗試。"}

    };

    /**
     * Runs only for a file with no schema. The tables are created before the inserts because the
     * seeding loops at the end write into resulttab.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Everything up to endTransaction commits together. The try around the inserts does not
        // cover the create statements, so if one of those throws, setTransactionSuccessful is
        // never reached and the exception leaves onCreate.
        db.beginTransaction();

        // pricename is the primary key, giving one row per product name. SQLite treats varchar(n)
        // as TEXT affinity and does not enforce the length, here or in the other tables, so longer
        // values are stored whole.
        String name_table = "pricenametab";//产品名称对照表
        //name_id  产品id
        //name_ch  产品中文
        //name_hk  产品大陆繁体
        db.execSQL("create table " + name_table + "(pricename varchar(12) primary key,"
                + "name_id varchar(5),"
                + "name_ch varchar(12),"
                + "name_hk varchar(12)" +
                ",price_mantissa varchar(12)" +
                ");");

        // level, leveldata, chartname, active and cgp_is_show are the columns that upgrade cases 3
        // and 7 add to older files, and case 4 adds name_ch and name_hk. Changing this list
        // without changing those cases makes new and upgraded files differ.
        String name_hand = "pricehandtab";//产品是否选中以及设置最大数额等参数保存表
        //name_id 产品id
        //name_ch 产品中文
        //name_hk 产品繁体中文
        //isselect  是否选中
        //hands 默认手数
        //defaultnum  默认数额
        //ndigit  精度
        //change  波幅
        //limitorder  是否支持限价单
        //ratecontrol  是否支持超越手数
        //spread  点差
        //price_mantissa  价格对应的尾数
        //level   价格区间
        //leveldata  对应区间的点差
        db.execSQL("create table " + name_hand + "(pricename varchar(12) primary key,"
                + "name_id varchar(5),"
                + "name_ch varchar(12),"
                + "name_hk varchar(12),"
                + "isselect varchar(2),"
                + "hands varchar(80),"
                + "change varchar(12),"
                + "defaultnum varchar(2),"
                + "ndigit varchar(2),"
                + "limitorder varchar(12),"
                + "ratecontrol varchar(12),"
                + "spread double,"
                + "price_mantissa varchar(12)," +
                "level varchar(50)," +
                "leveldata varchar(50)," +
                "chartname varchar(50)," +
                "active varchar(12)," +
                "cgp_is_show varchar(5)" +
                ");");
        // On Android, System.out output goes to logcat, so this line only logs and has no effect
        // on the database.
        System.out.println("--------创建了报价表-----------");


        // Holds one quote row per product, keyed by pricename. Prices and time are text, the two
        // colour columns are integers and spread is a double. For older files, upgrade case 1 adds
        // time and case 7 adds bid_price through cgp_is_show.
        String name_price = "pricetable";//保存报价数据表
        //pricesell 卖价
        //sellcolor 卖报价颜色
        //pricebuy  买价
        //buycolor  买报价颜色
        //pricesell_low  卖最低价
        //pricebuy_high  买最高价
        //sdf  点差
        //price_mantissa  报价尾数
        db.execSQL("create table " + name_price + "(pricename varchar(12) primary key,"
                + "name_id varchar(5),"
                + "name_ch varchar(12),"
                + "name_hk varchar(12),"
                + "isselect varchar(2),"
                + "pricesell varchar(10),"
                + "sellcolor integer,"
                + "pricebuy varchar(10),"
                + "buycolor integer,"
                + "pricesell_low varchar(10),"
                + "pricebuy_high varchar(10),"
                + "spread double,"
                + "sdf varchar(10),"
                + "price_mantissa varchar(10)," +
                "time varchar(30)," +
                "bid_price varchar(10)," +
                "ask_price varchar(10)," +
                "active varchar(12)," +
                "cgp_is_show varchar(5)" +
                ");");

        String result_table = "resulttab";//限价单指定成功或者失败返回的信息表
        // Because reson_id is the primary key, each code can appear once. The seeding loops insert
        // plain rows with no conflict clause, so a repeated id throws instead of replacing the
        // earlier row.
        db.execSQL("create table " + result_table + "(reson_id varchar(10) primary key,"
                + "reson_en varchar(200),"
                + "reson_ch nvarchar(200),"
                + "reson_hk nvarchar(200)" +
                ");");

        //用来存储搜索记录  searchid
        String search_table = "searchhistab";
        // Stores only search ids, and the primary key rejects a second copy of an id. Upgrade case
        // 6 creates the same table with the same statement for files at version 6 or below.
        db.execSQL("create table " + search_table + "(search_id varchar(20) primary key);");


        // One try covers all the seeding loops. The first failing insert skips every later row, so
        // a failure inside messages also leaves out all of PARAMS_5 and PARAMS. The rows already
        // written still commit.
        try {
            for (int i = 0; i < messages.length; i++) {
                // The bind values fill the placeholders by position, so each messages row must
                // keep the order id, English, Simplified, Traditional. A row with fewer than four
                // cells throws ArrayIndexOutOfBoundsException before execSQL runs.
                db.execSQL("insert into " + result_table + "(reson_id,reson_en,reson_ch,reson_hk) values (?,?,?,?)",
                        new Object[]{messages[i][0], messages[i][1], messages[i][2], messages[i][3]});
            }
            // The rows that upgrade cases 5 and 8 add, so a new database holds them too.
            for (String[][] rows : new String[][][]{PARAMS_5, PARAMS}) {
                // PARAMS_5 is inserted before PARAMS. Their ids differ, so the order only decides
                // which rows are skipped if one insert fails.
                for (String[] row : rows) {
                    // Unlike the messages loop, the whole row array is the bind array. A row with
                    // more or fewer than four entries makes execSQL throw over the bind count, and
                    // the catch then ends seeding.
                    db.execSQL("insert into " + result_table + "(reson_id,reson_en,reson_ch,reson_hk) values (?,?,?,?)", row);
                }
            }
        } catch (Exception e) {
            // Only prints the trace. The method goes on to commit, so a failed seed shows up only
            // as missing resulttab rows.
            e.printStackTrace();
        }

        // Marks the work for commit. Without this call, endTransaction rolls back every table and
        // row created above.
        db.setTransactionSuccessful();
        // Commits here because the transaction was marked successful. Any statement added after
        // this line would run outside the transaction.
        db.endTransaction();

    }


    /**
     * SQLiteOpenHelper calls this only when the stored version is between 1 and 8, since 0 goes to
     * onCreate. For example, a file at version 6 runs cases 6, 7 and 8: it creates searchhistab,
     * adds seven columns, inserts messages, then inserts PARAMS.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every case that runs shares this transaction, so the steps commit together at the end.
        // An uncaught throw from any ALTER or insert leaves the method before the transaction is
        // marked successful.
        db.beginTransaction();
        // 各版本依次贯穿执行，直到最新版本
        switch (oldVersion) {
            // A case label marks where a stored version enters, not where it stops. Nothing breaks
            // before case 8, so adding a break earlier would leave older files without the later
            // columns and rows.
            case 1:
                // ALTER TABLE ADD COLUMN throws if the column already exists. onCreate already
                // declares time, so this step depends on being reached only from version 1.
                db.execSQL("alter table pricetable add column time varchar(30)");
            case 2:
                // Rewrites the three texts of the row with id '1' in place, binding them to
                // reson_en, reson_ch and reson_hk in order. If no row has that id, the UPDATE
                // changes nothing and does not throw.
                db.execSQL("update resulttab set reson_en=?,reson_ch=?,reson_hk=?  where reson_id='1'",
                        new String[]{"SORRY! CURRENT PRICE HAD CHANGED, PLEASE TRY AGAIN. CODE 001",
                                "对不起！当前价格已改变，请重新尝试。CODE 001",
                                "對不起！當前價格已改變，請重新嘗試.CODE 001"});
            case 3:
                // Adds the price-range columns that onCreate declares on pricehandtab. Each
                // statement runs separately, and either one throws if its column already exists.
                db.execSQL("alter table pricehandtab add column level varchar(50)");
                db.execSQL("alter table pricehandtab add column leveldata varchar(50)");
            case 4:
                // Adds the name columns to pricehandtab for files entering at version 4 or below.
                // onCreate already includes them.
                db.execSQL("alter table pricehandtab add column name_ch varchar(12)");
                db.execSQL("alter table pricehandtab add column name_hk varchar(12)");
            // Inserts the codes prefixed with "c_" (PARAMS_5), which onCreate also inserts.
            case 5:
                // Locals declared in one case share scope with the whole switch block. That is why
                // this name differs from search_table and result_table_7 in the later cases.
                String result_table_1 = "resulttab";
                // Reads PARAMS_5 by index 0 to 7, which is all eight of its current rows. There is
                // no try here, unlike onCreate, so an id already in resulttab throws out of
                // onUpgrade and the transaction is not committed.
                for (int i = 0; i < 8; i++) {
                    db.execSQL("insert into " + result_table_1 + "(reson_id,reson_en,reson_ch,reson_hk) values (?,?,?,?)",
                            new Object[]{PARAMS_5[i][0], PARAMS_5[i][1], PARAMS_5[i][2], PARAMS_5[i][3]});
                }
            case 6:
                String search_table = "searchhistab";//查询表
                // Has no IF NOT EXISTS, so it throws if searchhistab already exists. It is the
                // same statement onCreate runs.
                db.execSQL("create table " + search_table + "(search_id varchar(20) primary key);");
            case 7:
                String result_table_7 = "resulttab";
                // Adds chartname, active and cgp_is_show, the last three columns of pricehandtab
                // in onCreate. These statements sit outside any try, so one column that already
                // exists stops the upgrade.
                db.execSQL("alter table pricehandtab add column chartname varchar(50)");
                db.execSQL("alter table pricehandtab add column active varchar(12)");
                db.execSQL("alter table pricehandtab add column cgp_is_show varchar(5)");
                // pricetable gains bid_price, ask_price, active and cgp_is_show, the last four
                // columns of its definition in onCreate.
                db.execSQL("alter table pricetable add column bid_price varchar(10)");
                db.execSQL("alter table pricetable add column ask_price varchar(10)");
                db.execSQL("alter table pricetable add column active varchar(12)");
                db.execSQL("alter table pricetable add column cgp_is_show varchar(5)");

                // The try wraps the whole loop. The first id already present in resulttab ends the
                // loop and skips the rest of messages, but the exception is caught, so execution
                // still falls into case 8.
                try {
                    for (int i = 0; i < messages.length; i++) {
                        db.execSQL("insert into " + result_table_7 + "(reson_id,reson_en,reson_ch,reson_hk) values (?,?,?,?)",
                                new Object[]{messages[i][0], messages[i][1], messages[i][2], messages[i][3]});
                    }
                } catch (Exception e) {
                    // Only prints. Nothing records how many messages rows were inserted before the
                    // failure.
                    e.printStackTrace();
                }

            // Every oldVersion from 1 to 8 reaches this case, because each earlier case falls into
            // it.
            case 8:
                // These codes (PARAMS) are not in messages; onCreate inserts them as well.
                // The bound is fixed at 14, matching the current row count of PARAMS. The same
                // rule applies as in case 5: keep the number equal to the rows, or extra rows are
                // skipped and fewer rows throw.
                for (int i = 0; i < 14; i++) {
                    // Builds each bind array from the first four cells of a row, so extra cells in
                    // a PARAMS row are ignored here. onCreate binds the whole row, where extra
                    // cells would throw.
                    db.execSQL("insert into resulttab(reson_id,reson_en,reson_ch,reson_hk) values (?,?,?,?)",
                            new Object[]{PARAMS[i][0], PARAMS[i][1], PARAMS[i][2], PARAMS[i][3]});
                }
                // Ends the fall-through. Code placed after it runs only when oldVersion matches a
                // later case label of its own.
                break;
            default:
                // Only reached for an oldVersion outside 1 to 8, which SQLiteOpenHelper does not
                // pass while VERSION is 9. It changes nothing, and the empty transaction still
                // commits.
                break;
        }

        // Commits every step the cases ran. If an uncaught statement threw earlier, control never
        // reaches this line.
        db.setTransactionSuccessful();
        // Closes the transaction begun at the top of onUpgrade, committing the work because it was
        // marked successful just above.
        db.endTransaction();
    }
}
