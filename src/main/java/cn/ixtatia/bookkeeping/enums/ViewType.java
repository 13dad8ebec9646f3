/*
 * Chooses how statistics are viewed: by month, by year or all at once, each with a label and a
 * code.
 */
package cn.ixtatia.bookkeeping.enums;

public enum ViewType {
    month("按月度查看","month"),year("按年度查看","year"),all("查看全部统计","all");

    private String label;
    private String code;
    ViewType(String label, String code){
        this.label=label;
        this.code=code;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
