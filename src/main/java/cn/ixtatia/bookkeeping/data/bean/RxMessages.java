/*
 * Carries one app-wide notification: an int type picked from the constants here and an optional
 * payload. Receivers branch on getType, so each constant must stay unique, and all of those shown
 * differ.
 */
package cn.ixtatia.bookkeeping.data.bean;

/**
 * 全局通知使用的消息体
 */
public class RxMessages {
    /**
     * 自动登出消息
     */
    public static final int AUTO_LOGIN_OUT = 23;
    /**
     * 记账数据添加
     */
    public static final int BOOK_KEEPING_ADD = 51;
    /**
     * 记账数据删除
     */
    public static final int BOOK_KEEPING_DEL = 52;
    public static final int BOOK_LIST_CHANGE = 48;
    public static final int BOOK_LOCATION_CHANGE = 50;
    public static final int BOOK_NEED_RELOAD = 53;
    public static final int BOOK_NEED_REFRESH = 54;
    /**
     * 选择当前账本
     */
    public static final int BOOK_SELECTED_CHANGE = 49;
    /**
     * 切换tab
     */
    public static final int BOOK_TAB_CHANGE_REFRESH = 55;
    public static final int CARD_CHANGE = 22;
    public static final int CATEGORY_ADD = 64;
    public static final int CATEGORY_ORDER_CHANGE = 65;
    /**
     * 登录成功消息
     */
    public static final int LOGIN = 20;
    /**
     * 登出消息
     */
    public static final int LOGIN_OUT = 21;
    public static final int SEEK_CHANGE = 81;
    public static final int SEEK_LOGO_SELECTED = 80;
    public static final int USER_INFO_CHANGE = 33;
    /**
     * 微信登录成功
     */
    public static final int WEIXIN_LOGIN = 96;
    /**
     * Untyped payload, null when the one-argument constructor is used. The receiver has to know
     * from the type what to cast it to.
     */
    private Object object;
    /**
     * Defaults to 0, which matches none of the constants, but each constructor overwrites it.
     */
    private int type = 0;

    public RxMessages(int type) {
        this.type = type;
    }

    public RxMessages(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public int getType() {
        return type;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setType(int type) {
        this.type = type;
    }
}
