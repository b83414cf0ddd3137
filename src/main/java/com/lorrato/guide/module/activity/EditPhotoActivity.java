/*
 * Lets the user review the photos already in an album, pick new images and upload the picked ones
 * as one comma-joined list. Two grids use the same cell layout: mShowPic is backed by the photos
 * list received in the intent, and mAddPic by mAdd, the picked urls, with a leading "add" tile.
 * Tapping a tile starts a picker or viewer activity for a result, and onActivityResult then adds
 * to or removes from the matching list by request code before refreshing that grid. Saving sends a
 * signed request, and on success initData reloads the saved photos from the home-page endpoint and
 * empties mAdd.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.HomePage;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.FixedGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPhotoActivity extends BaseActivity {

    /**
     * Grid of saved photos, driven by mAdapter2.
     */
    FixedGridView mShowPic;
    /**
     * Grid of newly picked images plus the add tile, driven by mAdapter.
     */
    FixedGridView mAddPic;

    MyAdapter mAdapter;
    MyAdapter2 mAdapter2;

    /**
     * Urls returned by the picker that are not yet saved; cleared once a save has succeeded and
     * the album has been reloaded.
     */
    List<String> mAdd;

    /**
     * Disabled while a save is in flight.
     */
    TextView mSave;

    // Photos already saved, each with an "id" and an "image" url
    List<HomePage.Photo> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        initActionbar();

        // MyAdapter2.getCount reads photos.size(), so the "photos" extra must be present and
        // non-null before the grid lays out.
        photos = (List<HomePage.Photo>) getIntent().getExtras().getSerializable("photos");
        
        mAdd = new ArrayList<>();

        mShowPic = (FixedGridView) findViewById(R.id.show_pic);
        mAddPic = (FixedGridView) findViewById(R.id.add_pic);

        mAdapter = new MyAdapter();
        mAdapter2 = new MyAdapter2();

        mAddPic.setAdapter(mAdapter);
        mShowPic.setAdapter(mAdapter2);
    }

    private void initActionbar() {
        mSave = (TextView) findViewById(R.id.ab_customer);
        mSave.setVisibility(View.VISIBLE);
        mSave.setText("保存");
        TextView title = (TextView) findViewById(R.id.ab_title);
        title.setText("生活相册");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before anything else so repeated taps cannot send twice; it is
                // re-enabled on an empty selection, on failure, or in initData's onComplete after
                // a success.
                mSave.setEnabled(false);
                if (mAdd.size() == 0){
                    Utils.showToast(EditPhotoActivity.this, "请先选择图片");
                    mSave.setEnabled(true);
                }else {
                    Map<String, String> params = new HashMap<>();
                    Account account = LorratoApplication.account;
                    params.put("nonce", account.nonce);

                    // Joins the picked urls and drops the trailing comma, e.g. ["a","b"] builds
                    // "a,b," and is trimmed to "a,b".
                    String photos = "";
                    for (String s : mAdd) {
                        photos += s + ",";
                    }
                    if (photos.length() > 0){
                        photos = photos.substring(0, photos.length() - 1);
                    }

                    params.put("photos", photos);

                    params.put("username", account.username);
                    params.put("token", account.token);
                    try {
                        // The signature is computed while nonce is still in the map, so the nonce
                        // is part of the signed values even though it is removed before sending.
                        params.put("signature", MD5.getSignatureByValue(params, ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    params.remove("nonce");
                    HttpRequests.getInstance().saveSidaoStatus(EditPhotoActivity.this, params, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String json) {
                            Utils.showToast(EditPhotoActivity.this, "保存成功！");
                            // Reloads the album so the newly saved images move from the picked
                            // grid to the saved grid.
                            initData();
                        }

                        @Override
                        public void onFailure(String msg) {
                            mSave.setEnabled(true);
                            Utils.showToast(EditPhotoActivity.this, msg);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1234 removes a picked image, 1235 removes a saved photo, 1111 adds the
        // url chosen in the picker; the returned "position" is an index into mAdd or photos
        // respectively.
        if (requestCode == 1234 && resultCode == RESULT_OK){
            int position = data.getIntExtra("position", 0);
            mAdd.remove(position);
            mAdapter.notifyDataSetChanged();
        }
        if (requestCode == 1235 && resultCode == RESULT_OK){
            int position = data.getIntExtra("position", 0);
            photos.remove(position);
            mAdapter2.notifyDataSetChanged();
        }else if (requestCode == 1111 && resultCode == RESULT_OK){
            String uri = data.getExtras().getString("url");
            mAdd.add(uri);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Backs the saved-photo grid with one cell per entry in photos, read from the field on each
     * call so a reassigned list shows after notifyDataSetChanged.
     */
    class MyAdapter2 extends BaseAdapter{

        @Override
        public int getCount() {
            return photos.size();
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
            ViewHolder holder = null;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(EditPhotoActivity.this).inflate(R.layout.layout_image, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img3);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Image and click listener are set on every call because convertView may be a recycled
            // cell that showed another photo.
            ImageLoader.loadImage(EditPhotoActivity.this, photos.get(position).image, holder.imageView);
            // ShowPicActivity receives the url as a one-element String array, together with the
            // photo's id and its index for the delete result.
            final String []img = {photos.get(position).image};
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditPhotoActivity.this, ShowPicActivity.class);
                    intent.putExtra("url", img);
                    intent.putExtra("id", photos.get(position).id);
                    intent.putExtra("showdel", true);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1235);
                }
            });
            return convertView;
        }

        class ViewHolder{
            ImageView imageView;
        }
    }

    /**
     * Backs the picked-image grid: position 0 is always the add tile and position n shows
     * mAdd.get(n - 1).
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // One extra cell for the add tile, e.g. two picked urls give a count of 3.
            return mAdd.size() + 1;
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
            ViewHolder holder = null;
            if (convertView == null){
                convertView = LayoutInflater.from(EditPhotoActivity.this).inflate(R.layout.layout_image, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img3);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == 0){
                // The add tile sets a fixed drawable, replacing whatever image a recycled cell
                // held.
                holder.imageView.setImageResource(R.drawable.test_add_pic);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EditPhotoActivity.this, ActivityChoosePic.class);
                        startActivityForResult(intent, 1111);
                    }
                });
            }else {
                ImageLoader.loadImage(EditPhotoActivity.this, mAdd.get(position - 1), holder.imageView);
                final String []img = {mAdd.get(position - 1)};
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EditPhotoActivity.this, ShowPicActivity.class);
                        intent.putExtra("url", img);
                        // Picked images have no photo id yet, so "-1" is passed instead.
                        intent.putExtra("id", "-1");
                        intent.putExtra("showdel", true);
                        // Converts the grid position back to an mAdd index, e.g. grid position 2
                        // sends 1, which onActivityResult removes for code 1234.
                        intent.putExtra("position", position - 1);
                        startActivityForResult(intent, 1234);
                    }
                });
            }


            return convertView;
        }

        class ViewHolder{
            ImageView imageView;
        }
    }

    /**
     * Fetches the home page with a signed username and token (nonce signed but not sent), shows a
     * progress dialog meanwhile, and on success replaces photos with the server's list.
     */
    void initData(){
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().homePage(EditPhotoActivity.this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                HomePage homePage = gson.fromJson(json, new TypeToken<HomePage>(){}.getType());
                photos = homePage.photos;

                // The picked urls are now part of photos, so clearing mAdd keeps them from being
                // shown or sent again.
                mAdd.clear();
                mAdapter.notifyDataSetChanged();
                mAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {
                // Re-enables the save button that was left disabled after a successful save.
                mSave.setEnabled(true);
                Utils.dismissProgressDialog(EditPhotoActivity.this);
            }
        });
    }
}
