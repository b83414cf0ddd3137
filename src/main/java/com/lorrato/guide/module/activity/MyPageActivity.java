/*
 * Shows the signed-in user's profile page. onCreate binds the views and loads the avatar passed in
 * the intent, and every onResume fetches the home-page record from the server to fill in city,
 * counts, rating stars, career, years, introduction, photos and cars. Taps open editing screens;
 * three of them report back through onActivityResult, which updates the avatar or the introduction
 * text, or sends a new top background image through postData. Both requests take credentials from
 * the shared LorratoApplication.account and sign them with MD5.getSignatureByValue before the
 * nonce is removed. avatarUrl is shared state: it is set from the intent, replaced when a new
 * avatar comes back, and handed to the editing screens.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Car;
import com.lorrato.guide.model.HomePage;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.RoundImageView;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyPageActivity extends BaseActivity {

	RoundImageView mImageView;
	TextView mCity;
	TextView mOrderNum;
	TextView mPingjiaNum;
	TextView mName;
	TextView mGCode;
	ImageView mTop;

	TextView mIntroduce;
	RelativeLayout mLayoutIntroEmp;
	LinearLayout mPhoto;
	LinearLayout mCar;
	TextView mCarrer;
	TextView mYear;
	TextView mEditInfo;

	/**
	 * The five rating stars, lit from the first one upward by initData according to review_star.
	 */
	private ImageView star1, star2, star3, star4, star5;
	/**
	 * Avatar address from the "avatar" extra, replaced when ActivityMyInfo returns a new one, and
	 * forwarded to that screen.
	 */
	String avatarUrl;
	/**
	 * Name from the intent; shown at once and then overwritten by the server's name in initData.
	 */
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_page);

		avatarUrl = getIntent().getStringExtra("avatar");
		name = getIntent().getStringExtra("name");

		initActionbar();
		initView();
		// Paired with TCAgent.onPageEnd in onDestroy so the page-view interval covers the
		// activity's whole life.
		TCAgent.onPageStart(this, "个人主页");

		ImageLoader.loadImage(MyPageActivity.this, avatarUrl, mImageView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so changes made in the editing screens appear on return;
		// Android calls onActivityResult before onResume, so a returned result is also followed by
		// a fresh fetch.
		initData();
	}

	@Override
	protected void onDestroy() {
		TCAgent.onPageEnd(this, "个人主页");
		super.onDestroy();
	}

	private void initView() {
		mCity = (TextView) findViewById(R.id.city);
		mOrderNum = (TextView) findViewById(R.id.order_num);
		mPingjiaNum = (TextView) findViewById(R.id.pingjia_num);
		mName = (TextView) findViewById(R.id.name);
		mGCode = (TextView) findViewById(R.id.g_code);
		mTop = (ImageView) findViewById(R.id.top);
		star1 = (ImageView) findViewById(R.id.img_star1);
		star2 = (ImageView) findViewById(R.id.img_star2);
		star3 = (ImageView) findViewById(R.id.img_star3);
		star4 = (ImageView) findViewById(R.id.img_star4);
		star5 = (ImageView) findViewById(R.id.img_star5);

		mIntroduce = (TextView) findViewById(R.id.introduce);
		mLayoutIntroEmp = (RelativeLayout) findViewById(R.id.layout_introduce_empty);
		mPhoto = (LinearLayout) findViewById(R.id.photo);
		mCar = (LinearLayout) findViewById(R.id.car);

		mCarrer = (TextView) findViewById(R.id.carrer);
		mYear = (TextView) findViewById(R.id.year);

		mImageView = (RoundImageView) findViewById(R.id.img_user_avatar);

		mEditInfo = (TextView) findViewById(R.id.edit_info);
		mEditInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPageActivity.this, ActivityMyInfo.class);
				intent.putExtra("avatar", avatarUrl);
				// The chosen avatar comes back under request code 911 and is handled in
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACTIVITY);
			}
		});
		mName.setText(name);

		// The car editor is started without expecting a result; the car list is refreshed by
		// initData when this screen resumes.
		findViewById(R.id.edit_car).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(MyPageActivity.this, "个人主页-我的车辆-编辑");
				TCAgent.onEvent(MyPageActivity.this, "我的车辆");
				Bundle bd = new Bundle();
				bd.putInt("type", 1);
				Utils.skipActivity(MyPageActivity.this, ActivityWebOthers.class, bd);
			}
		});

		mTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPageActivity.this, ActivityChoosePic.class);
				// Request code 1113 marks a chosen background image, which onActivityResult passes
				// to postData.
				startActivityForResult(intent, 1113);
			}
		});
	}

	private void initActionbar() {
		findViewById(R.id.ab_customer).setVisibility(View.GONE);
		((TextView) findViewById(R.id.ab_title)).setText("个人主页");
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds a signed request from the shared account, shows a progress dialog, and on success
	 * fills every profile view from the parsed HomePage; onComplete closes the dialog whether the
	 * call succeeded or failed.
	 */
	private void initData() {
		Map<String, String> params = new HashMap<>();
		Account account = LorratoApplication.account;
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		try {
			// The signature is computed while the nonce is still in the map, so it covers
			// username, token and nonce.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The nonce is taken out after signing, so it is not sent as its own parameter; the
		// signature derived from it is.
		params.remove("nonce");
		Utils.showProgressDialog(MyPageActivity.this);
		HttpRequests.getInstance().homePage(MyPageActivity.this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				final HomePage homePage = gson.fromJson(json, new TypeToken<HomePage>() {
				}.getType());
				// The top image is replaced only when the server gives a background address;
				// otherwise the layout's image stays.
				if (!TextUtils.isEmpty(homePage.bgimage)) {
					Glide.with(MyPageActivity.this).load(homePage.bgimage).into(mTop);
				}

				mCity.setText(homePage.city);
				mOrderNum.setText(homePage.order_num + "单");
				mPingjiaNum.setText(homePage.review_num + "评价");
				mName.setText(homePage.name);
				mGCode.setText("推荐码：" + homePage.recode);

				// All stars are first reset to the dim image so a lower rating after a refresh
				// does not leave stars lit from the last fetch.
				star1.setImageResource(R.drawable.star_d);
				star2.setImageResource(R.drawable.star_d);
				star3.setImageResource(R.drawable.star_d);
				star4.setImageResource(R.drawable.star_d);
				star5.setImageResource(R.drawable.star_d);

				int level = homePage.review_star;
				// Cases fall through on purpose: for review_star 4, case 4 lights star4, then
				// star3, star2 and star1, leaving star5 dim. Values outside 1 to 5 match no case
				// and leave all five dim.
				switch (level) {
					case (5):
						star5.setImageResource(R.drawable.star_b);
					case (4):
						star4.setImageResource(R.drawable.star_b);
					case (3):
						star3.setImageResource(R.drawable.star_b);
					case (2):
						star2.setImageResource(R.drawable.star_b);
					case (1):
						star1.setImageResource(R.drawable.star_b);
						break;
				}

				// Empty career or years show a placeholder text after the label instead of an
				// empty value.
				if (TextUtils.isEmpty(homePage.identity)) {
					mCarrer.setText("职业：未填写");
				} else {
					mCarrer.setText("职业：" + homePage.identity);
				}

				if (TextUtils.isEmpty(homePage.workage)) {
					mYear.setText("目的地生活年限：未填写");
				} else {
					mYear.setText("目的地生活年限：" + homePage.workage);
				}

				// With no introduction the empty-state layout is shown and opens the editor blank;
				// otherwise the text is shown and the current text is passed to the editor as
				// "value". Both use request code 912.
				if (TextUtils.isEmpty(homePage.self_introduction)) {
					mLayoutIntroEmp.setVisibility(View.VISIBLE);
					mIntroduce.setVisibility(View.GONE);
					mLayoutIntroEmp.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TCAgent.onEvent(MyPageActivity.this, "个人主页-自我描述");
							Intent intent = new Intent(MyPageActivity.this, EditIntroduceActivity.class);
							startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACTIVITY2);
						}
					});
				} else {
					mLayoutIntroEmp.setVisibility(View.GONE);
					mIntroduce.setVisibility(View.VISIBLE);
					mIntroduce.setText(homePage.self_introduction);
					mIntroduce.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TCAgent.onEvent(MyPageActivity.this, "个人主页-自我描述");
							Intent intent = new Intent(MyPageActivity.this, EditIntroduceActivity.class);
							intent.putExtra("value", homePage.self_introduction);
							startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACTIVITY2);
						}
					});
				}

				int size = homePage.photos.size();
				// The container is cleared first because this runs on every resume; without it
				// each fetch would append another copy of the photos.
				mPhoto.removeAllViews();
				for (int i = 0; i < size; i++) {
					View img = getLayoutInflater().inflate(R.layout.item_life_photo, null);
					ImageView city = (ImageView) img.findViewById(R.id.img_photo);
					final HomePage.Photo photo = homePage.photos.get(i);
					city.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TCAgent.onEvent(MyPageActivity.this, "个人主页-生活相册图片点击");
							Intent intent = new Intent(MyPageActivity.this, ShowPicActivity.class);
							// ShowPicActivity takes an array of addresses, so the single photo is
							// wrapped in a one-element array.
							String[] url = {photo.image};
							intent.putExtra("url", url);
							intent.putExtra("title", "生活相册");
							startActivity(intent);
						}
					});
					Glide.with(MyPageActivity.this).load(photo.image).into(city);
					mPhoto.addView(img);
				}

				size = homePage.cars.size();
				// Cleared for the same reason as the photo list before rebuilding one row per car.
				mCar.removeAllViews();
				for (int i = 0; i < size; i++) {
					View view = getLayoutInflater().inflate(R.layout.item_car, null);
					ImageView car = (ImageView) view.findViewById(R.id.img_photo);
					TextView carType = (TextView) view.findViewById(R.id.car_type);
					TextView carZuo = (TextView) view.findViewById(R.id.car_zuo);
					TextView tag = (TextView) view.findViewById(R.id.tag);
					final Car car1 = homePage.cars.get(i);
					car.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TCAgent.onEvent(MyPageActivity.this, "个人主页-我的车辆图片点击");
							Intent intent = new Intent(MyPageActivity.this, ShowPicActivity.class);
							intent.putExtra("url", car1.images);
							intent.putExtra("title", "我的车辆");
							startActivity(intent);
						}
					});
					carType.setText(car1.models);
					// Joins type, seat count and luggage count into one line, for example type, 7
					// and 2 give the type followed by "7座   2件行李".
					carZuo.setText(car1.type + car1.seatnum + "座   " + car1.luggage + "件行李");
					// Shows the first-of-total counter, for example a car with 3 images shows
					// "1/3", while the thumbnail loads images[0].
					tag.setText("1/" + homePage.cars.get(i).images.length);
					Glide.with(MyPageActivity.this).load(car1.images[0]).into(car);
					mCar.addView(view);
				}

				// Rebound on each successful fetch so the editor always receives the latest photo
				// list.
				findViewById(R.id.edit_photo).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TCAgent.onEvent(MyPageActivity.this, "个人主页-生活相册-编辑");
						Bundle bd = new Bundle();
						bd.putSerializable("photos", homePage.photos);
						Utils.skipActivity(MyPageActivity.this, EditPhotoActivity.class, bd);
					}
				});
			}

			@Override
			public void onFailure(String msg) {
				Utils.showToast(MyPageActivity.this, msg);
			}

			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(MyPageActivity.this);
			}
		});
	}

	/**
	 * Request codes for the avatar editor (911) and the introduction editor (912); the background
	 * chooser uses the literal 1113.
	 */
	private final int REQUEST_CODE_CHOOSE_ACTIVITY = 911;
	private final int REQUEST_CODE_CHOOSE_ACTIVITY2 = 912;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// New avatar: stores it, reloads the round image, and passes the same result intent on to
		// whichever screen started this one.
		if (requestCode == REQUEST_CODE_CHOOSE_ACTIVITY && resultCode == RESULT_OK) {
			Bundle dlg = data.getExtras();
			String url = dlg.getString("url");
			avatarUrl = url;
			ImageLoader.loadImage(MyPageActivity.this, url, mImageView);
			setResult(RESULT_OK, data);
		} else if (requestCode == REQUEST_CODE_CHOOSE_ACTIVITY2 && resultCode == RESULT_OK) {
			Bundle dlg = data.getExtras();
			String str = dlg.getString("self_introduction");
			if (TextUtils.isEmpty(str)) {
				mLayoutIntroEmp.setVisibility(View.VISIBLE);
				mIntroduce.setVisibility(View.GONE);
				mLayoutIntroEmp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyPageActivity.this, EditIntroduceActivity.class);
						intent.putExtra("avatar", avatarUrl);
						startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACTIVITY2);
					}
				});
			} else {
				mLayoutIntroEmp.setVisibility(View.GONE);
				mIntroduce.setVisibility(View.VISIBLE);
				mIntroduce.setText(str);
			}
		} else if (requestCode == 1113 && resultCode == RESULT_OK) {
			Bundle dlg = data.getExtras();
			final String res = dlg.getString("url");
			postData(res);
		}
	}

	/**
	 * Sends the chosen background address as "bgimage" with the same signed credentials as
	 * initData; only on success is the top image replaced, and failures are ignored without a
	 * message.
	 */
	private void postData(final String data) {
		Map<String, String> params = new HashMap<>();
		Account account = LorratoApplication.account;
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		params.put("bgimage", data);

		try {
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.remove("nonce");
		HttpRequests.getInstance().saveSidaoStatus(this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				Glide.with(MyPageActivity.this).load(data).into(mTop);
			}

			@Override
			public void onFailure(String msg) {

			}

			@Override
			public void onComplete() {

			}
		});
	}


}
