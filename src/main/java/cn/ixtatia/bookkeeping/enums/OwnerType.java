/*
 * Separates an owner from a member, each carrying a label and a code.
 */
package cn.ixtatia.bookkeeping.enums;

public enum OwnerType {
    owner("收入","income"),member("支出","outcome");

    private String label;
    private String code;
    OwnerType(String label,String code){
        this.label=label;
        this.code=code;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Exact, case-sensitive match on the constant name, such as "owner". Anything else, null
     * included, returns null.
     */
    public static OwnerType fromName(String name){
        for(OwnerType item:OwnerType.values()){
            if(item.name().equals(name)){
                return item;
            }
        }
        return null;
    }
}
