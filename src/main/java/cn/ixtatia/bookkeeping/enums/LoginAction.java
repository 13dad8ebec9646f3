/*
 * Lists the login and logout actions, each with a display label and a code.
 */
package cn.ixtatia.bookkeeping.enums;

public enum LoginAction {
    login("登录","login"),logout("登出","logout");


    private String label;
    private String code;
    LoginAction(String label,String code){
        this.label=label;
        this.code=code;
    }

    /**
     * Looks up by code, not by constant name. For example, "logout" gives the logout label, and an
     * unmatched or null code gives null.
     */
    public static String getLabelByCode(String code){
        for (LoginAction item:LoginAction.values()){
            if(item.getCode().equals(code)){
                return item.getLabel();
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }
    public String getCode() {
        return code;
    }
}
