/*
 * Checks that FileCache entries put with true are still read by a new instance, while entries put
 * with false or never put read null, and that DataCache.clear drops the login entry.
 */
package com.ralnevio.onecityapp.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void fileCacheEntryWrittenToDiskSurvivesANewInstance() {
		WiseSiteApplication app = WiseSiteApplication.getContext();
		// Each instance is dropped at once, so restarted can only read what reached disk.
		new FileCache(app).put("HomeAction", "index", true);
		new FileCache(app).put("memoryOnly", "x", false);

		FileCache restarted = new FileCache(app);
		assertEquals("index", restarted.get("HomeAction"));
		assertNull(restarted.get("memoryOnly"));
		assertNull(restarted.get("never"));
	}

	@Test
	public void dataCacheClearLogsTheUserOut() {
		DataCache.getInstance().put("isLogined", "user");
		DataCache.getInstance().clear();
		assertNull(DataCache.getInstance().get("isLogined"));
	}
}
