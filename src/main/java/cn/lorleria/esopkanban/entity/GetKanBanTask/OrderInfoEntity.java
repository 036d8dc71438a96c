/*
 * Data holder for one order shown inside a task, with customer, machine, project, progress and
 * date fields. Three name getters and three date getters return an empty string instead of null,
 * so callers can display them directly. The date getters also reformat the stored text each time
 * they are read, while every setter stores its value untouched. Numeric fields default to 0 when
 * never set.
 */
package cn.lorleria.esopkanban.entity.GetKanBanTask;

import com.blankj.utilcode.util.TimeUtils;

import java.text.DateFormat;

public class OrderInfoEntity {
    private int DelayDays;
    private String OrderID;
    private String WSMID;
    private String CustomerName;
    private String CustomerEName;
    private String Img;
    private String StartTime;
    private String PlanEndTime;
    private String MachineModel;
    private String ProjectNum;
    private String FailPath;
    private String ContractDeliveryTime;
    private double ProjectSchedule;
    /**
     * State is kept as a raw int, and this class gives no meaning to its values.
     */
    private int State;

    public int getDelayDays() {
        return DelayDays;
    }

    public void setDelayDays(int delayDays) {
        DelayDays = delayDays;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getWSMID() {
        return WSMID;
    }

    public void setWSMID(String WSMID) {
        this.WSMID = WSMID;
    }

    public String getCustomerName() {
        // Null becomes an empty string so display code never sees null; an empty stored string is
        // returned as it is.
        if (CustomerName == null) {
            return "";
        }
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCustomerEName() {
        if (CustomerEName == null) {
            return "";
        }
        return CustomerEName;
    }

    public void setCustomerEName(String customerEName) {
        CustomerEName = customerEName;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getMachineModel() {
        if (MachineModel == null) {
            return "";
        }
        return MachineModel;
    }

    public void setMachineModel(String machineModel) {
        MachineModel = machineModel;
    }

    public String getProjectNum() {
        return ProjectNum;
    }

    public void setProjectNum(String projectNum) {
        ProjectNum = projectNum;
    }

    public String getFailPath() {
        return FailPath;
    }

    public void setFailPath(String failPath) {
        FailPath = failPath;
    }

    public String getStartTime() {
        if (StartTime == null) {
            return "";
        }
        // Reformats on every call: the stored text is parsed with TimeUtils' default pattern, then
        // printed in the default locale's date-only style, so any time part is dropped. The field
        // itself keeps the original text.
        return TimeUtils.date2String(TimeUtils.string2Date(StartTime), DateFormat.getDateInstance());
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getPlanEndTime() {
        if (PlanEndTime == null) {
            return "";
        }
        // Same parse-and-reformat as getStartTime; only a null field short-circuits to an empty
        // string.
        return TimeUtils.date2String(TimeUtils.string2Date(PlanEndTime), DateFormat.getDateInstance());
    }

    public void setPlanEndTime(String planEndTime) {
        PlanEndTime = planEndTime;
    }

    public String getContractDeliveryTime() {
        if (ContractDeliveryTime == null) {
            return "";
        }
        // Same conversion as the other two date getters, applied to the contract delivery text.
        return TimeUtils.date2String(TimeUtils.string2Date(ContractDeliveryTime), DateFormat.getDateInstance());
    }

    public void setContractDeliveryTime(String contractDeliveryTime) {
        ContractDeliveryTime = contractDeliveryTime;
    }

    public double getProjectSchedule() {
        return ProjectSchedule;
    }

    public void setProjectSchedule(double projectSchedule) {
        ProjectSchedule = projectSchedule;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }
}
