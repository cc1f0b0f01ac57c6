/*
 * Hosts an image picker. The activity hands its intent extras, plus a "b_is_finish" flag, to an
 * ImagePickFrag and starts it. The fragment's onBackground queries the device's JPEG and PNG
 * images, newest modified first, and gives each one a random tile height. It then inserts them
 * into a three-column staggered grid on the UI thread. In single mode a tap returns that one path
 * at once. In multi mode taps toggle paths in mPickImage up to a maximum, and a bottom bar offers
 * preview and done. The done button and the single-mode tap both return mPickImage under PICK_IMG.
 */
package com.bellebex.ultimatefram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends UltimateActivity {

	/**
	 * Request code for the preview screen started from onClick; its result arrives in
	 * ImagePickFrag.onActivityResult.
	 */
	public static final int REQUEST_CODE = 563;
	/**
	 * Extra key for the int limit on picked images, read in initEvent with DEFAULT_MAX_SELECT as
	 * fallback.
	 */
	public static final String MAX_SELECT = "i_max_select";
	/**
	 * Extra key for a boolean: true means a tap returns one image immediately, false enables
	 * multi-select with the bottom bar.
	 */
	public static final String SELECT_MODE = "b_isSingle";
	/**
	 * Key under which the picked paths travel as a String ArrayList, both in results and from the
	 * preview screen.
	 */
	public static final String PICK_IMG = "pickImage";

	/**
	 * 默认最大选择张数：9
	 */
	private static final int DEFAULT_MAX_SELECT = 9;

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// The intent extras become the fragment's arguments first, then this bundle is appended on
		// top, so "b_is_finish" is always true for the fragment.
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("b_is_finish", true);
		ImagePickFrag mFrag = new ImagePickFrag();
		mFrag.setArguments(getIntent().getExtras());
		mFrag.appendArguments(mBundle);
		startFragment(mFrag);
	}

	public static class ImagePickFrag extends UltimateRecyclerFrag implements View.OnClickListener,
			UltimateRecycleAdapter.OnItemClickListener {

		private UltimateRecycleAdapter mAdapter;

		/**
		 * Set in initEvent from MAX_SELECT, or 9 when no arguments exist.
		 */
		private int mMaxSelect;

		/**
		 * Picked file paths in tap order; created anew in onBackground after the permission check
		 * passes.
		 */
		private ArrayList<String> mPickImage;

		private TextView tvPreview;

		private TextView tvDone;

		private DisplayImageOptions mImageOption;

		/**
		 * Read from the SELECT_MODE argument while the content view is built; decides both the
		 * layout and the tap behaviour.
		 */
		private boolean mIsSingle;

		@Override
		public void initFlexibleBar() {
			setOnFlexibleClickListener();
			setFlexTitle(R.string.text_photo_album);
		}

		@Override
		public int getItemViewRes() {
			return R.layout.lay_photo_album_item;
		}

		/**
		 * Builds a vertical column. The recycler layout gets height 0 and weight 1, so it fills
		 * whatever the optional bottom bar leaves.
		 */
		@Override
		public View setCustomContentView() {
			LinearLayout lin = new LinearLayout(getActivity());
			lin.setOrientation(LinearLayout.VERTICAL);

			View inflate = LayoutInflater.from(getActivity()).inflate(
					R.layout.lay_simple_ultimate_refresh_recycle_view, lin, false);
			inflate.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			lin.addView(inflate);

			mIsSingle = (Boolean) getArgument(SELECT_MODE).get(SELECT_MODE);
			// In single mode no divider or bar is built, so tvPreview and tvDone stay null.
			if (!mIsSingle) {
				View view = new View(getActivity());
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(1)));
				view.setBackgroundResource(R.color.c_c9c9c9);
				lin.addView(view);

				tvPreview = new TextView(getActivity());
				tvDone = new TextView(getActivity());
				RelativeLayout rl = new RelativeLayout(getActivity());
				rl.setBackgroundColor(Color.WHITE);
				rl.setPadding(
						(int) ScreenInfo.dip2Px(14),
						(int) ScreenInfo.dip2Px(13),
						(int) ScreenInfo.dip2Px(14),
						(int) ScreenInfo.dip2Px(13)
				);

				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tvPreview.setText(R.string.text_preview);
				tvPreview.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_676767_to_c9c9c9));
				rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				tvPreview.setLayoutParams(rllp);
				tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
				// Both buttons start disabled; changeViewControl enables them once at least one
				// path is picked.
				setEnable(tvPreview, false);

				tvDone.setText(R.string.text_finish);
				tvDone.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_18b4ed_to_8bd9f6));
				RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rllp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				rllp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				tvDone.setLayoutParams(rllp1);
				tvDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
				setEnable(tvDone, false);

				rl.addView(tvPreview);
				rl.addView(tvDone);
				lin.addView(rl);

				// Clicks on both buttons go to onClick, which treats any view other than tvPreview
				// as the done button.
				setOnClick(this, tvPreview, tvDone);
			}

			return lin;
		}

		@Override
		public void initEvent(Bundle savedInstanceState) {
			super.initEvent(savedInstanceState);
			// Without arguments, or without the MAX_SELECT key, the limit is 9.
			mMaxSelect = getArguments() != null ?
					getArguments().getInt(MAX_SELECT, DEFAULT_MAX_SELECT) :
					DEFAULT_MAX_SELECT;

			setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
			// Removes whatever decoration the base fragment installed, so tiles sit edge to edge
			// in the grid.
			removeCurrentItemDecoration();
			setOnItemClickListener(this);

			Resources resources = getResources();
			ColorDrawable placeholder = new ColorDrawable(resources.getColor(R.color.c_e5e5e5));
			DisplayImageOptions.Builder optionsBuilder = UltimateImageLoaderHelper.getCloneImageOptionsLoad();
			// Each state gets resource 0 before its drawable. The image loader uses a non-zero
			// resource id in preference to a drawable, so this clears any id copied from the
			// cloned options. Loading and empty URI show the grey placeholder; a failure shows the
			// fail icon.
			optionsBuilder.showImageOnLoading(0);
			optionsBuilder.showImageOnLoading(placeholder);
			optionsBuilder.showImageForEmptyUri(0);
			optionsBuilder.showImageForEmptyUri(placeholder);
			optionsBuilder.showImageOnFail(0);
			optionsBuilder.showImageOnFail(resources.getDrawable(R.drawable.icon_image_fail));
			mImageOption = optionsBuilder.build();

			// Starts background work with task id 0; onBackground ignores the id.
			run(0);
		}

		@Override
		public void onBackground(int which, Object... tag) {
			// On API 23 and above a denied read permission only shows a toast and returns. In that
			// case mPickImage and mAdapter are left unset and no items are added.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
					sendMessage(null, "请先开启内存卡权限!", null, MessageHandler.WHAT_TOAST);
					return;
				}
			}

			mPickImage = new ArrayList<>();
			mAdapter = getAdapter();

			// Only the file path column is fetched. Images other than JPEG and PNG are excluded,
			// and rows come most recently modified first.
			Cursor cursor = getContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA},
					MediaStore.Images.Media.MIME_TYPE + " = ? or "
							+ MediaStore.Images.Media.MIME_TYPE + " = ? ",
					new String[]{"image/jpeg", "image/png"},
					MediaStore.Images.Media.DATE_MODIFIED + " desc");

			final List<Map<String, Object>> addDatum = new ArrayList<>();
			// A null cursor leaves addDatum empty, so an empty list is still inserted.
			if (cursor != null) {
				cursor.moveToFirst();
				Map<String, Object> map;
				int height = 0;
				while (!cursor.isAfterLast()) {
					map = new HashMap<>();
					map.put("path", cursor.getString(0));
					// random item height, at least 260
					height = 0;
					// The formula gives 100 to 499, and values under 260 are redrawn, so heights
					// fall in 260..499. For example, random 0.1 gives 140 and is rejected, while
					// 0.5 gives 300 and is kept.
					while (height < 260)
						height = (int) (100 + Math.random() * 400);
					map.put("height", height);
					addDatum.add(map);
					cursor.moveToNext();
				}
				cursor.close();
			}

			// The list was built off the UI thread; the adapter is only touched inside this
			// runnable.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.insertAll(addDatum, true);
				}
			});
		}

		@Override
		public void onClick(View v) {
			if (v == tvPreview) {
				// Sends the current selection to the preview screen as a list of storage paths;
				// its answer comes back to onActivityResult.
				startActivityForResult(DisplayImageActivity.class,
						new String[]{"s_display_mode", "s_data_type", "c_data", "i_load_type"},
						new Object[]{"review", "data_list",
								mPickImage, UltimateImageLoaderHelper.LoadType.STORAGE.ordinal()},
						REQUEST_CODE);
			} else {
				Intent intent = new Intent();
				intent.putStringArrayListExtra(PICK_IMG, mPickImage);
				setActivityResult(Activity.RESULT_OK, intent);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// requestCode is not checked. An OK result is passed on unchanged as this activity's
			// result. Any other result with data replaces the selection with the returned list,
			// and every item is rebound so convertItem redraws the marks.
			if (resultCode == Activity.RESULT_OK) {
				setActivityResult(Activity.RESULT_OK, data);
			} else {
				if (data != null) {
					mPickImage.clear();
					mPickImage.addAll(data.getStringArrayListExtra(PICK_IMG));
					mAdapter.notifyItemRangeChanged(0, mAdapter.getAdapterItemCount());
				}

				changeViewControl();
			}
		}

		@Override
		public void onRecycleItemClickListener(Object data, View view, int position, long id, int viewType) {
			// data is one of the maps built in onBackground; its "path" entry identifies the
			// image.
			String item = (String) ((Map) data).get("path");
			// Single mode adds the tapped path and finishes at once, with no limit check.
			if (mIsSingle) {
				Intent intent = new Intent();
				mPickImage.add(item);
				intent.putStringArrayListExtra(PICK_IMG, mPickImage);
				setActivityResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				ImageView ivPick = (ImageView) view.findViewById(R.id.iv_item_pick);
				ImageView ivImg = (ImageView) view.findViewById(R.id.iv_img);

				// Tapping a picked path unselects it, even at the limit. For example, with a max
				// of 9 and 9 picked, tapping a tenth image shows a toast and changes nothing,
				// while tapping one of the nine removes it and clears its mark and tint.
				if (mPickImage.contains(item)) {
					mPickImage.remove(item);
					ivPick.setImageBitmap(null);
					ivImg.setColorFilter(null);
				} else if (mPickImage.size() >= mMaxSelect) {
					MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
							getString(R.string.text_f_max_images, mMaxSelect), null), MessageHandler.WHAT_TOAST);
				} else {
					mPickImage.add(item);
					ivPick.setImageResource(R.drawable.icon_image_select);
					ivImg.setColorFilter(getResources().getColor(R.color.c_jumbo));
				}

				changeViewControl();
			}
		}

		/**
		 * Both buttons are enabled exactly when at least one path is picked.
		 */
		public void changeViewControl() {
			if (mPickImage.size() > 0) {
				setEnable(tvPreview, true);
				setEnable(tvDone, true);
			} else {
				setEnable(tvPreview, false);
				setEnable(tvDone, false);
			}
		}

		/**
		 * Binds one tile. The stored random height is reapplied so a tile keeps its size across
		 * rebinds.
		 */
		@Override
		public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) data;
			ImageView ivImg = (ImageView) holder.getView(R.id.iv_img);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivImg.getLayoutParams();
			layoutParams.height = (Integer) map.get("height");
			ivImg.setLayoutParams(layoutParams);

			String path = (String) map.get("path");
			// The pick mark is cleared first because holders are reused. Without this, a recycled
			// view could show another item's mark.
			holder.setImageBitmap(R.id.iv_item_pick, null);
			holder.setImageViewByAddress(path, R.id.iv_img, UltimateImageLoaderHelper.LoadType.STORAGE, null, mImageOption);
			ImageView mSelect = (ImageView) holder.getView(R.id.iv_item_pick);
			if (mPickImage.contains(path)) {
				mSelect.setImageResource(R.drawable.icon_image_select);
				ivImg.setColorFilter(getResources().getColor(R.color.c_jumbo));
			} else
				ivImg.setColorFilter(null);
		}

	}

}
