/*
 * readXML takes a GADB instance as the template and returns one bean per GADB element. A field
 * missing from an element stays null, and page is kept as the string "3".
 */
package nmg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nmg.model.GADB;

@RunWith(RobolectricTestRunner.class)
public class NMGDataParserTest {

	@Test
	public void xmlBeanWithoutAFieldLeavesItUnset() {
		String xml = "<list><GADB><sname>home</sname><page>3</page></GADB><GADB><sname>library</sname></GADB></list>";
		List<GADB> rows = NMGDataParser.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new GADB());
		assertEquals(2, rows.size());
		assertEquals("3", rows.get(0).page);
		assertEquals("library", rows.get(1).sname);
		assertNull(rows.get(1).page);
	}
}
