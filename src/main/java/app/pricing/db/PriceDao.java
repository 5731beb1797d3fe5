/*
 * Keeps a local SQLite price board in step with incoming quote data and serves its rows back to
 * callers. Writes come from JSON quote payloads (updatePrices for a full refresh, updatePriceInfo
 * for updates that also set up/down colors and active state), a tagged id string and a JSON
 * selection list; quote writes apply each product's spread from pricetable and format with that
 * row's sdf pattern. Reads look a product up by price name or product id in pricetable and
 * pricehandtab, choosing the name_ch or name_hk column from BaseActivity.countryCode. The database
 * methods share one connection in the database field: they reopen it when it is null or closed,
 * and some close it afterwards while others leave it open for the next call. Database methods
 * catch and print their exceptions, so callers get null, empty or default values instead, and
 * updatePrices reports failure as false.
 */
package app.pricing.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.model.PriceDetail;
import app.core.pricing.model.ProductSummary;

import com.galrarel.androidtrade.activity.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceDao {

	/**
	 * Source of a writable connection whenever the shared database field is null or closed.
	 */
	private PriceDbHelper dbHelper;
	/**
	 * Shared by every database method, so a method that closes it forces the next caller to reopen
	 * it through dbHelper.
	 */
	private SQLiteDatabase database;
	/**
	 * Rebuilt from the current row's sdf pattern just before each use, so between calls it holds
	 * whatever pattern the last processed product had.
	 */
	private DecimalFormat decimalFormat;

	/**
	 * Only builds the helper; no connection is opened until the first database method runs.
	 */
	public PriceDao(Context context) {
		dbHelper = new PriceDbHelper(context);
	}

	/**
	 * 更新报价
	 */
	public boolean updatePrices(JSONObject jsonObject) {
		// Stays false for the whole refresh and is set back to true only on the success path, so a
		// failed refresh leaves it false.
		BaseActivity.isOnline = false;
		System.out.println("------你他阿门的又来了，干掉啊-----");
		try {
			// Any connection left open by an earlier call is closed and a fresh writable one is
			// opened before the transaction starts.
			if (database != null && database.isOpen()) {
				database.close();
			}
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			// All writes below share one transaction, so an exception anywhere rolls back the
			// time, the prices and the name copy together.
			database.beginTransaction();
			String time = jsonObject.getString("PriceTime");
			// The quote time is written to every row, not only to the products listed in
			// PriceInfo.
			database.execSQL("update pricetable set time = ?", new Object[] { time });
			JSONArray jsonArray = jsonObject.getJSONArray("PriceInfo");
			// An entry whose ProductNameEng has no pricetable row yields an empty cursor and
			// changes nothing.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				// 点差
				Cursor cursor = database.rawQuery("select spread,sdf from pricetable where pricename = ?",
						new String[] { object.getString("ProductNameEng") });
				while (cursor.moveToNext()) {
					double spread = cursor.getDouble(cursor.getColumnIndex("spread"));
					// The sdf column is a DecimalFormat pattern; for example, a pattern of
					// "0.0000" formats 1.23433 as "1.2343".
					decimalFormat = new DecimalFormat(cursor.getString(cursor.getColumnIndex("sdf")));
					// Sell is the bid lowered by the spread and buy the ask raised by it: Bid
					// 1.2345, Ask 1.2350 and spread 0.0002 give sell 1.2343 and buy 1.2352.
					double sellPrice = object.getDouble("Bid") - spread;
					double buyPrice = object.getDouble("Ask") + spread;
					double bidPrice = object.getDouble("OriginBid");
					double askPrice = object.getDouble("OriginAsk");
					// buyhigh keeps the raw HighBid; the spread is subtracted only when it is
					// formatted into pricebuy_high, while selllow already has the spread added.
					double buyhigh = object.getDouble("HighBid");
					double selllow = object.getDouble("LowAsk") + spread;
					database.execSQL("update pricetable set pricesell = ?,pricebuy = ? ,bid_price = ? ,ask_price = ? ,pricebuy_high = ?,pricesell_low = ?  where pricename = ?",
							new Object[] { decimalFormat.format(sellPrice), decimalFormat.format(buyPrice),
									decimalFormat.format(bidPrice), decimalFormat.format(askPrice),
									decimalFormat.format(buyhigh - spread), decimalFormat.format(selllow),
									object.getString("ProductNameEng") });
				}
				cursor.close();
			}
			// Copies both localized names from pricehandtab into every pricetable row; a row with
			// no matching pricehandtab entry gets NULL names from the subqueries.
			database.execSQL(
					"update pricetable set name_ch=(select name_ch from pricehandtab where pricehandtab.pricename=pricetable.pricename),"
							+ "name_hk=(select name_hk from pricehandtab where pricehandtab.pricename=pricetable.pricename)");
			// Commit, then close the connection, so the next database call reopens it.
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			BaseActivity.isOnline = true;
			return true;
		} catch (Exception e) {
			// Ending without setTransactionSuccessful rolls back every write of this refresh.
			database.endTransaction();
			database.close();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Splits a formatted price into three display parts; a null price gives three nulls, and
	 * strings of only a few characters can throw StringIndexOutOfBoundsException.
	 */
	public String[] splitPriceString(String price) {
		String[] parts = new String[3];
		if (price != null) {
			// Checks for a decimal point second or third from the end, that is one or two decimal
			// places.
			if (price.substring(price.length() - 2, price.length() - 1).equals(".")
					|| price.substring(price.length() - 3, price.length() - 2).equals(".")) {
				// With a point found, "1234.56" becomes "123", "4.5" and "6", and "12.5" becomes
				// "", "12." and "5".
				parts[0] = price.substring(0, price.length() - 4);
				parts[1] = price.substring(price.length() - 4, price.length() - 1);
				parts[2] = price.substring(price.length() - 1);
			} else {
				// Otherwise the last three characters are split two and one: "1.2345" becomes
				// "1.2", "34" and "5".
				parts[0] = price.substring(0, price.length() - 3);
				parts[1] = price.substring(price.length() - 3, price.length() - 1);
				parts[2] = price.substring(price.length() - 1);
			}
		}
		return parts;
	}

	/**
	 * 清除保存在数据库中的涨跌状态
	 */
	public void clearColors() {
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			// Value 1 is the unchanged state in the color scheme used by updatePriceInfo; the
			// connection is left open.
			database.execSQL("update pricetable set sellcolor = 1,buycolor = 1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * 获取产品状态
	 */
	public String getActive(String pricename) {
		// Null when no row matches or a query fails; with several matching rows the last one wins.
		// The connection is left open.
		String active = null;
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select active from pricetable where pricename= ?",
					new String[] { pricename });
			while (cursor.moveToNext()) {
				active = cursor.getString(cursor.getColumnIndex("active"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return active;
	}

	/**
	 * 获取正在操作产品的买入卖出价
	 */
	public String getSellAndBuy(String priceName) {
		// Returns "sell,buy", for example "1.2343,1.2352", or null when no row matches; the
		// connection is closed afterwards.
		String sellAndBuy = null;
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select pricesell,pricebuy from pricetable where pricename = ?",
					new String[] { priceName });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					sellAndBuy = cursor.getString(cursor.getColumnIndex("pricesell")) + ","
							+ cursor.getString(cursor.getColumnIndex("pricebuy"));
				}
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sellAndBuy;
	}

	/**
	 * 根据语言获取名称
	 */
	public String getNameByLocale(String name_en) {
		String name = null;
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			// CN reads name_ch, TW and HK read name_hk; a null countryCode throws and is caught,
			// giving null.
			if (BaseActivity.countryCode.equals("CN")) {
				Cursor cursor = database.rawQuery("select name_ch from pricehandtab where pricename= ?",
						new String[] { name_en });
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex("name_ch"));
				}
				cursor.close();
			} else if (BaseActivity.countryCode.equals("TW") || BaseActivity.countryCode.equals("HK")) {
				Cursor cursor = database.rawQuery("select name_hk from pricehandtab where pricename= ?",
						new String[] { name_en });
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex("name_hk"));
				}
				cursor.close();
			} else {
				// Any other locale gets the given price name back unchanged.
				name = name_en;
			}
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 获取选中所有报价
	 */
	public List<PriceDetail> getAllSelected() {
		// Only rows with isselect = 1 are returned; if an exception is thrown mid-loop the rows
		// read so far are still returned.
		List<PriceDetail> listStocks = new ArrayList<PriceDetail>();
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select * from pricetable where isselect=1", new String[] {});
			while (cursor.moveToNext()) {
				PriceDetail priceDetail = new PriceDetail();
				priceDetail.setPriceName(cursor.getString(cursor.getColumnIndex("pricename")));
				priceDetail.setNameId(cursor.getString(cursor.getColumnIndex("name_id")));
				priceDetail.setNameCh(cursor.getString(cursor.getColumnIndex("name_ch")));
				priceDetail.setNameHk(cursor.getString(cursor.getColumnIndex("name_hk")));
				priceDetail.setPriceSell(cursor.getString(cursor.getColumnIndex("pricesell")));
				priceDetail.setSellColor(cursor.getInt(cursor.getColumnIndex("sellcolor")));
				priceDetail.setPriceBuy(cursor.getString(cursor.getColumnIndex("pricebuy")));
				priceDetail.setBuyColor(cursor.getInt(cursor.getColumnIndex("buycolor")));
				priceDetail.setPriceSellLow(cursor.getString(cursor.getColumnIndex("pricesell_low")));
				priceDetail.setPriceBuyHigh(cursor.getString(cursor.getColumnIndex("pricebuy_high")));
				priceDetail.setBidPrice(cursor.getString(cursor.getColumnIndex("bid_price")));
				priceDetail.setAskPrice(cursor.getString(cursor.getColumnIndex("ask_price")));
				priceDetail.setActive(cursor.getString(cursor.getColumnIndex("active")));
				// The sell and buy strings are split into head, middle and tail for display using
				// splitPriceString.
				String[] sellArray = splitPriceString(priceDetail.getPriceSell());
				String[] buyArray = splitPriceString(priceDetail.getPriceBuy());
				priceDetail.setSellHead(sellArray[0]);
				priceDetail.setSellMiddle(sellArray[1]);
				priceDetail.setSellTail(sellArray[2]);
				priceDetail.setBuyHead(buyArray[0]);
				priceDetail.setBuyMiddle(buyArray[1]);
				priceDetail.setBuyTail(buyArray[2]);
				listStocks.add(priceDetail);
			}
			cursor.close();
			// Closes the shared connection, unlike getPriceDetail which leaves it open.
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listStocks;
	}

	/**
	 * 根据玩法名称获取报价详情
	 */
	public PriceDetail getPriceDetail(String pricename) {
		// Never returns null: with no matching row the object keeps its unset fields.
		PriceDetail priceDetail = new PriceDetail();
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select * from pricetable where pricename= ?", new String[] { pricename });
			while (cursor.moveToNext()) {
				priceDetail.setPriceName(cursor.getString(cursor.getColumnIndex("pricename")));
				priceDetail.setNameCh(cursor.getString(cursor.getColumnIndex("name_ch")));
				priceDetail.setNameHk(cursor.getString(cursor.getColumnIndex("name_hk")));
				priceDetail.setPriceSell(cursor.getString(cursor.getColumnIndex("pricesell")));
				priceDetail.setSellColor(cursor.getInt(cursor.getColumnIndex("sellcolor")));
				priceDetail.setPriceBuy(cursor.getString(cursor.getColumnIndex("pricebuy")));
				priceDetail.setBuyColor(cursor.getInt(cursor.getColumnIndex("buycolor")));
				priceDetail.setPriceSellLow(cursor.getString(cursor.getColumnIndex("pricesell_low")));
				priceDetail.setPriceBuyHigh(cursor.getString(cursor.getColumnIndex("pricebuy_high")));
				priceDetail.setAskPrice(cursor.getString(cursor.getColumnIndex("ask_price")));
				priceDetail.setBidPrice(cursor.getString(cursor.getColumnIndex("bid_price")));
				priceDetail.setActive(cursor.getString(cursor.getColumnIndex("active")));
			}
			// The split runs after the loop, so with no matching row it receives null and stores
			// three null parts on each side.
			String[] sellArray = splitPriceString(priceDetail.getPriceSell());
			String[] buyArray = splitPriceString(priceDetail.getPriceBuy());
			priceDetail.setSellHead(sellArray[0]);
			priceDetail.setSellMiddle(sellArray[1]);
			priceDetail.setSellTail(sellArray[2]);
			priceDetail.setBuyHead(buyArray[0]);
			priceDetail.setBuyMiddle(buyArray[1]);
			priceDetail.setBuyTail(buyArray[2]);
			// Only the cursor is closed; the connection stays open for the next call.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priceDetail;
	}

	/**
	 * 根据制定玩法名称获取产品ID
	 *
	 * @param pricename
	 *            :玩法名称
	 */
	public String getNameId(String pricename) {
		// Reads name_id from pricehandtab; null when the price name has no entry there.
		String nameId = null;
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select name_id from pricehandtab where pricename= ?",
					new String[] { pricename });
			while (cursor.moveToNext()) {
				nameId = cursor.getString(cursor.getColumnIndex("name_id"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nameId;
	}

	/**
	 * 根据玩法名称获取change及小数点格式
	 *
	 * @param pricename
	 *            :玩法名称
	 * @return 数组：[0]为change，[1]为sdf小数点格式
	 */
	public String[] getSdfAndChange(String pricename) {
		// Slot 0 gets change from pricehandtab and slot 1 gets sdf from pricetable; either stays
		// null when its table has no matching row.
		String[] arr = new String[2];
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select sdf from pricetable where pricename = ?",
					new String[] { pricename });
			while (cursor.moveToNext()) {
				arr[1] = cursor.getString(cursor.getColumnIndex("sdf"));
			}
			cursor.close();
			Cursor cursor1 = database.rawQuery("select change from pricehandtab where pricename = ?",
					new String[] { pricename });
			while (cursor1.moveToNext()) {
				arr[0] = cursor1.getString(cursor1.getColumnIndex("change"));
			}
			cursor1.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * 根据玩法名称获取小数点位数
	 *
	 * @param pricename
	 *            :玩法名称
	 * @return 小数点位数
	 */
	public int getPriceMantissa(String pricename) {
		// Two decimal places is the fallback when no row matches or the query fails.
		int mantissa = 2;
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor = database
					.rawQuery("select price_mantissa from pricehandtab where pricename = ?", new String[] { pricename });
			while (cursor.moveToNext()) {
				// A stored zero keeps the fallback: "4" gives 4, "0" gives 2; a non-numeric value
				// throws NumberFormatException, which is caught.
				if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("price_mantissa"))) != 0) {
					mantissa = Integer.parseInt(cursor.getString(cursor.getColumnIndex("price_mantissa")));
				}
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mantissa;
	}

	/**
	 * 根据指定报价ID 获取 报价名称
	 *
	 * @param productId
	 *            :产品ID
	 * @return 按当前语言的报价名称
	 */
	public String getPriceNameByProductId(String productId) {
		System.out.println("产品ID：>>>>> " + productId);
		String priceName = null;
		String tempName = null;
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			// First step maps the product id to a trimmed price name; the last matching row wins.
			Cursor cursor = database.rawQuery("select pricename from pricehandtab where name_id = ?",
					new String[] { productId });
			while (cursor.moveToNext()) {
				priceName = cursor.getString(cursor.getColumnIndex("pricename")).trim();
			}
			cursor.close();
			// Second step turns that price name into the locale's display name with the same
			// country rules as getNameByLocale.
			if (BaseActivity.countryCode.equals("CN")) {
				Cursor tempCursor = database.rawQuery("select name_ch from pricehandtab where pricename= ?",
						new String[] { priceName });
				String countMessage = "getPriceName: tempCursor = " + tempCursor.getCount();
				while (tempCursor.moveToNext()) {
					tempName = tempCursor.getString(tempCursor.getColumnIndex("name_ch"));
				}
				tempCursor.close();
			} else if (BaseActivity.countryCode.equals("HK") || BaseActivity.countryCode.equals("TW")) {
				Cursor tempCursor = database.rawQuery("select name_hk from pricehandtab where pricename= ?",
						new String[] { priceName });
				while (tempCursor.moveToNext()) {
					tempName = tempCursor.getString(tempCursor.getColumnIndex("name_hk"));
				}
				tempCursor.close();
			} else {
				// Other locales return the price name found in the first step.
				tempName = priceName;
			}
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempName;
	}

	/**
	 * 根据产品ID获取相应的报价更新时间
	 *
	 * @param nameId
	 *            :产品ID
	 * @return 更新时间
	 */
	public String getPriceTime(String nameId) {
		// Every row carries the same time, because updatePrices and updatePriceTime write it to
		// all rows.
		String time = null;
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select time from pricetable where name_id= ?",
					new String[] { nameId });
			while (cursor.moveToNext()) {
				time = cursor.getString(cursor.getColumnIndex("time"));
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 根据当前语言（中文/繁体中文/英文），获取显示的行情产品
	 */
	public List<ProductSummary> getVisibleProducts() {
		// Builds one summary per pricetable row, taking its name column from the locale and isShow
		// from isselect.
		List<ProductSummary> nameList = new ArrayList<ProductSummary>();
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			ProductSummary productSimpleStock;
			Cursor cursor;
			if (BaseActivity.countryCode.equals("HK") || BaseActivity.countryCode.equals("TW")) {
				cursor = database.rawQuery("select name_hk,name_id,isselect,cgp_is_show from pricetable",
						new String[] {});
				while (cursor.moveToNext()) {
					productSimpleStock = new ProductSummary();
					productSimpleStock.setName(cursor.getString(cursor.getColumnIndex("name_hk")));
					productSimpleStock.setNameId(cursor.getString(cursor.getColumnIndex("name_id")));
					productSimpleStock.setIsShow(cursor.getString(cursor.getColumnIndex("isselect")));
					// Only rows whose cgp_is_show is exactly "1" are added; null or empty values
					// are skipped.
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("cgp_is_show")))) {
						String showMessage = "getProductSe: " + cursor.getString(cursor.getColumnIndex("cgp_is_show"));
						if (cursor.getString(cursor.getColumnIndex("cgp_is_show")).equals("1")) {
							nameList.add(productSimpleStock);
						}
					}
				}
			} else if (BaseActivity.countryCode.equals("CN")) {
				cursor = database.rawQuery("select name_ch,name_id,isselect,cgp_is_show from pricetable",
						new String[] {});
				while (cursor.moveToNext()) {
					productSimpleStock = new ProductSummary();
					productSimpleStock.setName(cursor.getString(cursor.getColumnIndex("name_ch")));
					productSimpleStock.setNameId(cursor.getString(cursor.getColumnIndex("name_id")));
					productSimpleStock.setIsShow(cursor.getString(cursor.getColumnIndex("isselect")));
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("cgp_is_show")))) {
						String showMessage = "getProductSe: " + cursor.getString(cursor.getColumnIndex("cgp_is_show"));
						if (cursor.getString(cursor.getColumnIndex("cgp_is_show")).equals("1")) {
							nameList.add(productSimpleStock);
						}
					}
				}
			} else {
				// Locales other than CN, HK and TW show the price name itself.
				cursor = database.rawQuery("select pricename,name_id,isselect,cgp_is_show from pricetable",
						new String[] {});
				while (cursor.moveToNext()) {
					productSimpleStock = new ProductSummary();
					productSimpleStock.setName(cursor.getString(cursor.getColumnIndex("pricename")));
					productSimpleStock.setNameId(cursor.getString(cursor.getColumnIndex("name_id")));
					productSimpleStock.setIsShow(cursor.getString(cursor.getColumnIndex("isselect")));
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("cgp_is_show")))) {
						String showMessage = "getProductSe: " + cursor.getString(cursor.getColumnIndex("cgp_is_show"));
						if (cursor.getString(cursor.getColumnIndex("cgp_is_show")).equals("1")) {
							nameList.add(productSimpleStock);
						}
					}
				}
			}
			// Only the cursor is closed; the connection stays open.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nameList;
	}

	/**
	 * 获取带有点差后的报价,返回报价_点差
	 *
	 * @return 报价_点差
	 */
	public String getPriceWithChange(String pricename, String position) {
		// Starts empty, so the result is "" when no price row exists, or "_" plus change when only
		// the change exists.
		String priceChange = "";
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor;
			// Position "1" selects the sell price; any other value selects the buy price; a null
			// position throws and is caught.
			if (position.equals("1")) {
				cursor = database.rawQuery("select pricesell from pricetable where pricename = ?",
						new String[] { pricename });
				while (cursor.moveToNext()) {
					priceChange = cursor.getString(cursor.getColumnIndex("pricesell"));
				}
			} else {
				cursor = database.rawQuery("select pricebuy from pricetable where pricename = ?",
						new String[] { pricename });
				while (cursor.moveToNext()) {
					priceChange = cursor.getString(cursor.getColumnIndex("pricebuy"));
				}
			}
			cursor.close();
			Cursor cursor1 = database.rawQuery("select change from pricehandtab where pricename= ?",
					new String[] { pricename });
			while (cursor1.moveToNext()) {
				// Appends the change from pricehandtab, giving for example "1.2343_0.01".
				priceChange += "_" + cursor1.getString(cursor1.getColumnIndex("change"));
			}
			cursor1.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priceChange;
	}

	public String getPrice(String pricename, String position) {
		// Same lookup as getPriceWithChange without the change suffix; "" when nothing matches.
		String price = "";
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			Cursor cursor;
			if (position.equals("1")) {
				cursor = database.rawQuery("select pricesell from pricetable where pricename = ?",
						new String[] { pricename });
				while (cursor.moveToNext()) {
					price = cursor.getString(cursor.getColumnIndex("pricesell"));
				}
			} else {
				cursor = database.rawQuery("select pricebuy from pricetable where pricename = ?",
						new String[] { pricename });
				while (cursor.moveToNext()) {
					price = cursor.getString(cursor.getColumnIndex("pricebuy"));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}

	/**
	 * 处理接收到的报价数据
	 */
	@SuppressLint("LongLogTag")
	public void updatePriceInfo(JSONObject jsonObject) {
		try {
			String key = " \n报价信息 \n" + jsonObject.toString();
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			// The whole PriceInfo batch is one transaction, so one bad entry rolls back every
			// update in it.
			database.beginTransaction();
			JSONArray jPrice = jsonObject.getJSONArray("PriceInfo");
			for (int p = 0; p < jPrice.length(); p++) {
				JSONObject jActual = jPrice.getJSONObject(p);
				String productKey = "ProductNameEng";
				// Products with no pricetable row are skipped without error.
				Cursor cursor = database.rawQuery("select pricesell,pricebuy,spread,sdf from pricetable where pricename = ?",
						new String[] { jActual.getString(productKey) });
				String temp = "updatePrice:   str1[i] = " + jActual.getString(productKey) + "  i = " + p;
				while (cursor.moveToNext()) {
					// The old prices are read before the update below overwrites them. The color
					// comparison depends on that order. The new prices are rounded to the stored
					// format first, so a repeated quote compares equal to what was stored.
					decimalFormat = new DecimalFormat(cursor.getString(cursor.getColumnIndex("sdf")));
					// Format then parse rounds to the sdf precision: with "0.0000", Bid 1.23456
					// and spread 0.0002 give 1.2344 rather than 1.23436.
					double pricesell = decimalFormat.parse(decimalFormat.format(jActual.getDouble("Bid")
							- cursor.getDouble(cursor.getColumnIndex("spread")))).doubleValue();
					double pricebuy = decimalFormat.parse(decimalFormat.format(jActual.getDouble("Ask")
							+ cursor.getDouble(cursor.getColumnIndex("spread")))).doubleValue();
					double bidprice = jActual.getDouble("OriginBid");
					double askprice = jActual.getDouble("OriginAsk");
					int active = jActual.getInt("Active");
					int sellcolor;
					int buycolor;
					// 0: 上涨, 1: 不变, 2: 下跌
					if (pricesell > cursor.getDouble(cursor.getColumnIndex("pricesell"))
							|| pricebuy > cursor.getDouble(cursor.getColumnIndex("pricebuy"))) {
						sellcolor = 0;
						buycolor = 0;
					} else if (pricesell == cursor.getDouble(cursor.getColumnIndex("pricesell"))
							&& pricebuy == cursor.getDouble(cursor.getColumnIndex("pricebuy"))) {
						sellcolor = 1;
						buycolor = 1;
					} else {
						sellcolor = 2;
						buycolor = 2;
					}
					// Unlike updatePrices, this leaves time, the high and low columns and the
					// localized names untouched, and bid and ask are stored without a spread.
					database.execSQL(
							"update pricetable set pricesell = ?,sellcolor = ?,pricebuy = ?,buycolor = ?,"
									+ "bid_price = ? ,ask_price = ?,active = ? where pricename = ?",
							new Object[] { decimalFormat.format(pricesell), sellcolor, decimalFormat.format(pricebuy),
									buycolor, decimalFormat.format(bidprice), decimalFormat.format(askprice),
									String.valueOf(active), jActual.getString(productKey) });
				}
				cursor.close();
			}
			// Commit happens only here; the finally block always ends the transaction, and the
			// connection is left open.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 更新报价ID
	 */
	public void updateNameIds(String str) {
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			// The string must start with the ten-character leading marker and contain the trailing
			// marker.
			String leading = "<x>PRODUCT";
			String tailing = "PRODUCTINFO</x>";
			// A string shorter than ten characters throws, which rolls the transaction back; a
			// wrong prefix commits an empty transaction.
			String leading_1 = str.substring(0, 10);
			if (leading_1.equals(leading)) {
				// Takes everything after the first 15 characters up to the trailing marker; a
				// missing trailing marker makes indexOf return -1 and the substring throw.
				String newStr = str.substring(15, str.indexOf(tailing));
				String[] strs = newStr.split(" ");
				for (int i = 0; i < strs.length; ++i) {
					String subStr = strs[i];
					// Each space-separated token is price name, underscore, id: "GOLD_7" sets
					// name_id 7 in pricenametab for GOLD; a token without an underscore throws and
					// rolls everything back.
					String[] idName = subStr.split("_");
					database.execSQL("update pricenametab set name_id = ? where pricename = ?",
							new Object[] { idName[1], idName[0] });
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			database.endTransaction();
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据库中玩法的选择状态
	 */
	public void updateSelectState(String json) {
		try {
			// The JSON is parsed before a connection is opened, so malformed input leaves the
			// database untouched.
			JSONArray jsonArray = new JSONArray(json);
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();

			// No transaction is used, so a failure partway keeps the updates already made.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				database.execSQL("update pricetable set isselect = ? where name_id = ?",
						new Object[] { jsonObject.getString("IsShow"), jsonObject.getString("ProductId") });
			}
			// The connection is closed only on success; after an exception it stays open.
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新总报价时间
	 */
	public void updatePriceTime(String time) {
		try {
			if (database == null || !database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			// Sets the same time on every pricetable row; the connection stays open after commit.
			database.execSQL("update pricetable set time = ?", new Object[] { time });
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			database.endTransaction();
		}
	}

}
