/*
 * Builds the endpoint addresses as static constants by appending an action name or path to one
 * base string, so each request target is a complete URL fixed for the life of the loaded class.
 * The base is the system property's value plus a fixed PHP entry script and a query prefix ending
 * in the a parameter, so each suffix becomes that parameter's value. The two document links stand
 * apart and ignore the property. Because these fields are static finals evaluated at class
 * initialisation, the property must be set before any code first touches this class; changing it
 * afterwards does not alter the constants.
 */
package com.alsania.peisong.utils;

/**
 * The base of server comes from the system property peisong.server (default the app's own host),
 * so the constants are read at run time and callers need no recompiling to reach another server.
 */
public class Urls {

    public static final String server = System.getProperty("peisong.server", "https://mall.server.example")
            + "/appapi.php?c=Deliver&a=";
    /**
     * Hard-coded full addresses with their own host; they do not start from server, so setting the
     * property leaves them unchanged.
     */
    public static final String XIEYI = "http://docs.server.example/xieyi/qishouxieyi.html"; //协议
    public static final String YINSI = "http://docs.server.example/xieyi/qishouyinsi.html"; //隐私

    public static final String URL_LOGIN = server + "login"; //登陆
    /**
     * Slashes in the suffix stay inside the a parameter's value rather than forming a URL path:
     * this yields ...&a=auth/zk/sms/login.
     */
    public static final String URL_LOGIN2 = server+"auth/zk/sms/login"; //新登录接口
    public static final String URL_GET_USER_INFO = server +"new_info"; //获取用户信息
    public static final String URL_UPLOADAVATAR = server +"user/users/avatar"; //头像上传
    public static final String URL_RESET_FIND_PASSWD = server+"user/users/password";//重置&找回密码
    public static final String URL_NEW_INDEX = server +"new_index"; //首页数据
    public static final String URL_NEW_DELIVER_LIST = server +"new_deliver_list"; //首页待配送列表
    public static final String URL_NEW_SEND_LIST = server +"new_send_list"; //首页正在配送列表
    public static final String URL_NEW_PICK_LIST = server +"new_pick_list"; //首页已经送达列表
    public static final String URL_NEW_FINISH = server +"new_finish"; //配送状态修改
    public static final String URL_NEW_MY_LIST = server +"new_my_list"; //我的接单列表
    public static final String URL_NEW_DETAIL = server +"new_detail"; //订单详情
    public static final String URL_TONG_JI = server +"new_tongji"; //统计列表
    public static final String URL_NEW_DEL = server +"new_del";
    public static final String URL_LOCATION = server + "location"; //骑手位置上传
    public static final String URL_GET_ACCOUNT_INFO = server+"user/zkUserAccount"; //获取受整田币种类列表及项目余额
    public static final String URL_LIST_COIN =  server+"user/zkUserAccountBill";//受整田账户账单明细列表
    /**
     * A suffix with a leading slash keeps it, giving ...&a=/clientUserCoin/getByCoinSymbol; every
     * constant from here through URL_UPLOAD_BACK_PIC starts with a slash and builds its value this
     * way.
     */
    public static final String URL_GET_BY_COINSYMBOL = server+"/clientUserCoin/getByCoinSymbol";//获取会员币种信息
    public static final String URL_GET_CLIENT_USER_ADDRESS = server+"/clientUserAddress/get";//获取会员提币地址列表
    public static final String URL_GET_BYCOINSYMBOL =  server+"/coinPrice/getByCoinSymbol";
    public static final String URL_GET_BYSERVICEFEETYPE =  server+"/exchangeServiceFee/getByServiceFeeType";
    public static final String URL_UPDATE_FUNDPASSWORD =  server+"/zkChannels/fundPassword";
    public static final String URL_FUDOUWITHDRAW =  server+"/clientUserAccountWithdraw/fudouWithdraw";
    public static final String URL_SAVE_COINWITHDRAW =  server+"/coinWithdraw/save";
    public static final String URL_LIST_BYSYMBOL =  server+"/coinIssue/listBySymbol";
    public static final String URL_LISTFOR_INSTANTEXCHANGE =  server+"/coinCategory/listForInstantExchange";
    public static final String URL_GETBYCOINSYMBOL =  server+"/clientUserAccount/getByCoinSymbol";
    public static final String URL_GET_ACCOUNT_JIFEN =  server+"/user/getAccountInfo";
    public static final String URL_GET_CLIENT_ACCOUNT_LIST =  server+"/clientUserAccount/list";

    //实名认证
    public static final String URL_SET_INFO = server+"/user/realname/set_info";
    public static final String URL_UPLOAD_FRONT_PIC = server+"/user/realname/upload_front_pic";
    public static final String URL_UPLOAD_BACK_PIC = server+"/user/realname/upload_back_pic";

    public static final String URL_REGIST = server+"reg";//注册
    public static final String URL_SEND_SMS = server+"auth/sms/sendCode";//发送短信验证码
    public static final String URL_ADD_BANK = server+"addBank";//增加银行卡
    public static final String URL_LIST_BANK = server+"listBank";//银行卡列表
    public static final String URL_DEL_BANK = server+"delBank";//删除银行卡
    public static final String URL_CHOICE_BANK = server+"choiceBank";//设置默认银行卡
    public static final String URL_DETAIL_BANK = server+"detailBank";//查看银行卡

    /**
     * These plain action names are appended straight after a=, as in ...&a=pick.
     */
    public static final String URL_PICK = server + "pick"; //取货
    public static final String URL_SEND = server + "send"; //ing配送
    public static final String URL_COMPLETE = server + "complete"; //完成
    public static final String URL_GRAB = server + "grab"; //抢单
    public static final String URL_MONEY_LIST = server + "moneyList"; //金额统计列表
    public static final String URL_CASH = server + "cash"; //申请提现
    public static final String URL_OUT_CASH = server + "outCash"; //提现列表
}
