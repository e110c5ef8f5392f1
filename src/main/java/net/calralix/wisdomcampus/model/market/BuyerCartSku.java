/*
 * Cart item record that combines the product (sku, name, pictures, price) with a copy of its
 * shop's data and the selection state of both item and shop. The shop data covers name, logo, open
 * state, delivery threshold and pickup support. Two derived reads work on the stored strings:
 * getPrice turns the price text into a BigDecimal, and getShowSkuPicPaths picks one display
 * picture from the semicolon list. Every other member is a plain getter or setter.
 */
package net.calralix.wisdomcampus.model.market;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 购物车商品
 */
public class BuyerCartSku implements Serializable {

    /**
     * Fixed version id; serialized copies written with a different id fail to read back.
     */
    private static final long serialVersionUID = 8437291556702284935L;

    //本地主键
    private Long id;

    //用户
    private String userId;

    //所属商铺ID
    private int shopId;

    //所属商铺名称
    private String shopName;

    //所属商铺logo
    private String shopLogo;

    //SKU
    private String sku;

    //SKU名称
    private String skuName;

    //SKU商品图片路径
    private String skuPicPaths;

    //标签
    private String labels;

    //售价
    private String saleUnitPrice;

    //SKU商品详情
    private String shopInfo;

    //数量（新加入购物车的商品为一件）
    private int count = 1;

    //本商品总计金额
    private int sum;

    //商品是否选中
    private boolean goodsSelected;

    //在商铺中的位置
    private int position;

    //商铺是否选中
    private boolean shopSelected;

    //商铺营业状态
    private int businessSwitch;

    //小于此金额需要支付运费
    private String carriageLowestPrice;

    //商铺地址
    private String shopAddress;

    //商铺是否支持自取
    private int shopOneselfTake;

    //SKU商品分类，不存库
    private String type;

    /**
     * Fills every stored field except type, which stays null until setType is called. The count
     * passed here overrides the default of one, so passing 0 gives a zero-count item.
     */
    public BuyerCartSku(Long id, String userId, int shopId, String shopName, String shopLogo, String sku, String skuName, String skuPicPaths, String labels, String saleUnitPrice, String shopInfo, int count, int sum, boolean goodsSelected, int position, boolean shopSelected, int businessSwitch, String carriageLowestPrice, String shopAddress, int shopOneselfTake) {
        this.id = id;
        this.userId = userId;
        this.shopId = shopId;
        this.shopName = shopName;
        this.shopLogo = shopLogo;
        this.sku = sku;
        this.skuName = skuName;
        this.skuPicPaths = skuPicPaths;
        this.labels = labels;
        this.saleUnitPrice = saleUnitPrice;
        this.shopInfo = shopInfo;
        this.count = count;
        this.sum = sum;
        this.goodsSelected = goodsSelected;
        this.position = position;
        this.shopSelected = shopSelected;
        this.businessSwitch = businessSwitch;
        this.carriageLowestPrice = carriageLowestPrice;
        this.shopAddress = shopAddress;
        this.shopOneselfTake = shopOneselfTake;
    }

    /**
     * Leaves count at its default of one and every other field at its type's default.
     */
    public BuyerCartSku() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public String getSkuPicPaths() {
        return skuPicPaths;
    }

    public void setSkuPicPaths(String skuPicPaths) {
        this.skuPicPaths = skuPicPaths;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getSaleUnitPrice() {
        return saleUnitPrice;
    }

    public void setSaleUnitPrice(String saleUnitPrice) {
        this.saleUnitPrice = saleUnitPrice;
    }

    public String getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(String shopInfo) {
        this.shopInfo = shopInfo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSum() {
        return sum;
    }

    /**
     * Sum is an int, while getPrice yields a BigDecimal. Nothing here keeps sum equal to price
     * times count, so callers must set it themselves.
     */
    public void setSum(int sum) {
        this.sum = sum;
    }

    /**
     * Returns the same field as isGoodsSelected; the two accessor spellings read one value.
     */
    public boolean getGoodsSelected() {
        return goodsSelected;
    }

    public void setGoodsSelected(boolean goodsSelected) {
        this.goodsSelected = goodsSelected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the same field as isShopSelected.
     */
    public boolean getShopSelected() {
        return shopSelected;
    }

    public void setShopSelected(boolean shopSelected) {
        this.shopSelected = shopSelected;
    }

    public int getBusinessSwitch() {
        return businessSwitch;
    }

    public void setBusinessSwitch(int businessSwitch) {
        this.businessSwitch = businessSwitch;
    }

    public String getCarriageLowestPrice() {
        return carriageLowestPrice;
    }

    public void setCarriageLowestPrice(String carriageLowestPrice) {
        this.carriageLowestPrice = carriageLowestPrice;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public int getShopOneselfTake() {
        return shopOneselfTake;
    }

    public void setShopOneselfTake(int shopOneselfTake) {
        this.shopOneselfTake = shopOneselfTake;
    }

    /**
     * The full constructor does not take type, so this setter is the only way to set it.
     */
    public void setType(String type) {
        this.type = type;
    }

    public boolean isGoodsSelected() {
        return goodsSelected;
    }

    public boolean isShopSelected() {
        return shopSelected;
    }

    /**
     * 售价（由saleUnitPrice转换，无法转换时为0）
     */
    public BigDecimal getPrice() {
        // Null, empty or blank text gives zero rather than an exception; trimming first means "  "
        // counts as blank.
        if (saleUnitPrice == null || saleUnitPrice.trim().length() == 0) {
            return BigDecimal.ZERO;
        }
        try {
            // Trimming lets " 12.50 " parse to 12.50 with a scale of two. Text such as "12,5" or
            // "abc" throws NumberFormatException and falls through to zero.
            return new BigDecimal(saleUnitPrice.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 用于显示的图片地址：多张图片（以分号隔开）时取第一张，反斜杠换成斜杠
     */
    public String getShowSkuPicPaths() {
        // Null input gives null, not an empty string, so callers must handle both outcomes.
        if (skuPicPaths == null) {
            return null;
        }
        // Splitting on ";" yields empty pieces for leading or doubled separators. For example,
        // ";a\b.jpg;c.jpg" gives "", "a\b.jpg" and "c.jpg"; the loop skips the empty piece and
        // returns "a/b.jpg".
        for (String path : skuPicPaths.split(";")) {
            if (path.length() > 0) {
                // Only backslashes change; the rest of the path is returned as stored.
                return path.replace('\\', '/');
            }
        }
        // Reached when every piece is empty, as with "" or ";;", and gives an empty string.
        return "";
    }
}
