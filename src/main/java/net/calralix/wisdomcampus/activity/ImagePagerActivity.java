/*
 * Full-screen image viewer. It reads a URL list and a start index from the intent, builds a
 * ViewPager whose pages are ImageViews filled by Glide, and keeps a "n/total" indicator in step
 * with the selected page. Tapping any image closes the activity.
 */
package net.calralix.wisdomcampus.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.calralix.wisdomcampus.R;

/**
 * 大图浏览：左右翻看 "image_urls" 中的图片，从第 "image_index" 张开始，点击图片返回
 */
public class ImagePagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView tvIndicator;
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tvIndicator = (TextView) findViewById(R.id.tv_indicator);

        // A missing "image_urls" extra becomes an empty list, so getCount returns 0 and the
        // indicator stays blank.
        urls = getIntent().getStringArrayListExtra("image_urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        int index = getIntent().getIntExtra("image_index", 0);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, because instantiateItem returns the
                // view it adds.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                Glide.with(ImagePagerActivity.this).load(urls.get(position))
                        .placeholder(R.mipmap.loading).error(R.mipmap.loading).into(imageView);
                // Views are added here and removed in destroyItem, so the ViewPager holds only the
                // pages it currently keeps alive.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // false skips the scroll animation. The index is not checked here; ViewPager clamps it
        // into the adapter's range.
        viewPager.setCurrentItem(index, false);
        // The indicator is set directly because onPageSelected need not fire for the first page.
        // Reading getCurrentItem picks up any clamping.
        showIndicator(viewPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Positions are zero-based, so with five URLs page 0 shows "1/5".
        tvIndicator.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }
}
