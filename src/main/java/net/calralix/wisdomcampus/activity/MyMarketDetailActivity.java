/*
 * Shows one of the user's second-hand goods, passed in the intent under KEY, with a picture
 * banner, prices and status badges. The title bar's right action opens MarketEditActivity for a
 * result, telling it which extra key and result code to answer with. initEvents both installs the
 * title-bar listener and fills every view from market. When the editor returns with the expected
 * pair, onActivityResult swaps in the edited object and runs initEvents again to redraw.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * Function: 我的二手界面
 */
public class MyMarketDetailActivity extends BaseActivity {

    private Context mContext;
    /**
     * Public so callers can store the MarketGoods under this key when starting the screen.
     */
    public final static String KEY = "MyMarketDetailActivity_KEY";
    /**
     * Key and result code sent to the editor; onActivityResult only accepts a reply with
     * REQUEST_CODE and RESULT_CODE and reads the edited object under RESULT_KEY.
     */
    private final static String RESULT_KEY = "MyMarketDetailActivity_RESULT_KEY";
    private static final int REQUEST_CODE = 1;  //返回结果请求编号
    private static final int RESULT_CODE = 2;  //返回结果码
    private CustomTitlebar mCustomTitleBar;

    private TextView mSellStatus, mBargain, mCarriage, mPercent, mLikeNo,quantity;
    private TextView mPriceWant, mPriceOriginal, mContent;
    private Banner mBannerPic;
    private MarketGoods market;
    private User host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market_detail);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mBannerPic = (Banner) findViewById(R.id.banner_pic);
        mPriceWant = (TextView) findViewById(R.id.price_want);
        mPriceOriginal = (TextView) findViewById(R.id.price_original);
        mContent = (TextView) findViewById(R.id.content);
        mCarriage = (TextView) findViewById(R.id.carriage);
        mBargain = (TextView) findViewById(R.id.bargain);
        mSellStatus = (TextView) findViewById(R.id.sell_status);
        mPercent = (TextView) findViewById(R.id.percent);
        mLikeNo = (TextView) findViewById(R.id.like_no);
        quantity = (TextView) findViewById(R.id.quantity);
    }

    private void initParams() {
        mContext = this;
        host = UserManager.getInstance().getHost();
        // The goods item must be present, since initEvents reads its fields right away.
        market = (MarketGoods)getIntent().getSerializableExtra(KEY);
    }

    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        Intent intent = new Intent(mContext, MarketEditActivity.class);//编辑
                        Bundle bundle = new Bundle();
                        // The whole item travels under "market", and its type also goes separately
                        // as "typeId".
                        bundle.putSerializable("market", market);
                        intent.putExtra("typeId", market.getType());
                        intent.putExtra("MarketEditActivity_key", RESULT_KEY);//需要返回值
                        intent.putExtra("MarketEditActivity_code", RESULT_CODE);//需要返回码
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE);//启动并要返回状态
                        break;
                }
            }
        });
        // The content passes through StringUtils.replaceLine before display.
        mContent.setText(StringUtils.replaceLine(market.getContent()));
        mLikeNo.setText(market.getLikeNum() + " 人收藏");
        mPriceWant.setText("￥" + market.getFee());
        mPriceOriginal.setText("￥" + market.getOriginalPrice());//中划线
        // The strike-through flag is OR-ed in so the view's existing paint flags are kept.
        mPriceOriginal.setPaintFlags(mPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        quantity.setText("还剩 "+market.getTotal()+" 件");
        //是否讲价
        if (market.getBargain() == 1) {
            mBargain.setVisibility(View.VISIBLE);
        } else {
            mBargain.setVisibility(View.GONE);
        }
        //是否包邮
        if (market.getCarriage() == 1) {
            mCarriage.setVisibility(View.VISIBLE);
        } else {
            mCarriage.setVisibility(View.GONE);
        }
        //是否在销售中
        if (market.getSellStatus() == 1) {
            mSellStatus.setVisibility(View.VISIBLE);
        } else {
            mSellStatus.setVisibility(View.GONE);
        }
        mPercent.setText(market.getPercentNew());

        mBannerPic.setImageLoader(new GlideImageLoader());
        mBannerPic.setImages(market.getPics());
        // 2500 ms between banner slides.
        mBannerPic.setDelayTime(2500);//轮播图时间
        mBannerPic.setIndicatorGravity(6);
        mBannerPic.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(requestCode+","+resultCode+","+data);
        /**
         * 接收编辑后的MarketGoods对象
         */
        if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
            // The edited object replaces the current one, and every view is then redrawn from it.
            market = (MarketGoods)data.getSerializableExtra(RESULT_KEY);//获取更新后的market对象
            Logger.i("更新后的market:"+market+",图片数量"+market.getPics().size());
            // Calling initEvents again refills all text, badges and banner images, and sets the
            // title-bar listener anew.
            initEvents();//刷新界面
        }
    }
}
