/*
 * Shows up to two images for a shop, taken from the serialized ShopModel in the intent extra
 * "shop". After binding views and making the title bar's left icon close the screen, it splits the
 * model's apply-id image string on ';' and loads each part through Glide into its own image view.
 */
package net.calralix.wisdomcampus.supermarket.activity;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class ShopQualificationActivity extends BaseActivity
{
	@BindView(R.id.custom_title_bar)
	CustomTitlebar customTitleBar;
	@BindView(R.id.iv_1)
	ImageView iv1;
	@BindView(R.id.iv_2)
	ImageView iv2;

	private ShopModel shopModel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_qualification);

		ButterKnife.bind(this);

		// Null when the extra is absent, and the check below then leaves both image views empty.
		shopModel = (ShopModel) getIntent().getSerializableExtra("shop");

		final ShopQualificationActivity activity = this;

		customTitleBar.setAction(view -> {
			if (view.getId() == R.id.iv_left)
			{
				activity.finish();
			}
		});

		if (this.shopModel != null && !StringUtils.isNullOrEmpty(shopModel.getApplyIdImg()))
		{
			String[] imgs = shopModel.getApplyIdImg().split(";");
			// split drops trailing empty strings, so a value made only of separators, such as
			// ";;", gives a zero-length array, and returning here avoids indexing into it.
			if (imgs.length == 0)
			{
				return;
			}

			// "a.jpg" fills only iv1, while "a.jpg;b.jpg;c.jpg" fills iv1 and iv2 and ignores the
			// third part.
			if (imgs.length < 2)
			{
				Glide.with(this).load(imgs[0]).fitCenter()
						.placeholder(R.mipmap.loading).error(R.mipmap.loading)
						.crossFade().into(iv1);
			}
			else
			{
				Glide.with(this).load(imgs[0]).fitCenter()
						.placeholder(R.mipmap.loading).error(R.mipmap.loading)
						.crossFade().into(iv1);

				Glide.with(this).load(imgs[1]).fitCenter()
						.placeholder(R.mipmap.loading).error(R.mipmap.loading)
						.crossFade().into(iv2);
			}
		}
	}
}
