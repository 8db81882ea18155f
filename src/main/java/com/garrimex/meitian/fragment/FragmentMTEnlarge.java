/*
 * Shows a list of four magnifier modes and opens the activity for the one tapped. onViewCreated
 * builds the model list with a type key per row, binds it to a RecyclerView adapter, and the click
 * listener switches on that key. The "real" mode needs the camera: on Android M and later it
 * starts its activity directly only if the permission is already held. Otherwise it requests the
 * permission with code 111, and onRequestPermissionsResult either finishes the launch or shows a
 * toast.
 */
package com.garrimex.meitian.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garrimex.meitian.R;
import com.garrimex.meitian.activity.MaFlashLightMTActivity;
import com.garrimex.meitian.activity.MaLoupePictureMTActivity;
import com.garrimex.meitian.activity.MaLoupeRealTimeMTActivity;
import com.garrimex.meitian.activity.MaLoupeScreenMTActivity;
import com.garrimex.meitian.adapter.MaLoupeMTAdapter;
import com.garrimex.meitian.base.BaseMTFragment;
import com.garrimex.meitian.magnifierlib.model.MaMTLoupeModel;
import com.garrimex.meitian.magnifierlib.utils.MaMTPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ma_fragment_magnifier)
public class FragmentMTEnlarge extends BaseMTFragment {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.layout_ad)
    private FrameLayout layout_ad;
    private MaLoupeMTAdapter maLoupeAdapter;
    private String[] permissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Rows in display order; the click listener indexes it by adapter position, so it must stay
     * the same list the adapter shows.
     */
    List<MaMTLoupeModel> maLoupeModelList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // recyclerView is set before onViewCreated uses it.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111: //拍照权限
                // Only the first result is checked, which is enough because code 111 only ever
                // requests CAMERA alone; an empty array, as after a cancelled request, falls to
                // the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent1 = new Intent(requireActivity(), MaLoupeRealTimeMTActivity.class);
                    startActivity(intent1);
                } else {
                    Toast.makeText(requireContext(), "需要打开相机权限才能实时放大", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        maLoupeModelList = new ArrayList<>();
        // The first argument is the type key the click switch matches; the string resources give
        // the row's title and description.
        maLoupeModelList.add(new MaMTLoupeModel("real", getString(R.string.loupe1), getString(R.string.loupe1_des)));
        maLoupeModelList.add(new MaMTLoupeModel("screen", getString(R.string.loupe2), getString(R.string.loupe2_des)));
        maLoupeModelList.add(new MaMTLoupeModel("picture", getString(R.string.loupe4), getString(R.string.loupe4_des)));
        maLoupeModelList.add(new MaMTLoupeModel("flashlight", getString(R.string.loupe5), getString(R.string.loupe5_des)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same list reference as maLoupeModelList, so a clicked position maps
        // to the right model.
        maLoupeAdapter = new MaLoupeMTAdapter(R.layout.ma_loupe_item_layout, maLoupeModelList);
        recyclerView.setAdapter(maLoupeAdapter);

        maLoupeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String type = maLoupeModelList.get(position).getType();
                // A type with no matching case does nothing.
                switch (type) {
                    case "flashlight":
                        Intent intent = new Intent(requireActivity(), MaFlashLightMTActivity.class);
                        startActivity(intent);
                        break;
                    case "screen":
                        Intent intent1 = new Intent(requireActivity(), MaLoupeScreenMTActivity.class);
                        startActivity(intent1);
                        break;
                    case "picture":
                        Intent intent2 = new Intent(requireActivity(), MaLoupePictureMTActivity.class);
                        startActivity(intent2);
                        break;
                    case "real":
                        // Below M, permissions are granted at install, so no runtime check is made
                        // there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (MaMTPermissionUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
                                Intent intent3 = new Intent(requireActivity(), MaLoupeRealTimeMTActivity.class);
                                startActivity(intent3);
                            } else {
                                // Fragment.requestPermissions sends the answer to this fragment's
                                // onRequestPermissionsResult with the same code 111.
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 111);
                            }
                        } else {
                            Intent intent3 = new Intent(requireActivity(), MaLoupeRealTimeMTActivity.class);
                            startActivity(intent3);
                        }
                        break;
                }

            }
        });
    }
}
