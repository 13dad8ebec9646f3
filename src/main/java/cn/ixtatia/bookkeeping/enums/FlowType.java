/*
 * Names the two money flow directions, each with a display label and a code equal to its constant
 * name.
 */
package cn.ixtatia.bookkeeping.enums;

public enum FlowType {
    income("收入","income"),outcome("支出","outcome");
    private String label;
    private String code;
    FlowType(String label,String code){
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
     * Matches on the exact, case-sensitive constant name. An unknown or null name returns null
     * instead of throwing as valueOf does.
     */
    public static FlowType fromName(String name){
        for(FlowType item:FlowType.values()){
            if(item.name().equals(name)){
                return item;
            }
        }
        return null;
    }
}
