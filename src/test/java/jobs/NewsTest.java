/*
 * Opens the news tab on a freshly launched main screen and checks category switching, keyword
 * search and an article screen. news() stores the main activity in main, so readAnArticle can take
 * the activity that main starts.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.News_DetailActivity;
import com.example.tanbo.fzt.R;

import org.junit.Test;

import java.util.List;

/** Section 4: the News tab (NewsFragment) and an article. */
public class NewsTest extends JobTest {

    private MainActivity main;

    private View news() throws Exception {
        main = launchMain();
        return openTab(main, R.id.fzt_main_tv_news, "系统升级公告：本周日凌晨维护");
    }

    @Test
    public void newsByCategoryTabAndKeyword() throws Exception {
        final View news = news();
        List<String> shown = texts(news);
        assertTrue(shown.containsAll(java.util.Arrays.asList("平台公告", "行业资讯")));
        // At first only the initial category's articles are listed. An article from the other
        // category appears only after its tab is tapped.
        assertFalse(shown.contains("实体商家数字化经营指南"));

        tap(news.findViewById(R.id.fzt_newsFragment_tv_news));
        // The list loads asynchronously, hence the wait before checking it.
        await(() -> texts(news).contains("实体商家数字化经营指南"));
        assertTrue(texts(news).contains("积分消费的五个技巧"));
        assertFalse(texts(news).contains("系统升级公告：本周日凌晨维护"));

        // The first search control reveals the field, and relayout_serch2 submits the typed
        // keyword. After that only matching titles remain.
        tap(news.findViewById(R.id.relayout_serch));
        ((EditText) news.findViewById(R.id.et_serch)).setText("积分");
        tap(news.findViewById(R.id.relayout_serch2));
        await(() -> !texts(news).contains("实体商家数字化经营指南"));
        assertTrue(texts(news).contains("积分消费的五个技巧"));
    }

    @Test
    public void readAnArticle() throws Exception {
        tapRow(withText(news(), "系统升级公告：本周日凌晨维护"));
        News_DetailActivity article = next(main);
        List<String> shown = texts(article);
        assertTrue(shown.contains("系统升级公告：本周日凌晨维护"));
        assertTrue(String.join("\n", shown).contains("本周日0点至2点系统维护。"));
        // The view count is shown together with its label, so the whole text is compared.
        assertEquals("浏览：13", ((android.widget.TextView) article.findViewById(R.id.tv_scan)).getText().toString());
    }
}
