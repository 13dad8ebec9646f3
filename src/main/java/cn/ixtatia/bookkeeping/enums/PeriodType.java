/*
 * Picks the time span a figure covers: a month, a year or all time, each with a label and a code
 * equal to its name.
 */
package cn.ixtatia.bookkeeping.enums;

public enum PeriodType {
    month("月","month"),year("年","year"),all("全部","all");

    private String label;
    private String code;
    PeriodType(String label, String code){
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
     * Returns null for an unmatched name, so callers must check for null before use.
     */
    public static PeriodType fromName(String name){
        for(PeriodType item:PeriodType.values()){
            if(item.name().equals(name)){
                return item;
            }
        }
        return null;
    }
}
