/*
 * Shows a list of comments backed by an in-memory string list, and lets the user append a new
 * comment from an edit box. onCreateView seeds the list, binds the adapter to it and wires the
 * post and clear buttons to this fragment. onClick then changes that same list and notifies the
 * adapter so the list redraws. Nothing is sent anywhere, so posted comments last only as long as
 * this fragment instance.
 */
package Fragments.MerchantsDetailFrament;

import MyView.MyListView;

import adapter.Fzt_evaluation_Adapter;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

public class EvaluationFragment extends Fragment implements View.OnClickListener{
    private MyListView myListView;
    private View view;
    private Fzt_evaluation_Adapter adapter;
    private EditText evaluation_fragment_et_content;
    private TextView evaluation_fragment_tv_post;
    private TextView evaluation_fragment_tv_clear;
    //写点假数据
    private List<String> list=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.evaluation_fragment,null);
        myListView= (MyListView) view.findViewById(R.id.evaluation_fragment_myListView);
        evaluation_fragment_et_content= (EditText) view.findViewById(R.id.evaluation_fragment_et_content);
        evaluation_fragment_tv_post= (TextView) view.findViewById(R.id.evaluation_fragment_tv_post);
        evaluation_fragment_tv_clear= (TextView) view.findViewById(R.id.evaluation_fragment_tv_clear);
        //假数据
        if (list.isEmpty()) {
            for (int i = 0; i <6 ; i++) {
                list.add("");
            }
        }
        adapter=new Fzt_evaluation_Adapter(getActivity(),list);
        myListView.setAdapter(adapter);

        evaluation_fragment_tv_post.setOnClickListener(this);
        evaluation_fragment_tv_clear.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click, post or clear, first plays the bg_alpha animation on the tapped view before
        // its id is examined.
        AnimationUtils animationUtils = new AnimationUtils();
        Animation animation = animationUtils.loadAnimation(getActivity(), R.anim.bg_alpha);
        v.startAnimation(animation);
        switch (v.getId()) {
            case R.id.evaluation_fragment_tv_post:
                // Only a zero-length field is refused with a toast prompt. Text made only of
                // spaces is not empty, so it gets posted.
                if (!evaluation_fragment_et_content.getText().toString().isEmpty()){
                  list.add(evaluation_fragment_et_content.getText().toString());
                    // The adapter holds this same list object, so the new entry shows after this
                    // notify. The field is then cleared for the next comment.
                    adapter.notifyDataSetChanged();
                    evaluation_fragment_et_content.setText("");
                }else {
                    Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.evaluation_fragment_tv_clear:
                evaluation_fragment_et_content.setText("");
                break;
            default:
                break;

        }


    }
}
