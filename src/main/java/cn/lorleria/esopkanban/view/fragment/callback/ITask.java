package cn.lorleria.esopkanban.view.fragment.callback;

public interface ITask {
    void CallGetTask();

    void CheckUpdate();
}
