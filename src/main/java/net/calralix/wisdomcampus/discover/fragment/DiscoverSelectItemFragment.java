package net.calralix.wisdomcampus.discover.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.discover.activity.DiscoverDetailActivity;
import net.calralix.wisdomcampus.discover.adapter.DiscoverSelectItemAdapter;
import net.calralix.wisdomcampus.discover.model.TopicBean;
import net.calralix.wisdomcampus.model.event.DiscoverSelectedEvent;

import org.greenrobot.eventbus.EventBus;

public class DiscoverSelectItemFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private List<TopicBean> beans = new ArrayList<TopicBean>();

    private OnFragmentInteractionListener mListener;

    private Context context;
    private DiscoverSelectItemAdapter adapter;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;
    Unbinder unbinder;

    public DiscoverSelectItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param beans Topics to list.
     * @return A new instance of fragment DiscoverSelectItemFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static DiscoverSelectItemFragment newInstance(ArrayList<TopicBean> beans) {
        DiscoverSelectItemFragment fragment = new DiscoverSelectItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, beans);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            beans = (ArrayList<TopicBean>) getArguments().getSerializable(ARG_PARAM1);
        }
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_discover_select_item, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initEvents();
        return rootView;
    }

    private void initEvents() {
        adapter = new DiscoverSelectItemAdapter(context, beans);
        listView.setAdapter(adapter);

        refreshViewFrame.setLoadMoreEnable(false);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });

        adapter.setViewClickListener(new DiscoverSelectItemAdapter.OnViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                EventBus.getDefault().post(new DiscoverSelectedEvent(1, beans.get(position)));

            }

            @Override
            public void onDetailClick(View view, int position) {
                Intent intent = new Intent(context, DiscoverDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DiscoverDetailActivity.GALLERY_BEAN", (Serializable) beans.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
