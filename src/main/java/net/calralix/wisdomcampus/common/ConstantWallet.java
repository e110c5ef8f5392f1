/*
 * Holds the URL strings for wallet operations on the order management server: creating and reading
 * a wallet, its transactions, recharge, drawing accounts, withdrawal amounts and the wallet
 * password. Only the three list templates contain a PARAM token; the rest are fixed paths.
 */
package net.calralix.wisdomcampus.common;

/**
 * 全局变量
 */

public class ConstantWallet {

    /**
     * Same value as ConstantSkill's base, so both classes address one server.
     */
    private static final String TEST_IP = "http://203.0.113.1/zhxyomsserver/";
    public static final String PARAM1 = "PARAM1";
    public static final String PARAM2 = "PARAM2";
    public static final String PARAM3 = "PARAM3";

    public static final String TOKEN = "YOUR_TOKEN";

    public static final String CREATE_WALLET = TEST_IP + "zhxyoms/wallet/create";
    /**
     * The user id goes in quoted, e.g. replacing PARAM1 with u1 gives "and_=_userId":"u1"; the
     * wallet id in the next two templates is bare.
     */
    public static final String GET_WALLET = TEST_IP + "core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\""+PARAM1+"\"}";
    /**
     * Transactions sort by id descending, while drawing accounts below sort by addTime.
     */
    public static final String GET_WALLET_TRANSACTION = TEST_IP + "core/WalletTransaction/page/SelfDefinedSearch/{\"and_=_walletId\":"+PARAM1+"}/orderBy/{\"id\":\"desc\"}";
    public static final String RECHARGE = TEST_IP + "zhxyoms/wallet/topUp";
    public static final String WALLET_ACCOUNT_LIST = TEST_IP + "core/WalletDrawingAccount/list/SelfDefinedSearch/{\"and_=_walletId\":"+PARAM1+"}/orderBy/{\"addTime\":\"desc\"}";
    public static final String WALLET_ACCOUNT_ADD = TEST_IP + "zhxyoms/wallet/drawingAccount/add";
    public static final String WALLET_ACCOUNT_DELETE = TEST_IP + "zhxyoms/wallet/drawingAccount/delete";
    public static final String WALLET_ACCOUNT_DEFAULT = TEST_IP + "zhxyoms/wallet/drawingAccount/default";
    public static final String WALLET_AVAILABLE_AMOUNT = TEST_IP + "zhxyoms/wallet/withdraw/getData";
    public static final String WALLET_WITHDRAW = TEST_IP + "zhxyoms/wallet/withdraw";
    public static final String WALLET_NOT_AVAILABLE = TEST_IP + "zhxyoms/wallet/notDueAmount/get";
    public static final String WALLET_RECEIVED_AMOUNT = TEST_IP + "zhxyoms/wallet/withdraw/getReceivedAmount";
    public static final String VERIFY_WALLET_PASSWORD = TEST_IP + "zhxyoms/wallet/password/verify";
    public static final String UPDATE_WALLET_PASSWARD = TEST_IP + "zhxyoms/wallet/password/update";
}
