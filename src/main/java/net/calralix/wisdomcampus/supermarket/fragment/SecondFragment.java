/*
 * Shows one shop in a lazily built list and lets the user open its qualification screen or call
 * its contact number. newInstance stores the shop in the arguments, and onCreate reads it back
 * into shopModel and seeds the list the adapter displays. Tapping the phone row requests
 * CALL_PHONE. The result passes through MPermissions and the generated proxy to requestCallSuccess
 * or requestCallFailed, and success opens a confirmation dialog that places the call.
 */
package net.calralix.wisdomcampus.supermarket.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.shizhefei.fragment.LazyFragment;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.supermarket.activity.ShopQualificationActivity;
import net.calralix.wisdomcampus.supermarket.adapter.CommentAdapter;
import net.calralix.wisdomcampus.utils.StringUtils;

public class SecondFragment extends LazyFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private static final String ARG_PARAM1 = "param1";

    private RecyclerView recycler;

    private Context mContext;

    /**
     * Backing list for the adapter; it is filled in onCreate with the shop read from the
     * arguments, before any view exists.
     */
    private ArrayList<ShopModel> cList = new ArrayList<>();

    private CommentAdapter cAdapter;

    private ShopModel shopModel;

    public SecondFragment() {
        // Required empty public constructor
    }

    /**
     * The shop travels in the arguments rather than a constructor, so a fragment recreated through
     * the empty constructor still gets it back.
     */
    public static SecondFragment newInstance(ShopModel shopModel) {
        SecondFragment fragment = new SecondFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, shopModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopModel = (ShopModel) getArguments().getSerializable(ARG_PARAM1);
            cList.add(shopModel);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Views are set up on the lazy creation pass, not in onCreate; mContext is the hosting
        // activity from here on.
        setContentView(R.layout.fragment_second);
        mContext = getActivity();

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        cAdapter = new CommentAdapter(cList);
        cAdapter.setEnableLoadMore(false);
        recycler.setAdapter(cAdapter);

        // Child clicks from any row are dispatched by view id, so only the qualification row and
        // the phone row react.
        cAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() == R.id.rl_qualification) {
                Intent intent = new Intent(mContext, ShopQualificationActivity.class);
                Bundle mBundle = new Bundle();
                // The same shop object is handed on under the key "shop" for the qualification
                // screen.
                mBundle.putSerializable("shop", shopModel);
                intent.putExtras(mBundle);
                startActivity(intent);
            } else if (view1.getId() == R.id.ll_phone) {
                requestPermission();
            }
        });
    }

    private static final int PERMISSION_CODE_CALL = 1;

    private void requestPermission() {
        // Only starts the request; the outcome arrives later through onRequestPermissionsResult,
        // not as a return value.
        MPermissions.requestPermissions(SecondFragment.this, PERMISSION_CODE_CALL, Manifest.permission.CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions forwards the result to SecondFragment$$PermissionProxy, which calls
        // requestCallSuccess or requestCallFailed for code 1; without this line neither method
        // would run.
        MPermissions.onRequestPermissionsResult(SecondFragment.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(PERMISSION_CODE_CALL)
    public void requestCallSuccess() {
        // With no number the grant is used for nothing and no dialog appears.
        if (StringUtils.isNullOrEmpty(shopModel.getContactNumber()))
            return;

        // The dialog uses a 0.7 width ratio and closes only through its buttons, because back
        // press and outside touches are disabled.
        new CircleDialog.Builder(getActivity())
                .setWidth(0.7f)
                .setText(shopModel.getContactNumber())
                .setPositive("呼叫 ", new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View view) {
                        // Checked again at click time because ACTION_CALL needs CALL_PHONE and the
                        // grant may change while the dialog is open; if it is missing, the click
                        // does nothing.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                            return;
                        } else {
                            // ACTION_CALL places the call directly; for example, a number 12345
                            // becomes the URI tel:12345.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopModel.getContactNumber()));
                            startActivity(intent);
                        }
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = 0xff42abfe;
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    @PermissionDenied(PERMISSION_CODE_CALL)
    public void requestCallFailed() {
        // Reached through the proxy when CALL_PHONE is refused; it shows a short toast and does
        // not retry.
        Toast.makeText(getActivity(), "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }


    /**
     * Load-more is switched off on the adapter in onCreateViewLazy, so this callback has no work.
     */
    @Override
    public void onLoadMoreRequested() {

    }
}
