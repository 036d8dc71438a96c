/*
 * Plain data holder for one kanban task entry: a list of order records plus timing, type, sort and
 * file fields. Each field is exposed only through a getter and setter, with no checks or
 * conversion. The int fields read as 0 when never set, while the string fields and the order list
 * stay null.
 */
package cn.lorleria.esopkanban.entity.GetKanBanTask;

import java.util.List;

public class GetKanBanTaskResponse {
    /**
     * Nested order records, null until set, so callers must check before iterating.
     */
    private List<OrderInfoEntity> OrderInfo;
    private int ResidenceTime;
    private String ID;
    private String Type;
    private String KBAID;
    private String ArticlesInfo;
    private String FileName;
    private String FilePath;
    private int F_SortCode;
    private int PlayTime;

    public List<OrderInfoEntity> getOrderInfo() {
        return OrderInfo;
    }

    public void setOrderInfo(List<OrderInfoEntity> orderInfo) {
        OrderInfo = orderInfo;
    }

    public int getResidenceTime() {
        return ResidenceTime;
    }

    public void setResidenceTime(int residenceTime) {
        ResidenceTime = residenceTime;
    }

    /**
     * Named TaskID but backed by the field ID, so code looking for a getID accessor will not find
     * one.
     */
    public String getTaskID() {
        return ID;
    }

    public void setTaskID(String taskID) {
        ID = taskID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getKBAID() {
        return KBAID;
    }

    public void setKBAID(String KBAID) {
        this.KBAID = KBAID;
    }

    public String getArticlesInfo() {
        return ArticlesInfo;
    }

    public void setArticlesInfo(String articlesInfo) {
        ArticlesInfo = articlesInfo;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public int getF_SortCode() {
        return F_SortCode;
    }

    public void setF_SortCode(int f_SortCode) {
        F_SortCode = f_SortCode;
    }

    public int getPlayTime() {
        return PlayTime;
    }

    public void setPlayTime(int playTime) {
        PlayTime = playTime;
    }
}
