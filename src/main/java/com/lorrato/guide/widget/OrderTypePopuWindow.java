/*
 * Shows a full-screen order filter popup with three tabs: a car-type panel, an other-type panel
 * and a list of tags. Tapping a tab recolors the tab row, shows only that tab's panel, switches
 * the arrow icons and reports a fixed event label through TCAgent. Tapping one of the seven option
 * texts turns it orange and dismisses the popup. Every tab or option click is then passed by view
 * id to the optional OnButtonListener. Tag rows come from setList, and tapping one posts that
 * tag's string on the default EventBus and dismisses the popup without calling the listener.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderTypePopuWindow extends PopupWindow {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Root of the inflated popup layout, used as the content view; every child view is looked up
     * from it, and it is public so outside code can reach the same tree.
     */
    public ViewGroup mLayout;

    private ListView tagListView;

    private LinearLayout layoutCar;

    private LinearLayout layoutOther;

    private RelativeLayout layoutTagType;

    private RelativeLayout layoutCarType;

    private RelativeLayout layoutOtherType;

    private ImageView imgLeftArrow;

    private ImageView imgRightArrow;

    private ImageView imgTagArrow;

    private TextView tvCarAll;

    private TextView tvOtherAll;

    private TextView tvCarType;

    private TextView tvOtherType;

    private TextView tvTag;

    private TextView tvCarpoolingType;

    private TextView tvChartered;

    private TextView tvPlane;

    private TextView tvFood;

    private TextView tvTicket;

    private OnButtonListener clickListener;

    /**
     * Backing list shared with MyAdapter; it is only refilled in place, so the adapter keeps
     * reading the same object.
     */
    private List<String> list = new ArrayList<>();

    /**
     * A field initializer, which runs before the constructor body, so the adapter already exists
     * when initView attaches it to the ListView.
     */
    MyAdapter adapter = new MyAdapter();



    /**
     * All view setup happens here, so the popup is ready to show once the constructor returns.
     */
    public OrderTypePopuWindow(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initPopupWindow();
    }

    /**
     * Copies the given tags instead of keeping the caller's list, then refreshes the rows. The
     * argument must not be null: addAll would throw after the old tags were already cleared.
     */
    public void setList(List<String> list) {
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void initPopupWindow() {
        mLayout = (ViewGroup) mInflater.inflate(R.layout.layout_pop_order_type, null);
        this.setContentView(mLayout);
        // Both dimensions match the parent, so the popup covers whatever it is shown over and is
        // closed by its own views.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A ColorDrawable made with no color is transparent, so the window gets a background
        // without tinting the layout.
        this.setBackgroundDrawable(new ColorDrawable());
        // Focusable so the popup takes key input, such as back, while it is shown.
        setFocusable(true);
        setOutsideTouchable(false);
        initView();
    }

    private void initView() {
        tagListView=(ListView)mLayout.findViewById(R.id.tag_list);
        layoutTagType=(RelativeLayout) mLayout.findViewById(R.id.pop_order_tag_layout);
        imgTagArrow=(ImageView)mLayout.findViewById(R.id.img_arrow_tag);
        tvTag=(TextView)mLayout.findViewById(R.id.pop_order_tag_tv);
        // The three tab rows and the seven option texts all share onClickListener, which tells
        // them apart by view id.
        layoutTagType.setOnClickListener(onClickListener);

        layoutCar =(LinearLayout) mLayout.findViewById(R.id.layout_car_type);
        layoutOther =(LinearLayout)mLayout.findViewById(R.id.layout_other_type);
        tvCarAll=(TextView)mLayout.findViewById(R.id.pop_order_type_car_all);
        tvOtherAll=(TextView)mLayout.findViewById(R.id.pop_order_type_other_all);
        tvCarType=(TextView)mLayout.findViewById(R.id.pop_order_type_car_tv);
        tvOtherType=(TextView)mLayout.findViewById(R.id.pop_order_type_other_tv);
        tvCarpoolingType=(TextView)mLayout.findViewById(R.id.pop_order_type_carpoolling);
        tvChartered=(TextView)mLayout.findViewById(R.id.pop_order_type_chartered);
        tvPlane=(TextView)mLayout.findViewById(R.id.pop_order_type_plane);
        tvFood=(TextView)mLayout.findViewById(R.id.pop_order_type_food);
        tvTicket=(TextView)mLayout.findViewById(R.id.pop_order_type_ticket);
        imgLeftArrow=(ImageView)mLayout.findViewById(R.id.img_arrow_car);
        imgRightArrow=(ImageView)mLayout.findViewById(R.id.img_arrow_other);
        // Starts with the car tab's arrow hidden, the same arrow state the car-tab branch of
        // onClickListener sets.
        imgLeftArrow.setVisibility(View.INVISIBLE);

        mLayout.findViewById(R.id.layout_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        layoutCarType = (RelativeLayout) mLayout.findViewById(R.id.pop_order_type_car);
        layoutCarType.setOnClickListener(onClickListener);
        layoutOtherType = (RelativeLayout)mLayout.findViewById(R.id.pop_order_type_other);
        layoutOtherType.setOnClickListener(onClickListener);
        tvCarpoolingType.setOnClickListener(onClickListener);
        tvChartered.setOnClickListener(onClickListener);
        tvPlane.setOnClickListener(onClickListener);
        tvFood.setOnClickListener(onClickListener);
        tvTicket.setOnClickListener(onClickListener);
        tvCarAll.setOnClickListener(onClickListener);
        tvOtherAll.setOnClickListener(onClickListener);
        tagListView.setAdapter(adapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the tapped row so getView paints it as selected. The event posted is the
                // plain tag String, and the OnButtonListener is not called for tag taps.
                adapter.setCurrentItem(i);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(list.get(i));
                dismiss();
            }
        });
    }

    /**
     * Initialized as a field, so it exists before initView registers it. Each tab branch gives its
     * own row the selected background and orange text and resets the other two rows to white. It
     * then makes only its own panel visible, hides its own arrow and shows the other two arrows.
     * Any other id is one of the seven option texts.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_order_type_car:
                    layoutCarType.setBackgroundColor(mContext.getResources().getColor(R.color.pop_select_color));
                    tvCarType.setTextColor(mContext.getResources().getColor(R.color.main_color_orange));
                    layoutOtherType.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvOtherType.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
                    layoutTagType.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvTag.setTextColor(mContext.getResources().getColor(R.color.text_color_main));

                    layoutCar.setVisibility(View.VISIBLE);
                    layoutOther.setVisibility(View.INVISIBLE);
                    tagListView.setVisibility(View.INVISIBLE);

                    imgLeftArrow.setVisibility(View.INVISIBLE);
                    imgRightArrow.setVisibility(View.VISIBLE);
                    imgTagArrow.setVisibility(View.VISIBLE);
                    // Sends a fixed event label; the other two tab branches do the same with their
                    // own labels.
                    TCAgent.onEvent(mContext, "车类订单");
                    break;
                case R.id.pop_order_type_other:
                    layoutOtherType.setBackgroundColor(mContext.getResources().getColor(R.color.pop_select_color));
                    tvOtherType.setTextColor(mContext.getResources().getColor(R.color.main_color_orange));
                    layoutCarType.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvCarType.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
                    layoutTagType.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvTag.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
                    layoutOther.setVisibility(View.VISIBLE);
                    layoutCar.setVisibility(View.INVISIBLE);
                    tagListView.setVisibility(View.INVISIBLE);
                    imgLeftArrow.setVisibility(View.VISIBLE);
                    imgRightArrow.setVisibility(View.INVISIBLE);
                    imgTagArrow.setVisibility(View.VISIBLE);
                    TCAgent.onEvent(mContext, "其他订单");
                    break;
                case R.id.pop_order_tag_layout:
                    layoutTagType.setBackgroundColor(mContext.getResources().getColor(R.color.pop_select_color));
                    layoutOtherType.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvOtherType.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
                    layoutCarType.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvCarType.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
                    tvTag.setTextColor(mContext.getResources().getColor(R.color.main_color_orange));
                    layoutOther.setVisibility(View.INVISIBLE);
                    layoutCar.setVisibility(View.INVISIBLE);
                    tagListView.setVisibility(View.VISIBLE);
                    imgLeftArrow.setVisibility(View.VISIBLE);
                    imgRightArrow.setVisibility(View.VISIBLE);
                    imgTagArrow.setVisibility(View.INVISIBLE);
                    TCAgent.onEvent(mContext, "订单标签");
                    break;
                // Only the seven option TextViews reach this branch, so the TextView cast in
                // setButtonBackground holds for every view registered here.
                default:
                    setButtonBackground(v);
                    dismiss();
                    break;
            }
            // Runs after the switch for tabs and options alike, so the listener gets the id after
            // the popup has already recolored or dismissed itself.
            if (clickListener != null) {
                clickListener.onClick(v.getId());
            }

        }
    };

    /**
     * Resets all seven option texts to the main text color, then paints the given view orange, so
     * only it stays highlighted. The view must be a TextView, or the cast throws
     * ClassCastException.
     */
    public void setButtonBackground(View view) {
        tvCarAll.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvOtherAll.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvCarpoolingType.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvChartered.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvPlane.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvFood.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvTicket.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.main_color_orange));
    }


    public void setOnButtonListener(OnButtonListener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives the clicked tab or option id, for example R.id.pop_order_type_plane after the plane
     * option is tapped.
     */
    public static interface OnButtonListener {
        public void onClick(int id);
    }

    class MyAdapter extends BaseAdapter {

        /**
         * -1 matches no position, so no row is highlighted until a tag is tapped.
         */
        private int currentItem= -1;

        public void setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        public int getCount() {
            // Reads the outer class's list directly, so setList refills show after
            // notifyDataSetChanged.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given and keeps its TextView in a
            // ViewHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_item_infor, null);
                holder.tags = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tags.setText(list.get(position));
            // Both branches set color and selected state because a recycled row may still look
            // like the row it showed last.
            if (position == currentItem) {
                holder.tags.setTextColor(mContext.getResources().getColor(R.color.main_color));
                holder.tags.setSelected(true);
            } else {
                holder.tags.setSelected(false);
                holder.tags.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            return convertView;
        }

        class ViewHolder {
            TextView tags;
        }

    }
}
