/*
 * Holds the app's shared constants: a client id, a package file name, two numeric codes, key
 * strings for stored data and messages, and a tree of nested classes whose string fields are
 * request path fragments. No method runs here; callers read the fields directly. Every field is
 * final except URL.BASE, which starts as null and has to be assigned before any caller builds an
 * address from it. Each path value begins with a slash, so plain concatenation puts exactly one
 * slash between segments, e.g. "/user" + "/login" gives "/user/login".
 */
package com.solmeza.xbz.common;

/**
 * 常量
 */

public class Cons {

    /**
     * Kept as a String rather than an int, so comparisons against it need equals. As a
     * compile-time constant its value is copied into every class that reads it, so a change here
     * only takes effect once those classes are rebuilt.
     */
    public static final String CLIENT_ID = "1"; // 客户端id，固定为1
    /**
     * A bare file name with no directory part, so whatever saves or locates the file has to supply
     * the location itself.
     */
    public static final String APK_NAME = "mfqq.apk";

    // MATH
    public static class MATH {
        /**
         * MINUS anchors the sequence at 0 and ADD is derived from it, giving 1. If MINUS is moved,
         * ADD moves with it and the two codes stay one apart and distinct.
         */
        public static final int MINUS = 0;
        /**
         * Written as MINUS + 1 rather than a literal, so a new code appended as ADD + 1 would be 2
         * and could not collide with the existing ones.
         */
        public static final int ADD = MINUS + 1;
    }

    public static class TAG {
        /**
         * One fixed string, so every user of this tag gets the same key and it cannot tell two
         * entries apart on its own.
         */
        public static final String TAG_FRAG = "frag";
    }

    /**
     * These values act as names under which local data is stored, so they must stay unchanged once
     * data has been written. Renaming one would leave earlier stored values unreachable under the
     * new name.
     */
    public static final class PreInfo {
        /**
         * 这里是给一些UI显示用的数据用存到本地文件
         */
        public static final String UI_DISPLAY = "ui_display";

        /**
         * 用户信息
         */
        public static final String USER_INFO = "user_info";

        /**
         * 消息推送
         */
        public static final String XG_INFO = "xg_info";

    }

    public static final class HX_Constant {
        // 账号在别处登录
        public static final String ACCOUNT_REMOVED = "account_removed";

        /**
         * The key is the exact lowercase string "msgtype"; lookups by key are case-sensitive, so
         * any reader or writer must use this constant rather than retyping it.
         */
        public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
        // 群组item
        public static final String GROUP_USERNAME = "item_groups";
        // 新朋友item
        public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    }

    // 地址
    public static class URL {
        /**
         * The only non-final field in the class: it is null until assigned at run time. Java
         * concatenation turns null into the text "null", so null + "/login" gives "null/login".
         * Because it is not a constant, reads go through the field itself instead of a value
         * copied into the caller.
         */
        public static String BASE = null;
        /**
         * BASE_USERINFO, BASE_USER and BASE_MY_INFO each carry two segments, and all three start
         * with the BASE_MINE value "/user". A fragment joined after one of them inherits that
         * depth, e.g. "/user/auth" + "/login" gives "/user/auth/login".
         */
        public static final String BASE_USERINFO = "/user/Userinfo";
        public static final String BASE_SHOP = "/shop";
        public static final String BASE_SERVICE = "/service";
        public static final String BASE_SNS = "/sns";
        public static final String BASE_MINE = "/user";
        public static final String BASE_USER = "/user/auth";
        public static final String BASE_MY_INFO = "/user/myinfo";
        public static final String BASE_MAIN = "/main";
        /**
         * Lowercase "/government", while most GOVERNMENT_* paths in URL_SERVICE use "/Government".
         * Java string comparison is case-sensitive, so these count as different strings.
         */
        public static final String BASE_GOVERNMENT = "/government";

        // 政府便民
        public static class URL_GOVERNMENT {
            /**
             * Each path here has a section and an action, and list and detail paths share a
             * section, e.g. "/policy/index" and "/policy/policy_detail". This lets a detail path
             * be chosen from the same section as the list it came from.
             */
            public static final String GOVERNMENT_POLICY = "/policy/index"; // 政策新闻提示
            public static final String GOVERNMENT_NOTIFY = "/notify/index"; // 通知公告
            public static final String GOVERNMENT_POLICY_DETAIL = "/policy/policy_detail"; // 政策新闻详情
            public static final String GOVERNMENT_NOTIFY_DETAIL = "/notify/gov_detail"; // 通知公告详情
            public static final String GOVERNMENT_OPINION_INDEX = "/opinion/index"; // 民意列表
            public static final String GOVERNMENT_OPINION_ADD = "/opinion/add"; // 提交民意
            public static final String GOVERNMENT_OPINION_VERIFY = "/opinion/getVerityCode"; // 提交民意验证码
        }

        // 个人中心我的资料
        public static class URL_USER_MYINFO {
            /**
             * Unlike the two-segment paths in URL_MINE, these are single-segment fragments that
             * need a prefix to form a full path. Joined after BASE_MY_INFO, "/index" would give
             * "/user/myinfo/index".
             */
            public static final String INDEX = "/index"; // 我的资料界面的数据
            public static final String EDITDATA = "/editData"; // 保存资料的修改
            /**
             * Same final segment as MY_INFO_SIGNATURE and MY_INFO_UPSINGNATURE in URL_MINE. Those
             * two carry the "/myinfo" section themselves, so they are not interchangeable with
             * this fragment.
             */
            public static final String UPSIGNATURE = "/upSignature"; // 修改个人中心我的资料
        }

        // 个人中心
        public static class URL_MINE {
            /**
             * Section spellings vary across this class: "/myorder" in MY_ORDER_DELETE but
             * "/Myorder" elsewhere, and "/groupbuyorder" beside "/Groupbuyorder". Each constant
             * has to be used exactly as written rather than rebuilt from a shared section string.
             */
            public static final String FEEDBACK = "/aboutus/feedback";// 意见反馈
            public static final String AGREENEMNT = "/aboutus/agreement";// 用户协议
            /**
             * Holds "/index/index", the same value as URL_SERVICE.INDEX and
             * URL_MAIN.UPDATE_VERSION. They are separate constants, so editing one leaves the
             * others unchanged.
             */
            public static final String INDEX = "/index/index"; // 我的资料
            public static final String CHANGE_PWD = "/myset/changePwd"; // 修改密码
            public static final String GET_QR_CODE = "/aboutus/getQrcode";// 获取二维码
            public static final String CDK_INDEX = "/index/cdKeyTwo";// CDK列表全部数据
            public static final String CLUB_INDEX = "/userclub/index"; // 获取俱乐部信息
            public static final String CLUB_BONUS_INDEX = "/userclub/bonusIndex"; // 获取活动列表
            public static final String CD_KEY_INFO = "/index/cdKeyInfo";// CDk详情
            /**
             * Placed in this class but uses the "/takeout" section shared with TAKEOUT_ORDER_INDEX
             * and the other takeout order paths below.
             */
            public static final String ANOTHER = "/takeout/Another";// 外卖再来一单
            public static final String CLUB_BONUS_DELETE = "/userclub/deleteBonus"; // 删除活动信息
            public static final String ZONE_INDEX = "/myzone/index"; // 获取个人专区信息
            public static final String ZONE_SET = "/myzone/setZone"; // 提交修改个人专区信息
            public static final String ISSURE_INDEX = "/issue/index"; // 获取问题列表
            public static final String ISSURE_UPDATE = "/issue/update"; // 提交修改问题信息
            public static final String ISSURE_ISSUEDETAIL = "/issue/issueDetail"; // 问题详情
            public static final String ISSURE_DELETE = "/issue/delete"; // 删除问题信息
            public static final String ISSURE_UPLOAD_IMAGE = "/issue/upload_image"; // 上传图片
            public static final String MY_ORDER_DELETE= "/myorder/delete";// 删除商城订单
            public static final String MY_INFO_INDEX = "/myinfo/index"; // 获取我的资料信息

            /**
             * Carries the "/myinfo" section itself, whereas URL_USER_MYINFO.EDITDATA holds only
             * the final "/editData" segment.
             */
            public static final String MY_INFO_EDIT_DATA = "/myinfo/editData"; // 提交修改个人资料信息
            public static final String MY_INFO_SIGNATURE = "/myinfo/upSignature"; // 修改个性签名
            /**
             * Differs from MY_ORDER_DELETE only by the capital M. The two are never equal under
             * equals and are sent as different paths.
             */
            public static final String SHOP_ORDER_DELETE = "/Myorder/delete";// 删除积分订单
            public static final String TAKEOUT_ORDER_INDEX = "/takeout/index";// 获取外卖订单列表
            public static final String TAKEOUT_ORDER_DETAIL = "/takeout/detail";// 外卖订单详情
            public static final String TAKEOUT_ORDER_GET_STATUS = "/takeout/getstatus";// 获取外卖订单状态
            public static final String ORDER_REFUND = "/Myorder/refund";// 订单退款
            public static final String SHOP_UPPAY_ORDER= "/Myorder/unPayOrder";// 未支付订单
            public static final String SHOP_ORDER_PAY = "/Myorder/pay";// 我的订单（商城订单）支付

            /**
             * Shares the "/Myorder" section with SHOP_ORDER_PAY and differs only in the action
             * segment, "orderPay" versus "pay".
             */
            public static final String ORDER_PAY = "/Myorder/orderPay";// 我的订单（积分订单）支付
            public static final String SHOP_ORDER_INDEX = "/Myorder/index";// 获取我的订单信息（商城）
            public static final String INTEGRAL_ORDER = "/Myorder/integral";// 获取我的订单信息（积分）
        /**
         * Holds exactly the same string as MY_INFO_SIGNATURE, so either constant yields the same
         * path.
         */
        public static final String MY_INFO_UPSINGNATURE = "/myinfo/upSignature"; // 修改签名

            // 拼团订单
            public static final String GROUP_BUY_ORDER_INDEX = "/groupbuyorder/index";// 拼团全部订单
            public static final String GROUP_BUY_CONFIRM = "/groupbuyorder/makePayInfo";// 拼团确认付款信息
            public static final String GROUP_BUY_PAY = "/groupbuyorder/payGrouporder";// 拼团订单支付
            public static final String GROUP_BUY_ORDER_DELETE = "/groupbuyorder/deleteGroup";// 拼团删除订单
            /**
             * Uses "/Groupbuyorder" with a capital G, while the other group-buy order paths above
             * use "/groupbuyorder".
             */
            public static final String GROUP_BUY_REFUND = "/Groupbuyorder/refund";// 拼团取消订单


        }

        // sns
        public static class URL_SNS {
            /**
             * Events use "/event", the tweet paths are split between "/tweetTwo" and "/tweet", and
             * friend and group paths use "/hxfriendTwo" and "/hxgroupTwo". The section must be
             * taken from each constant rather than assumed from its neighbours.
             */
            public static final String EVENT_CANACEL = "/event/cancel";// 取消报名
            public static final String EVENT_INDEX = "/event/index";// 活动列表
            public static final String EVENT_DETAILS = "/event/eventDetail";// 活动详情
            public static final String EVENT_REGISTER = "/event/register";// 我要报名
            public static final String EVENT_SEND = "/event/sendEvent";// 发布活动

            public static final String HX_MY_FRIENDS = "/hxfriendTwo/showMyfriends";// 获取好友列表
            public static final String HX_GETNEARUSERS = "/hxfriendTwo/getNearusers";// 附近的人
            public static final String INFO_DETAIL = "/tweetTwo/infoDetial";// 获取传递过来的跳转相关的数据
            public static final String TWEET_INDEX = "/tweetTwo/index";// 能说列表
            public static final String SPEAK_TWEET = "/tweetTwo/speakTweet";// 发布能说
            public static final String SEND_TWEET = "/tweetTwo/sendTweet";// 能说回复
            public static final String HX_REMARK = "/hxfriendTwo/upRemark";// 好友备注
            public static final String HX_DELETE_FRIEND = "/hxfriendTwo/delFriend";// 删除好友
            public static final String HX_SEARCH_USER = "/hxfriendTwo/searchUser";// 搜索环信好友
            public static final String HX_MY_GROUPS = "/hxgroupTwo/myJoingroups";// 我的群组列表
            public static final String HX_INVITE_USER_LIST = "/hxgroupTwo/inviteUserlist";// 获取邀请好友列表
            public static final String HX_GETNEARGROUPS = "/hxgroupTwo/getNeargroups";// 推荐群组
            public static final String HX_GET_GROUP_INFO = "/hxgroupTwo/getGroupinfo";// 拿到群组信息用于跳转
            public static final String HX_GET_USER_INFO = "/hxfriendTwo/getUserinfo";// 获取环信用户信息
            public static final String HX_JOIN_GROUP = "/hxgroupTwo/joinGroup";// 申请加入群组
            public static final String HX_REMOVE_GROUP_USER = "/hxgroupTwo/removeGroupUser";// 移除群成员
            public static final String HX_SEARCH_GROUP = "/hxgroupTwo/searchGroups";// 搜索群组
            public static final String HX_UP_GROUP_INFO = "/hxgroupTwo/upGroupInfo";// 修改群组信息
            public static final String HX_UPFOLLOWSTATUS = "/hxfriendTwo/upfollowStatus";// 设置好友关注状态
            public static final String HX_RESET = "/hxfriendTwo/resetHuanxin";// 重置环信密码
            public static final String HX_DELETE_GROUP = "/hxgroupTwo/deleteGroup";// 群主删除群组
            public static final String HX_MAKE_GROUP = "/hxgroupTwo/makeGroup";// 创建群组

            /**
             * These four use "/tweet", not the "/tweetTwo" section of TWEET_INDEX and the other
             * tweet paths above.
             */
            public static final String DELETE_TOP = "/tweet/deleteTop";// 删除置顶信息
            public static final String DELETE_TWEET = "/tweet/deleteTweet";// 删除能说
            public static final String GET_TOP_LIST = "/tweet/getToplist";// 获取置顶信息列表
            public static final String POINT_TOP = "/tweet/pointTop";// 设置置顶


            // 帖吧
            public static final String POST_BAR_INDEX = "/forum/index";// 帖吧列表
            public static final String POST_APPLY = "/forum/add";// 申请创建帖吧
            public static final String POST_DETAILS = "/forum/detail";// 帖吧详情
            public static final String POST_PRAISE = "/forum/praise";// 点赞
            public static final String POST_UNPRAISE = "/forum/unpraise";// 取消点赞
            public static final String POST_DELETE = "/forum/delete";// 删除帖吧
            public static final String POST_REPLY = "/forum/reply";// 帖子回复
            /**
             * Sits among the forum paths but belongs to the "/tweet" section, not "/forum".
             */
            public static final String GET_REPLAY_LIST = "/tweet/getReplaylist";// 获取评论列表
            public static final String POST_MORE = "/forum/more";// 加载更多的帖子
            public static final String POST_ADD_FORUM = "/forum/addForum";// 添加关注的帖吧
            public static final String POST_UN_ADD_FORUM = "/forum/unaddForum";// 取消关注的帖吧
            public static final String POST_GET_FORUM = "/forum/getForum";// 获取用户所有的关注的贴吧



        }

        // 服务缴费
        public static class URL_SERVICE {
            /**
             * Housekeeping, property and Government each offer the same appointment actions
             * (appoint or addAppoint, myAppoint, cancelAppoint, appointDetail), each under its own
             * section, so these parallel constants are not interchangeable.
             */
            public static final String HOUSEKEEP_CATEGORY = "/housekeep/category"; // 家政服务大类
            public static final String HOUSEKEEP_CATEGORYMORE = "/housekeep/categoryMore"; // 家政服务二级分类
            public static final String HOUSEKEEP_PROVIDER = "/housekeep/provider"; // 家政服务提供商
            public static final String HOUSEKEEP_APPOINT = "/housekeep/appoint"; // 预约
            public static final String HOUSEKEEP_MYAPPOINT = "/housekeep/myAppoint"; // 我的预约
            public static final String HOUSEKEEP_CANCELAPPOINT = "/housekeep/cancelAppoint"; // 取消预约
            public static final String HOUSEKEEP_APPOINTDETAIL = "/housekeep/appointDetail"; // 预约详情

            public static final String PROPERTY_TOPCATEGORY = "/property/topCategory"; // 物业分类列表
            public static final String PROPERTY_SECONDCATEGORY = "/property/secondCategory"; // 物业二级分类列表
            public static final String PROPERTY_ADDAPPOINT = "/property/addAppoint"; // 新增物业服务预约
            public static final String PROPERTY_MYAPPOINT = "/property/myAppoint"; // 我的预约列表
            public static final String PROPERTY_CANCELAPPOINT = "/property/cancelAppoint"; // 取消预约信息
            public static final String PROPERTY_APPOINTDETAIL = "/property/appointDetail"; // 我的预约详情信息

            public static final String PROPERTY_FEE_INDEX = "/propertyfee/index"; // 物业缴费
            public static final String PROPERTY_FEE_PAY = "/propertyfee/payFee"; // 物业在线支付
            public static final String APPLY_APPLY = "/Apply/apply"; // 投诉建议
            public static final String INVESTEMENT_APPLY = "/Investment/apply"; // 招商引资
            public static final String POINEERING_LIST_NOTIFY = "/poineering/listNotify"; // 创业就业
            public static final String POINEERING_NOTIFY_DETAIL = "/poineering/notifydetail"; // 创业就业详情
            public static final String STUDENTDO_LISTNOTIFY = "/studentdo/listNotify"; // 大学生服务通知列表
            public static final String STUDENTDO_NOTIFYDETAIL = "/studentdo/notifyDetail"; // 大学生服务通知详情
            public static final String NOTIFY_LISTNOTIFY = "/notify/listnotify"; // 文档证件通知列表
            public static final String NOTIFY_NOTIFYDETAIL = "/notify/notifydetail"; // 文档证件通知详情

            public static final String CONIPHONE_INDEX = "/Coniphone/index"; // 便民电话
            public static final String GOVERNMENT_CATEGORY = "/Government/category"; // 便民服务大类
            public static final String GOVERNMENT_ADDAPPOINT = "/Government/appoint"; // 提交预约
            public static final String GOVERNMENT_MYAPPOINT = "/Government/myAppoint"; // 我的预约
            public static final String GOVERNMENT_CANCELAPPOINT = "/Government/cancelAppoint"; // 取消预约
            public static final String GOVERNMENT_APPOINTDETAIL = "/Government/appointDetail"; // 预约详情
            /**
             * Uses lowercase "/government", while the other GOVERNMENT_* paths in this class use
             * "/Government".
             */
            public static final String GOVERNMENT_GETCONTENT = "/government/getcontent"; // 便民服务获取内容
            public static final String CONSERVICE_INDEX = "/conservice/index"; // 通知公告
            /**
             * Same value as URL_MINE.INDEX and URL_MAIN.UPDATE_VERSION, held as a separate
             * constant.
             */
            public static final String INDEX = "/index/index";

            public static final String REGISTRATION = "/index/registration"; // 报名服务


            public static final String PRINT_INDEX = "/print/index"; // 打印服务
            public static final String LAUNDRY_INDEX = "/laundry/index";
            public static final String EXPRESS = "/express/index";
            public static final String EXPRESS_APPOINT = "/express/expressAppoint"; // 快递预约预约提交
            public static final String EXPRESS_CANCEL = "/express/expressCancel"; //快递预约取消
            public static final String EXPRESS_ORDER = "/express/expressorder"; //快递预约列表
            public static final String EXPRESS_SEARCH_ONLINE = "/express/searchOnline"; //查询快递状态

            //免费租房
            public static final String RENTALHOUSE_INDEX = "/Rentalhouse/index";
            /**
             * RENTALHOUSE_INDEX uses "/Rentalhouse" while the remaining rental paths use
             * "/rentalhouse". All the Secondhands paths below are capitalised.
             */
            public static final String RENTALHOUSE_ADD = "/rentalhouse/add";
            public static final String RENTALHOUSE_MYSEND = "/rentalhouse/mySend";
            public static final String RENTALHOUSE_DELETESEND = "/rentalhouse/deleteSend";
            public static final String RENTALHOUSE_UPDATEINVALID = "/rentalhouse/updateInvalid";
            public static final String RENTALHOUSE_UPDATE = "/rentalhouse/update";
            public static final String RENTALHOUSE_CHANGECOUNT = "/rentalhouse/changeCount";
            //以换代购
            public static final String SECONDHANDS_INDEX = "/Secondhands/index";
            public static final String SECONDHANDS_ADD = "/Secondhands/add";
            /**
             * The rental and second-hand sections share the changeCount action name, so only the
             * section tells these two paths apart.
             */
            public static final String SECONDHANDS_CHANGECOUNT = "/Secondhands/changeCount";

            //校园超市
            public static final String SUPERSTUDENT_INDEX = "/superstudent/index";
        }

        // 商城
        public static class URL_SHOP {
            // 首页
            public static final String INDEX = "/Index/index";
            // 最新推荐
            public static final String NEW_RECOMMENDATIONS_INDEX = "/NewShop/index";
            // 促销
            public static final String PROMOTION_INDEX = "/activity/index";
            // 团购
            public static final String GROUPPURCHASE_INDEX = "/groupbuy/index";
            // 积分
            public static final String INTEGRAL_INDEX = "/IntegralShop/index";
            // 积分商品详情
            public static final String INTEGRAL_DETAIL = "/IntegralShop/detail";
            // 热卖
            public static final String HOT_GOODS = "/Hot/goods";
            /**
             * Shares "/Hot" with HOT_GOODS. Section casing varies in this class, e.g.
             * TAKE_SHOP_DATA uses "/takeOut" while the other takeout paths use "/TakeOut", and the
             * order paths use lowercase "/commonorder" and "/integralorder".
             */
            public static final String HOT_SHOP = "/Hot/shop";
            // 加购物车
            public static final String SHOP_CART_ADD = "/ShopCart/add";
            // 购物车首页
            public static final String SHOP_CART_INDEX = "/ShopCart/index";
            // 删除购物车
            public static final String SHOP_CART_DELETE = "/ShopCart/delete";
            // 清空购物车
            public static final String SHOP_CART_EMPTY = "/ShopCart/emptying";
            // 收藏首页
            public static final String COLLECT_INDEX = "/Collect/index";
            // 加收藏
            public static final String COLLECT_ADD = "/Collect/add";
            // 删收藏
            public static final String COLLECT_DELETE = "/Collect/delete";
            // 添加商品评论
            public static final String GOODS_COMMENT_ADD = "/ShopComment/add";
            // 获得下单的商品
            public static final String CONFIRM_ORDERS = "/commonorder/confirmOrder";
            // 积分确认订单
            public static final String INTEGRAL_CONFIRM_ORDER = "/integralorder/confirmOrder";
            // 首页搜索
            public static final String INDEX_SEARCH = "/Index/search";

            // 提交积分订单
            public static final String INTEGRAL_ADD_ORDER = "/integralorder/addOrder";

            // 逛超市首页数据
            public static final String MARKET_INDEX = "/Market/index";
            // 逛超市二级分类
            public static final String MARKET_GOODS_TYPE = "/Market/goodsType";
            // 逛超市商品列表
            public static final String MARKET_GOODS_LIST = "/Market/goodsList";
            // 逛超市商品详细
            public static final String MARKET_GOODS_DETIALS = "/Market/goodsDetail";
            // 逛超市商家列表（上部）
            public static final String MARKET_SHOP_TYPE = "/Market/shopType";

            // 逛超市商家列表（下部）
            public static final String MARKET_SHOP_DATA = "/Market/getShopGoods";
            // 逛超市商家详情
            public static final String MARKET_SHOP_DETIALS = "/Market/shopDetail";
            // 周边首页
            public static final String SURROUNDING_INDEX = "/Nearby/index";
            // 周边二级分类
            public static final String SURROUNDING_GOODS_TYPE = "/Nearby/goodsType";
            // 周边商品列表
            public static final String SURROUNDING_GOODS_LIST = "/Nearby/goodsList";
            // 周边商品详细
            public static final String SURROUNDING_GOODS_DETAIL = "/Nearby/goodsDetail";
            // 周边商家列表
            public static final String SURROUNDING_SHOP_TYPE = "/Nearby/shopType";
            // 周边商家列表
            public static final String SURROUNDING_SHOP_CENTER = "/Nearby/shopCenter";

            // 周边商家详情
            public static final String SURROUNDING_SHOP_DETAIL = "/Nearby/shopDetail";
            // 外卖首页
            public static final String TAKE_INDEX = "/TakeOut/index";
            // 外卖二级分类页面
            public static final String TAKE_GOODS_TYPE = "/TakeOut/goodsType";
            // 外卖商品列表筛选页面
            public static final String TAKE_SHOP_TYPE = "/TakeOut/shopType";
            // 外卖商家列表页面
            public static final String TAKE_SHOP_DATA = "/takeOut/getShopGoods";
            // 外卖商品列表页面
            public static final String TAKE_GOODS_LIST = "/TakeOut/goodsList";
            // 外卖商品详细页面
            public static final String TAKE_GOODS_DETAILS = "/TakeOut/goodsDetail";
            // 外卖商家公告
            public static final String TAKE_SHOP_NOTICE = "/TakeOut/shopNotice";
            // 外卖商家详细
            public static final String TAKE_SHOP_DETAILS = "/TakeOut/shopDetail";
            // 外卖添加订单
            public static final String ADD_ORDER = "/commonorder/addOrder";
            // 二次支付
            public static final String SECOND_PAY = "/commonorder/secondPay";
            // 团购信息
            public static final String GROUPPURCHASE_GROUP_INFO = "/groupbuy/getgroupinfo";
            // 团购报名
            public static final String GROUPPURCHASE_REGISTER = "/groupbuy/register";
            // 团购报名详情
            public static final String GROUPPURCHASE_INFO = "/groupbuy/groupInfo";
            // 上传评论图片
            public static final String SHOP_COMMENT_UPLOAD_FILE = "/ShopComment/fileUpload";
            // 获得商品评论的商家商品
            public static final String SHOP_COMMENT_GET_GOODS = "/ShopComment/getGoods";
            //获得评论首页
            public static final String SHOP_COMMENT_INDEX = "/ShopComment/index";
        }

        // 收货地址与房屋信息
        public static class URL_MAIN {
            // 获取地址列表
            public static final String INDEX = "/addrecenter/index";
           
            /**
             * Same "/index/index" string as URL_MINE.INDEX and URL_SERVICE.INDEX, so this is
             * another name for a path that other groups also use.
             */
            public static final String UPDATE_VERSION = "/index/index";
            /**
             * All address actions sit under "/addrecenter", the same section as INDEX.
             */
            public static final String ADDADDRE = "/addrecenter/addAddre";
            public static final String DELADDRE = "/addrecenter/delAddre";
            public static final String UPDATEADDRE = "/addrecenter/updateAddre";
            public static final String DEFAULT_ADDRESS = "/addrecenter/getDefaultAddress";
            /**
             * Uses the "/serviceorder" section, unlike URL_SERVICE.INVESTEMENT_APPLY, which is
             * "/Investment/apply", so the two constants name different paths.
             */
            public static final String SERVICEORDER_INVESTEMENTAPPLY = "/serviceorder/InvestmentApply";
            public static final String SERVICEORDER_SHOPAPPLY = "/serviceorder/shopApply";
            
            /**
             * Four lookups that share the "/house" section and differ only in the action segment.
             */
            public static final String HOUSE_GETCOMMUNITY = "/house/getCommunity";
            public static final String HOUSE_GETTOWER = "/house/getTower";
            public static final String HOUSE_GETHOUSE_NO = "/house/getHouseNo";
            public static final String HOUSE_GETHOUSEINFOBYID = "/house/getHouseInfoById";
        }

        public static class URL_USER {
            /**
             * Single-segment fragments like URL_USER_MYINFO. Joined after BASE_USER, "/login"
             * would give "/user/auth/login".
             */
            public static final String START_SCREEN = "/startScreen"; // 启动屏
            public static final String LOGIN = "/login"; // 用户登录
            public static final String REGISTER = "/register"; // 用户注册
            public static final String VERITYCODE = "/getVerityCode"; // 获取验证码（登录、注册获取）
            public static final String NEXT_DO = "/nextDo"; // 合并下一步注册操作
            public static final String SAVE_PWD = "/savePwd"; // 忘记密码操作
            public static final String ZONE = "/getZoneList"; // 获取专区列表
            /**
             * Differs from VERITYCODE ("/getVerityCode"), so the two constants name separate
             * routes.
             */
            public static final String GET_VERIFY_CODE= "/getVerity"; // 获取验证码（登录获取）
        }

        public static class URL_USERINFO {
            /**
             * Single-segment fragments as well. Joined after BASE_USERINFO, which contains a
             * capital U, "/enterInfor" would give "/user/Userinfo/enterInfor".
             */
            public static final String ENTERINFOR = "/enterInfor"; // 将设备启动信息提交给服务器
            public static final String UPDATE_DEVICE = "/updateDevice"; // 将设备更新状态提交给服务器
        }

    }
}
