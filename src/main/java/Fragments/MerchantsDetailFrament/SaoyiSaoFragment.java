/*
 * Shows a single picture whose name comes from the fragment's "pic" argument, appended to the
 * picture base URL. Without that argument a toast is shown instead and nothing is loaded into the
 * image view.
 */
package Fragments.MerchantsDetailFrament;

import MyView.MyToast;

import Utils.MyUrl;
import Utils.XUtil;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

public class SaoyiSaoFragment extends Fragment implements View.OnClickListener{
    private View view;
    private ImageView img_pic;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.saoyisao_fragment,null);
        img_pic= (ImageView) view.findViewById(R.id.img_pic);
        // The arguments bundle must be set before the view is created. Only a null "pic" takes the
        // toast branch.
        if (getArguments().getString("pic")!=null){
            XUtil.display(img_pic, MyUrl.urlPic+getArguments().getString("pic"),false);
        }else {
            MyToast.makeText(getActivity(),"网络加载缓慢，数据异常，请稍后重试。",Toast.LENGTH_SHORT,2).show();
        }
        return view;
    }

    @Override
    public void onClick(View v) {

    }
}
