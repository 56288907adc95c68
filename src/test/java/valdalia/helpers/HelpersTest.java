/*
 * Checks string helpers: cutting off with a default or given suffix, email validation, the empty
 * check, deriving an identifier from a class name, and stream reading that turns CRLF into LF and
 * ends every line with a newline.
 */
package valdalia.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class HelpersTest {

	/**
	 * Only its name matters: getIdentifierFromClass turns FrgModeGroup into "mode_group".
	 */
	static class FrgModeGroup {}

	@Test
	public void stringHelpers() throws Exception {
		assertEquals("hello...", Helpers.cutOffString("hello world", 7));
		assertEquals("hello…", Helpers.cutOffString("helloworld", 5, "…"));
		assertEquals("short", Helpers.cutOffString("short", 7));
		assertTrue(Helpers.isEmailValid("first.last@mail.example.com"));
		assertFalse(Helpers.isEmailValid("first.last@example"));
		assertFalse(Helpers.isSet(""));
		assertEquals("mode_group", Helpers.getIdentifierFromClass(FrgModeGroup.class));
		assertEquals("a\nb\n", Helpers.inputStreamAsString(new ByteArrayInputStream("a\r\nb".getBytes("UTF-8"))));
	}
}
