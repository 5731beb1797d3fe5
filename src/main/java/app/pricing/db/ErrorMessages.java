package app.pricing.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.androidtrade.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The product settings, reply texts and search history in pricesql.db: stores the INIT product
 * list, rebuilds the quote rows from it, and answers the lookups of the trade screens.
 */
public class ErrorMessages {

	/** pricehandtab columns in the order of the INIT product items; pricename comes as "ItemName". */
	private static final String[] HAND_COLUMNS = { "pricename", "name_id", "name_ch", "name_hk", "isselect",
			"hands", "change", "defaultnum", "ndigit", "limitorder", "ratecontrol", "spread", "price_mantissa",
			"level", "leveldata", "chartname", "active", "cgp_is_show" };

	/**
	 * Every method goes through this helper's single open handle until close().
	 */
	private PriceDbHelper dbHelper;

	public ErrorMessages(Context context) {
		dbHelper = new PriceDbHelper(context);
	}

	/** The helper keeps one open handle and returns it until close(). */
	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/** The first column of the first matching row, or null. */
	private String query(String sql, String... args) {
		String value = null;
		try {
			Cursor cursor = db().rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private String handValue(String column, String pricename) {
		// The column name is joined into the SQL text and only the price name is bound, so callers
		// pass the fixed column names below.
		return query("select " + column + " from pricehandtab where pricename = ?", pricename);
	}

	/**
	 * Replaces the product settings with the INIT product list, a JSON array of objects with
	 * "ItemName" (the English name) and one key per other pricehandtab column. On any error the
	 * old rows stay.
	 */
	public void parseProducts(String json) {
		SQLiteDatabase database = db();
		database.beginTransaction();
		try {
			// Parsing before the deletes means a malformed string throws while the old rows are
			// still there.
			JSONArray array = new JSONArray(json);
			// The deletes are in the transaction, so a failure on any later item rolls them back
			// with the inserts.
			database.execSQL("delete from pricehandtab");
			database.execSQL("delete from pricenametab");
			// There is one placeholder per column: 18 columns give "?,?,...,?" with 18 marks.
			String insertHand = "insert into pricehandtab(" + TextUtils.join(",", HAND_COLUMNS) + ") values ("
					+ TextUtils.join(",", Collections.nCopies(HAND_COLUMNS.length, "?")) + ")";
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Object[] row = new Object[HAND_COLUMNS.length];
				// getString throws on a missing key, which drops the whole list, not only that
				// item.
				row[0] = item.getString("ItemName");
				for (int j = 1; j < HAND_COLUMNS.length; j++) {
					row[j] = item.getString(HAND_COLUMNS[j]);
				}
				database.execSQL(insertHand, row);
				// row[0] to row[3] rely on HAND_COLUMNS starting with pricename, name_id, name_ch
				// and name_hk.
				database.execSQL("insert into pricenametab(pricename,name_id,name_ch,name_hk,price_mantissa) values (?,?,?,?,?)",
						new Object[] { row[0], row[1], row[2], row[3], item.getString("price_mantissa") });
			}
			// An empty array still commits, which leaves both tables empty.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Rebuilds pricetable from pricehandtab with empty prices and unchanged colours. sdf is the
	 * DecimalFormat pattern for price_mantissa decimals ("2" gives "0.00"); as in
	 * PriceDao.getPriceMantissa, 0 or no number means 2.
	 */
	public void initProducts() {
		SQLiteDatabase database = db();
		database.beginTransaction();
		try {
			database.execSQL("delete from pricetable");
			// price_mantissa "4" gives substr length 6, so "0.0000". "0" or non-numeric text casts
			// to 0 and gives "0.00". Values over 12 are capped at "0.000000000000".
			database.execSQL("insert into pricetable(pricename,name_id,name_ch,name_hk,isselect,spread,sdf,price_mantissa,"
					+ "active,cgp_is_show,sellcolor,buycolor) select pricename,name_id,name_ch,name_hk,isselect,spread,"
					+ "substr('0.000000000000',1,2+(case when cast(price_mantissa as integer)>0 then cast(price_mantissa as integer) else 2 end)),"
					+ "price_mantissa,active,cgp_is_show,1,1 from pricehandtab");
			// The delete and the insert commit together, so readers never see pricetable half
			// rebuilt.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * The reply text for a resulttab code in the app's language: CN Simplified, TW/HK Traditional,
	 * else English. An empty text falls back to Simplified (English for CN). Null for an unknown
	 * code.
	 */
	public String getMessage(String code) {
		String text = null;
		try {
			Cursor cursor = db().rawQuery("select reson_en,reson_ch,reson_hk from resulttab where reson_id = ?",
					new String[] { code });
			if (cursor.moveToFirst()) {
				// The index follows the select list: 0 is reson_en, 1 reson_ch and 2 reson_hk.
				int column = "CN".equals(BaseActivity.countryCode) ? 1
						: ("TW".equals(BaseActivity.countryCode) || "HK".equals(BaseActivity.countryCode)) ? 2 : 0;
				text = cursor.getString(column);
				if (TextUtils.isEmpty(text)) {
					// The fallback text can be empty or null too, and it is returned as it is.
					text = cursor.getString(column == 1 ? 0 : 1);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/** Search texts, newest first. */
	public List<String> getHistory() {
		List<String> history = new ArrayList<String>();
		try {
			// Newest first depends on rowid: addHistory's replace gives a repeated search a new,
			// higher rowid.
			Cursor cursor = db().rawQuery("select search_id from searchhistab order by rowid desc", null);
			while (cursor.moveToNext()) {
				history.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return history;
	}

	/** A repeated search replaces its old row, so it moves to the top. */
	public void addHistory(String text) {
		try {
			db().execSQL("insert or replace into searchhistab(search_id) values (?)", new Object[] { text });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * False when the delete threw, and the history may then be unchanged.
	 */
	public boolean clearHistory() {
		try {
			db().execSQL("delete from searchhistab");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The lot choices, "_"-joined; the last one is the total. */
	public String queryLots(String pricename) {
		// Null when the product has no pricehandtab row.
		return handValue("hands", pricename);
	}

	/** The total lots of a product by its id: the last token of its hands. */
	public String queryLotRate(String nameId) {
		String hands = query("select hands from pricehandtab where name_id = ?", nameId);
		// "10000_50000_1000" gives "1000". Hands with no '_' give back the whole string, since
		// lastIndexOf returns -1.
		return hands == null ? null : hands.substring(hands.lastIndexOf('_') + 1);
	}

	/** The default amount per lot of a product by its id, shown beside each lot choice. */
	public String getDefaultLot(String nameId) {
		return query("select defaultnum from pricehandtab where name_id = ?", nameId);
	}

	/** The price step spec "a_b_c" of the stop/limit screens. */
	public String getPriceSettings(String pricename) {
		return handValue("ndigit", pricename);
	}

	/** The prefix of the product's chart tables, to which the period is appended. */
	public String getChartTableName(String pricename) {
		return handValue("chartname", pricename);
	}

	public String getCurrencyPairId(String pricename) {
		return handValue("name_id", pricename);
	}

	public void clearColors() {
		try {
			// Resets every product to 1, unchanged, on both sides.
			db().execSQL("update pricetable set sellcolor = 1,buycolor = 1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		// After this, the next db() call reopens the database through getWritableDatabase.
		dbHelper.close();
	}
}
