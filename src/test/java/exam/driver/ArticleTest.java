/*
 * Checks the article list and article pages. The list shows ten titles a page and remembers which
 * page each subject was left on, saving it in article.inf. An article page steps through the list
 * order by finishing itself and starting the next page. A subject with no articles gets a toast.
 */
package exam.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Articles: the list and the article screens. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Test
	public void listShowsTenAPageAndKeepsEachSubjectsPage() throws Exception {
		PgMain main = App.start();
		PgArticle_List list = App.open(main, R.id.btnZC);
		assertEquals("交通法规", App.text(list, R.id.lblTitle));
		// 12 articles at 10 a page make 2 pages, so the pager reads 1/2.
		assertEquals("共12条\n第1/2页", App.text(list, R.id.lblPager));
		ListAdapter rows = ((ListView) list.findViewById(R.id.lvList)).getAdapter();
		assertEquals(10, rows.getCount());
		// The article sorted first leads the list.
		assertEquals("1. 道路通行原则", rows.getItem(0));

		App.tap(list, R.id.btnPrevious);
		assertEquals("已是第一页！", App.toast());
		App.tap(list, R.id.btnNext);
		rows = ((ListView) list.findViewById(R.id.lvList)).getAdapter();
		// The second page holds the remaining 12 - 10 = 2 articles, starting with the 11th.
		assertEquals(2, rows.getCount());
		assertEquals("11. 安全带", rows.getItem(0));
		App.tap(list, R.id.btnNext);
		assertEquals("已是最后一页！", App.toast());

		// Reopened, traffic law is on its last page and subject 1's notes on their first.
		assertEquals("共12条\n第2/2页", App.text(App.open(main, R.id.btnZC), R.id.lblPager));
		assertEquals("共3条\n第1/1页", App.text(App.open(main, R.id.btnInfo), R.id.lblPager));
		// The third line of article.inf holds 2, the page that traffic law was left on.
		assertEquals("2", App.read("article.inf").split("\n")[2]);
	}

	@Test
	public void articlesStepInListOrder() {
		PgArticle_List list = App.open(App.start(), R.id.btnInfo);
		((ListView) list.findViewById(R.id.lvList)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		PgArticle_Show show = Robolectric.buildActivity(PgArticle_Show.class, intent).setup().get();
		assertEquals("考试内容", App.text(show, R.id.lblTitle));
		assertEquals("　　科目一考试内容为道路交通安全法律、法规和相关知识。\n\n　　考试采用计算机答题，共100题。\n\n",
				App.text(show, R.id.lblContent));

		App.tap(show, R.id.btnPrevious);
		assertEquals("已是第一篇了！", App.toast());
		for (String title : new String[] {"考试时间与合格标准", "预约与补考"}) {
			App.tap(show, R.id.btnNext);
			// Next finishes the current article page and starts a new one, so each following page
			// is built from the Intent that the old one queued.
			assertTrue(show.isFinishing());
			show = Robolectric.buildActivity(PgArticle_Show.class, shadowOf(show).getNextStartedActivity()).setup().get();
			assertEquals(title, App.text(show, R.id.lblTitle));
		}
		App.tap(show, R.id.btnNext);
		assertEquals("最后一篇了！", App.toast());
		App.tap(show, R.id.btnPrevious);
		show = Robolectric.buildActivity(PgArticle_Show.class, shadowOf(show).getNextStartedActivity()).setup().get();
		assertEquals("考试时间与合格标准", App.text(show, R.id.lblTitle));
	}

	@Test
	public void aSubjectWithoutArticlesSaysSo() {
		App.start();
		// The list is built directly, not through OpenClick, so it reads whatever SubjectID was
		// last written. Subject 5 has no rows in the bank, so the list shows the toast.
		CsDBHelper.SubjectID = 5;
		Robolectric.buildActivity(PgArticle_List.class).setup();
		assertEquals("尚无数据", App.toast());
	}
}
