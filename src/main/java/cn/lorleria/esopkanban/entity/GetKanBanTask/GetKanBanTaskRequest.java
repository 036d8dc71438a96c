package cn.lorleria.esopkanban.entity.GetKanBanTask;

public class GetKanBanTaskRequest {
    private String Data;

    public void setData(String data) {
        Data = data;
    }
}
