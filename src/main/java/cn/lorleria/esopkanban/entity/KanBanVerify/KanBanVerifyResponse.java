/*
 * Result object returned inside the BaseEntity of the KanBanVerify call. It holds KBID and Code
 * plus the same descriptive strings the request carries, except the MAC. It only stores values,
 * and every getter returns null for a field that was never set.
 */
package cn.lorleria.esopkanban.entity.KanBanVerify;

public class KanBanVerifyResponse {
    /**
     * KBID has no counterpart in the request, so only the response carries it.
     */
    private String KBID;
    /**
     * Code is held as a string, not a number, so comparisons against it need string equality.
     */
    private String Code;
    private String MachineGuid;
    private String APPVersion;
    private String SystemVersion;
    private String Model;
    private String Size;
    private String Resolution;

    public String getKBID() {
        return KBID;
    }

    public void setKBID(String KBID) {
        this.KBID = KBID;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMachineGuid() {
        return MachineGuid;
    }

    public void setMachineGuid(String machineGuid) {
        MachineGuid = machineGuid;
    }

    public String getAPPVersion() {
        return APPVersion;
    }

    public void setAPPVersion(String APPVersion) {
        this.APPVersion = APPVersion;
    }

    public String getSystemVersion() {
        return SystemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        SystemVersion = systemVersion;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getResolution() {
        return Resolution;
    }

    public void setResolution(String resolution) {
        Resolution = resolution;
    }
}
