package cn.lorleria.esopkanban;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected View thisView;

    protected Activity thisActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(getLayoutId(), container, false);
        thisActivity = getActivity();
        initViewAndData();
        return thisView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViewAndData();
}
