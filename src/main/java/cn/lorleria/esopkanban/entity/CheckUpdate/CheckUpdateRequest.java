package cn.lorleria.esopkanban.entity.CheckUpdate;

public class CheckUpdateRequest {
    private String Code;
    private String Ver;

    public void setCode(String code) {
        Code = code;
    }

    public void setVer(String ver) {
        Ver = ver;
    }
}
