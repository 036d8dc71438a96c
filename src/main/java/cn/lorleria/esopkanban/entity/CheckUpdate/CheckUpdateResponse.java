package cn.lorleria.esopkanban.entity.CheckUpdate;

public class CheckUpdateResponse {
    private boolean Last;
    private String Ver;
    private String FileUrl;

    public boolean getLast() {
        return Last;
    }

    public String getVer() {
        return Ver;
    }

    public String getFileUrl() {
        return FileUrl;
    }
}
