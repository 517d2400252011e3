/*
 * Checks that RosemaryWSNews reads the hub news and the portal feed from the server
 * HubTestSession.start sets up. getHubNews and getPortalRSS return string maps keyed by field
 * name. The portal's feedurl is then passed to getObjectWithParseRSS, whose RSSItem list is
 * checked for its count, its order and its first item's title and link.
 */
package com.daldavel.hub.rosemary;

import static org.junit.Assert.assertEquals;

import com.daldavel.hub.testutil.HubTestSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RosemaryWSNewsTest {
	@Test
	public void hubNewsAndPortalFeedComeFromTheServer() throws Exception {
		HubTestSession.start();
		RosemaryWSNews news = new RosemaryWSNews();
		HashMap<String, String> hubNews = news.getHubNews();
		assertEquals("100", hubNews.get("result"));
		assertEquals("http://service.example/hub/page/news.html?lang=eng", hubNews.get("linkurl"));
		assertEquals("http://service.example/hub/img/news/eng_m.png", hubNews.get("newsimageurl"));

		HashMap<String, String> portal = news.getPortalRSS();
		assertEquals("http://service.example/hub/rss/eng.xml", portal.get("feedurl"));
		// The feed lists the server's games, newest first; the channel's own title and link are skipped.
		ArrayList<RosemaryWSNews.RSSItem> items = news.getObjectWithParseRSS(portal.get("feedurl"));
		// Three items, not five: the channel's own title and link are not turned into items.
		assertEquals(3, items.size());
		assertEquals("Castle Tactics - 0 players", items.get(0).title);
		assertEquals("http://service.example/hub/page/game/903.html", items.get(0).link);
		assertEquals("Star Puzzle - 0 players", items.get(2).title);
	}
}
