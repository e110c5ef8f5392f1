/*
 * Maps BuyerCartSku entities to rows of the BUYER_CART_SKU SQLite table through greenDAO's
 * AbstractDao, which calls these hooks for inserts, updates and queries. Four things describe the
 * same twenty columns in the same order: the Properties ordinals, the column order in createTable,
 * the bind indexes (ordinal plus one) and the cursor offsets in both readEntity methods. A column
 * change therefore has to be made in all of them. Object fields become nullable TEXT or INTEGER
 * columns, and primitive int and boolean fields become NOT NULL INTEGER columns. The id is the
 * autoincrement row id and is written back into the entity after an insert.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.market.BuyerCartSku;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BUYER_CART_SKU".
*/
public class BuyerCartSkuDao extends AbstractDao<BuyerCartSku, Long> {

    /**
     * Unquoted table name; createTable and dropTable use the same name in quotes in their SQL.
     */
    public static final String TABLENAME = "BUYER_CART_SKU";

    /**
     * Properties of entity BuyerCartSku.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column ordinal. It equals the cursor offset
         * read in readEntity and is one less than the bind index in bindValues. Id is the only
         * property marked as primary key, and it lives in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property ShopId = new Property(2, int.class, "shopId", false, "SHOP_ID");
        public final static Property ShopName = new Property(3, String.class, "shopName", false, "SHOP_NAME");
        public final static Property ShopLogo = new Property(4, String.class, "shopLogo", false, "SHOP_LOGO");
        public final static Property Sku = new Property(5, String.class, "sku", false, "SKU");
        public final static Property SkuName = new Property(6, String.class, "skuName", false, "SKU_NAME");
        public final static Property SkuPicPaths = new Property(7, String.class, "skuPicPaths", false, "SKU_PIC_PATHS");
        public final static Property Labels = new Property(8, String.class, "labels", false, "LABELS");
        /**
         * Prices are kept as strings in TEXT columns, as is CarriageLowestPrice, so this DAO does
         * no numeric conversion on them.
         */
        public final static Property SaleUnitPrice = new Property(9, String.class, "saleUnitPrice", false, "SALE_UNIT_PRICE");
        public final static Property ShopInfo = new Property(10, String.class, "shopInfo", false, "SHOP_INFO");
        public final static Property Count = new Property(11, int.class, "count", false, "COUNT");
        public final static Property Sum = new Property(12, int.class, "sum", false, "SUM");
        /**
         * Boolean property stored in an INTEGER column as 1 or 0, the same as ShopSelected.
         */
        public final static Property GoodsSelected = new Property(13, boolean.class, "goodsSelected", false, "GOODS_SELECTED");
        public final static Property Position = new Property(14, int.class, "position", false, "POSITION");
        public final static Property ShopSelected = new Property(15, boolean.class, "shopSelected", false, "SHOP_SELECTED");
        public final static Property BusinessSwitch = new Property(16, int.class, "businessSwitch", false, "BUSINESS_SWITCH");
        public final static Property CarriageLowestPrice = new Property(17, String.class, "carriageLowestPrice", false, "CARRIAGE_LOWEST_PRICE");
        public final static Property ShopAddress = new Property(18, String.class, "shopAddress", false, "SHOP_ADDRESS");
        public final static Property ShopOneselfTake = new Property(19, int.class, "shopOneselfTake", false, "SHOP_ONESELF_TAKE");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form below and passes
     * itself as the owner.
     */
    public BuyerCartSkuDao(DaoConfig config) {
        super(config);
    }
    
    public BuyerCartSkuDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order follows the ordinals noted at the end of each line. _id is INTEGER PRIMARY
        // KEY AUTOINCREMENT, so SQLite assigns it when an entity is inserted with a null id.
        db.execSQL("CREATE TABLE " + constraint + "\"BUYER_CART_SKU\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"SHOP_ID\" INTEGER NOT NULL ," + // 2: shopId
                "\"SHOP_NAME\" TEXT," + // 3: shopName
                "\"SHOP_LOGO\" TEXT," + // 4: shopLogo
                "\"SKU\" TEXT," + // 5: sku
                "\"SKU_NAME\" TEXT," + // 6: skuName
                "\"SKU_PIC_PATHS\" TEXT," + // 7: skuPicPaths
                "\"LABELS\" TEXT," + // 8: labels
                "\"SALE_UNIT_PRICE\" TEXT," + // 9: saleUnitPrice
                "\"SHOP_INFO\" TEXT," + // 10: shopInfo
                "\"COUNT\" INTEGER NOT NULL ," + // 11: count
                "\"SUM\" INTEGER NOT NULL ," + // 12: sum
                "\"GOODS_SELECTED\" INTEGER NOT NULL ," + // 13: goodsSelected
                "\"POSITION\" INTEGER NOT NULL ," + // 14: position
                "\"SHOP_SELECTED\" INTEGER NOT NULL ," + // 15: shopSelected
                "\"BUSINESS_SWITCH\" INTEGER NOT NULL ," + // 16: businessSwitch
                "\"CARRIAGE_LOWEST_PRICE\" TEXT," + // 17: carriageLowestPrice
                "\"SHOP_ADDRESS\" TEXT," + // 18: shopAddress
                "\"SHOP_ONESELF_TAKE\" INTEGER NOT NULL );"); // 19: shopOneselfTake
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist is an SQL error; with true it
        // does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUYER_CART_SKU\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BuyerCartSku entity) {
        // The same statement is used for many entities, so old bindings are cleared first. A null
        // field then skips its bind and that parameter stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, one above the Properties ordinal. A null id stays unbound,
            // so the autoincrement key is generated.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        // Primitive fields cannot be null, so they are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(3, entity.getShopId());
 
        String shopName = entity.getShopName();
        if (shopName != null) {
            stmt.bindString(4, shopName);
        }
 
        String shopLogo = entity.getShopLogo();
        if (shopLogo != null) {
            stmt.bindString(5, shopLogo);
        }
 
        String sku = entity.getSku();
        if (sku != null) {
            stmt.bindString(6, sku);
        }
 
        String skuName = entity.getSkuName();
        if (skuName != null) {
            stmt.bindString(7, skuName);
        }
 
        String skuPicPaths = entity.getSkuPicPaths();
        if (skuPicPaths != null) {
            stmt.bindString(8, skuPicPaths);
        }
 
        String labels = entity.getLabels();
        if (labels != null) {
            stmt.bindString(9, labels);
        }
 
        String saleUnitPrice = entity.getSaleUnitPrice();
        if (saleUnitPrice != null) {
            stmt.bindString(10, saleUnitPrice);
        }
 
        String shopInfo = entity.getShopInfo();
        if (shopInfo != null) {
            stmt.bindString(11, shopInfo);
        }
        stmt.bindLong(12, entity.getCount());
        stmt.bindLong(13, entity.getSum());
        // Booleans are written as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(14, entity.getGoodsSelected() ? 1L: 0L);
        stmt.bindLong(15, entity.getPosition());
        stmt.bindLong(16, entity.getShopSelected() ? 1L: 0L);
        stmt.bindLong(17, entity.getBusinessSwitch());
 
        String carriageLowestPrice = entity.getCarriageLowestPrice();
        if (carriageLowestPrice != null) {
            stmt.bindString(18, carriageLowestPrice);
        }
 
        String shopAddress = entity.getShopAddress();
        if (shopAddress != null) {
            stmt.bindString(19, shopAddress);
        }
        // Index 20 belongs to ordinal 19, the twentieth and last column.
        stmt.bindLong(20, entity.getShopOneselfTake());
    }

    /**
     * Same bindings as the DatabaseStatement overload above, but for the platform SQLiteStatement
     * type; a change to one has to be repeated in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BuyerCartSku entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getShopId());
 
        String shopName = entity.getShopName();
        if (shopName != null) {
            stmt.bindString(4, shopName);
        }
 
        String shopLogo = entity.getShopLogo();
        if (shopLogo != null) {
            stmt.bindString(5, shopLogo);
        }
 
        String sku = entity.getSku();
        if (sku != null) {
            stmt.bindString(6, sku);
        }
 
        String skuName = entity.getSkuName();
        if (skuName != null) {
            stmt.bindString(7, skuName);
        }
 
        String skuPicPaths = entity.getSkuPicPaths();
        if (skuPicPaths != null) {
            stmt.bindString(8, skuPicPaths);
        }
 
        String labels = entity.getLabels();
        if (labels != null) {
            stmt.bindString(9, labels);
        }
 
        String saleUnitPrice = entity.getSaleUnitPrice();
        if (saleUnitPrice != null) {
            stmt.bindString(10, saleUnitPrice);
        }
 
        String shopInfo = entity.getShopInfo();
        if (shopInfo != null) {
            stmt.bindString(11, shopInfo);
        }
        stmt.bindLong(12, entity.getCount());
        stmt.bindLong(13, entity.getSum());
        stmt.bindLong(14, entity.getGoodsSelected() ? 1L: 0L);
        stmt.bindLong(15, entity.getPosition());
        stmt.bindLong(16, entity.getShopSelected() ? 1L: 0L);
        stmt.bindLong(17, entity.getBusinessSwitch());
 
        String carriageLowestPrice = entity.getCarriageLowestPrice();
        if (carriageLowestPrice != null) {
            stmt.bindString(18, carriageLowestPrice);
        }
 
        String shopAddress = entity.getShopAddress();
        if (shopAddress != null) {
            stmt.bindString(19, shopAddress);
        }
        stmt.bindLong(20, entity.getShopOneselfTake());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset. A NULL there gives a null key rather than a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuyerCartSku readEntity(Cursor cursor, int offset) {
        // Column offset + n holds the property with ordinal n. Nullable columns are checked with
        // isNull first, so a NULL cell becomes null rather than a number. Primitive columns are
        // read directly. Booleans come from getShort != 0, so a stored 2 also reads as true. The
        // argument order has to match the BuyerCartSku constructor.
        BuyerCartSku entity = new BuyerCartSku( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.getInt(offset + 2), // shopId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // shopName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // shopLogo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sku
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // skuName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // skuPicPaths
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // labels
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // saleUnitPrice
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // shopInfo
            cursor.getInt(offset + 11), // count
            cursor.getInt(offset + 12), // sum
            cursor.getShort(offset + 13) != 0, // goodsSelected
            cursor.getInt(offset + 14), // position
            cursor.getShort(offset + 15) != 0, // shopSelected
            cursor.getInt(offset + 16), // businessSwitch
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // carriageLowestPrice
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // shopAddress
            cursor.getInt(offset + 19) // shopOneselfTake
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuyerCartSku entity, int offset) {
        // Fills an existing entity from the same columns with the same null and boolean rules,
        // instead of creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setShopId(cursor.getInt(offset + 2));
        entity.setShopName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShopLogo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSku(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSkuName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSkuPicPaths(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLabels(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSaleUnitPrice(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setShopInfo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCount(cursor.getInt(offset + 11));
        entity.setSum(cursor.getInt(offset + 12));
        entity.setGoodsSelected(cursor.getShort(offset + 13) != 0);
        entity.setPosition(cursor.getInt(offset + 14));
        entity.setShopSelected(cursor.getShort(offset + 15) != 0);
        entity.setBusinessSwitch(cursor.getInt(offset + 16));
        entity.setCarriageLowestPrice(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setShopAddress(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setShopOneselfTake(cursor.getInt(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BuyerCartSku entity, long rowId) {
        // Stores the row id that SQLite assigned, so an entity inserted with a null id now holds
        // its new key. Example: an insert that returns row id 12 leaves getId() at 12 and returns
        // 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuyerCartSku entity) {
        // A null entity gives a null key, and so does an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BuyerCartSku entity) {
        // True only once the entity has an id, whether the caller set it or updateKeyAfterInsert
        // wrote it back.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on existing rows of this table.
        return true;
    }
    
}
