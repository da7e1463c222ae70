package MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the consumption project. Each item is "title,discount" (or a bare title) and is listed
 * with its discount; picking one reports its position. When the shop allows it, a name can be
 * typed instead, which is reported as text. Either choice closes the dialog.
 */
public class Project_Dialog extends Dialog {

    private final List<String> items;
    private final Linstener linstener;
    private final boolean custom;

    public Project_Dialog(Context context, List<String> items, int theme, Linstener linstener, boolean custom) {
        super(context, theme);
        this.items = items;
        this.linstener = linstener;
        this.custom = custom;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_project_dialog);
        List<String> shown = new ArrayList<>();
        for (String item : items) {
            String[] parts = item.split(",");
            shown.add(parts.length > 1 ? parts[0] + "（" + parts[1] + "%）" : parts[0]);
        }
        ListView listView = (ListView) findViewById(R.id.view_project_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                linstener.clickItem(position);
                dismiss();
            }
        });
        findViewById(R.id.view_project_custom).setVisibility(custom ? View.VISIBLE : View.GONE);
        final EditText et_name = (EditText) findViewById(R.id.view_project_name);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
                String name = et_name.getText().toString().trim();
                if (name.isEmpty()) {
                    MyToast.makeText(getContext(), "请输入项目名称。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    linstener.click(name);
                    dismiss();
                }
            }
        });
    }

    public interface Linstener {
        /** A typed project name. */
        void click(String name);

        /** The position of the picked item. */
        void clickItem(int position);
    }
}
