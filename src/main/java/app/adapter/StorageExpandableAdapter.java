/*
 * Drives an expandable list of open positions held as Storage entries: each entry is a group row
 * (product, side, quantity, market P/L, transaction price, close button) with exactly one child
 * row (order number, status, market price, plus stop-price editing or a group-setting link).
 * AppGlobals.fundState picks the child form on every bind. Each button builds a Bundle from the
 * entry at its position and starts another activity, so the adapter never changes the list itself;
 * entries are read fresh on each bind and each click.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.StorageStopPrice;
import com.galrarel.androidtrade.activity.StoreClearActivity;
import com.galrarel.androidtrade.activity.StoreGroupActivity;
import com.galrarel.androidtrade.util.DecimalUtils;
import com.galrarel.androidtrade.util.Storage;

import app.trade.core.common.AppGlobals;

import java.text.DecimalFormat;
import java.util.List;

public class StorageExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    LayoutInflater inflater = null;

    List<Storage> storages;
    /**
     * Child-row views live in adapter fields rather than a holder; each getChildView call
     * reassigns them from the row it just inflated, so they only point at the most recently built
     * child.
     */
    LinearLayout hiddenLayout, groupLayout;
    TextView oddNumView, statusView, marketView, stopLossView, stopProfitView, buyNumberView,
            buyNumberNameView, groupSetView;
    DecimalFormat decimalFormat;

    /**
     * Caches a group row's views; created when the row is first inflated and fetched back from the
     * tag when the row is recycled.
     */
    class GroupViewHolder {
        TextView
                productNameView,//产品名
                sellBuyView,//买卖
                colonView,//冒号
                sbNumView,//SB 数量
                marketPorlView,//市场盈泛
                transView,//交易
                clearView;//平仓
        LinearLayout buttonLayout;//表头布局
    }

    public StorageExpandableAdapter(Context context, List<Storage> storages) {
        this.context = context;
        this.storages = storages;
        this.inflater = LayoutInflater.from(context);
        decimalFormat = new DecimalFormat("0.00");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children carry no data object of their own; getChildView reads straight from the group's
        // Storage entry.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds the single child of a group, using the first parameter as the group index into
     * storages. convertView is ignored and a fresh row is inflated on every call, so the
     * visibility changes below always start from the layout's defaults, not from a recycled row.
     */
    @Override
    public View getChildView(final int position, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.eplistview_storage_item, null);

        hiddenLayout = (LinearLayout) convertView.findViewById(R.id.store_hiden);
        groupLayout = (LinearLayout) convertView.findViewById(R.id.store_group);

        oddNumView = (TextView) convertView.findViewById(R.id.odd_nums);
        statusView = (TextView) convertView.findViewById(R.id.status);
        marketView = (TextView) convertView.findViewById(R.id.list_odd_market);
        buyNumberNameView = (TextView) convertView.findViewById(R.id.buy_number_name);
        buyNumberView = (TextView) convertView.findViewById(R.id.buy_number);

        stopLossView = (TextView) convertView.findViewById(R.id.stop_loss);
        stopProfitView = (TextView) convertView.findViewById(R.id.stop_profit);

        buyNumberNameView.setText(storages.get(position).getSellbuyName());
        oddNumView.setText(storages.get(position).getOddnumbers());
        statusView.setText(storages.get(position).getStatus());
        marketView.setText(storages.get(position).getMarketPrice());
        buyNumberView.setText(storages.get(position).getSmNumber());

        // fundState "1" shows the stop-loss and stop-profit fields and hides the group-setting
        // block; any other value hides the stop block and shows group setting. equals is called on
        // fundState, so it must be non-null whenever a child is bound.
        if (AppGlobals.fundState.equals("1")) {
            groupLayout.setVisibility(View.GONE);

            // Each price string is assigned exactly once on every path, which lets the click
            // listeners below capture it.
            String lossPrice, profitPrice;
            String stopLossLog = "getChildView: >>>>  " + storages.get(position).getStopLoss();
            // A stop-loss of zero is passed on as "0.0" and not written to the view; a nonzero
            // value is formatted for the entry's product and shown only when the result differs
            // from "0.0". Example: stored "0" gives lossPrice "0.0" and the view keeps its layout
            // text. parseDouble throws if the stored value is not numeric.
            if (Double.parseDouble(storages.get(position).getStopLoss()) == 0D) {
                lossPrice = "0.0";
            } else {
                lossPrice = DecimalUtils.getFormatDecimal(context, storages.get(position).getStopLoss(), storages.get(position).getProduct());
                String lossPriceLog = "getChildView: 222222原本价格 = " + storages.get(position).getStopLoss() + "   修改后的价格 = " + lossPrice;
                if (!lossPrice.equals("0.0")) {
                    stopLossView.setText(lossPrice);
                }
            }

            // Same rule for the take-profit trigger price, kept in profitPrice.
            if (Double.parseDouble(storages.get(position).getProfit()) == 0) {// 获利触发价
                profitPrice = "0.0";
            } else {
                profitPrice = DecimalUtils.getFormatDecimal(context, storages.get(position).getProfit(), storages.get(position).getProduct());
                String profitPriceLog = "getChildView: 111111111原本价格 = " + storages.get(position).getProfit() + "   修改后的价格 = " + profitPrice;
                if (!profitPrice.equals("0.0")) {
                    stopProfitView.setText(profitPrice);
                }
            }

            //止损价
            stopLossView.setOnClickListener(new View.OnClickListener() {
                // Opens StorageStopPrice with the entry's order, product, price, side and amount
                // plus the captured lossPrice under "sLosspro"; "sloss" = "1" marks the stop-loss
                // case. Entry fields are read at click time, so they reflect whatever entry then
                // sits at this position.
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sOdd", storages.get(position).getOddnumbers());
                    bundle.putString("sProduct", storages.get(position).getProduct());
                    bundle.putString("sProductCH", storages.get(position).getProductCH());
                    bundle.putString("sprice", storages.get(position).getMarketPrice());
                    bundle.putString("sBuysell", storages.get(position).getSellbuy());
                    bundle.putString("sAmount", storages.get(position).getNumber());
                    bundle.putString("sLosspro", lossPrice);
                    bundle.putInt("position", position);
                    bundle.putString("sloss", "1");
                    Intent intent = new Intent(context, StorageStopPrice.class);
                    intent.putExtra("stores", bundle);
                    context.startActivity(intent);
                }
            });

            //止盈价
            stopProfitView.setOnClickListener(new View.OnClickListener() {
                // Same bundle for the profit side: profitPrice travels under the shared key
                // "sLosspro", and "sloss" = "2" marks the take-profit case.
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sOdd", storages.get(position).getOddnumbers());
                    bundle.putString("sProduct", storages.get(position).getProduct());
                    bundle.putString("sProductCH", storages.get(position).getProductCH());
                    bundle.putString("sprice", storages.get(position).getMarketPrice());
                    bundle.putString("sBuysell", storages.get(position).getSellbuy());
                    bundle.putString("sAmount", storages.get(position).getNumber());
                    bundle.putString("sLosspro", profitPrice);
                    bundle.putInt("position", position);
                    bundle.putString("sloss", "2");
                    Intent intent = new Intent(context, StorageStopPrice.class);
                    intent.putExtra("stores", bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            // This branch sets groupLayout visible explicitly, while the "1" branch hides it, so
            // neither mode depends on the layout's default for that block.
            hiddenLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
            //组设定
            groupSetView = (TextView) convertView.findViewById(R.id.group_set);

            groupSetView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Group setting sends a smaller bundle, with no prices, under "stgroup" to
                    // StoreGroupActivity.
                    Bundle bundle = new Bundle();
                    bundle.putString("sOdd", storages.get(position).getOddnumbers());
                    bundle.putString("sProduct", storages.get(position).getProduct());
                    bundle.putString("sProductCH", storages.get(position).getProductCH());
                    bundle.putString("sBuysell", storages.get(position).getSellbuy());
                    bundle.putString("sAmount", storages.get(position).getNumber());
                    Intent intent = new Intent(context, StoreGroupActivity.class);
                    intent.putExtra("stgroup", bundle);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the detail row built by getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return storages.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return storages == null ? 0 : storages.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Group rows, unlike child rows, reuse convertView through GroupViewHolder, so every value
        // that can vary must be set again on each bind.
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_storage_item, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.productNameView = (TextView) convertView.findViewById(R.id.list_odd_name);
            groupViewHolder.sellBuyView = (TextView) convertView.findViewById(R.id.list_odd_sb);
            groupViewHolder.colonView = (TextView) convertView.findViewById(R.id.list_odd_colon);
            groupViewHolder.sbNumView = (TextView) convertView.findViewById(R.id.list_odd_sbnum);
            groupViewHolder.marketPorlView = (TextView) convertView.findViewById(R.id.market_porl);
            groupViewHolder.transView = (TextView) convertView.findViewById(R.id.list_odd_trans);
            groupViewHolder.clearView = (TextView) convertView.findViewById(R.id.list_odd_clear);
            groupViewHolder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.line_button);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The background follows the expanded state: sto_open while the child is showing,
        // sto_close otherwise.
        if (isExpanded) {
            groupViewHolder.buttonLayout.setBackgroundResource(R.drawable.sto_open);
        } else {
            groupViewHolder.buttonLayout.setBackgroundResource(R.drawable.sto_close);
        }
        groupViewHolder.productNameView.setText(storages.get(groupPosition).getProductCH());
        groupViewHolder.sellBuyView.setText(storages.get(groupPosition).getSellbuyName());
        groupViewHolder.sbNumView.setText(storages.get(groupPosition).getSmNumber());
        // Side "1" gives the side label, colon and quantity one colour and any other side another;
        // both branches set all three views, so a recycled row never keeps the previous colour.
        if (storages.get(groupPosition).getSellbuy().equals("1")) {
            groupViewHolder.sellBuyView.setTextColor(0xff6633cc);
            groupViewHolder.colonView.setTextColor(0xff6633cc);
            groupViewHolder.sbNumView.setTextColor(0xff6633cc);
        } else {
            groupViewHolder.sellBuyView.setTextColor(0xffcc9900);
            groupViewHolder.colonView.setTextColor(0xffcc9900);
            groupViewHolder.sbNumView.setTextColor(0xffcc9900);
        }
        //市场盈泛
        groupViewHolder.marketPorlView.setText(storages.get(groupPosition).getMarketPorl());
        // The transaction price is formatted per product through DecimalUtils, the same way the
        // stop prices are.
        String transPrice = DecimalUtils.getFormatDecimal(context, storages.get(groupPosition).getTransaction(), storages.get(groupPosition).getProduct());
        // Transaction text is set on every bind, an empty formatted price as empty text, so a
        // recycled row never keeps the previous entry's price.
        groupViewHolder.transView.setText(transPrice);
        groupViewHolder.clearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new listener is set on every bind, replacing the one a recycled row carried,
                // so the close button always targets this bind's groupPosition. The bundle goes
                // under "clearOdd" to StoreClearActivity and carries the raw transaction value,
                // not the formatted transPrice.
                Bundle bundle = new Bundle();
                bundle.putString("oddNum", storages.get(groupPosition).getOddnumbers());
                bundle.putString("oddName", storages.get(groupPosition).getProduct());
                bundle.putString("oddNameCH", storages.get(groupPosition).getProductCH());
                bundle.putString("oddSB", storages.get(groupPosition).getSellbuy());
                bundle.putString("oddMark", storages.get(groupPosition).getMarketPrice());
                bundle.putString("oddTrans", storages.get(groupPosition).getTransaction());
                bundle.putString("oddSBNum", storages.get(groupPosition).getNumber());
                Intent intent = new Intent(context, StoreClearActivity.class);
                intent.putExtra("clearOdd", bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids reported as stable are plain positions: getGroupId returns the group position and
        // getChildId the child position.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
