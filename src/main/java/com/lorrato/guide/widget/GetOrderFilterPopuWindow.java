/*
 * Full-screen filter popup showing a grid of CityModel checkboxes, plus an extra row of checkboxes
 * when the filter kind is "type". setData must run before confirm or reset. It stores the kind and
 * a serialized deep copy of the caller's list, so grid toggles change only the copy's checked
 * flags. Confirm hands that copy back along with the kind and comma-joined picks from the extra
 * row. Reset unchecks that row and reports the kind. Both then dismiss the popup.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.CityModel;
import com.lorrato.guide.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GetOrderFilterPopuWindow extends PopupWindow {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Without a listener, confirm shows a toast instead and reset does nothing.
     */
    OnActionListener mListener;
    public interface OnActionListener{
        void onConfirm(List<CityModel> data,String type,String typeIds,String content);
        void onReset(String type);
    }
    public void setOnActionListener(OnActionListener listener){
        mListener=listener;
    }
    GridView mGrid;
    TextView mConfirm,mReset;
    public ViewGroup mLayout;
    List<CityModel> gridData;
    LinearLayout group;

    public GetOrderFilterPopuWindow(Context context) {

        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridData= new ArrayList<>();
        initPopupWindow();
    }

    private void initPopupWindow() {
        // 一些固定设置
        mLayout = (ViewGroup) mInflater.inflate(
                R.layout.layout_filter_pop, null);
        setContentView(mLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        initView();
    }

    /**
     * Filter kind set by setData. It is compared with "type" to decide whether the extra checkbox
     * row is shown and read, so it must be non-null before that comparison.
     */
    String type;
    public void setData(List<CityModel> data,String type){
        this.type=type;
        try {
            // On IOException (for example, an element that isn't Serializable) or
            // ClassNotFoundException, the error is printed and gridData keeps its previous
            // contents.
            gridData=deepCopy(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (type.equals("type")){
            group.setVisibility(View.VISIBLE);
        }else {
            group.setVisibility(View.GONE);
        }
        // A fresh adapter is attached so the grid redraws from the new copy.
        myGridAdapter=new MyGridAdapter();
        mGrid.setAdapter(myGridAdapter);
    }


    private void initView() {
        mLayout.findViewById(R.id.layout_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mGrid=(GridView)mLayout.findViewById(R.id.gird_filter);
        mConfirm= (TextView) mLayout.findViewById(R.id.confirm);
        mReset= (TextView) mLayout.findViewById(R.id.reset);
        group = (LinearLayout) mLayout.findViewById(R.id.group);
        // Until setData is called, gridData is the empty list from the constructor, so the grid
        // shows no cells.
        myGridAdapter=new MyGridAdapter();
        mGrid.setAdapter(myGridAdapter);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    // These locals shadow the type field, hence the qualified
                    // GetOrderFilterPopuWindow.this.type below. Each checked child of the extra
                    // row adds its 1-based index and its text, each followed by a comma, so
                    // checking children 0 and 2 yields "1,3,". For other kinds both strings stay
                    // empty.
                    String type = "";
                    String content = "";
                    if (GetOrderFilterPopuWindow.this.type.equals("type")){
                        for (int i = 0; i <group.getChildCount() ; i++) {
                            if (((CheckBox) group.getChildAt(i)).isChecked()) {
                                type += (i + 1) + ",";
                                content+=((CheckBox) group.getChildAt(i)).getText().toString()+",";
                            }
                        }
                    }
                    mListener.onConfirm(gridData,GetOrderFilterPopuWindow.this.type,type,content);
                    dismiss();
                }else {
                    Utils.showToast(mContext,"请至少选择一项");
                }
            }
        });
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    // Only the extra row is cleared; the checked flags in gridData stay as
                    // toggled. The unqualified type passed below is the field.
                    for (int i = 0; i <group.getChildCount() ; i++) {
                        ((CheckBox)group.getChildAt(i)).setChecked(false);
                    }
                    mListener.onReset(type);
                    dismiss();
                }
            }
        });

    }

    MyGridAdapter myGridAdapter;


    // 深度拷贝
    public List deepCopy(List src) throws IOException, ClassNotFoundException {
        // Round-trips the list through Java serialization in memory, producing a new list whose
        // elements are separate objects. The list and every element must be Serializable.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List dest = (List) in.readObject();
        return dest;
    }

    class MyGridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return gridData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderChild holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter, null);
                holder = new ViewHolderChild();
                holder.city = (CheckBox)convertView.findViewById(R.id.city);
                convertView.setTag(holder);
            } else
                holder = (ViewHolderChild) convertView.getTag();
            holder.city.setText(gridData.get(position).cn);

            // a recycled view still carries the listener of its previous position
            holder.city.setOnCheckedChangeListener(null);
            holder.city.setChecked(gridData.get(position).checked);
            // Writes the toggle into the copy at the position captured for this binding, so the
            // state survives view recycling and is what confirm returns.
            holder.city.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        gridData.get(position).checked=true;
                    }else {
                        gridData.get(position).checked=false;
                    }
                }
            });

            return convertView;
        }

        class ViewHolderChild {
            CheckBox city;

        }
    }

}
