/*
 * Shows sign-in nodes grouped by date, one row per group. Each row holds a nested list bound to a
 * new NodeAdapter, configured with this adapter's order id, sign type, location fix and callback
 * plus the group's date. Inner lists are tracked so setLocationInfo can push a new fix into every
 * nested adapter.
 */
package com.lorrato.guide.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrato.guide.R;
import com.lorrato.guide.model.SigninPointList;
import com.lorrato.guide.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SignNodeAdapter extends BaseQuickAdapter<SigninPointList.DataDTO, BaseViewHolder> {

    /**
     * A set, so rebinding the same recycled RecyclerView does not add it twice.
     */
    private final Set<RecyclerView> nodeLists = new HashSet<>();
    private SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(20);

    AMapLocation locationInfo;
    String orderId;
    SignAdapter.SignResultCallback callback;
    private String signType;
    private String mId;

    public SignNodeAdapter() {
        super(R.layout.item_new_sig_flow_group, new ArrayList<>());
    }

    /**
     * Unlike NodeAdapter's full constructor, nothing here sets isGroup, so each nested adapter's
     * isCommonSign comes only from type through setSignType.
     */
    public SignNodeAdapter(AMapLocation locationInfo, String orderId, SignAdapter.SignResultCallback callback, String type, String mId) {
        this();
        this.locationInfo = locationInfo;
        this.orderId = orderId;
        this.callback = callback;
        this.signType = type;
        this.mId = mId;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SigninPointList.DataDTO item) {
        helper.setText(R.id.tv_date, item.getDate());

        if (!item.getList().isEmpty()) {
            NodeAdapter adapter = new NodeAdapter();
            adapter.setNewData(item.getList());
            adapter.setId(mId);
            adapter.setSignType(signType);
            adapter.setLocationInfo(locationInfo);
            adapter.setOrderId(orderId);
            adapter.setCallback(callback);
            adapter.setData(item.getDate());

            // Every bound row's list is kept, so setLocationInfo below reaches each nested adapter.
            RecyclerView node_list = helper.getView(R.id.node_list);
            nodeLists.add(node_list);

            // The single shared decoration is removed before being added, so a recycled list does
            // not stack it twice.
            node_list.removeItemDecoration(spacesItemDecoration);
            node_list.addItemDecoration(spacesItemDecoration);

            node_list.setLayoutManager(new LinearLayoutManager(mContext));
            node_list.setAdapter(adapter);
        } else {
            RecyclerView node_list = helper.getView(R.id.node_list);
            // Empty groups clear the adapter so the recycled list shows no stale nodes, and
            // setLocationInfo then skips it through its null check.
            node_list.setAdapter(null);
        }
    }

    /**
     * Also updates the stored fix, so rows bound later get it too.
     */
    public void setLocationInfo(AMapLocation locationInfo) {
        this.locationInfo = locationInfo;
        for (RecyclerView node_list : nodeLists) {
            if (node_list.getAdapter() != null) {
                ((NodeAdapter) node_list.getAdapter()).setLocationInfo(locationInfo);
            }
        }
    }

}
