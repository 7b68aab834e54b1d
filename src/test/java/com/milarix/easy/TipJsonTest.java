/*
 * Checks how TipJson.setJson maps JSON onto a TipPojo, once with every field present and once with
 * the id only nested and a null description.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;

import com.milarix.easy.domain.TipPojo;
import com.milarix.easy.json.TipJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipJsonTest {

	@Test
	public void tipTakesTopIdAndTheTipsTexts() throws Exception {
		TipPojo tip = new TipJson().setJson("{\"id\":\"9\",\"tip\":{\"title\":\"新专辑\",\"description\":\"快来听\"}}");
		assertEquals("9", tip.getId());
		assertEquals("新专辑", tip.getTitle());
		assertEquals("快来听", tip.getDescription());

		// an id only inside tip and a null description both give ""
		tip = new TipJson().setJson("{\"tip\":{\"id\":\"3\",\"title\":\"t\",\"description\":null}}");
		assertEquals("", tip.getId());
		assertEquals("", tip.getDescription());
	}
}
