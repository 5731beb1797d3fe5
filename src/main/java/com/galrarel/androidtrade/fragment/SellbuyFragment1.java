/*
 * Shows an account's sell and buy position for one product (lots, average price and floating
 * profit or loss) and lets the user step through lot-size choices and pick a close mode. Fragment
 * arguments carry the position JSON ("sbData", where "0" means no position), the current prices as
 * "buy_sell", and lot settings. onCreate builds the parallel choices and ratios arrays,
 * onCreateView binds the views and preselects the initial hand, and the Handler applies later
 * price (291) and position (4628) messages. The user's selection lives in public static fields, so
 * it is shared at class level rather than per instance.
 */
package com.galrarel.androidtrade.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.pricing.db.ErrorMessages;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.util.DecimalUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the lint warning for the anonymous Handler subclass, which keeps a
 * reference to the fragment.
 */
@SuppressLint("HandlerLeak")
public class SellbuyFragment1 extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Holds "SellLots_BuyLots" from the position JSON, or "0_0" when there is no position.
	 */
	public static String summary;
	/**
	 * "1", "2" or "3", set by the add, sub and sub-all radio buttons and reset to "1" in
	 * onCreateView.
	 */
	public static String closeMode = "1";
	public static String selectedChoice;
	private ImageView leftBtn1;
	private ImageView rightBtn1;
	private TextView buyPosition;
	private TextView buyAveragePrice;
	private TextView buyProfitLoss;
	private TextView sellPosition;
	private TextView sellAveragePrice;
	private TextView sellProfitLoss;
	private RadioButton addRadio;
	private RadioButton subRadio;
	private RadioButton subAllRadio;
	private TextView inputNumber;
	public static String selectedNumber = "";
	private TextView choiceNumber;
	String[] ratios;
	DecimalFormat decimalFormat;
	private ErrorMessages dataHelper;
	private String orderTemplate = "{\"COMMAND\":\"NEWDEALORDER\",\"ACCOUNT\":\"0000000000\",\"ITEMNAME\":";
	/**
	 * Position in ratios and choices; onClick clamps it to 0..ratios.length-1.
	 */
	int index = 0;
	/**
	 * Raw position JSON, or "0" when there is none; the 291 case checks it before using
	 * sellBuyData.
	 */
	private String lastData = "";
	private ImageView leftBtn2;
	private ImageView rightBtn2;
	private String[] prices;
	/**
	 * Parsed position with keys SellLots, BuyLots, SellAvgPrice, BuyAvgPrice, SellRate, BuyRate
	 * and WhetherPriorityClosed.
	 */
	private JSONObject sellBuyData;
	private String productName;
	/**
	 * Lot counts whose last entry is the total or maximum; the earlier entries line up index for
	 * index with ratios.
	 */
	String[] choices = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * its messages update views there.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// obj is "buy_sell"; profit is recomputed only when a position is known.
			case 291:
				prices = null;
				prices = msg.obj.toString().split("_");
				if (!lastData.equals(" ") && !lastData.equals("")
						&& !lastData.equals("0")) {
					updateProfitLoss(prices[0], prices[1]);

				}
				break;
			// obj is either the position JSON or "0", which clears every field to zero.
			case 4628:
				if (!msg.obj.toString().equals("0")) {
					lastData = msg.obj.toString();
					// Parses the JSON, replaces sellBuyData and redraws the position with the
					// latest prices.
					getHandsNumber(lastData);
				} else {
					lastData = "0";
					summary = "0_0";
					sellPosition.setText("0");
					sellAveragePrice.setText("0");
					buyPosition.setText("0");
					buyAveragePrice.setText("0");
					buyProfitLoss.setText("0");
					sellProfitLoss.setText("0");
				}

				break;
			}
		}

	};

	/**
	 * 初始化页面控件
	 * 
	 * @param view
	 */
	private void initViews(View view) {

		// Must run before any setText; onCreateView calls it right after inflating.
		inputNumber = (TextView) view.findViewById(R.id.input_number);
		choiceNumber = (TextView) view.findViewById(R.id.choice_number);

		leftBtn1 = (ImageView) view.findViewById(R.id.left_btn1);
		leftBtn2 = (ImageView) view.findViewById(R.id.left_btn2);
		rightBtn1 = (ImageView) view.findViewById(R.id.right_btn1);
		rightBtn2 = (ImageView) view.findViewById(R.id.right_btn2);

		buyPosition = (TextView) view.findViewById(R.id.buy_position);
		buyAveragePrice = (TextView) view.findViewById(R.id.buy_average_price);
		buyProfitLoss = (TextView) view.findViewById(R.id.buy_market_pro_loss);
		sellPosition = (TextView) view.findViewById(R.id.sell_position);
		sellAveragePrice = (TextView) view.findViewById(R.id.sell_average_price);
		sellProfitLoss = (TextView) view.findViewById(R.id.sell_market_pro_loss);

		addRadio = (RadioButton) view.findViewById(R.id.store_add);
		subRadio = (RadioButton) view.findViewById(R.id.store_sub);
		subAllRadio = (RadioButton) view.findViewById(R.id.store_suball);

		// All seven controls route to onClick, which switches on the view id.
		leftBtn1.setOnClickListener(this);
		leftBtn2.setOnClickListener(this);
		rightBtn1.setOnClickListener(this);
		rightBtn2.setOnClickListener(this);
		addRadio.setOnClickListener(this);
		subRadio.setOnClickListener(this);
		subAllRadio.setOnClickListener(this);

	}

	/**
	 * 更新浮动盈亏
	 * 
	 * @param buyMarketPrice
	 * @param sellMarketPrice
	 */
	private void updateProfitLoss(String buyMarketPrice, String sellMarketPrice) {
		// A parse error or missing key is swallowed, leaving the previous text in place.
		try {
			Double buyProfit, sellProfit;
			Double sellMarket = Double.parseDouble(sellMarketPrice);
			Double sellAvg = Double.parseDouble(sellBuyData
					.getString("SellAvgPrice"));
			Double sellRate = Double.parseDouble(sellBuyData
					.getString("SellRate"));
			// A short position gains when the price falls. With avg 1.2000, market 1.1950, 2 lots
			// and rate 100000, the result is 0.005*2*100000 = 1000, shown as "1000.00".
			Double sellMinus = (sellAvg - sellMarket)
					* Double.parseDouble(sellBuyData.getString("SellLots"))
					* sellRate;// 卖方浮盈
			Double buyMarket = Double.parseDouble(buyMarketPrice);
			Double buyAvg = Double.parseDouble(sellBuyData
					.getString("BuyAvgPrice"));
			Double buyRate = Double.parseDouble(sellBuyData
					.getString("BuyRate"));
			// A long position gains when the price rises, so the operands are reversed compared
			// with the sell side.
			Double buyMinus = (buyMarket - buyAvg)
					* Double.parseDouble(sellBuyData.getString("BuyLots"))
					* buyRate;// 买方浮盈
			sellProfit = sellMinus - 0;
			// Values inside ±0.01 show "0" instead of "0.00" or "-0.00".
			if (sellProfit < 0.01 && sellProfit > -0.01) {
				sellProfitLoss.setText("0");
			} else {
				sellProfitLoss.setText(decimalFormat.format(sellProfit));
			}
			buyProfit = buyMinus - 0;
			if (buyProfit < 0.01 && buyProfit > -0.01) {
				buyProfitLoss.setText("0");
			} else {
				buyProfitLoss.setText(decimalFormat.format(buyProfit));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 截取买卖手数
	 * 
	 * @param positionJson
	 */
	private void getHandsNumber(String positionJson) {
		try {
			// Also stores the parsed object in sellBuyData for later profit updates and the
			// sub-all click.
			JSONObject position = sellBuyData = new JSONObject(positionJson);
			summary = position.getString("SellLots") + "_"
					+ position.getString("BuyLots");
			// Lots are truncated to an integer, so "2.7" shows as 2.
			sellPosition
					.setText(Double.valueOf(position.getString("SellLots"))
							.intValue() + "");
			sellAveragePrice.setText(DecimalUtils.getFormatDecimal(
					getActivity(), position.getString("SellAvgPrice"), productName));
			buyPosition.setText(Double.valueOf(
					position.getString("BuyLots").trim()).intValue()
					+ "");
			buyAveragePrice.setText(DecimalUtils.getFormatDecimal(
					getActivity(), position.getString("BuyAvgPrice"), productName));
			// Uses the prices set in onCreate or by the last 291 message.
			updateProfitLoss(prices[0], prices[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public SellbuyFragment1() {

	}

	@Override
	public void onClick(View v) {
		// left_btn1 and right_btn1 move one step; left_btn2 and right_btn2 jump to the first or
		// last choice.
		switch (v.getId()) {
		case R.id.left_btn1:
			index--;
			if (index <= 0) {
				index = 0;
			}
			selectedChoice = choices[index];
			// Ratios of 1 or more show as whole numbers ("2.0" becomes "2"); fractions show
			// unchanged ("0.2").
			if (Double.parseDouble(ratios[index]) >= 1) {
				inputNumber.setText(selectedNumber = ""
						+ (int) Double.parseDouble(ratios[index]));
			} else {
				inputNumber.setText(selectedNumber = String
						.valueOf(ratios[index]));
			}
			break;
		case R.id.left_btn2:
			index = 0;
			selectedChoice = choices[0];
			// The check reads ratios[0] while the display reads ratios[index]; both are the same
			// entry because index was just set to 0.
			if (Double.parseDouble(ratios[0]) >= 1) {
				inputNumber.setText(selectedNumber = ""
						+ (int) Double.parseDouble(ratios[index]));
			} else {
				inputNumber.setText(selectedNumber = String
						.valueOf(ratios[index]));
			}
			break;
		case R.id.right_btn1:
			index++;
			// The upper bound is the last ratio, so repeated clicks stay there.
			if (index >= ratios.length - 1) {
				index = ratios.length - 1;
			}
			selectedChoice = choices[index];
			if (Double.parseDouble(ratios[index]) >= 1) {
				inputNumber.setText(selectedNumber = ""
						+ (int) Double.parseDouble(ratios[index]));
			} else {
				inputNumber.setText(selectedNumber = String
						.valueOf(ratios[index]));
			}
			break;
		case R.id.right_btn2:
			index = ratios.length-1;
			selectedChoice = choices[index];
			if (Double.parseDouble(ratios[index]) >= 1) {
				inputNumber.setText(selectedNumber = ""
						+ (int) Double.parseDouble(ratios[index]));
			} else {
				inputNumber.setText(selectedNumber = String
						.valueOf(ratios[index]));
			}
			break;
		case R.id.store_add:
			closeMode = "1";
			break;
		case R.id.store_sub:
			closeMode = "2";
			break;
		case R.id.store_suball:
			// Close-all rebuilds summary from the current position, or uses "0_0" when there is
			// none.
			closeMode = "3";
			System.out.println("havePrice---" + lastData);
			if (!lastData.equals("0")) {
				try {
					summary = sellBuyData.getString("SellLots") + "_"
							+ sellBuyData.getString("BuyLots");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				summary = "0_0";
			}
			break;
		default:
			break;
		}
	}

	/**
	 * First element of the "sbHands" argument; onCreateView preselects the ratio equal to it.
	 */
	private String initialHand = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Profit is always formatted with two decimals.
		decimalFormat = new DecimalFormat("0.00");
		dataHelper = new ErrorMessages(getActivity());
		// A value of "0" means no open position; it takes the first branch below.
		lastData = getArguments().getString("sbData");
		productName = getArguments().getString("sbName");
		try {
			if (getArguments().getString("sbData").equals("0")) {
				// 获取当前价格
				prices = getArguments().getString("sbPrice").split("_");
				// Without sbHands, lot choices come from queryLots as an "_"-joined list whose
				// last entry is the divisor.
				if (TextUtils.isEmpty(getArguments().getString("sbHands"))) {
					choices = dataHelper.queryLots(productName)
							.split("_");
					// For choices "1_2_5", ratios become "0.2" and "0.4", which is one entry fewer
					// than choices.
					ratios = new String[choices.length - 1];
					for (int i = 0; i < choices.length - 1; i++) {
						Float f = Float.parseFloat(choices[i])
								/ Float.parseFloat(choices[choices.length - 1]);
						ratios[i] = String.valueOf(f);
					}
				} else {
					// With sbHands, hands[0] is the initial hand and the rest are fractions scaled
					// by lotRate. For "0.2_0.2_0.4_1" with lotRate "5", tempHands is "1_2_5_5", so
					// choices is [1,2,5,5] and ratios is ["0.2","0.4","1"].
					String lotRate = dataHelper.queryLotRate(getArguments()
							.getString("sbId"));
					String initialHands = getArguments()
							.getString("sbHands");
					String[] hands = initialHands.split("_");
					initialHand = hands[0];
					String tempHands = "";
					for (int i = 1; i < hands.length; i++) {
						tempHands += ((int) (Double.parseDouble(hands[i]) * Double
								.parseDouble(lotRate))) + "_";
					}// eg. 1_2_5

					ratios = new String[hands.length - 1];// 手数比例 eg. 1/5,2/5

					System.arraycopy(hands, 1, ratios, 0, hands.length - 1);
					tempHands += lotRate;
					choices = tempHands.split("_");
				}
			} else {
				// Same lot setup as above, plus the position parsed into sellBuyData.
				sellBuyData = new JSONObject(getArguments().getString("sbData"));
				// 获取当前价格
				prices = getArguments().getString("sbPrice").split("_");
				// 查询产品手数
				dataHelper.queryLots(productName);
				if (TextUtils.isEmpty(getArguments().getString(
						"sbHands"))) {
					choices = dataHelper.queryLots(productName)
							.split("_");
					ratios = new String[choices.length - 1];
					for (int i = 0; i < choices.length - 1; i++) {
						Float f = Float.parseFloat(choices[i])
								/ Float.parseFloat(choices[choices.length - 1]);
						ratios[i] = String.valueOf(f);
					}
				} else {
					String lotRate = dataHelper.queryLotRate(getArguments()
							.getString("sbId"));
					String initialHands = getArguments().getString(
							"sbHands");
					String[] hands = initialHands.split("_");
					initialHand = hands[0];// 初始选中手数，即实际最小手数
					String tempHands = "";
					for (int i = 1; i < hands.length; i++) { // 初始化的手数是手数总量的比例关系，此处算出每一份具体的手数
						tempHands += ((int) (Double.parseDouble(hands[i]) * Double
								.parseDouble(lotRate))) + "_";
					}// eg. 1_2_5

					ratios = new String[hands.length - 1];// 手数比例 eg. 1/5,2/5

					System.arraycopy(hands, 1, ratios, 0, hands.length - 1);
					tempHands += lotRate;// 拼接最大手数
					choices = tempHands.split("_");
				}
			}

		} catch (Exception e) {
		}

		// Every query has finished by this point; the helper is not used afterwards.
		dataHelper.close();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.price_sell, null);
		initViews(rootView);
		// The default mode for each new view; WhetherPriorityClosed may override it below.
		closeMode = "1";
		try {
			// This is a string match. In the queryLots branch initialHand stays "", so nothing is
			// preselected and index keeps its value.
			for (int i = 0; i < ratios.length; i++) {
				if (initialHand.equals(ratios[i])) {
					inputNumber.setText(selectedNumber = ratios[i]);
					index = i;
					selectedChoice = choices[i];
				}
			}

			if (!getArguments().getString("sbData").equals("0")) {
				// Shows the last choice, which is the total or maximum lot count.
				choiceNumber.setText(choices[choices.length - 1]);
				sellPosition
						.setText(Double
								.valueOf(
										sellBuyData.getString("SellLots").trim())
								.intValue() + "");
				sellAveragePrice.setText(DecimalUtils.getFormatDecimal(getActivity(), sellBuyData
						.getString("SellAvgPrice"), productName));

				buyPosition.setText(Double.valueOf(
						sellBuyData.getString("BuyLots").trim()).intValue()
						+ "");
				buyAveragePrice.setText(DecimalUtils.getFormatDecimal(getActivity(), sellBuyData
						.getString("BuyAvgPrice"), productName));

				// A value of "1" or "2" preselects that radio button; any other value leaves
				// closeMode at "1".
				if (sellBuyData.getString("WhetherPriorityClosed").equals("1")) {
					addRadio.setChecked(true);
					closeMode = "1";
				} else if (sellBuyData.getString("WhetherPriorityClosed")
						.equals("2")) {
					subRadio.setChecked(true);
					closeMode = "2";
				}
				// Draws the initial floating profit from the argument prices, which are ordered
				// buy then sell.
				updateProfitLoss(prices[0], prices[1]);
			} else {
				choiceNumber.setText(choices[choices.length - 1]);
			}
		} catch (Exception e) {
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
