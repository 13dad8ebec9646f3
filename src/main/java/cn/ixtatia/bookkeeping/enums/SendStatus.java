/*
 * Tracks whether something is waiting, sent or failed, pairing each state with a label and a
 * number from 0 to 2.
 */
package cn.ixtatia.bookkeeping.enums;

public enum SendStatus {

    wait("未发送",0),success("已发送",1),fail("发送失败",2);

    private String label;
    private Integer status;
    SendStatus(String label,Integer status){
        this.label=label;
        this.status=status;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return this.name();
    }
}
