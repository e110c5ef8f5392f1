/*
 * Builds in-memory sample data for the supermarket screens: ten numbered types, 91 randomly priced
 * goods grouped ten per category, pairs of goods on either side of category boundaries, and ten
 * empty comments. Each call builds a new list.
 */
package net.calralix.wisdomcampus.supermarket.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.calralix.wisdomcampus.market2.model.ShopSkuType;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.bean.CommentBean;
import net.calralix.wisdomcampus.supermarket.bean.TypeBean;

public class BaseUtils {

    public static List<TypeBean> getTypes() {
        List<TypeBean> types = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            TypeBean typeBean = new TypeBean();
            typeBean.setCode(i);
            typeBean.setName("类别" + i);
            types.add(typeBean);
        }
        return types;
    }

    public static List<OmsSku> getDatas(Context mContext){
        List<OmsSku> datas = new ArrayList<>();
        for (int i = 0; i < 91; i++) {
            OmsSku omsSku = new OmsSku();
            omsSku.setId(i + 1);
            omsSku.setName("食品--" + (i + 1));
            // The price is nextDouble times 100, rounded to one decimal with HALF_DOWN, so 42.35
            // becomes 42.3 and the range is 0.0 to 100.0.
            omsSku.setSaleUnitPrice(BigDecimal.valueOf(new Random().nextDouble() * 100).setScale(1, BigDecimal.ROUND_HALF_DOWN));
            omsSku.setSellQty(new Random().nextInt(100));
            ShopSkuType shopSkuType = new ShopSkuType();
            // Integer division puts indices 0 to 9 in category 0 and so on up to 89, leaving index
            // 90 alone in category 9.
            shopSkuType.setId(i / 10);
            shopSkuType.setDescription("类别" + (i / 10));
            omsSku.setCategorySecond(shopSkuType);
            omsSku.setPicPaths("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1533903891122&di=e4ffbaed1aab16267db25b7f354f7b9b&imgtype=0&src=http%3A%2F%2Fn1.itc.cn%2Fimg8%2Fwb%2Fsmccloud%2F2015%2F05%2F02%2F143049849488385502.JPEG");
            datas.add(omsSku);
        }
        return datas;
    }

    public static List<OmsSku> getDetails(List<OmsSku> datas){
        List<OmsSku> details = new ArrayList<>();
        // Each pass takes the last item of one block of ten and the first item of the next, for
        // example indices 9 and 10. The size guard keeps get(i * 10) in range, so 91 items yield 8
        // entries and a list of 10 or fewer yields none.
        for (int i = 1; i < 5 && datas.size() > i * 10; i++) {
            details.add(datas.get(i * 10 - 1));
            details.add((datas.get(i * 10)));
        }
        return details;
    }

    public static List<CommentBean> getComment(){
        List<CommentBean> list = new ArrayList<>();
        for(int i=0;i<10;i++){
            list.add(new CommentBean());
        }
        return list;
    }
}
