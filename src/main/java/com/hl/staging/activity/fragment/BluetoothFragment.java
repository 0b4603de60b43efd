/*
 * Shows a ripple animation and forwards clicks on the reconnect button to the hosting activity
 * through BluetoothListener. The host is captured in onAttach, the animation starts as soon as the
 * view is inflated in onCreateView and is stopped in onDetach, so onCreateView must have run
 * before detach reaches rippleBackground.
 */
package com.hl.staging.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hl.staging.R;
import com.skyfishjy.library.RippleBackground;

public class BluetoothFragment extends Fragment {

    private BluetoothListener bluetoothListener;

    private RippleBackground rippleBackground;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the hosting activity does not implement
        // BluetoothListener, so every host of this fragment must implement it.
        bluetoothListener = (BluetoothListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blue_tooth_fragment,container,false);
        this.rippleBackground = view.findViewById(R.id.content);
        ((Button)view.findViewById(R.id.re_connect)).setOnClickListener(v->{
            bluetoothListener.blueBtnClick();
        });
        this.rippleBackground.startRippleAnimation();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.rippleBackground.stopRippleAnimation();
    }

    public interface BluetoothListener {
        void blueBtnClick();
    }
}
