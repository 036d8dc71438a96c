/*
 * Request object passed to IndexPresenter.KanBanVerify, carrying seven string fields: network MAC,
 * machine GUID, app and system versions, model, size and resolution. The class only stores what
 * callers set. Every field is null until assigned, and nothing here validates or formats the
 * values.
 */
package cn.lorleria.esopkanban.entity.KanBanVerify;

public class KanBanVerifyRequest {
    private String NetworkMac;
    private String MachineGuid;
    private String APPVersion;
    private String SystemVersion;
    private String Model;
    /**
     * Size and Resolution are free-form strings, and no unit or format is enforced here.
     */
    private String Size;
    private String Resolution;

    public String getNetworkMac() {
        return NetworkMac;
    }

    public void setNetworkMac(String networkMac) {
        NetworkMac = networkMac;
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
