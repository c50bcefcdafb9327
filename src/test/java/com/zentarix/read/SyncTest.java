/*
 * Tests of the sync against the test server. They cover the order of the reported sync steps, what
 * ends up in the local category, keep and page tables, how queued operations are sent and removed,
 * paging through keeps, and how a failed fetch of categories or pages is handled. The helper local
 * lists the user's keeps for a list cid, and queue inserts an operation as the reading screen
 * would.
 */
package com.zentarix.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentarix.read.controller.Controller;
import com.zentarix.read.controller.KeepUtilityController;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Category;
import com.zentarix.read.model.Keep;
import com.zentarix.read.model.Operate;
import com.zentarix.read.model.PageSource;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncTest extends AppTest {

	private ArrayList<Keep> local(String cid) {
		return DB.getInstance(app).fetchAllKeepsByUserId(cid, "ann1", 0, 0);
	}

	/**
	 * Adds one pending operation for ann1 on the keep with the given id. Sync sends these to the
	 * service.
	 */
	private void queue(String kid, String type, int statu) {
		Operate o = new Operate();
		o.setUsername("ann1");
		o.setKid(kid);
		o.setType(type);
		o.setStatu(statu);
		DB.getInstance(app).addOperate(o);
	}

	@Test
	public void syncPullsCategoriesKeepsAndPages() throws Exception {
		signIn("ann1");
		KeepUtilityController.instance().keep("10203087");
		keepOnServer("/one");
		// The steps show the order: categories, then keeps, then the category counts, then one
		// pagesource_ing for each of the two keeps whose page is fetched.
		List<String> steps = sync();
		assertEquals(Arrays.asList("sync_begin", "category_begin", "category_end", "keep_begin", "keep_end",
				"category_count_end", "pagesource_begin", "pagesource_ing", "pagesource_ing", "pagesource_end", "sync_end"), steps);
		ArrayList<Category> categorys = DB.getInstance(app).fetchAllCategoryByUserId("ann1");
		assertEquals(1, categorys.size());
		assertEquals("新手指南", categorys.get(0).getText());
		// Only the welcome item is filed under the category, so its count is 1 although two keeps
		// were pulled.
		assertEquals(1, categorys.get(0).getKeeps());
		ArrayList<Keep> keeps = local("noread");
		assertEquals(2, keeps.size());
		// Every pulled keep has its page cached, so cache is 1 for both.
		for (Keep k : keeps)
			assertEquals(1, k.getCache());
		Keep one = DB.getInstance(app).fetchKeepByUidAndSid(keepOnServer("/one").getSid(), "ann1");
		assertEquals("Page /one", one.getTitle());
		assertEquals("Text of /one", DB.getInstance(app).fetchPageSourceBySid(one.getSid()).getContent());
		assertTrue(DB.getInstance(app).fetchPageSourceBySid(one.getSid()).getHtml().contains("<title>Page /one</title>"));
	}

	@Test
	public void queuedOperationsReachTheServiceAndOnlyAcceptedOnesAreDequeued() throws Exception {
		signIn("ann1");
		String read = keepOnServer("/read").getKid(), star = keepOnServer("/star").getKid(), gone = keepOnServer("/gone").getKid();
		sync();
		queue(read, "read", 1);
		queue(star, "star", 1);
		queue(gone, "delete", 1);
		// The service knows no keep "404", so it refuses that operation. Only the accepted
		// operations are removed, which leaves that one queued.
		queue("404", "star", 1);
		sync();
		ArrayList<Keep> onServer = KeepUtilityController.instance().getPages("", "", "page", -1, -1, 0, 30);
		// The deleted keep is gone from the service. The starred keep is newer than the read one,
		// so it comes first.
		assertEquals(2, onServer.size());
		assertEquals(star, onServer.get(0).getKid());
		assertEquals(1, onServer.get(0).getStar());
		assertEquals(1, onServer.get(1).getRead());
		ArrayList<Operate> left = DB.getInstance(app).fetchAllOperateByUserId("ann1");
		assertEquals(1, left.size());
		assertEquals("404", left.get(0).getKid());
	}

	@Test
	public void keepsArePulledPageByPageUntilTheLastPageOrAnUnreachableService() throws Exception {
		signIn("ann1");
		// 65 keeps need three pages of 30 (30 + 30 + 5). All of them must arrive locally.
		for (int i = 0; i < 65; i++)
			keepOnServer("/p" + i);
		sync();
		assertEquals(65, local("noread").size());
		server.stop();
		// Sets NEXT to true and then asks for a page from a stopped server. The failed request
		// must set NEXT back to false, or the paging would go on.
		Controller.NEXT = true;
		try {
			KeepUtilityController.instance().getPages("", "", "page", -1, -1, 3, 30);
		} catch (IOException e) {
		}
		assertFalse("an unreachable service ends the paging", Controller.NEXT);
	}

	@Test
	public void aFailedCategoryFetchStillEndsTheSync() throws Exception {
		signIn("ann1");
		// Even with the service unreachable, category_end is still reported, and nothing is stored
		// locally.
		server.stop();
		List<String> steps = sync();
		assertTrue(steps.contains("category_end"));
		assertEquals(0, local("noread").size());
	}

	@Test
	public void aKeepWhosePageFailsGetsNoOtherPageAndIsTriedAgain() throws Exception {
		signIn("ann1");
		Keep welcome = keep("1", "w", "2026-01-02 00:00:00");
		welcome.setSid("10203087");
		DB.getInstance(app).addKeep(welcome, "ann1");
		// An empty stored page for the welcome keep must not count as cached. The sync fetches it
		// again and fills it in.
		PageSource empty = new PageSource();
		empty.setSid("10203087");
		empty.setHtml("");
		empty.setContent("");
		DB.getInstance(app).addPageSource(empty);
		// Keep "lost" has a page the server cannot serve.
		DB.getInstance(app).addKeep(keep("2", "lost", "2026-01-01 00:00:00"), "ann1");
		sync();
		assertTrue(DB.getInstance(app).fetchPageSourceBySid("10203087").getHtml().contains("欢迎"));
		// The failed page stays empty instead of taking another keep's page. Its cache stays 0, so
		// a later sync tries it again.
		assertEquals("", DB.getInstance(app).fetchPageSourceBySid("s2").getHtml());
		assertEquals("", DB.getInstance(app).fetchPageSourceBySid("s2").getContent());
		assertEquals(1, DB.getInstance(app).fetchKeepByUidAndSid("10203087", "ann1").getCache());
		assertEquals(0, DB.getInstance(app).fetchKeepByUidAndSid("s2", "ann1").getCache());
	}
}
