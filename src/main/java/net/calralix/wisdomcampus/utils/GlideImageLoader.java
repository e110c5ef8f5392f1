/*
 * Banner image loader that hands each page's path to Glide unchanged, so any model Glide can load
 * works.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载：用Glide把图片地址加载到轮播页
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
