/*
 * Full-screen pager that shows a list of images one per page, with a circle indicator tied to the
 * pager. start packs the image list and a starting index into the Intent, and onCreate reads both
 * back, attaches the adapter and jumps to that index. Each page is a zoomable PhotoView filled by
 * Glide.
 */
package cn.ixtatia.bookkeeping.android.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.ixtatia.base.util.GlideApp;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.widget.pageIndicator.CirclePageIndicator;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;

import com.luck.picture.lib.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImagesActivity extends AppCompatActivity {
	private static final String IMAGES_KEY = "images";
	private static final String THUMBS_KEY = "thumbs";

	private List<String> images = new ArrayList<>();
	private int selection = 0;

	private CirclePageIndicator pageIndicator;

	private ImagePagerAdapter pagerAdapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);
		images.addAll(getIntent().getStringArrayListExtra(IMAGES_KEY));
		selection = getIntent().getIntExtra("selection", 0);
		viewPager = findViewById(R.id.vpImages);
		pageIndicator = findViewById(R.id.cpiCategoryIndicator);
		pagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		// An index past the end is ignored and the first page stays, so with 3 images a selection
		// of 3 shows page 0. The false argument skips the scroll animation.
		if (selection < images.size()) {
			viewPager.setCurrentItem(selection, false);
		}
	}

	public static void start(Context context, ArrayList<String> images, int selection) {
		Intent intent = new Intent(context, ImagesActivity.class);
		intent.putStringArrayListExtra(IMAGES_KEY, images);
		intent.putExtra("selection", selection);
		context.startActivity(intent);
	}

	ViewPager viewPager;

	public class ImagePagerAdapter extends PagerAdapter {
		private int refreshCount = 0;

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// Each page's key object is the PhotoView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			PhotoView imageView = new PhotoView(container.getContext());
			String url = images.get(position);

			// Values that are resource paths are loaded as given; anything else is first turned
			// into a load URL by photoUrl.
			GlideApp.with(ImagesActivity.this).load((ImageUrlUtils.isResourcePath(url)) ? url : ImageUrlUtils.photoUrl(url)).fitCenter().into(imageView);
			try {
				container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return imageView;
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// notifyDataSetChanged sets the counter to the page count, so that many following
			// calls answer POSITION_NONE and the pager rebuilds those pages. With 4 images, 4
			// calls do so before falling back to the default answer.
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public void notifyDataSetChanged() {
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}
	}
}
