/*
 * Parses a user-token response and round-trips it through Java serialization. The nested
 * data.user_token must survive, which requires UserToken and its data object to be Serializable.
 */
package hk.fennolin.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import nmg.util.NMGDataParser;

public class UserTokenTest {

	@Test
	public void tokenFromTheServerCanBeSavedAndReadBack() throws Exception {
		UserToken token = NMGDataParser.getBody("{\"data\":{\"user_token\":\"t-1\"}}", UserToken.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(token);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertEquals("t-1", ((UserToken) in.readObject()).data.user_token);
		}
	}
}
