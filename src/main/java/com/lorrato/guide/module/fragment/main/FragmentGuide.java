/*
 * Shows a fixed grid of six guide tiles and fetches a list of ServiceRule entries from the server,
 * once when the view is built and again each time the fragment is shown. initData builds a signed
 * request from the shared LorratoApplication.account and stores the parsed reply in mData. The
 * grid's click handler reads mData only for the last two tiles, opening entry 1 or entry 0 in
 * ActivityWebOthers, or switching MainActivity's tab when the list is too short. The other four
 * tiles open ActivityServiceRule with a fixed type string. The adapter never reads mData, so its
 * tiles do not change with the fetched data.
 */
package com.lorrato.guide.module.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.ServiceRule;
import com.lorrato.guide.module.activity.ActivityServiceRule;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentGuide extends BaseFragment {

    GridView gvGuide;
    private MyAdapter mAdapter;
    /**
     * Each successful fetch replaces this whole list. The click handler checks it for null and for
     * size before indexing it.
     */
    List<ServiceRule> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is set here before initView runs, because initView finds every view through it.
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_guide, null);
        // Starts empty so that a tap before the first reply falls through to the tab switch
        // instead of indexing a null list.
        mData = new ArrayList<ServiceRule>();
        initView();
        initData();
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    /**
     * Posts username, a fixed type, token and signature to getRulesList and parses the JSON reply
     * into mData. A progress dialog stays up until onComplete.
     */
    private void initData() {
        Utils.showProgressDialog(getActivity());

        Map<String, String> params = new HashMap<String, String>();
        // The application-wide account must be set before this fragment is created, since its
        // fields are read here without a null check.
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("type", "5");
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            // The signature is computed over all four entries, nonce included, with an empty
            // string as the second argument.
            String sign = MD5.getSignatureByValue(params, "");
            params.put("signature", sign);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The nonce is removed only after signing, so the signature covers it but the request does
        // not send it.
        params.remove("nonce");
        Utils.showProgressDialog(getActivity());
        HttpRequests.getInstance().getRulesList(getActivity(), params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // Parses the reply as a JSON array of ServiceRule. The adapter is not refreshed
                // because the grid's tiles do not depend on this list.
                Gson gson = new Gson();
                mData = gson.fromJson(json, new TypeToken<List<ServiceRule>>() {
                }.getType());

            }

            @Override
            public void onFailure(String msg) {
                // Shows the failure message as a toast. mData keeps whatever it held before.
                Utils.showToast(getActivity(), msg);

            }

            @Override
            public void onComplete() {
                // Closes the progress dialog opened at the start of initData.
                Utils.dismissProgressDialog(getActivity());
            }
        });
    }

    /**
     * Sets the action-bar texts and builds the grid. The tile order set in getView must match the
     * positions handled by the click handler.
     */
    private void initView() {
        TextView tvCustomer = (TextView) mRoot.findViewById(R.id.ab_customer);
        tvCustomer.setText("客服");
        tvCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.connectCustomerService(getActivity());
            }
        });
        TextView tvTitle = (TextView) mRoot.findViewById(R.id.ab_title);
        tvTitle.setText("玩转蜜柚");

        gvGuide = (GridView) mRoot.findViewById(R.id.gridview);
        mAdapter = new MyAdapter();
        gvGuide.setAdapter(mAdapter);
        gvGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Tiles 0 to 3 pass the type strings "1", "2", "4" and "peixun" to
                // ActivityServiceRule. Tiles 4 and 5 depend on the fetched list.
                switch (position) {
                    case 0:
                        // 服务标准
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        Utils.skipActivity(getActivity(), ActivityServiceRule.class, bundle);
                        break;
                    case 1:
                        // 奖惩规则
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("type", "2");
                        Utils.skipActivity(getActivity(), ActivityServiceRule.class, bundle1);
                        break;
                    case 2:
                        // 等级规则
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("type", "4");
                        Utils.skipActivity(getActivity(), ActivityServiceRule.class, bundle2);
                        break;
                    case 3:
                        // 培训条例
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("type", "peixun");
                        Utils.skipActivity(getActivity(), ActivityServiceRule.class, bundle3);
                        break;
                    case 4:
                        // 二转司导
                        if (mData != null && mData.size() > 1) {
                            Bundle bundle4 = new Bundle();
                            // Here type is put as an int, unlike the string types passed to
                            // ActivityServiceRule.
                            bundle4.putInt("type", 6);
                            bundle4.putString("name", mData.get(1).name);
                            bundle4.putString("url", mData.get(1).url);
                            Utils.skipActivity(getActivity(), ActivityWebOthers.class, bundle4);
                        } else {
                            ((MainActivity)getActivity()).showFragmentByCheckedId(R.id.activity_main_tab_getorder);
                        }
                        break;
                    case 5:
                        // 转黄牌司导
                        if (mData != null && mData.size() != 0) {
                            Bundle bundle5 = new Bundle();
                            bundle5.putInt("type", 6);
                            bundle5.putString("name", mData.get(0).name);
                            bundle5.putString("url", mData.get(0).url);
                            Utils.skipActivity(getActivity(), ActivityWebOthers.class, bundle5);
                        } else {
                            ((MainActivity)getActivity()).showFragmentByCheckedId(R.id.activity_main_tab_getorder);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Serves six hard-coded tiles. Positions are its only data source.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getView and in the item click handler, or
            // tiles appear blank or taps do nothing.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            // The click handler uses only the position, so returning null here and 0 from
            // getItemId does not affect it.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the child views only for a new row. Recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_play_lorrato, null);
                holder = new ViewHolder();
                holder.imgHot = (ImageView) convertView.findViewById(R.id.img_hot);
                holder.imgGuide = (ImageView) convertView.findViewById(R.id.img_guide);
                holder.tvGuide = (TextView) convertView.findViewById(R.id.tv_guide);
                holder.tvCommingSoon = (TextView) convertView.findViewById(R.id.tv_comingsoon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every case sets all four views because a recycled row keeps its old state. For
            // example, a row last drawn for position 2, with the hot badge visible, must hide that
            // badge again when reused for position 0.
            switch (position) {
                case 0:
                    holder.imgHot.setVisibility(View.INVISIBLE);
                    holder.imgGuide.setImageResource(R.drawable.guide_servicestandard);
                    holder.tvGuide.setText(getString(R.string.guide_servicestandard));
                    holder.tvCommingSoon.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.imgHot.setVisibility(View.INVISIBLE);
                    holder.imgGuide.setImageResource(R.drawable.guide_jiangcheng);
                    holder.tvGuide.setText(getString(R.string.guide_jiangcheng));
                    holder.tvCommingSoon.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.imgHot.setVisibility(View.VISIBLE);
                    holder.imgGuide.setImageResource(R.drawable.guide_level);
                    holder.tvGuide.setText(getString(R.string.guide_level));
                    holder.tvCommingSoon.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.imgHot.setVisibility(View.VISIBLE);
                    holder.imgGuide.setImageResource(R.drawable.guide_peixun);
                    holder.tvGuide.setText(getString(R.string.guide_peixun));
                    holder.tvCommingSoon.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.imgHot.setVisibility(View.INVISIBLE);
                    holder.imgGuide.setImageResource(R.drawable.guide_erzhuan);
                    holder.tvGuide.setText(getString(R.string.guide_erzhuan));
                    holder.tvCommingSoon.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.imgHot.setVisibility(View.INVISIBLE);
                    holder.imgGuide.setImageResource(R.drawable.guide_yellow);
                    holder.tvGuide.setText(getString(R.string.guide_yellow));
                    holder.tvCommingSoon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            return convertView;
        }

        /**
         * Holds the views of one tile so getView can skip findViewById calls when a row is
         * recycled.
         */
        public class ViewHolder {
            ImageView imgHot;
            ImageView imgGuide;
            TextView tvGuide;
            TextView tvCommingSoon;
        }
    }

}
