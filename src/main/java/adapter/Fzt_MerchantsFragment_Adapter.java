/*
 * Backs a list of strings whose size sets the row count; rows are inflated from
 * store_fragment_item2 and no list value is put into them. A click on the first image or on either
 * layout plays a fade and opens MerchantsFragment_DetailActivity. A click on the first image also
 * loads a fixed remote image into that view through the shared image loader. When the load
 * completes, Thumb opens PicViewActivity with the image source, the memory-cache key, the
 * on-screen rect and the scale type. Thumb builds its cache key from the same URL and view size as
 * the load.
 */
package adapter;

import Utils.images.FengNiaoImageSource;
import Utils.images.Global;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.PicViewActivity;
import com.example.tanbo.fzt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 商家fragment适配器
 */
public class Fzt_MerchantsFragment_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater linearLayout;
	private int choosePositio = -1;
	private List<String> list;
	private int width;
	private int height;
	/**
	 * Memory caching lets the bitmap just loaded be found later by its cache key.
	 */
	final DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	/**
	 * The loader comes from Global using the application context, so all rows share one loader.
	 */
	final ImageLoader imageLoader = Global.getImageLoader(MyApplication.getContext());

	public Fzt_MerchantsFragment_Adapter(Context context, List<String> list) {
		this.list = list;
		this.context = context;
		linearLayout = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}




	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = linearLayout.inflate(R.layout.store_fragment_item2, null);

			holder.fzt_storeFragment_item2_layout1 = (LinearLayout) convertView.findViewById(R.id_2.fzt_storeFragment_item2_layout1);
			holder.fzt_storeFragment_item2_layout2 = (LinearLayout) convertView.findViewById(R.id_2.fzt_storeFragment_item2_layout2);
			holder.store_fragment_item2_imgPic = (ImageView) convertView.findViewById(R.id_2.store_fragment_item2_imgPic);
			holder.store_fragment_item2_imgPic2 = (ImageView) convertView.findViewById(R.id_2.store_fragment_item2_imgPic2);
			convertView.setTag(holder);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final ViewHolder holder1 = holder;
		View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtils animationUtils = new AnimationUtils();
				v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));

				// Runs for every click before the switch, so a click on the first image starts
				// this activity and also starts the image load.
				context.startActivity(new Intent(context, MerchantsFragment_DetailActivity.class));

				switch (v.getId()) {
					case R.id_2.store_fragment_item2_imgPic:
						// Wrapping the ImageView lets the loader and Thumb read the view's width
						// and height as the target size.
						final ImageViewAware thumbAware = new ImageViewAware(holder1.store_fragment_item2_imgPic);
						imageLoader.displayImage("http://img1.imgtn.bdimg.com/it/u=1421876672,2409871427&fm=11&gp=0.jpg", thumbAware, thumbOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {

							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								// Called only after loading completes, so the bitmap is already in
								// the memory cache when the viewer opens.
								Thumb(holder1.store_fragment_item2_imgPic, thumbAware);
								holder1.store_fragment_item2_imgPic.setTag("1");
							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
						break;


				}
			}
		};
		holder.store_fragment_item2_imgPic.setOnClickListener(mListener);
		holder.fzt_storeFragment_item2_layout1.setOnClickListener(mListener);
		holder.fzt_storeFragment_item2_layout2.setOnClickListener(mListener);
		return convertView;
	}


	/**
	 * Packs everything the viewer gets into one intent: the image source with both URLs and sizes,
	 * the cache key, the thumbnail's screen bounds and its scale type.
	 */
	private void Thumb(ImageView thumb, ImageViewAware thumbAware) {
		Intent intent = new Intent(context, PicViewActivity.class);

		intent.putExtra("image", new FengNiaoImageSource("http://img1.imgtn.bdimg.com/it/u=1421876672,2409871427&fm=11&gp=0.jpg", width, height, "http://img5.imgtn.bdimg.com/it/u=1036645432,3692598347&fm=11&gp=0.jpg", thumbAware.getWidth(), thumbAware.getHeight()));
		// The key is built from the loaded URL and the wrapped view's size, the same pair the load
		// used.
		ImageSize targetSize = new ImageSize(thumbAware.getWidth(), thumbAware.getHeight());
		String memoryCacheKey = MemoryCacheUtils.generateKey("http://img1.imgtn.bdimg.com/it/u=1421876672,2409871427&fm=11&gp=0.jpg", targetSize);
		intent.putExtra("cache_key", memoryCacheKey);
		android.graphics.Rect rect = new android.graphics.Rect();
		// Fills rect with the thumbnail's visible bounds in screen coordinates.
		thumb.getGlobalVisibleRect(rect);
		intent.putExtra("rect", rect);
		intent.putExtra("scaleType", thumb.getScaleType());

		context.startActivity(intent);
	}


	/**
	 * Cached row views, stored as the row's tag by getView.
	 */
	class ViewHolder {
		private LinearLayout fzt_storeFragment_item2_layout1, fzt_storeFragment_item2_layout2;
		private ImageView store_fragment_item2_imgPic, store_fragment_item2_imgPic2;
	}
}
