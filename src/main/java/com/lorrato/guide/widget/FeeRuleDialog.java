/*
 * Dialog listing the fee standard and the refund and change rules. It keeps the two lists from the
 * constructor, then in onCreate inflates the layout and fills one container per list. Each group
 * is a title row followed by its lines. The close button dismisses it. Both lists must be non-null
 * when the dialog is shown; an empty list simply adds no rows.
 */
package com.lorrato.guide.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.OrderBase;

import java.util.List;

/**
 * 订单详情打开时提示的费用标准和退改规则.
 */
public class FeeRuleDialog extends Dialog {

    private Context context;
    private List<OrderBase.TitleItem> expenseStandard;
    private List<OrderBase.TitleItem> quitRule;

    public FeeRuleDialog(Context context, List<OrderBase.TitleItem> expenseStandard, List<OrderBase.TitleItem> quitRule) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.expenseStandard = expenseStandard;
        this.quitRule = quitRule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which would otherwise make the window feature request
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_fee_rule, null);
        setContentView(v);
        addItems((LinearLayout) v.findViewById(R.id.fee_rule_expense), expenseStandard);
        addItems((LinearLayout) v.findViewById(R.id.fee_rule_quit), quitRule);
        v.findViewById(R.id.fee_rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    // 每组先显示标题, 再逐行显示其内容
    private void addItems(LinearLayout layout, List<OrderBase.TitleItem> items) {
        // A null list throws here; an empty one leaves its section blank.
        for (OrderBase.TitleItem item : items) {
            // Inflating with the parent but not attaching applies the row layout's own layout
            // parameters while addView does the attaching.
            TextView title = (TextView) LayoutInflater.from(context).inflate(R.layout.item_fee_rule_title, layout, false);
            title.setText(item.title);
            layout.addView(title);
            // A group with no child lines shows just its title.
            if (item.child != null) {
                for (String line : item.child) {
                    TextView child = (TextView) LayoutInflater.from(context).inflate(R.layout.item_fee_rule_line, layout, false);
                    child.setText(line);
                    layout.addView(child);
                }
            }
        }
    }
}
