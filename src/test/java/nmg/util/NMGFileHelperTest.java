/*
 * Writing a file where the target folder cannot be created must return the string "false" rather
 * than hang. Both createFile overloads are checked, one with a relative folder under external
 * storage and one with an absolute path.
 */
package nmg.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
public class NMGFileHelperTest {

	/**
	 * The 20-second timeout turns a hang into a test failure.
	 */
	@Test(timeout = 20000)
	public void savingWhereTheFolderCannotBeMadeFailsInsteadOfWaitingForever() throws Exception {
		// A plain file stands where the folder's parent would be.
		File blocker = new File(Environment.getExternalStorageDirectory(), "blocker");
		blocker.getParentFile().mkdirs();
		// Because blocker is a plain file, any folder meant to sit under it cannot be created.
		blocker.createNewFile();
		assertEquals("false", NMGFileHelper.createFile(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(new byte[] { 1 }),
				"blocker/images", "a.png", 1));
		assertEquals("false", NMGFileHelper.createFile(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(new byte[] { 1 }),
				blocker.getPath() + "/images", "a.png"));
	}
}
